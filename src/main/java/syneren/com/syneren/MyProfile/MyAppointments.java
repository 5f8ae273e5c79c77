/*
 * Loads the stored user's appointments from the server and lists them, and opens a detail screen
 * for a tapped row. onCreateView starts FetchMyAppointments, which reads the saved registration id
 * and calls WebServices on a background thread. On the UI thread, onPostExecute parses the reply
 * into five parallel lists held by the fragment. The adapter reads three of those lists by
 * reference. The task also handles row taps, using the same index into the id list to start
 * MyAppointmentsDetails.
 */
package syneren.com.syneren.MyProfile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

public class MyAppointments extends Fragment {

    ListView listViewMyAppointments;
    Toolbar toolbar;

    /**
     * Parallel lists: index i in each list holds one field of the i-th object in the reply's data
     * array, so all five must be cleared and filled together.
     */
    ArrayList<String> arrayListAppointmentId = new ArrayList<String>();
    ArrayList<String> arrayListAppointmentDName = new ArrayList<String>();
    ArrayList<String> arrayListAppointmentTime = new ArrayList<String>();
    ArrayList<String> arrayListAppointmentDate = new ArrayList<String>();
    ArrayList<String> arrayListAppointmentDContactNumber = new ArrayList<String>();

    Dialog dialogMyAppointmentsDetails;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.myappointments,container,false);

        FetchMyAppointments fetchMyAppointments = new FetchMyAppointments();
        // The task starts before the ListView is looked up. This works because onPostExecute runs
        // on the main thread only after onCreateView has returned and the field has been set.
        fetchMyAppointments.execute();

        listViewMyAppointments = (ListView)view.findViewById(R.id.listViewMyAppointments);



        return view;
    }

    /**
     * Runs the fetch and also serves as the list's item-click listener, so tap handling reads the
     * same outer lists that the parse filled.
     */
    public class FetchMyAppointments extends AsyncTask<Void, Void, String> implements AdapterView.OnItemClickListener {

        private ProgressDialog pDialog;

        /**
         * Runs on the UI thread before doInBackground. The spinner stays up until onPostExecute
         * dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Fetching...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {

            SharedPreferences sharedPrefLoginStatus = getActivity().getSharedPreferences("prefLoginStatus",Context.MODE_PRIVATE);
            // If no id was ever saved, the literal "not" is sent as patient_id.
            String _id = sharedPrefLoginStatus.getString("registration_id","not");

            Log.e("_IDDDD",_id);

            HashMap<String,String> map = new HashMap<String, String>();
            map.put("patient_id",_id);
            // The endpoint is the base URL from the string resource with the script name appended.
            String url = getResources().getString(R.string.url)+"getuserappointment.php";


            WebServices ws = new WebServices();
            // Whatever funcGlobal returns is handed to onPostExecute, and a null there produces
            // the toast.
            return ws.funcGlobal(map,url);
        }

        protected void onPostExecute(final String result) {

            // The fragment left (the screen closed or turned) before the reply came.
            if (!isAdded()) return;
            if (pDialog != null) pDialog.dismiss();
            // Only a non-null response is handled; the lists are rebuilt only on this path.
            if (result!=null) {

                Log.e("My Appointments",result);

                // Clearing first means a repeated fetch replaces the rows instead of appending
                // duplicates after the old ones.
                arrayListAppointmentId.clear();
                arrayListAppointmentDName.clear();
                arrayListAppointmentDate.clear();
                arrayListAppointmentTime.clear();
                arrayListAppointmentDContactNumber.clear();

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // The value is discarded, but a missing "result" key still throws
                    // JSONException and skips everything below.
                    jsonObjectMain.getString("result");

                    // getString gives the array's JSON text, which is parsed again into a
                    // JSONArray on the next line.
                    String msg = jsonObjectMain.getString("data");

                    try {
                        JSONArray jsonArray = new JSONArray(msg);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                            // Any element missing one of these five keys throws. The lists then
                            // keep the rows added so far, but no adapter is set.
                            arrayListAppointmentId.add(jsonObjectSub.getString("id"));
                            arrayListAppointmentDName.add(jsonObjectSub.getString("doctorName"));
                            arrayListAppointmentDate.add(jsonObjectSub.getString("fixappoinmentdate"));
                            arrayListAppointmentTime.add(jsonObjectSub.getString("time"));
                            arrayListAppointmentDContactNumber.add(jsonObjectSub.getString("mobileno"));
                        }

                        // The fragment's own list objects are passed, not copies, so the adapter
                        // shows whatever those lists hold.
                        AppointmentsAdapter adapter = new AppointmentsAdapter(
                                getActivity(),
                                arrayListAppointmentDName,
                                arrayListAppointmentTime,
                                arrayListAppointmentDate
                        );

                        listViewMyAppointments.setAdapter(adapter);
                        listViewMyAppointments.setOnItemClickListener(this);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }
        public class AppointmentsAdapter extends BaseAdapter {

            /**
             * These initial empty lists are replaced by the constructor's arguments.
             */
            ArrayList<String> arrayListAppointmentDName = new ArrayList<>();
            ArrayList<String> arrayListAppointmentTime = new ArrayList<String>();
            ArrayList<String> arrayListAppointmentDate = new ArrayList<String>();

            private LayoutInflater inflater=null;
            Activity activity;


            public AppointmentsAdapter(Activity _activity, ArrayList<String> _arrayListAppointmentDName, ArrayList<String> _arrayListAppointmentTime, ArrayList<String> _arrayListAppointmentDate) {
                activity = _activity;
                arrayListAppointmentDName = _arrayListAppointmentDName;
                arrayListAppointmentTime = _arrayListAppointmentTime;
                arrayListAppointmentDate = _arrayListAppointmentDate;
            }

            @Override
            public int getCount() {
                return arrayListAppointmentDName.size();
            }

            @Override
            public Object getItem(int position) {
                // Returns the position rather than a data object; row data is looked up by index
                // in the parallel lists.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // The inflater is fetched once from the activity and reused for all rows.
                if(inflater==null) inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A recycled row is reused as is. Both texts are reset below, so it never shows
                // the previous row's values.
                if(convertView==null) convertView = inflater.inflate(R.layout.appointadapter_custom, null);

                TextView dName = (TextView) convertView.findViewById(R.id.txt_D_Name);
                TextView time = (TextView) convertView.findViewById(R.id.txt_A_Time);

                dName.setText(arrayListAppointmentDName.get(position));
                // For a time of 10:00 the second line reads "Timings: 10:00      Date: " followed
                // by that row's date.
                time.setText("Timings: "+arrayListAppointmentTime.get(position)+"      Date: "+arrayListAppointmentDate.get(position));

                return convertView;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the id list in the same order the rows were added. For example,
            // the third row (position 2) opens the appointment at arrayListAppointmentId.get(2).
            String appointmentId = arrayListAppointmentId.get(position);
            Intent i = new Intent(getActivity(), MyAppointmentsDetails.class);
            // MyAppointmentsDetails reads this extra under the same key.
            i.putExtra("APPOINTMENT_ID",appointmentId);
            startActivity(i);


        }
    }
}
