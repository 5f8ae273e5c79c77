/*
 * Form for adding a delivery address: patient name, two address lines, pincode, phone, state and
 * city. On create it loads states from getstate.php. Loading states, and each state selection,
 * loads that state's cities from getcity.php. The chosen ids are kept in state_id_to_send and
 * city_id_to_send. On submit the fields are checked, then SaveNewAddress posts everything to
 * setaddress.php. On result "1" the open ChooseAddressPathoWoc is finished, a new one is started,
 * and this form closes. All three tasks parse a JSON object with "result" and "data" keys.
 */
package syneren.com.syneren.WinOverCancerPatho;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddNewAddressPathoWoc extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public static AddNewAddressPathoWoc addNewAddress;

    EditText et_patient_name, et_address1, et_address2, et_pincode, et_phone_number;
    Spinner spinner_state, spinner_city_town;
    private Button btn_add_new_address;
    private ProgressDialog pDialog;
    private SharedPreferences sharedPrefLoginStatus;
    /**
     * Read into fields by onClick so SaveNewAddress can send them from its background thread.
     */
    private String registration_id, name, address1, address2, pincode, phone_number;

    /**
     * Server ids of the selected state and city; null until a selection sets them.
     */
    private String state_id_to_send, city_id_to_send;

    /**
     * Exactly ten digits and nothing else: "9876543210" passes, "+919876543210" or "98765 43210"
     * fails.
     */
    String regexStr = "^[0-9]{10}$";

    /**
     * Parallel lists: index i in the ids matches index i in the names shown by the state spinner.
     */
    ArrayList<String> arrayListStatesId = new ArrayList<String>();
    ArrayList<String> arrayListStatesNames = new ArrayList<String>();

    /**
     * Parallel city lists, replaced whenever a FetchCities result arrives.
     */
    ArrayList<String> arrayListCitiesId = new ArrayList<String>();
    ArrayList<String> arrayListCitiesNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address);


        addNewAddress = this;

        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", MODE_PRIVATE);
        // "not_available" is sent as the registration id when no login value is stored.
        registration_id = sharedPrefLoginStatus.getString("registration_id", "not_available");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_add_new_address);
        toolbar.setTitle("Add New Address");
        setSupportActionBar(toolbar);


