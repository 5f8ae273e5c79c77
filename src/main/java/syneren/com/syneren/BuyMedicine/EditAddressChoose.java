/*
 * Loads one saved address by the id passed in the Intent, shows it in an editable form, and sends
 * either the edited values or a delete request to the server. Loading is a chain of AsyncTasks:
 * FetchAddressDetails fills the activity's address fields, FetchStates fills the state lists, and
 * FetchCities fills the city lists, copies the fields into the form and sets both spinners to the
 * saved ids. Choosing a state starts FetchCitiesForListener, and the spinner selections set the
 * state and city ids that SaveEditAddress sends. The tasks share the activity's fields, the four
 * id/name lists and one progress dialog reference. After a successful save or delete,
 * ChooseAddress is finished through its static reference and started again with the same direction
 * extra.
 */
package syneren.com.syneren.BuyMedicine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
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

/**
 * Implements both listener interfaces itself, so one onItemSelected serves both spinners and one
 * onClick serves the save button; the spinners are told apart by view id.
 */
public class EditAddressChoose extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private Button btn_edit_address;
    private EditText et_patient_name, et_address1, et_address2, et_pincode, et_phone_number;
    private Spinner spinner_state, spinner_city_town;

    /**
     * Address id from the "ID" extra; the fetch, save and delete requests all send it, and nothing
     * changes it after onCreate.
     */
    String idAddress;
    /**
     * Filled from the server by FetchAddressDetails, then overwritten with the form text when save
     * is pressed. state and city are the saved ids and serve only to find spinner positions, while
     * state_id_to_send and city_id_to_send are set only by spinner selections and stay null until
     * one is reported. country has no form field, so the save sends the value loaded from the
     * server.
     */
    private String name, address1, address2, city, state, country, pincode, mobile, state_id_to_send, city_id_to_send;

    /**
     * Shared by three tasks: each onPreExecute replaces it and each onPostExecute dismisses
     * whichever dialog it holds at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * Exactly ten digits and nothing else: "9876543210" matches, "98765 43210" and "+919876543210"
     * do not.
     */
    String regexStr = "^[0-9]{10}$";

    /**
     * Intent extra key read in onCreate and put back on the Intent that restarts ChooseAddress.
     */
    public static final String DIRECTION = "direction";

    /**
     * Parallel lists: index i of an id list and of its name list describe the same entry, since
     * both are appended in one loop. The name lists back the spinner adapters, so a spinner
     * position is also the index into the id list. The state lists are only appended to; the city
     * lists are cleared before each refill.
     */
    ArrayList<String> arrayListStatesId = new ArrayList<>();
    ArrayList<String> arrayListStatesNames = new ArrayList<>();
    ArrayList<String> arrayListCitiesId = new ArrayList<>();
    ArrayList<String> arrayListCitiesNames = new ArrayList<>();
    private String direction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address);

        Intent i = getIntent();
        idAddress = i.getStringExtra("ID");
        // Passed on unchanged when ChooseAddress is reopened after a save or delete.
        direction = i.getStringExtra(DIRECTION);
        Log.e("ID", idAddress);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_edit_address);
        toolbar.setTitle("Edit Address");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_patient_name = (EditText) findViewById(R.id.et_patient_name_edit);
        et_address1 = (EditText) findViewById(R.id.et_address1_edit);
        et_address2 = (EditText) findViewById(R.id.et_address2_edit);
        et_pincode = (EditText) findViewById(R.id.et_pincode_edit);
        spinner_state = (Spinner) findViewById(R.id.spinner_state_edit);
        // Listeners are attached before any adapter exists; setting the adapters later in
        // FetchCities leads to selection callbacks that the load chain depends on.
        spinner_state.setOnItemSelectedListener(this);
        spinner_city_town = (Spinner) findViewById(R.id.spinner_city_town_edit);
        spinner_city_town.setOnItemSelectedListener(this);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number_edit);

        btn_edit_address = (Button) findViewById(R.id.btn_edit_address_choose);

        // Starts the load chain; the form stays empty until FetchCities finishes, because only
        // that step copies the fields into the views.
        FetchAddressDetails fetchAddressDetails = new FetchAddressDetails(idAddress);
        fetchAddressDetails.execute();

        btn_edit_address.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated in this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * position indexes the id list that parallels the adapter's names. Example: with state ids
     * ["4","7"], choosing position 1 sets state_id_to_send to "7" and fetches cities for "7",
     * which replaces the city adapter; a city choice only records its id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spinner_state_edit) {
            state_id_to_send = arrayListStatesId.get(position);
            Log.e("HELLO", state_id_to_send);
            // Runs for every state selection, including the one that follows setting the state
            // adapter during loading.
            FetchCitiesForListener fetchCities = new FetchCitiesForListener(arrayListStatesId.get(position));
            fetchCities.execute();
        } else if (spinner.getId() == R.id.spinner_city_town_edit) {
            city_id_to_send = arrayListCitiesId.get(position);
        }
    }

    /**
     * Does nothing, so the last recorded ids stay as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reads all five fields into the shared address fields first, so SaveEditAddress sends exactly
     * these values. The checks run in the order name, address 1, pincode, phone, and only the
     * first failure is shown; address 2 may be empty. The state and city ids come from the
     * spinners, not from this method.
     */
    @Override
    public void onClick(View v) {
        name = et_patient_name.getText().toString();
        address1 = et_address1.getText().toString();
        address2 = et_address2.getText().toString();
        pincode = et_pincode.getText().toString();
        mobile = et_phone_number.getText().toString();

        if (name != null && !name.isEmpty()) {
            if (address1 != null && !address1.isEmpty()) {
                if (pincode != null && !pincode.isEmpty()) {
                    if (mobile != null && !mobile.isEmpty() && mobile.matches(regexStr)) {
                        SaveEditAddress saveeditaddress = new SaveEditAddress();
                        // The state and city ids sent are whatever the spinners last reported.
                        saveeditaddress.execute();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_address_choose, menu);
        return true;
    }

    /**
     * Only the delete item has an action; the method returns true for every item it receives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_address:
                AlertDialog.Builder builder = new AlertDialog.Builder(EditAddressChoose.this);
                // Not cancelable, so the dialog closes only through Yes or No.
                builder.setCancelable(false);
                builder.setTitle("Are you sure that you want to delete this Address?");
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the address this screen was opened for, using idAddress.
                                DeleteAddress deleteAddress = new DeleteAddress(idAddress);
                                deleteAddress.execute();
                                dialog.dismiss();

                            }
                        });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Downloads the state list and then starts FetchCities for the saved state id, so it must run
     * after FetchAddressDetails has set state. onPreExecute only calls the base method.
     */
    public class FetchStates extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Each task builds its URL from the R.string.url base plus a script name.
            String url = getResources().getString(R.string.url) + "getstate.php";
            WebServices ws = new WebServices();
            return ws.fetchStates(url);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result stops the chain silently, leaving the form and spinners empty.
            if (result != null) {
                Log.e("States", result);
                JSONObject jsonObjectMain = null;
                try {
                    jsonObjectMain = new JSONObject(result);
                    // The value is discarded, but getString throws JSONException when the key is
                    // absent, which skips the rest of the block.
                    jsonObjectMain.getString("result");
                    // getString returns an array's JSON text, so re-parsing with JSONArray works
                    // whether "data" holds an array or a string containing one.
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                        // Nothing clears these lists, so running this task twice would list each
                        // state twice.
                        arrayListStatesId.add(jsonObjectSub.getString("id"));
                        arrayListStatesNames.add(jsonObjectSub.getString("state_name"));
                    }

                    // Uses the saved state id, not a spinner choice, since no state adapter exists
                    // yet.
                    FetchCities fetchCities = new FetchCities(state);
                    fetchCities.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Initial city load for the saved state. Besides the city lists, this is the step that fills
     * the form and selects the saved state and city, so it runs once, at the end of the load
     * chain.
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
                // Cleared before the refill because FetchCitiesForListener writes the same lists,
                // and they back the city adapter.
                arrayListCitiesId.clear();
                arrayListCitiesNames.clear();

                JSONObject jsonObjectMain = null;
                try {
                    jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                        arrayListCitiesNames.add(jsonObjectSub.getString("city_name"));
                    }
                    Log.e("Id Array", arrayListCitiesId.toString());
                    // Copies the loaded values into the form only now, after both lists are ready.
                    et_patient_name.setText(name);
                    et_address1.setText(address1);
                    et_address2.setText(address2);
                    et_pincode.setText(pincode);
                    et_phone_number.setText(mobile);

                    ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(EditAddressChoose.this, android.R.layout.simple_spinner_item, arrayListStatesNames);
                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Setting this adapter leads to a state selection callback, which starts
                    // FetchCitiesForListener; that task later replaces the city adapter set below.
                    spinner_state.setAdapter(stateAdapter);
                    // indexOf gives -1 when the saved id is not in the list. Example: ids
                    // ["4","7"] with state "7" select position 1.
                    int spinnerPositionState = arrayListStatesId.indexOf(state);
                    spinner_state.setSelection(spinnerPositionState);

                    ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(EditAddressChoose.this, android.R.layout.simple_spinner_item, arrayListCitiesNames);
                    citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_city_town.setAdapter(citiesAdapter);
                    // Looks up the saved city id in the freshly filled id list in the same way.
                    int spinnerPositionCity = arrayListCitiesId.indexOf(city);
                    spinner_city_town.setSelection(spinnerPositionCity);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Reloads the cities when a state is chosen. Unlike FetchCities, it leaves the form and the
     * state spinner alone and moves to the saved city only when the new list contains it.
     */
    public class FetchCitiesForListener extends AsyncTask<Void, Void, String> {

        String state_id;

        public FetchCitiesForListener(String _state_id) {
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
                // Cleared first so the new state's cities replace the old ones instead of being
                // appended.
                arrayListCitiesId.clear();
                arrayListCitiesNames.clear();

                JSONObject jsonObjectMain = null;
                try {
                    jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                        arrayListCitiesNames.add(jsonObjectSub.getString("city_name"));
                    }
                    ArrayAdapter<String> citiesAdapterListener = new ArrayAdapter<String>(EditAddressChoose.this, android.R.layout.simple_spinner_item, arrayListCitiesNames);
                    citiesAdapterListener.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // A new adapter over the refilled list, on the saved city when the list holds
                    // it. The spinner then reports a selection, which updates city_id_to_send.
                    spinner_city_town.setAdapter(citiesAdapterListener);
                    citiesAdapterListener.notifyDataSetChanged();
                    if (arrayListCitiesId.contains(city)) spinner_city_town.setSelection(arrayListCitiesId.indexOf(city));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * First task of the load chain; it shows a progress dialog while the address with the given id
     * is fetched.
     */
    public class FetchAddressDetails extends AsyncTask<Void, Void, String> {
        private String id;

        private FetchAddressDetails(String _id) {
            id = _id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EditAddressChoose.this);
            pDialog.setMessage("Retrieving Address Details");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String url = getResources().getString(R.string.url) + "getaddress.php";
            WebServices ws = new WebServices();
            return ws.fetchAddressDetails(id, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the result is checked, so it also closes on failure.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (result != null) {
                Log.e("Saved Addresses", result);
                JSONObject jsonObjectMain = null;
                try {
                    jsonObjectMain = new JSONObject(result);
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    // Only "1" continues the chain and "0" shows the server's message. Any other
                    // status or a parse error stops silently, leaving the form empty.
                    if (status.equals("1")) {
                        JSONArray jsonArray = new JSONArray(msg);
                        // Each entry overwrites the same fields, so with several entries the last
                        // one's values remain.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                            name = jsonObjectSub.getString("name");
                            address1 = jsonObjectSub.getString("address1");
                            address2 = jsonObjectSub.getString("address2");
                            city = jsonObjectSub.getString("city");
                            Log.e("City Id is", city);
                            state = jsonObjectSub.getString("state");
                            country = jsonObjectSub.getString("country");
                            pincode = jsonObjectSub.getString("pincode");
                            mobile = jsonObjectSub.getString("mobile");
                        }
                        // Started only after the fields are set, since FetchStates passes state on
                        // to FetchCities.
                        FetchStates fetchStates = new FetchStates();
                        fetchStates.execute();
                    } else if (status.equals("0")) {
                        Toast.makeText(EditAddressChoose.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EditAddressChoose.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the current values with the spinner ids; doInBackground reads the activity's fields
     * that onClick has just set.
     */
    public class SaveEditAddress extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EditAddressChoose.this);
            pDialog.setMessage("Updating Address");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String url = getResources().getString(R.string.url) + "updateaddress.php";
            WebServices ws = new WebServices();
            // country is the value loaded from the server; the two ids are the spinner choices and
            // stay null if no selection was ever reported.
            return ws.saveEditAddress(idAddress, mobile, name, address1, address2, state_id_to_send, city_id_to_send, country, pincode, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before parsing, so the dialog closes on every outcome.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (result != null) {
                Log.e("Updated Addresses", result);
                JSONObject jsonObjectMain = null;
                try {
                    jsonObjectMain = new JSONObject(result);
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    Log.e("STATUS", status);

                    // On "1" the address list is closed and a new ChooseAddress is opened with the
                    // same direction, as after a delete. "2" shows the server message.
                    if (status.equals("1")) {
                        ChooseAddress.chooseAddress.finish();
                        Intent i = new Intent(EditAddressChoose.this, ChooseAddress.class);
                        i.putExtra(DIRECTION, direction);
                        startActivity(i);
                        finish();
                    } else if (status.equals("2")) {
                        Toast.makeText(EditAddressChoose.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null result means no response, so this is the only feedback the user gets.
                Toast.makeText(EditAddressChoose.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Deletes the address whose id is passed in. On "1" it reopens ChooseAddress, as a successful
     * save does; any other status shows the server's "data" text.
     */
    public class DeleteAddress extends AsyncTask<Void, Void, String> {
        private String idTosend;

        public DeleteAddress(String _idToSend) {
            idTosend = _idToSend;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared pDialog reference, which this task's onPostExecute later
            // dismisses.
            pDialog = new ProgressDialog(EditAddressChoose.this);
            pDialog.setMessage("Deleting Address");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String url = getResources().getString(R.string.url) + "delete_address.php";
            WebServices ws = new WebServices();
            return ws.deleteAddress(idTosend, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (result != null) {
                Log.e("Delete Address", result);
                JSONObject jsonObjectDeleteAddress = null;
                try {
                    jsonObjectDeleteAddress = new JSONObject(result);
                    String status = jsonObjectDeleteAddress.getString("result");
                    String msg = jsonObjectDeleteAddress.getString("data");

                    if (status.equals("1")) {
                        // Finishes the existing ChooseAddress through its static reference, starts
                        // a new one with the same direction extra, then closes this editor.
                        ChooseAddress.chooseAddress.finish();
                        Intent i = new Intent(EditAddressChoose.this, ChooseAddress.class);
                        i.putExtra(DIRECTION, direction);
                        startActivity(i);
                        finish();
                    } else {

                        Toast.makeText(EditAddressChoose.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means the request got no response; the address is kept and this
                // screen stays open.
                Toast.makeText(EditAddressChoose.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }

        }
    }
}
