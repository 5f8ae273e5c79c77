/*
 * Shows one appointment's patient and timing details in a screen with a toolbar and an up button.
 * onCreate reads the appointment id passed in the "APPOINTMENT_ID" extra and starts
 * FetchAppointmentDetail. That task fetches the record on a background thread through WebServices,
 * then parses it on the UI thread and fills six text views. Leaving by the up button or by back
 * plays the same slide-out animation.
 */
package syneren.com.syneren.MyProfile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyAppointmentsDetails extends AppCompatActivity {

    View rootView;
    String appointmentId;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_appointments_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_appoint_details);
        toolbar.setTitle("Details");
        setSupportActionBar(toolbar);
        // The support action bar exists because the toolbar was installed just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        // The id is null if the starting Intent has no such extra.
        appointmentId =  i.getStringExtra("APPOINTMENT_ID");
        FetchAppointmentDetail fetchAppointmentDetail = new FetchAppointmentDetail(appointmentId);
        fetchAppointmentDetail.execute();


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed so it gets the same exit animation as the
            // back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Reports every item as handled, not only home.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has begun finishing the activity; it sets the exit
        // animation used for that close.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }


    public class FetchAppointmentDetail extends AsyncTask<Void, Void, String>{
        /**
         * Appointment id sent to the server, given once through the constructor.
         */
        String AppId;
        public FetchAppointmentDetail(String _AppId) {
            AppId = _AppId;
        }

        private ProgressDialog pDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MyAppointmentsDetails.this);
            pDialog.setMessage("Fetching Details...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {

            String url = getResources().getString(R.string.url)+"docfixedappointmentview.php";

            WebServices ws = new WebServices();
            // The id and the endpoint go to fetchMyAppointmentsDetails, and its return value
            // arrives as result in onPostExecute.
            return ws.fetchMyAppointmentsDetails(AppId,url);
        }

        protected void onPostExecute(final String result) {

            if (pDialog != null) pDialog.dismiss();
            // Only a non-null response is handled.
            if (result!=null) {

                Log.e("My Appointments Details",result);



                // These stay null when the data array is empty. The concatenation below then
                // prints the word null, for example "Name: null".
                String name = null;
                String age = null;
                String email = null;
                String number = null;
                String time = null;
                String date = null;


                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // The value is not kept, but a missing "result" key throws and skips the
                    // views' update.
                    jsonObjectMain.getString("result");

                    String msg = jsonObjectMain.getString("data");

                    try {
                        JSONArray jsonArray = new JSONArray(msg);

                        // Each pass overwrites the same six variables, so only the last element's
                        // values are shown.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                            name = jsonObjectSub.getString("patient_name");
                            age =  jsonObjectSub.getString("patient_age");
                            email = jsonObjectSub.getString("emailid");
                            number = jsonObjectSub.getString("mobileno");

                            time = jsonObjectSub.getString("time");
                            date = jsonObjectSub.getString("fixappoinmentdate");

                        }





                        // The views are looked up only after both parses succeed; a JSONException
                        // leaves the screen unfilled.
                        TextView txtPName = (TextView)findViewById(R.id.txtPName);
                        TextView txtPAge = (TextView)findViewById(R.id.txtPAge);
                        TextView txtPEmail = (TextView)findViewById(R.id.txtPEmail);
                        TextView txtPNo = (TextView)findViewById(R.id.txtPNo);
                        TextView txtPTime = (TextView)findViewById(R.id.txtPTime);
                        TextView txtPDate = (TextView)findViewById(R.id.txtPDate);

                        txtPName.setText("Name: "+name);
                        txtPAge.setText("Age: "+age);
                        txtPEmail.setText("Email: "+email);
                        txtPNo.setText("Number: "+number);
                        txtPTime.setText("Time: "+time);
                        txtPDate.setText("Date: "+date);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                // The toast is shown only when the fetch returned null.
                Toast.makeText(MyAppointmentsDetails.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }

    }
}
