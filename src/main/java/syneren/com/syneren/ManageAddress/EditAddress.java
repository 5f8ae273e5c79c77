/*
 * Lets the user edit one saved delivery address identified by the "ID" intent extra, then submits
 * the changes to the server. Loading is a chain of background tasks, each started from the
 * previous one's onPostExecute: FetchAddressDetails, then FetchStates, then FetchCities, which
 * finally fills the form and both spinners. The tasks share the activity's fields: the loaded
 * address values, the parallel id/name lists behind the spinners, and the ids picked in the
 * spinners. On a valid submit, SaveEditAddress posts the form text plus the spinner-selected state
 * and city ids. On success it replaces the ManageAddress screen.
 */
package syneren.com.syneren.ManageAddress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

/**
 * Acts as the listener for both spinners and for the single save button, so the callbacks tell
 * their sources apart by view id or not at all.
 */
public class EditAddress extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private EditText et_patient_name, et_address1,et_address2,et_pincode,et_phone_number;
    private Spinner spinner_state, spinner_city_town;
    /**
     * The address fields first hold the values loaded from the server and are overwritten by the
     * form text on each submit; state and city keep the saved address's ids, while the *_to_send
     * fields hold whatever the spinners last selected.
     */
    private String name,address1,address2,pincode,mobile,state,city,country,state_id_to_send,city_id_to_send;
    /**
     * Each id list is filled in the same loop as its name list, so index i of the ids always
     * matches index i of the names, and a spinner position indexes both.
     */
    ArrayList<String> arrayListStatesId = new ArrayList<>();
    ArrayList<String> arrayListStatesNames = new ArrayList<>();
    ArrayList<String> arrayListCitiesId = new ArrayList<>();
    ArrayList<String> arrayListCitiesNames = new ArrayList<>();
    private ProgressDialog pDialog;
    String idAddress;
    /**
     * Accepts exactly ten digits and nothing else: "9876543210" passes, but "98765 43210" or
     * "+919876543210" is rejected.
     */
    String regexStr = "^[0-9]{10}$";
    private Button btn_edit_address;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy's wrapper so views inflated by this activity get
        // the library's font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address);

        //Retreiving ID of address to be edited
        idAddress = getIntent().getStringExtra("ID");
        // The id stays in a field because SaveEditAddress sends it back to name the address being
        // updated.
        Log.e("ID",idAddress);

        //SetTitle to toolbar and make it as action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_edit_address);
        toolbar.setTitle("Edit Address");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Initialize All Views declared
        et_patient_name = (EditText)findViewById(R.id.et_patient_name_edit);
        et_address1 = (EditText)findViewById(R.id.et_address1_edit);
        et_address2 = (EditText)findViewById(R.id.et_address2_edit);
        et_pincode = (EditText)findViewById(R.id.et_pincode_edit);
        spinner_state = (Spinner)findViewById(R.id.spinner_state_edit);
        // Both spinners report to this activity; onItemSelected branches on the spinner's view id.
        spinner_state.setOnItemSelectedListener(this);
        spinner_city_town = (Spinner)findViewById(R.id.spinner_city_town_edit);
        spinner_city_town.setOnItemSelectedListener(this);
        et_phone_number = (EditText)findViewById(R.id.et_phone_number_edit);
        btn_edit_address = (Button)findViewById(R.id.btn_edit_address_choose);
        // This is the only view given this click listener, so onClick does not check which view
        // was clicked.
        btn_edit_address.setOnClickListener(this);

        //Fetch Address
        FetchAddressDetails fetchAddressDetails = new FetchAddressDetails(idAddress);
        // Only the first task starts here; the rest of the load runs as each task finishes,
        // because each one needs the previous result.
        fetchAddressDetails.execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId()==R.id.spinner_state_edit) {
            // Any state selection re-fetches that state's cities, including the selection made in
            // code by FetchCities, and this is what keeps state_id_to_send current.
            state_id_to_send = arrayListStatesId.get(position);
            Log.e("HELLO", state_id_to_send+"   "+position+"    "+arrayListStatesNames.get(position));
            FetchCitiesForListener fetchCities = new FetchCitiesForListener(arrayListStatesId.get(position));
            fetchCities.execute();
        }
        // remember the id of the selected city
        else if (spinner.getId()==R.id.spinner_city_town_edit) {
            // SaveEditAddress sends this id and state_id_to_send, not the loaded state and city,
            // so the submitted location always comes from the spinners.
            city_id_to_send = arrayListCitiesId.get(position);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        //get Details from User
        name = et_patient_name.getText().toString();
        address1 = et_address1.getText().toString();
        address2 = et_address2.getText().toString();
        pincode = et_pincode.getText().toString();
        mobile = et_phone_number.getText().toString();

        //Validation for Details typed
        if (name==null || name.isEmpty()){
            Toast.makeText(this, "Please give patient name", Toast.LENGTH_LONG).show();
        }
        else if (address1==null || address1.isEmpty()){
            Toast.makeText(this, "Please give Address 1", Toast.LENGTH_LONG).show();
        }
        else if (pincode==null || pincode.isEmpty()){
            Toast.makeText(this, "Please give Pincode", Toast.LENGTH_LONG).show();
        }
        else if (mobile==null || mobile.isEmpty()||!mobile.matches(regexStr)){
            Toast.makeText(this, "Invalid Phone Number.", Toast.LENGTH_LONG).show();
        }
        else {
            //Initiate save address
            SaveEditAddress saveeditaddress = new SaveEditAddress();
            saveeditaddress.execute();
        }
    }

    //This is written to fetch cities when a state is selected
    public class FetchCitiesForListener extends AsyncTask<Void , Void , String> {
        String state_id;
        public FetchCitiesForListener(String _state_id) {
            state_id = _state_id;
        }

        @Override
        protected String doInBackground(Void... params) {

            // The endpoint is appended to the base address kept in the url string resource.
            String url = getResources().getString(R.string.url)+"getcity.php";

            WebServices ws = new WebServices();
            return ws.fetchCities(state_id,url);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result leaves the current city list and spinner untouched, with no message
            // shown.
            if (result!=null){
                Log.e("Cities",result);
                // The lists are cleared first so cities from the previously selected state do not
                // remain.
                arrayListCitiesId.clear();
                arrayListCitiesNames.clear();
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // The status value is read but not compared; a missing key still throws
                    // JSONException and skips the rebuild.
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    // The "data" value is itself a JSON array sent as a string, so it is parsed a
                    // second time.
                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                        arrayListCitiesNames.add(jsonObjectSub.getString("city_name"));
                    }

                    ArrayAdapter<String> citiesAdapterListener = new ArrayAdapter<String>(EditAddress.this, android.R.layout.simple_spinner_item, arrayListCitiesNames);
                    citiesAdapterListener.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_city_town.setAdapter(citiesAdapterListener);
                    citiesAdapterListener.notifyDataSetChanged();
                    // city holds the saved address's city id; if the new state's list contains it
                    // (for example, after switching back to the original state), that city is
                    // selected again, otherwise the spinner keeps its default first position.
                    if (arrayListCitiesId.contains(city)) spinner_city_town.setSelection(arrayListCitiesId.indexOf(city));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //Fetches cities of the saved address's state and fills the form with the saved details
    public class FetchCities extends AsyncTask<Void , Void , String> {
        String state_id;
        public FetchCities(String _state_id) {
            state_id = _state_id;
        }

        @Override
        protected String doInBackground(Void... params) {

            String url = getResources().getString(R.string.url)+"getcity.php";

            WebServices ws = new WebServices();
            return ws.fetchCities(state_id,url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result!=null){
                Log.e("Cities",result);
                arrayListCitiesId.clear();
                arrayListCitiesNames.clear();
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                        arrayListCitiesNames.add(jsonObjectSub.getString("city_name"));
                    }
                    Log.e("Id Array",arrayListCitiesId.toString());

                    //If Successfull fill Fields
                    et_patient_name.setText(name);
                    et_address1.setText(address1);
                    et_address2.setText(address2);
                    et_pincode.setText(pincode);
                    et_phone_number.setText(mobile);

                    ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(EditAddress.this, android.R.layout.simple_spinner_item, arrayListStatesNames);
                    // Drop down layout style - list view with radio button
                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Once an adapter and selection are set, the spinner reports its selection
                    // through onItemSelected, which starts FetchCitiesForListener and sets
                    // state_id_to_send.
                    spinner_state.setAdapter(stateAdapter);

                    Log.e("My State Is",state);
                    // indexOf matches the saved state id string against the loaded ids and gives
                    // -1 when it is absent.
                    int spinnerPositionState = arrayListStatesId.indexOf(state);
                    spinner_state.setSelection(spinnerPositionState);

                    ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(EditAddress.this, android.R.layout.simple_spinner_item, arrayListCitiesNames);
                    // Drop down layout style - list view with radio button
                    citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_city_town.setAdapter(citiesAdapter);

                    // Matched by id like the state, so the saved city is pre-selected only if its
                    // id is in the list just fetched.
                    int spinnerPositionCity = arrayListCitiesId.indexOf(city);
                    spinner_city_town.setSelection(spinnerPositionCity);
                    }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the state lists by appending without clearing, and then hands off to FetchCities.
     */
    public class FetchStates extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {

            String url = getResources().getString(R.string.url)+"getstate.php";

            WebServices ws = new WebServices();
            return ws.fetchStates(url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result!=null) {
                Log.e("States", result);

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                        // Id and name are appended together to keep the two lists index-aligned.
                        arrayListStatesId.add(jsonObjectSub.getString("id"));
                        arrayListStatesNames.add(jsonObjectSub.getString("state_name"));
                    }
                    // The saved address's state id is passed so its cities load before the form is
                    // shown.
                    FetchCities fetchCities =new FetchCities(state);
                    fetchCities.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the saved address and copies its values into the activity's fields, then starts
     * FetchStates.
     */
    public class FetchAddressDetails extends AsyncTask<Void , Void ,String>{
        private String id;

        private FetchAddressDetails(String _id) {
            id = _id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The same pDialog field is reused by SaveEditAddress. Each task creates its own
            // dialog and dismisses it when its request ends.
            pDialog = new ProgressDialog(EditAddress.this);
            pDialog.setMessage("Retrieving Address Details");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String url = getResources().getString(R.string.url)+"getaddress.php";

            WebServices ws = new WebServices();
            return ws.fetchAddressDetails(id,url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog!=null) {
                pDialog.dismiss();
            }
            if (result!=null){
                Log.e("Saved Addresses",result);

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    // "1" means found and "0" shows the server's message; any other status does
                    // nothing visible.
                    if (status.equals("1")){
                        JSONArray jsonArray = new JSONArray(msg);
                        // Every entry overwrites the same fields, so if the array holds several
                        // entries the last one wins.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                            name = jsonObjectSub.getString("name");
                            address1 = jsonObjectSub.getString("address1");
                            address2 = jsonObjectSub.getString("address2");
                            city = jsonObjectSub.getString("city");
                            Log.e("City Id is",city);
                            state = jsonObjectSub.getString("state");
                            country = jsonObjectSub.getString("country");
                            pincode = jsonObjectSub.getString("pincode");
                            mobile = jsonObjectSub.getString("mobile");
                        }
                        // The state list is requested only after a successful load, since
                        // FetchCities needs the state id set above.
                        FetchStates fetchStates = new FetchStates();
                        fetchStates.execute();
                    } else if (status.equals("0")){
                        Toast.makeText(EditAddress.this, msg, Toast.LENGTH_LONG).show();
                    }

                }  catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result is reported as the server being unreachable.
                Toast.makeText(EditAddress.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Submits the edited address and closes this screen when the server accepts it.
     */
    public class SaveEditAddress extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(EditAddress.this);
            pDialog.setMessage("Updating Address");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String url = getResources().getString(R.string.url)+"updateaddress.php";

            WebServices ws = new WebServices();
            // country is sent as it was loaded, since no form field edits it.
            return ws.saveEditAddress(idAddress,mobile,name,address1,address2,state_id_to_send,city_id_to_send,country,pincode,url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog!=null) {
                pDialog.dismiss();
            }
            if (result!=null){
                Log.e("Updated Addresses",result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    Log.e("STATUS",status);
                    if (status.equals("1")){
                        // On "1" the current ManageAddress instance, reached through its static
                        // field, is finished and replaced by a new one before this screen closes;
                        // "2" shows the server's message, and any other status does nothing
                        // visible.
                        ManageAddress.manageAddress.finish();
                        Intent iToManageAddress = new Intent(EditAddress.this, ManageAddress.class);
                        startActivity(iToManageAddress);
                        finish();
                    } else if (status.equals("2")){
                        Toast.makeText(EditAddress.this, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EditAddress.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }
    }
}
