/*
 * Shows a grid of doctor specializations under a city picker, and opens DList for the tapped
 * specialization in the chosen city. onCreateView starts two background fetches. The city task
 * fills the spinner and records the selected city in the fragment's fields. The specialization
 * task fills parallel id and name lists and builds the grid. A tap reads those fields and lists by
 * position, so the grid works before any city is picked, but it then sends null city extras.
 */
package syneren.com.syneren.Appointment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.AppController.AppController;
import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

/**
 * Both inner tasks write into this fragment's lists and fields on the main thread, and the grid's
 * click handler reads them there.
 */
public class DSpecialization extends Fragment {

    Spinner spinner_city;
    GridView grid;

    /**
     * Parallel to arrayListDocterSpecializationNames: index i of each list describes the same
     * specialization, in the order the server returns them.
     */
    private ArrayList<String> arrayListDocterSpecializationId = new ArrayList<String>();
    private ArrayList<String> arrayListDocterSpecializationImages = new ArrayList<String>();
    private ArrayList<String> arrayListDocterSpecializationNames = new ArrayList<String>();
    /**
     * city_id and city_name stay null until the city spinner reports a selection, and the grid
     * click passes them to DList as they are.
     */
    String city_id;
    String city_name;
    /**
     * Icon resource ids, matched to specialization names by index only.
     */
    ArrayList<Integer> icSpe=new ArrayList<>();
    /**
     * City names and ids are kept in two lists of equal length, filled together from one server
     * array.
     */
    ArrayList<String> arrayListCities = new ArrayList<>();
    ArrayList<String> arrayListCitiesId = new ArrayList<>();
    public DSpecialization() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.docter_search, container, false);

        spinner_city=(Spinner)view.findViewById(R.id.spinner_city);

        // The icon at index i is drawn beside the i-th name the server returns. Nothing ties an
        // icon to a specialization id, so this order has to follow the server's order.
        icSpe.add(R.drawable.ayurveda);
        icSpe.add(R.drawable.cardiology);
        icSpe.add(R.drawable.dentist);
        icSpe.add(R.drawable.dermatology);
        icSpe.add(R.drawable.dietcian);
        icSpe.add(R.drawable.ent);
        icSpe.add(R.drawable.gastro);
        icSpe.add(R.drawable.generalphysician);
        icSpe.add(R.drawable.dietcian);
        icSpe.add(R.drawable.gynecology);
        icSpe.add(R.drawable.pediatrics);
        icSpe.add(R.drawable.homeopahy);
        icSpe.add(R.drawable.neurology);
        icSpe.add(R.drawable.cancer);
        icSpe.add(R.drawable.ophthalmology);
        icSpe.add(R.drawable.painmanagement);
        icSpe.add(R.drawable.pediatrics);
        icSpe.add(R.drawable.physiotherapy);
        icSpe.add(R.drawable.psychiatrirst);
        icSpe.add(R.drawable.surgeon);
        icSpe.add(R.drawable.urolgy);
        icSpe.add(R.drawable.veterinary);


        // AsyncTask.execute runs tasks one at a time on its serial executor, so the city request
        // goes out before the specialization request.
        FetchDocterCities fetchDocterCities=new FetchDocterCities();
        fetchDocterCities.execute();

        FetchDocterSpecialization fetchDocterSpecialization = new FetchDocterSpecialization();
        fetchDocterSpecialization.execute();

        // grid is assigned after the tasks start but before either onPostExecute. Those calls are
        // posted to the main thread and cannot run until this method returns.
        grid=(GridView)view.findViewById(R.id.grid);

        return view;
    }

    /**
     * Downloads the specialization list, then on the main thread rebuilds the grid and its click
     * handler from it.
     */
    public class FetchDocterSpecialization extends AsyncTask<Void, Void, String> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The endpoint is appended to the base URL resource, read from the application, as
            // the fragment may have left its activity before this runs.
            String url = AppController.getInstance().getResources().getString(R.string.url) + "dgetspecilist.php";
            WebServices ws = new WebServices();

            return ws.fetchDocterSpecialization(url);
        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment may have left its screen while the request ran.
            if (!isAdded()) return;
            // A null response changes nothing; any other text is logged and parsed.
            if (result!=null) {
                Log.e("Docter Specialization", result);

                // Cleared before parsing so a repeated run does not append. If parsing fails
                // partway, the lists keep only the entries read so far and no new adapter is set.
                arrayListDocterSpecializationId.clear();
                arrayListDocterSpecializationImages.clear();
                arrayListDocterSpecializationNames.clear();

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // resultMain is never compared, but getString still throws JSONException when
                    // "result" is missing, and that skips building the grid.
                    String resultMain = jsonObjectMain.getString("result");
                    // getString returns "data" as text whether it holds a JSON array or a string,
                    // and the JSONArray constructor parses that text, so both forms work.
                    String msg=jsonObjectMain.getString("data");
                    JSONArray jsonArray=new JSONArray(msg);
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObjectSub=jsonArray.getJSONObject(i);
                        // Id and name are added in the same iteration, which keeps the two lists
                        // the same length.
                        arrayListDocterSpecializationId.add(jsonObjectSub.getString("id"));
                        arrayListDocterSpecializationNames.add(jsonObjectSub.getString("speciality"));
                    }

                    // The adapter receives the fragment's own lists rather than copies, so the
                    // grid shows whatever they hold when it next draws.
                    CustomGrid adapter=new CustomGrid(getActivity(),icSpe, arrayListDocterSpecializationNames);
                    grid.setAdapter(adapter);
                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                            // The grid position indexes the id list directly, because grid cells
                            // follow the names list in the same order.
                            String specializationDoctersId=arrayListDocterSpecializationId.get(i);
                            Intent iToSpecializationDoctersList=new Intent(getActivity(), DList.class);
                            iToSpecializationDoctersList.putExtra("SPECIALIZATION_ID", specializationDoctersId);
                            iToSpecializationDoctersList.putExtra("CITY_ID", city_id);
                            iToSpecializationDoctersList.putExtra("CITY_NAME", city_name);
                            startActivity(iToSpecializationDoctersList);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }

    }


    /**
     * Grid adapter that pairs the i-th name with the i-th icon resource; its size is the number of
     * names.
     */
    public class CustomGrid extends BaseAdapter {
        private Context mContext;
        private ArrayList<Integer> arrayListDocterSpecializationImages=new ArrayList<Integer>();
        private ArrayList<String> arrayListDocterSpecializationNames=new ArrayList<String>();
        ImageLoader imageLoader;

        public CustomGrid(Context c,ArrayList<Integer> _arrayListDocterSpecializationImages, ArrayList<String> _arrayListDocterSpecializationNames) {
            mContext = c;

            imageLoader = AppController.getInstance().getImageLoader();
            this.arrayListDocterSpecializationImages=_arrayListDocterSpecializationImages;
            this.arrayListDocterSpecializationNames=_arrayListDocterSpecializationNames;
        }


        @Override
        public int getCount() {
            return arrayListDocterSpecializationNames.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are never looked up through the adapter; the click handler uses the position
            // against the fragment's lists instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View grid;
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // a fresh item view is inflated for every position; convertView is never reused
            grid = inflater.inflate(R.layout.grid_single, null);
            ImageView imageView = (ImageView)grid.findViewById(R.id.grid_image);
            TextView textView = (TextView)grid.findViewById(R.id.grid_text);
            textView.setText(arrayListDocterSpecializationNames.get(position));
            // Glide receives an Integer here, so it loads a drawable resource rather than a URL,
            // scaled with fitCenter.
            Glide.with(imageView.getContext())
                    .load(arrayListDocterSpecializationImages.get(position))
                    .fitCenter()
                    .into(imageView);

            return grid;

        }
    }

    /**
     * Downloads the cities for the spinner and also acts as the spinner's selection listener, so
     * its onItemSelected writes the fragment's city fields.
     */
    public class FetchDocterCities extends AsyncTask<Void, Void, String> implements AdapterView.OnItemSelectedListener{

        @Override
        protected String doInBackground(Void... voids) {
            String url = AppController.getInstance().getResources().getString(R.string.url) + "dgetcity.php";
            WebServices ws = new WebServices();

            return ws.fetchDocterCities(url);
        }

        @Override
        protected void onPostExecute(String s) {
            // Once the fragment is detached nothing is touched, since getActivity would be null
            // for the adapter.
            if (!isAdded()) return;
            if (s!=null) {
                Log.e("Docter Cities", s);

                arrayListCities.clear();
                arrayListCitiesId.clear();

                try {
                    JSONObject jsonObjectMain = new JSONObject(s);
                    String resultMain = jsonObjectMain.getString("result");
                    String msg=jsonObjectMain.getString("data");
                    JSONArray jsonArray=new JSONArray(msg);
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObjectSub=jsonArray.getJSONObject(i);
                        arrayListCities.add(jsonObjectSub.getString("city_name"));
                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                    }

                    ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(getActivity(),
                            R.layout.city_spinner_item, arrayListCities);
                    spinner_city.setAdapter(citiesAdapter);

                    // The listener is attached after the adapter. The spinner reports its first
                    // city once laid out, which sets city_id without a tap.
                    spinner_city.setOnItemSelectedListener( this);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {

            Spinner spinner=(Spinner)adapterView;
            if(spinner.getId()==R.id.spinner_city)
            {
                // Position i is valid for both lists because they were filled in the same loop.
                city_id = arrayListCitiesId.get(i);
                city_name = arrayListCities.get(i);

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
}
