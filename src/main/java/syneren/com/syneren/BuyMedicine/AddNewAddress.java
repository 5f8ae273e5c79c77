/*
 * Collects a delivery address from a form, loads the state and city choices from the server, and
 * posts the new address back. onCreate starts FetchStates. Its result fills the state spinner and
 * chains a FetchCities for the first state, and each later state choice starts another FetchCities
 * that replaces the city lists. onItemSelected keeps the chosen state and city ids in fields that
 * onClick checks and SaveNewAddress sends. On a successful save, the open ChooseAddress screen is
 * finished and started again with the same direction extra, and then this form closes.
 */
package syneren.com.syneren.BuyMedicine;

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

public class AddNewAddress extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener {

    EditText et_patient_name, et_address1, et_address2, et_pincode,et_phone_number;
    Spinner spinner_city_town, spinner_state;
    /**
     * onClick copies the form values into these fields so that SaveNewAddress can read them on its
     * background thread; the two ids are set only by onItemSelected and start out null.
     */
    private String direction, name, address1, address2, pincode, phone_number,
            state_id_to_send,city_id_to_send,registration_id;
    /**
     * Intent extra key that onCreate reads and onAddressSaved passes on to ChooseAddress, so the
     * direction value carries across the two screens.
     */
    public static final String DIRECTION = "direction";
    private Button btn_add_new_address;
    private ProgressDialog pDialog;
    private SharedPreferences sharedPrefLoginStatus;
    /**
     * The phone number must be exactly ten digits: 9876543210 passes, while +919876543210, 98765
     * 43210 or a nine-digit number fail.
     */
    String regexStr = "^[0-9]{10}$";
    /**
     * Static reference to the current instance, assigned in onCreate.
     */
    public static AddNewAddress addNewAddress;

