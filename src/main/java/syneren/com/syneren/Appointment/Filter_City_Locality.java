/*
 * Runs a pop-up filter over a doctor list. It loads cities into one spinner and the localities of
 * the selected city into a second. On the refine button it searches for doctors by the opener's
 * specialization plus the chosen city and locality. showFilterPopUp must run first, because it
 * sets the Activity that every task uses. The shared spinner listener stores selections in this
 * object's fields, and the final search rewrites the opener's static doctor lists and replaces the
 * adapter and visibility of its list view.
 */
package syneren.com.syneren.Appointment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.FrequentlyContacteddr;
import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

/**
 * Dialog that narrows a doctor list to a city and locality. Its results are written into the lists
 * and views of the screen that opened it, DList or FrequentlyContacteddr.
 */
public class Filter_City_Locality implements AdapterView.OnItemSelectedListener, View.OnClickListener{

    Dialog dialogFilterCityLocation;
    /**
     * The opener. Every task reads resources from it and the search writes into its views, so it
     * must be set before any task starts.
     */
    Activity context;
    Button btn_refine_my_search;

    Spinner spinner_docter_city, spinner_docter_locality;

    /**
     * Names and ids for cities, and for localities, are kept as pairs of parallel lists, filled in
     * one loop and indexed by spinner position.
     */
    ArrayList<String> arrayListDocterCities = new ArrayList<>();
    ArrayList<String> arrayListDocterCitiesId = new ArrayList<>();
    ArrayList<String> arrayListDocterLocality = new ArrayList<>();
    ArrayList<String> arrayListDocterLocalityId = new ArrayList<>();
    public Filter_City_Locality() {
    }

