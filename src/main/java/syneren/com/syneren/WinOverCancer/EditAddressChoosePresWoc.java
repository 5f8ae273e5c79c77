/*
 * Loads one saved address by its id, lets the user edit it with state and city picked from
 * server-supplied lists, and saves or deletes it through web calls run as AsyncTasks. Loading is a
 * chain. FetchAddressDetails stores the record in the activity fields and starts FetchStates,
 * which starts FetchCities for the saved state, and that last task fills the form and both
 * spinners. After that, each state selection starts FetchCitiesForListener to reload the cities,
 * and the selected ids are kept for SaveEditAddress. The tasks share the id and name lists, the
 * record fields and one progress dialog field. A successful save or delete finishes the address
 * list screen, starts a new one and closes this screen.
 */
package syneren.com.syneren.WinOverCancer;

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

public class EditAddressChoosePresWoc extends AppCompatActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener{

    /**
     * Parallel lists filled by FetchStates in server order, so index i in the id list and index i
     * in the name list describe the same state; state spinner positions index into both.
     */
    ArrayList<String> arrayListStatesId = new ArrayList<>();
    ArrayList<String> arrayListStatesNames = new ArrayList<>();
    /**
     * Parallel city lists that both city tasks clear and refill, so they hold the cities of the
     * most recently fetched state; city spinner positions index into them.
     */
    ArrayList<String> arrayListCitiesId = new ArrayList<>();
    ArrayList<String> arrayListCitiesNames = new ArrayList<>();

    /**
     * Shared by every task that shows progress: each onPreExecute replaces it, and each
     * onPostExecute dismisses whichever dialog it holds at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * Server id of the address being edited, taken from the launching Intent and sent with the
     * fetch, update and delete calls.
     */
    String idAddress;

    private EditText et_patient_name;
    private EditText et_address1;
    private EditText et_address2;
    private EditText et_pincode;
    private EditText et_phone_number;

    private Spinner spinner_state;
    private Spinner spinner_city_town;

    /**
     * Record fields are filled from the fetched address, pushed into the form by FetchCities, and
     * overwritten from the form in onClick before saving. city and state hold server ids, matched
     * against the id lists to choose spinner positions; country goes from the fetch to the save
     * unchanged.
     */
    private String name;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String country;
    private String pincode;
    private String mobile;

    /**
     * Ids recorded by onItemSelected from the spinners' current positions; SaveEditAddress sends
     * these, not the state and city fields.
     */
    private String state_id_to_send;
    private String city_id_to_send;

    private Button btn_edit_address;