// Enables Up Button on ToolBar

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_patient_name = (EditText) findViewById(R.id.et_patient_name);
        et_address1 = (EditText) findViewById(R.id.et_address1);
        et_address2 = (EditText) findViewById(R.id.et_address2);
        et_pincode = (EditText) findViewById(R.id.et_pincode);

        spinner_state = (Spinner) findViewById(R.id.spinner_state);
        spinner_state.setOnItemSelectedListener(this);

        spinner_city_town = (Spinner) findViewById(R.id.spinner_city_town);
        spinner_city_town.setOnItemSelectedListener(this);

        et_phone_number = (EditText) findViewById(R.id.et_phone_number);

        btn_add_new_address = (Button) findViewById(R.id.btn_add_new_address);
        btn_add_new_address.setOnClickListener(this);


        FetchStates fetchStates = new FetchStates();
        fetchStates.execute();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy library's font setup applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;

        if (spinner.getId() == R.id.spinner_state) {

            // The spinner position indexes the ids list because the adapter was built from the
            // parallel names list.
            state_id_to_send = arrayListStatesId.get(position);
            // The previous state's city no longer applies; a city of this state sets it again.
            city_id_to_send = null;

            // Each state selection starts its own FetchCities; whichever result arrives replaces
            // the city lists and adapter.
            FetchCities fetchCities = new FetchCities(arrayListStatesId.get(position));
            fetchCities.execute();

        } else if (spinner.getId() == R.id.spinner_city_town) {

            // City ids come from the list that built the current city adapter, so position lines
            // up with it.
            city_id_to_send = arrayListCitiesId.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {

        name = et_patient_name.getText().toString();
        address1 = et_address1.getText().toString();
        address2 = et_address2.getText().toString();
        pincode = et_pincode.getText().toString();
        phone_number = et_phone_number.getText().toString();

        // Checked in order: name, address 1, pincode, phone, then a state and city chosen. Only
        // the first failure is shown. Address 2 is not checked.
        if (name != null && !name.isEmpty()) {

            if (address1 != null && !address1.isEmpty()) {

                if (pincode != null && !pincode.isEmpty()) {


                    if (phone_number != null && !phone_number.isEmpty() && phone_number.matches(regexStr)) {

                        // Until the states and their cities have loaded, no state or city is selected to send.
                        if (state_id_to_send == null || city_id_to_send == null) {
                            Toast.makeText(this, "Please select State and City", Toast.LENGTH_LONG).show();
                            return;
                        }
                        SaveNewAddress savenewaddress = new SaveNewAddress();
                        savenewaddress.execute();


                    } else {
                        Toast.makeText(this, "Invalid Phone Number.", Toast.LENGTH_LONG).show();
                    }


                } else {
                    Toast.makeText(this, "Please give Pincode", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, "Please give Address 1", Toast.LENGTH_LONG).show();
            }


        } else {
            Toast.makeText(this, "Please give patient name", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }

    //Asynctask to fetch getstate.php
    public class FetchStates extends AsyncTask<Void, Void, String> {


        //Before Execution
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // All three tasks build their endpoint from the base address in R.string.url.
            String url = getResources().getString(R.string.url) + "getstate.php";
            WebServices ws = new WebServices();
            return ws.fetchStates(url);

        }


        //After Execution
        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                Log.e("States", result);

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);

                    // Read only so that a response without "result" throws and falls to the catch,
                    // loading no states.
                    jsonObjectMain.getString("result");

                    // getString returns the text of "data" whether it is a JSON string or an
                    // embedded array; it is then parsed as an array.
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);
                    JSONObject jsonObjectSub;

                    for (int i = 0; i < jsonArray.length(); i++) {

                        jsonObjectSub = jsonArray.getJSONObject(i);

                        // An item missing "id" or "state_name" throws, ending the loop before the
                        // adapter is set.
                        arrayListStatesId.add(jsonObjectSub.getString("id"));
                        arrayListStatesNames.add(jsonObjectSub.getString("state_name"));

                    }

                    ArrayAdapter<String> state_adapter = new ArrayAdapter<String>(AddNewAddressPathoWoc.this, android.R.layout.simple_spinner_item, arrayListStatesNames);
                    state_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_state.setAdapter(state_adapter);

                    // Loads the cities of the first state straight away, to match the spinner's
                    // initial position. An empty list of states has no cities to load.
                    if (!arrayListStatesId.isEmpty()) {
                        FetchCities fetchCities = new FetchCities(arrayListStatesId.get(0));
                        fetchCities.execute();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


    }

    //Asynctask to FetchCities
    public class FetchCities extends AsyncTask<Void, Void, String> {

        /**
         * Id of the state whose cities this task fetches, sent with the request.
         */
        String state_id;


        public FetchCities(String _state_id) {
            state_id = _state_id;

        }

        @Override
        protected String doInBackground(Void... params) {

            String url = getResources().getString(R.string.url) + "getcity.php";
            WebServices ws = new WebServices();
            return ws.fetchCities(state_id, url);

        }

        //After Execution
        @Override
        protected void onPostExecute(String result) {

            if (result != null) {

                Log.e("Cities", result);
                // Cleared before parsing, so the lists hold only the newest state's cities, even
                // if parsing then fails.
                arrayListCitiesId.clear();
                arrayListCitiesNames.clear();
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);
                    JSONObject jsonObjectSub;
                    for (int i = 0; i < jsonArray.length(); i++) {

                        jsonObjectSub = jsonArray.getJSONObject(i);

                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                        arrayListCitiesNames.add(jsonObjectSub.getString("city_name"));


                    }

                    ArrayAdapter<String> city_adapter = new ArrayAdapter<String>(AddNewAddressPathoWoc.this, android.R.layout.simple_spinner_item, arrayListCitiesNames);
                    city_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_city_town.setAdapter(city_adapter);
                    city_adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


    }


    //Async task to save new Address
    public class SaveNewAddress extends AsyncTask<Void, Void, String> {

        /**
         * Runs on the main thread before the request, so the dialog is visible during
         * doInBackground.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Indeterminate spinner shown while the address is posted. It is dismissed when the
            // request ends, with or without a response.
            pDialog = new ProgressDialog(AddNewAddressPathoWoc.this);
            pDialog.setMessage("Adding New Address");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();


        }


        @Override
        protected String doInBackground(Void... params) {

            String url = getResources().getString(R.string.url) + "setaddress.php";
            WebServices ws = new WebServices();

            // Both ids are non-null here, because onClick returns early when either is missing.
            Log.e("State", state_id_to_send);
            Log.e("City", city_id_to_send);

            // Arguments go in the order saveNewAddress expects, with the endpoint last.
            return ws.saveNewAddress(registration_id, name, address1, address2, pincode, state_id_to_send, city_id_to_send, phone_number, url);
        }


        @Override
        protected void onPostExecute(String result) {

            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (result != null) {
                Log.e("Add Addresses", result);

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // "1" means saved, and "2" shows the server's message in "data". Any other
                    // value leaves the form open without a message.
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    Log.e("STATUS", status);

                    if (status.equals("1")) {

                        //Call ChooseAddress New Activity

                        ChooseAddressPathoWoc.chooseAddress.finish();
                        // The earlier choose-address screen was finished above, so the one started
                        // here is the only copy, and closing this form leaves it on top.
                        Intent iToChooseAddress = new Intent(AddNewAddressPathoWoc.this, ChooseAddressPathoWoc.class);
                        startActivity(iToChooseAddress);

                        AddNewAddressPathoWoc.this.finish();


                    } else if (status.equals("2")) {

                        Toast.makeText(AddNewAddressPathoWoc.this, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null result means the request gave no response body; the form stays filled in
                // so the user can retry.
                Toast.makeText(AddNewAddressPathoWoc.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }


    }

}