    /**
     * The id list and the name list are parallel: index i of each describes the same state, so
     * state spinner position i maps back to arrayListStatesId.get(i).
     */
    ArrayList<String> arrayListStatesId = new ArrayList<>();
    ArrayList<String> arrayListStatesNames = new ArrayList<>();
    /**
     * The cities use the same pairing; FetchCities clears and refills both lists, so a city
     * position refers only to the latest list.
     */
    ArrayList<String> arrayListCitiesId = new ArrayList<>();
    ArrayList<String> arrayListCitiesNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_address);
        addNewAddress= this;
        // This is null when the starting intent carries no such extra; the value is only stored
        // and forwarded.
        direction = getIntent().getStringExtra(DIRECTION);
        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // The registration id stored at login; when none is stored, the literal "not_available" is
        // used and sent as is.
        registration_id = sharedPrefLoginStatus.getString("registration_id", "not_available");

        // Set the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_add_new_address);
        toolbar.setTitle("Add New Address");
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected turns into a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_patient_name = (EditText) findViewById(R.id.et_patient_name);
        et_address1 = (EditText) findViewById(R.id.et_address1);
        et_address2 = (EditText) findViewById(R.id.et_address2);
        et_pincode = (EditText) findViewById(R.id.et_pincode);
        spinner_state = (Spinner) findViewById(R.id.spinner_state);
        // Both spinners share this activity as listener, and onItemSelected tells them apart by
        // view id.
        spinner_state.setOnItemSelectedListener(this);
        spinner_city_town = (Spinner) findViewById(R.id.spinner_city_town);
        spinner_city_town.setOnItemSelectedListener(this);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        btn_add_new_address = (Button) findViewById(R.id.btn_add_new_address);
        btn_add_new_address.setOnClickListener(this);

        // States load at once; cities are requested only after the states arrive, because a city
        // request needs a state id.
        FetchStates fetchStates = new FetchStates();
        fetchStates.execute();

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font settings apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the id list that pairs with the name list behind the adapter of this
        // spinner.
        Spinner spinner = (Spinner) adapterView;
        if(spinner.getId() == R.id.spinner_state)
        {
            state_id_to_send = arrayListStatesId.get(i);
            // The previous state's city no longer applies; a city of this state sets it again.
            city_id_to_send = null;
            // Each state choice starts its own request, and the city spinner is rebuilt when that
            // request returns.
            FetchCities fetchCities = new FetchCities(arrayListStatesId.get(i));
            fetchCities.execute();
        }
        else if(spinner.getId() == R.id.spinner_city_town)
        {
            // The city id stays null after a state change until the city spinner reports a
            // selection from the current list.
            city_id_to_send = arrayListCitiesId.get(i);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View v) {
        // Values are copied into fields because SaveNewAddress reads them later, off the main
        // thread.
        name = et_patient_name.getText().toString();
        address1 = et_address1.getText().toString();
        address2 = et_address2.getText().toString();
        pincode = et_pincode.getText().toString();
        phone_number = et_phone_number.getText().toString();
        // The checks run in order and stop at the first failure, so only one message shows;
        // address2 is optional and is not checked.
        if (name == null || name.isEmpty()) {
            Toast.makeText(AddNewAddress.this, "Please give patient name", Toast.LENGTH_LONG).show();
            return;
        }
        else if (address1 == null || address1.isEmpty()) {
            Toast.makeText(AddNewAddress.this, "Please give Address 1", Toast.LENGTH_LONG).show();
            return;
        }
        else if (pincode == null || pincode.isEmpty()) {
            Toast.makeText(AddNewAddress.this, "Please give Pincode", Toast.LENGTH_LONG).show();
            return;
        }
        else if (phone_number == null || phone_number.isEmpty() || !phone_number.matches(regexStr)) {
            Toast.makeText(AddNewAddress.this, "Invalid Phone Number.", Toast.LENGTH_LONG).show();
            return;
        }
        // Until the states and their cities have loaded, no state or city is selected to send.
        else if (state_id_to_send == null || city_id_to_send == null) {
            Toast.makeText(AddNewAddress.this, "Please select State and City", Toast.LENGTH_LONG).show();
            return;
        }
        else {

            // An AsyncTask instance can execute only once, so each tap creates a new one.
            SaveNewAddress savenewaddress = new SaveNewAddress();
            savenewaddress.execute();

        }
    }

    /**
     * Posts the form values to setaddress.php and reacts to the result code in the server's reply.
     */
    public class SaveNewAddress extends AsyncTask<Void,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate spinner dialog that stays up until onPostExecute dismisses it.
            pDialog = new ProgressDialog(AddNewAddress.this);
            pDialog.setMessage("Adding New Address");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The base URL comes from a string resource, and each request appends its endpoint
            // file name to it.
            String url = getResources().getString(R.string.url) + "setaddress.php";
            WebServices ws = new WebServices();
            Log.e("State",state_id_to_send);
            Log.e("City",city_id_to_send);
            // onPostExecute treats a null return as an unreachable server.
            return ws.saveNewAddress(registration_id,name,address1,address2,pincode,state_id_to_send,city_id_to_send,phone_number,url);
        }

        @Override
        protected void onPostExecute(String result) {
            if(pDialog!=null)
                pDialog.dismiss();
            if(result!=null)
            {
                Log.e("Add Addresses",result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // The reply is read as {"result": code, "data": message}. Code "1" means
                    // saved, code "2" shows data as a toast, and any other code gives no visible
                    // response.
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    Log.e("STATUS",status);
                    if (status.equals("1")) {
                        onAddressSaved();

                    } else if (status.equals("2")) {
                        Toast.makeText(AddNewAddress.this, msg, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged; the dialog is already dismissed and the user
                    // sees no message.
                    e.printStackTrace();
                }
            }
            else
                Toast.makeText(AddNewAddress.this, "Could not reach the server", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Finishes the open ChooseAddress instance and starts a new one with the direction extra, then
     * closes this form so that the new ChooseAddress takes its place.
     */
    protected void onAddressSaved() {
        ChooseAddress.chooseAddress.finish();
        Intent iToChooseAddress = new Intent(AddNewAddress.this,ChooseAddress.class);
        iToChooseAddress.putExtra(DIRECTION, direction);
        startActivity(iToChooseAddress);
        finish();
    }

    /**
     * Loads the state list once from getstate.php and fills the state spinner.
     */
    public class FetchStates extends AsyncTask<Void,Void,String>
    {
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
            if(result!=null)
            {
                Log.e("States",result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // The value is read only to require the key: a missing "result" throws
                    // JSONException and skips the rest.
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    // The "data" value is a string that holds a JSON array, so it is parsed a
                    // second time; each element supplies an id and a state_name.
                    JSONArray jsonArray = new JSONArray(msg);
                     for(int i=0;i<jsonArray.length();i++)
                     {
                         JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                         arrayListStatesId.add(jsonObjectSub.getString("id"));
                         arrayListStatesNames.add(jsonObjectSub.getString("state_name"));
                     }
                    ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(AddNewAddress.this,android.R.layout.simple_spinner_item,arrayListStatesNames);
                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_state.setAdapter(stateAdapter);
                    // Cities for the first state are requested straight away, so the city spinner
                    // fills without waiting for a user choice.
                    FetchCities fetchCities = new FetchCities(arrayListStatesId.get(0));
                    fetchCities.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the cities of one state id from getcity.php and replaces the list behind the city
     * spinner.
     */
    public class FetchCities extends AsyncTask<Void,Void,String>
    {
        String state_id;
        public FetchCities(String _state_id)
        {
            this.state_id = _state_id;
        }
        @Override
        protected String doInBackground(Void... params) {
            String url = getResources().getString(R.string.url) + "getcity.php";
            WebServices ws = new WebServices();
            return ws.fetchCities(state_id,url);
        }

        @Override
        protected void onPostExecute(String result) {
            if(result!=null)
            {
                Log.e("Cities",result);
                // Both lists are cleared before parsing so that the ids and names stay aligned and
                // the previous state's cities are dropped.
                arrayListCitiesId.clear();
                arrayListCitiesNames.clear();
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    JSONArray jsonArray = new JSONArray(msg);
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                        arrayListCitiesNames.add(jsonObjectSub.getString("city_name"));
                    }
                    ArrayAdapter<String> citiesAdapter = new ArrayAdapter<>(AddNewAddress.this,android.R.layout.simple_spinner_item,arrayListCitiesNames);
                    citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_city_town.setAdapter(citiesAdapter);
                    citiesAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow has an action, but every item returns true, so every item is reported
        // as handled.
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
        // Applies the slide-out animation once the activity has started to finish.
        AddNewAddress.this.overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }
}