    /**
     * Intent extra key that onCreate reads into direction.
     */
    public static final String DIRECTION="direction";
    /**
     * Matches exactly ten digits and nothing else, e.g. 9876543210 passes while 98765 and
     * +919876543210 fail.
     */
    String regexStr = "^[0-9]{10}$";
    private String direction;
    /**
     * Reads the address id, wires the toolbar, form fields and both spinners to this activity,
     * then starts the load chain; the form stays empty until FetchCities fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address);

        Intent i = getIntent();
        idAddress = i.getStringExtra("ID");
        direction = i.getStringExtra(DIRECTION);
        Log.e("ID",idAddress);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_edit_address);
        toolbar.setTitle("Edit Address");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_patient_name=(EditText)findViewById(R.id.et_patient_name_edit);
        et_address1=(EditText)findViewById(R.id.et_address1_edit);
        et_address2=(EditText)findViewById(R.id.et_address2_edit);
        et_pincode=(EditText)findViewById(R.id.et_pincode_edit);

        spinner_state = (Spinner)findViewById(R.id.spinner_state_edit);
        spinner_state.setOnItemSelectedListener(this);

        spinner_city_town=(Spinner)findViewById(R.id.spinner_city_town_edit);
        spinner_city_town.setOnItemSelectedListener(this);

        et_phone_number=(EditText)findViewById(R.id.et_phone_number_edit);

        btn_edit_address=(Button)findViewById(R.id.btn_edit_address_choose);

        FetchAddressDetails fetchAddressDetails = new FetchAddressDetails(idAddress);
        fetchAddressDetails.execute();

        btn_edit_address.setOnClickListener(this);
    }

    /**
     * Wraps the base context with Calligraphy so its font handling applies to this activity's
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Both spinners report here, and the spinner's view id tells them apart. A state pick records
     * that state's id and reloads the city list for it, which replaces the city adapter; a city
     * pick only records the city id. The position indexes the matching id list directly, e.g.
     * position 2 in the state spinner records arrayListStatesId.get(2).
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner=(Spinner)parent;
        if (spinner.getId()==R.id.spinner_state_edit) {

            state_id_to_send = arrayListStatesId.get(position);
            Log.e("HELLO",state_id_to_send);
            FetchCitiesForListener fetchCities = new FetchCitiesForListener(arrayListStatesId.get(position));
            fetchCities.execute();
        }else if (spinner.getId()==R.id.spinner_city_town_edit){
            city_id_to_send=arrayListCitiesId.get(position);
        }
    }

    /**
     * With no selection the recorded ids keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    /*
     * Called when the user clicks the edit address button
     */
    @Override
    public void onClick(View v) {

        // Copies the on-screen form back into the record fields, because SaveEditAddress reads
        // these fields rather than the views.
        name = et_patient_name.getText().toString();
        address1 = et_address1.getText().toString();
        address2 = et_address2.getText().toString();
        pincode = et_pincode.getText().toString();
        mobile = et_phone_number.getText().toString();

        /*validate the required fields before saving*/
        if (name != null && !name.isEmpty()) {
            // Checks run in the order name, address 1, pincode, phone, and only the first failure
            // is reported; address 2 may be empty.
            if (address1 != null && !address1.isEmpty()) {
                if (pincode != null && !pincode.isEmpty()) {
                    // The phone must match regexStr, so spaces, dashes or a country prefix are
                    // rejected.
                    if (mobile != null && !mobile.isEmpty() && mobile.matches(regexStr)) {
                        // Only a form that passes every check reaches the network.
                        SaveEditAddress saveeditaddress = new SaveEditAddress();
                        saveeditaddress.execute();
                    } else {
                        Toast.makeText(EditAddressChoosePresWoc.this, "Invalid Phone Number.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(EditAddressChoosePresWoc.this, "Please give Pincode", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(EditAddressChoosePresWoc.this, "Please give Address 1", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(EditAddressChoosePresWoc.this, "Please give patient name", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_address_choose, menu);
        return true;
    }

    /**
     * Home goes back; the delete item asks for confirmation in a non-cancelable dialog, so the
     * user must press Yes or No. True is returned for any item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder builder;
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.delete_address:
                builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("Are you sure that you want to delete this Address?");
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {

                                // Deletion starts only after Yes; DeleteAddress handles the
                                // server's answer and leaves this screen on success.
                                DeleteAddress deleteAddress=new DeleteAddress(idAddress);
                                deleteAddress.execute();
                                dialog.dismiss();

                            }
                        });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
        }
        return true;
    }

    /**
     * Loads the full state list, then starts FetchCities for the saved record's state id so the
     * first city list matches the stored address.
     */
    public class FetchStates extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Endpoint URLs are built by appending a script name to the base string resource
            // R.string.url.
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

                    // The value is discarded, but getString still throws if the key is absent,
                    // which sends control to the catch and stops the chain.
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    // data is read as text and parsed again, so the array may arrive either nested
                    // or as a JSON string holding it.
                    JSONArray jsonArray = new JSONArray(msg);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                        arrayListStatesId.add(jsonObjectSub.getString("id"));
                        arrayListStatesNames.add(jsonObjectSub.getString("state_name"));
                    }
                    // Started only after the state lists are filled, because FetchCities builds
                    // the state spinner from them.
                    FetchCities fetchCities = new FetchCities(state);
                    fetchCities.execute();

                    } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads cities for one state id and then, as the last step of the load chain, fills the form
     * and both spinners from the record fields.
     */
    public class FetchCities extends AsyncTask<Void,Void,String> {

        String state_id;
        public FetchCities(String _state_id){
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

                // Cleared before parsing so the new cities replace those of any earlier state
                // instead of being appended.
                arrayListCitiesId.clear();
                arrayListCitiesNames.clear();

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);

                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                        arrayListCitiesNames.add(jsonObjectSub.getString("city_name"));
                    }
                    Log.e("Id Array",arrayListCitiesId.toString());

                    // The form is filled only here, once both lists exist, so the text fields and
                    // spinners show the record together.
                    et_patient_name.setText(name);
                    et_address1.setText(address1);
                    et_address2.setText(address2);
                    et_pincode.setText(pincode);
                    et_phone_number.setText(mobile);

                    /***************State Spinner*******************/
                    ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(EditAddressChoosePresWoc.this,android.R.layout.simple_spinner_item,arrayListStatesNames);
                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_state.setAdapter(stateAdapter);

                    // The saved state id is mapped to its position, e.g. ids [4, 7, 9] with state
                    // 7 give position 1, the second name in the spinner.
                    int spinnerPositionState = arrayListStatesId.indexOf(state);
                    spinner_state.setSelection(spinnerPositionState);


                    /**************City Spinner*******************/

                    ArrayAdapter<String> citiesAdapter=new ArrayAdapter<String>(EditAddressChoosePresWoc.this,android.R.layout.simple_spinner_item,arrayListCitiesNames);
                    citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_city_town.setAdapter(citiesAdapter);

                    // The same lookup for the city, done after the city adapter is set so the
                    // position refers to the freshly loaded list.
                    int spinnerPositionCity = arrayListCitiesId.indexOf(city);
                    spinner_city_town.setSelection(spinnerPositionCity);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the edited record with the spinner-selected state and city ids. Result 1 finishes the
     * screen held in ChooseAddressPresWoc.chooseAddress, opens a new ChooseAddressPresWoc and
     * closes this one. Result 2 shows the server's message, and any other result has no visible
     * effect.
     */
    public class SaveEditAddress extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EditAddressChoosePresWoc.this);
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
            return ws.saveEditAddress(idAddress,mobile,name,address1,address2,state_id_to_send,city_id_to_send,country,pincode,url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the result is examined, so the dialog closes even when parsing
            // fails.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // A null result means no response arrived and is reported as a server failure.
            if (result != null) {

                Log.e("Updated Addresses", result);

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);

                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    Log.e("STATUS",status);

                    if (status.equals("1")) {

                        ChooseAddressPresWoc.chooseAddress.finish();
                        Intent i=new Intent(EditAddressChoosePresWoc.this,ChooseAddressPresWoc.class);
                        startActivity(i);
                        finish();

                    }
                    else if(status.equals("2"))
                    {
                        Toast.makeText(EditAddressChoosePresWoc.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EditAddressChoosePresWoc.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reloads cities when the user picks a state. Unlike FetchCities it rebuilds only the city
     * spinner and leaves the form alone. It restores the record's city only if that id is in the
     * new list, so a state whose cities exclude it keeps the spinner's own initial choice.
     */
    public class FetchCitiesForListener extends AsyncTask<Void,Void,String> {

        String state_id;
        public FetchCitiesForListener(String _state_id){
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

                arrayListCitiesId.clear();
                arrayListCitiesNames.clear();

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);

                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                        arrayListCitiesNames.add(jsonObjectSub.getString("city_name"));
                    }

                    ArrayAdapter<String> citiesAdapterListener=new ArrayAdapter<String>(EditAddressChoosePresWoc.this,android.R.layout.simple_spinner_item,
                            arrayListCitiesNames);
                    citiesAdapterListener.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // A new adapter is set because the lists were cleared and refilled in place.
                    spinner_city_town.setAdapter(citiesAdapterListener);
                    citiesAdapterListener.notifyDataSetChanged();
                    // The contains check avoids looking up a position for a city that belongs to
                    // another state.
                    if (arrayListCitiesId.contains(city)) spinner_city_town.setSelection(arrayListCitiesId.indexOf(city));

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the address by id. On result 1 it copies each array entry into the record fields, so
     * with several entries the last one wins, and then it starts FetchStates. On result 0 it shows
     * the server's message.
     */
    public class FetchAddressDetails extends AsyncTask<Void,Void,String>{

        private String id;
        private FetchAddressDetails(String _id){
            id=_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EditAddressChoosePresWoc.this);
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
            return ws.fetchAddressDetails(id,url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first, so the progress dialog closes whatever the outcome.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (result != null) {

                Log.e("Saved Addresses", result);

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    // The state and city lists are loaded only on success, so a failed lookup
                    // leaves the form and spinners empty.
                    if(status.equals("1"))

                    {

                        JSONArray jsonArray = new JSONArray(msg);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                            name=jsonObjectSub.getString("name");
                            address1=jsonObjectSub.getString("address1");
                            address2=jsonObjectSub.getString("address2");
                            city=jsonObjectSub.getString("city");
                            Log.e("City Id is",city);
                            state=jsonObjectSub.getString("state");
                            country=jsonObjectSub.getString("country");
                            pincode=jsonObjectSub.getString("pincode");
                            mobile=jsonObjectSub.getString("mobile");
                        }

                        FetchStates fetchStates=new FetchStates();
                        fetchStates.execute();
                    } else if(status.equals("0"))
                    {
                        Toast.makeText(EditAddressChoosePresWoc.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EditAddressChoosePresWoc.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Deletes the address by id. On result 1 it leaves this screen the same way a successful save
     * does; any other result shows the server's message.
     */
    public class DeleteAddress extends AsyncTask<Void,Void,String> {

        private String idTosend;

        public DeleteAddress(String _idToSend) {
            idTosend = _idToSend;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EditAddressChoosePresWoc.this);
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
            return ws.deleteAddress(idTosend,url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the answer is checked, so the dialog does not stay open after a
            // parsing error or an unreachable server.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (result != null) {

                Log.e("Delete Address", result);
                try {
                    JSONObject jsonObjectDeleteAddress = new JSONObject(result);

                    String status = jsonObjectDeleteAddress.getString("result");
                    String msg = jsonObjectDeleteAddress.getString("data");

                    if (status.equals("1")) {
                        ChooseAddressPresWoc.chooseAddress.finish();
                        Intent i=new Intent(EditAddressChoosePresWoc.this,ChooseAddressPresWoc.class);
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(EditAddressChoosePresWoc.this, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                Toast.makeText(EditAddressChoosePresWoc.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }
    }

}