    /**
     * The city fetch starts before the dialog is built. Its onPostExecute runs on the main thread
     * after this method has returned, so the spinners are assigned by then.
     */
    public void showFilterPopUp(Activity _context)
    {
        context = _context;
        FetchDocterCities fetchDocterCities = new FetchDocterCities();
        fetchDocterCities.execute();

        dialogFilterCityLocation=new Dialog(context, R.style.PauseDialogAnimation);

        LayoutInflater layoutInflater=context.getLayoutInflater();
        View viewFilterCityLocation = layoutInflater.inflate(R.layout.dialogfiltercitylocality, null);
        dialogFilterCityLocation.setContentView(viewFilterCityLocation);
        dialogFilterCityLocation.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogFilterCityLocation.show();

        ImageButton backButton = (ImageButton)viewFilterCityLocation.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFilterCityLocation.dismiss();
            }
        });

        spinner_docter_city = (Spinner)viewFilterCityLocation.findViewById(R.id.spinner_docter_city);
        spinner_docter_locality = (Spinner)viewFilterCityLocation.findViewById(R.id.spinner_docter_locality);

        // Both spinners share this object as their listener; onItemSelected tells them apart by
        // view id.
        spinner_docter_city.setOnItemSelectedListener(this);
        spinner_docter_locality.setOnItemSelectedListener(this);
        btn_refine_my_search = (Button)viewFilterCityLocation.findViewById(R.id.btn_refine_my_search);
        // The refine button is handled by this object's onClick, which starts the search.
        btn_refine_my_search.setOnClickListener(this);
    }

    /**
     * cityName and localityName only label the results; the *_to_send ids are what the search
     * sends.
     */
    String cityName;
    String city_id_to_send;
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
        Spinner spinner=(Spinner)adapterView;
        if(spinner.getId()==R.id.spinner_docter_city)
        {
            // The locality id and name of the previous city are dropped when this city's
            // localities arrive; the new locality adapter's first selection sets them again.
            city_id_to_send = arrayListDocterCitiesId.get(i);
            cityName = arrayListDocterCities.get(i);
            // reload the localities of the newly selected city
            FetchDocterLocality fetchDocterLocality = new FetchDocterLocality(arrayListDocterCitiesId.get(i));
            fetchDocterLocality.execute();
        }
        else if(spinner.getId()==R.id.spinner_docter_locality)
        {
            // Position i indexes the locality lists filled by the most recent FetchDocterLocality.
            locality_id_to_send = arrayListDocterLocalityId.get(i);
            localityName = arrayListDocterLocality.get(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View view) {
        // The dialog closes at once. The search uses whatever ids are set now, and any not yet
        // selected are null.
        dialogFilterCityLocation.dismiss();
        DFilterResults dFilterResults = new DFilterResults();
        dFilterResults.execute();
    }

    /**
     * Each task keeps the city id it was started with, so its request matches that city even if
     * the user picks another one meanwhile.
     */
    public class FetchDocterLocality extends AsyncTask<Void, Void, String> {
        String city_id;
        public FetchDocterLocality(String _city_id) {
            city_id = _city_id;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The base URL resource is read from the opener, and the endpoint name is appended to
            // it.
            String url = context.getResources().getString(R.string.url) + "dgetlocality.php";
            WebServices ws = new WebServices();

            return ws.fetchDocterLocality(city_id,url);
        }


        @Override
        protected void onPostExecute(String s) {
            if (s!=null) {
                Log.e("Docter Localities", s);

                // Cleared before parsing, so a failed parse leaves only the localities read before
                // the error and sets no new adapter.
                arrayListDocterLocality.clear();
                arrayListDocterLocalityId.clear();
                // A city without localities leaves none chosen, not the previous city's.
                locality_id_to_send = null;
                localityName = null;

                try {
                    JSONObject jsonObjectMain = new JSONObject(s);
                    // Reading "result" throws if the key is missing, which skips the rest; its
                    // value is never compared.
                    String resultMain = jsonObjectMain.getString("result");
                    String msg=jsonObjectMain.getString("data");
                    JSONArray jsonArray=new JSONArray(msg);
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObjectSub=jsonArray.getJSONObject(i);
                        arrayListDocterLocality.add(jsonObjectSub.getString("locality_name"));
                        arrayListDocterLocalityId.add(jsonObjectSub.getString("id"));
                    }

                    ArrayAdapter<String> docterLocalityAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, arrayListDocterLocality);
                    docterLocalityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_docter_locality.setAdapter(docterLocalityAdapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                }




            }
        }

    }

    String locality_id_to_send;
    String localityName;
    /**
     * Loads cities into spinner_docter_city, then starts the locality load for the first city.
     */
    public class FetchDocterCities extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String url = context.getResources().getString(R.string.url) + "dgetcity.php";
            WebServices ws = new WebServices();

            return ws.fetchDocterCities(url);
        }


        @Override
        protected void onPostExecute(String s) {
            if (s!=null) {
                Log.e("Docter Cities", s);

                arrayListDocterCities.clear();
                arrayListDocterCitiesId.clear();

                try {
                    JSONObject jsonObjectMain = new JSONObject(s);
                    String resultMain = jsonObjectMain.getString("result");
                    String msg=jsonObjectMain.getString("data");
                    JSONArray jsonArray=new JSONArray(msg);
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObjectSub=jsonArray.getJSONObject(i);
                        arrayListDocterCities.add(jsonObjectSub.getString("city_name"));
                        arrayListDocterCitiesId.add(jsonObjectSub.getString("id"));
                    }

                    ArrayAdapter<String> docterCitiesAdapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, arrayListDocterCities);
                    docterCitiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_docter_city.setAdapter(docterCitiesAdapter);

                    // With no cities there is no first id, so no locality request is made.
                    if (!arrayListDocterCitiesId.isEmpty()) {
                        FetchDocterLocality fetchDocterLocality = new FetchDocterLocality(arrayListDocterCitiesId.get(0));
                        fetchDocterLocality.execute();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }




            }
        }

    }


    /**
     * Runs the filtered doctor search and redraws the opener's list from the result.
     */
    public class DFilterResults extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = context.getResources().getString(R.string.url) + "dsearchdoctor_city_locality.php";
            WebServices ws = new WebServices();

            // The opening screen's specializationId is a static field set elsewhere. This search
            // combines it with the ids chosen in this dialog.
            return ws.fetchDCityLocality(context instanceof DList ? DList.specializationId : FrequentlyContacteddr.specializationId, city_id_to_send, locality_id_to_send, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result!=null) {
                Log.e("Docter F CityLocality", result);

                // The opening screen's static lists are emptied before parsing, so a JSONException
                // partway through leaves only the doctors parsed so far.
                ArrayList<String> arrayListDoctersId = context instanceof DList ? DList.arrayListDoctersId : FrequentlyContacteddr.arrayListDoctersId;
                ArrayList<HashMap<String, String>> arrayList = context instanceof DList ? DList.arrayList : FrequentlyContacteddr.arrayList;
                arrayListDoctersId.clear();
                arrayList.clear();

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String resultMain = jsonObjectMain.getString("result");
                    String msg=jsonObjectMain.getString("data");
                    JSONArray jsonArray=new JSONArray(msg);
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObjectSub=jsonArray.getJSONObject(i);
                        // The id is added in the same pass as its map, which keeps
                        // arrayListDoctersId parallel to arrayList.
                        arrayListDoctersId.add(jsonObjectSub.getString("id"));
                        HashMap<String, String> hashMap = new HashMap<>();
                        // D_PIC is the urldpic resource prefix followed by the d_img value.
                        hashMap.put("D_PIC", context.getResources().getString(R.string.urldpic) + jsonObjectSub.getString("d_img"));
                        // The three name parts are joined with single spaces even when one is
                        // empty, so "A", "" and "B" give "A  B", with two spaces.
                        hashMap.put("FULL_NAME", jsonObjectSub.getString("fname") + " " + jsonObjectSub.getString("mname") + " " + jsonObjectSub.getString("lname"));
                        hashMap.put("QUALIFICATION", jsonObjectSub.getString("qualification"));
                        hashMap.put("ADDRESS", jsonObjectSub.getString("address"));
                        hashMap.put("MOBILE", jsonObjectSub.getString("mobile"));
                        arrayList.add(hashMap);

                    }
                    ((TextView) context.findViewById(R.id.txtLocation)).setText("Showing Results for: "+ cityName + ", " + localityName);
                    // A new DListAdapter over the opener's static list replaces whatever adapter
                    // the list view had before.
                    DListAdapter dListAdapter = new DListAdapter(context, arrayList);
                    ((ListView) context.findViewById(R.id.listViewShowSpecializationDocterList)).setAdapter(dListAdapter);
                    // As the screen's own fetch does: the list when doctors were found, else "No
                    // Doctor Found".
                    context.findViewById(R.id.listViewShowSpecializationDocterList).setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);
                    context.findViewById(R.id.txtNoDocterFound).setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

}
