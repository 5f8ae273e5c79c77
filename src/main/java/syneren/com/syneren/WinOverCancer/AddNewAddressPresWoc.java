/*
 * Collects a new delivery address for the logged-in registration, posts it to the server, and then
 * returns to the address list. onCreate reads the registration id from shared preferences and
 * starts FetchStates. That task fills the state spinner and requests the cities of the first
 * state. Each later state selection starts another FetchCities, which replaces the city lists and
 * the spinner adapter. The spinner listener keeps state_id_to_send and city_id_to_send in step
 * with the selections, and onClick validates the form before SaveNewAddress sends every field. On
 * a success code it finishes the list screen through its static reference and starts a fresh one,
 * whose onCreate fetches the saved addresses again.
 */
package syneren.com.syneren.WinOverCancer;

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

public class AddNewAddressPresWoc extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Both spinners share this activity as their listener, and onItemSelected tells them apart by
     * view id.
     */
    Spinner spinner_state, spinner_city_town;

    /**
     * Server ids of the current state and city selections; both are null until a selection is
     * reported.
     */
    private String state_id_to_send;
    private String city_id_to_send;

    /**
     * Intent extra key under which the caller passes a direction string; onCreate reads it into
     * the direction field.
     */
    public static final String DIRECTION = "direction";

    private String direction;

    /**
     * Snapshot of the form, taken in onClick; SaveNewAddress reads these fields on its background
     * thread instead of the views.
     */
    private String name, address1, address2, pincode, phone_number;

    /**
     * Holds "not_available" when the preferences have no registration id.
     */
    private String registration_id;

    EditText et_patient_name, et_address1, et_address2, et_pincode, et_phone_number;

    /**
     * For example "9876543210" matches, while a 9-digit value, an 11-digit value or "98765 43210"
     * does not.
     */
    String regexStr = "^[0-9]{10}$"; // for mobile number checking

    private Button btn_add_new_address;


    private ProgressDialog pDialog;
    private SharedPreferences sharedPrefLoginStatus;

    /**
     * Parallel lists: index i of the id list and of the name list describe the same state, so a
     * spinner position built from the names indexes the ids directly.
     */
    ArrayList<String> arrayListStatesId = new ArrayList<>();
    ArrayList<String> arrayListStatesNames = new ArrayList<>();

    /**
     * Same pairing for cities; each non-null FetchCities result clears both lists and refills
     * them.
     */
    ArrayList<String> arrayListCitiesId = new ArrayList<>();
    ArrayList<String> arrayListCitiesNames = new ArrayList<>();

    /**
     * Assigned the current instance in onCreate and not cleared in this class.
     */
    public static AddNewAddressPresWoc addNewAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address);
        addNewAddress = this;

        // Null if the starting intent carried no such extra.
        direction = getIntent().getStringExtra(DIRECTION);

        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        registration_id = sharedPrefLoginStatus.getString("registration_id", "not_available");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_add_new_address);
        toolbar.setTitle("Add New Address");
        setSupportActionBar(toolbar);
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

        // States load asynchronously; until they arrive both spinners are empty, and onClick
        // refuses to submit because no state or city id is set.
        FetchStates fetchStates = new FetchStates();
        fetchStates.execute();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spinner_state) {

            // A new state starts a city fetch; the old city no longer applies, and the new list
            // sets city_id_to_send when it is bound and reports its first item.
            state_id_to_send = arrayListStatesId.get(position);
            city_id_to_send = null;
            // The state id is fixed in the task's constructor, so the request uses the id chosen
            // at this moment.
            FetchCities fetchCities = new FetchCities(arrayListStatesId.get(position));
            fetchCities.execute();

        } else if (spinner.getId() == R.id.spinner_city_town) {

            // The position indexes arrayListCitiesId directly because the city adapter was built
            // from arrayListCitiesNames in the same order.
            city_id_to_send = arrayListCitiesId.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Checks run in order: name, address 1, pincode, phone, then a state and city chosen. The
     * first failure shows a toast and stops. Address 2 may be empty, and pincode is only checked
     * for being non-empty.
     */
    @Override
    public void onClick(View v) {

        // toString() on the text yields a non-null String, so only the emptiness tests below can
        // fail.
        name = et_patient_name.getText().toString();
        address1 = et_address1.getText().toString();
        address2 = et_address2.getText().toString();
        pincode = et_pincode.getText().toString();
        phone_number = et_phone_number.getText().toString();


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

    /**
     * Shows a blocking progress dialog, posts the form to setaddress.php off the main thread, and
     * acts on the JSON "result" code. Code "1" means success and code "2" shows the server's
     * message. Any other code, or text that is not valid JSON, leaves the form open and only logs
     * a stack trace.
     */
    public class SaveNewAddress extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is an activity field, so onPostExecute can dismiss the dialog created here.
            pDialog = new ProgressDialog(AddNewAddressPresWoc.this);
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

            // Both ids are set at this point because onClick checks them before it starts this
            // task.
            Log.e("State", state_id_to_send);
            Log.e("City", city_id_to_send);

            // WebServices returns null when there is no response, and onPostExecute reports that
            // as an unreachable server.
            return ws.saveNewAddress(registration_id, name, address1, address2,
                    pincode, state_id_to_send, city_id_to_send, phone_number, url);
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
                    // getString throws JSONException if either key is missing, and the catch below
                    // handles it.
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    Log.e("STATUS", status);
                    if (status.equals("1")) {

                        // Closes the list screen that opened this form and starts a new one, so
                        // the saved list is fetched again. This form then finishes, so Back does
                        // not return to it.
                        ChooseAddressPresWoc.chooseAddress.finish();
                        Intent iToChooseAddress = new Intent(AddNewAddressPresWoc.this, ChooseAddressPresWoc.class);
                        startActivity(iToChooseAddress);
                        finish();

                    } else if (status.equals("2")) {
                        Toast.makeText(AddNewAddressPresWoc.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(AddNewAddressPresWoc.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns true for every item, so each menu event counts as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the exit uses these animations: "stable" for the screen below and
        // "trans_right_out" for this one.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }

    /**
     * Loads the state list once, with no progress dialog. It fills the parallel state lists, binds
     * them to the state spinner, then requests the cities of the first state.
     */
    public class FetchStates extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = getResources().getString(R.string.url) + "getstate.php";
            WebServices ws = new WebServices();

            return ws.fetchStates(url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Log.e("States", result);

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    // getString returns the array's JSON text whether "data" holds a nested array
                    // or a string containing one, and JSONArray parses either form.
                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                        // Appended without clearing; this task runs only from onCreate, so the
                        // lists start empty.
                        arrayListStatesId.add(jsonObjectSub.getString("id"));
                        arrayListStatesNames.add(jsonObjectSub.getString("state_name"));

                    }

                    ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(
                            AddNewAddressPresWoc.this, android.R.layout.simple_spinner_item, arrayListStatesNames);
                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinner_state.setAdapter(stateAdapter);

                    // Cities for the first state are requested at once, without waiting for a
                    // selection event.
                    FetchCities fetchCities = new FetchCities(arrayListStatesId.get(0));
                    fetchCities.execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Fetches the cities of the state id given to its constructor and rebuilds the city spinner
     * from them. Several instances can run one after another as the user changes states.
     */
    public class FetchCities extends AsyncTask<Void, Void, String> {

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

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Log.e("Cities", result);
                // Cleared only once a response arrives, so a failed request keeps the previous
                // state's cities.
                arrayListCitiesId.clear();
                arrayListCitiesNames.clear();
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                        arrayListCitiesNames.add(jsonObjectSub.getString("city_name"));
                    }

                    ArrayAdapter<String> citiesAdapter = new ArrayAdapter<>(
                            AddNewAddressPresWoc.this, android.R.layout.simple_spinner_item, arrayListCitiesNames);
                    citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // A fresh adapter replaces the old one instead of the old one being updated in
                    // place.
                    spinner_city_town.setAdapter(citiesAdapter);

                    citiesAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
