/*
 * Loads one saved address by the id passed in the intent, shows it in an editable form, and lets
 * the user save changes or delete it through web services. Loading runs as a chain of background
 * tasks: FetchAddressDetails stores the address fields, FetchStates then fills the state lists,
 * and FetchCities then fills the city lists, writes the text fields and selects the saved state
 * and city. Spinner selections set the state and city ids that SaveEditAddress sends, and picking
 * a state starts FetchCitiesForListener to reload the cities. Each task parses a JSON object whose
 * "result" is a status and whose "data" is either a message or a JSON array in text form.
 */
package syneren.com.syneren.WinOverCancerPatho;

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
 * One instance listens to both spinners and to the save button, and onItemSelected tells the
 * spinners apart by view id.
 */
public class EditAddressChoosePathoWoc extends AppCompatActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener{

    private EditText et_patient_name,et_address1,et_address2,et_pincode,et_phone_number;
    private Spinner spinner_state,spinner_city_town;
    private Button btn_edit_address;
    /**
     * Shared by the tasks that show progress: each onPreExecute replaces it, and the matching
     * onPostExecute dismisses whatever it holds at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * Hold the loaded address until FetchCities copies it into the form, and after a click hold
     * the typed values that SaveEditAddress sends. The two *_to_send ids come only from spinner
     * selections. The loaded state and city are matched against the id lists, not the name lists.
     */
    private String city,state,name,address1,address2,country,pincode,mobile,city_id_to_send,state_id_to_send,direction;
    /**
     * The id and name lists run in parallel: index i of a name list matches index i of its id
     * list, so a spinner position maps to an id. With state ids ["4","7"] and names ["A","B"],
     * picking position 1 sets state_id_to_send to "7".
     */
    ArrayList<String> arrayListStatesId=new ArrayList<>();
    ArrayList<String> arrayListStatesNames=new ArrayList<>();
    ArrayList<String> arrayListCitiesId=new ArrayList<>();
    ArrayList<String> arrayListCitiesNames=new ArrayList<>();
    public static final String DIRECTION="direction";
    /**
     * Exactly ten digits with nothing else, so "0123456789" passes while "12345" or a number with
     * a leading "+" fails.
     */
    String regexStr = "^[0-9]{10}$";
    /**
     * Address id from the intent, used by the load, update and delete requests.
     */
    String idAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address);

        Intent i=getIntent();
        idAddress=i.getStringExtra("ID");
        direction=i.getStringExtra(DIRECTION);
        Log.e("ID",idAddress);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar_edit_address);
        toolbar.setTitle("Edit Address");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_patient_name= (EditText) findViewById(R.id.et_patient_name_edit);
        et_address1= (EditText) findViewById(R.id.et_address1_edit);
        et_address2= (EditText) findViewById(R.id.et_address2_edit);
        et_pincode= (EditText) findViewById(R.id.et_pincode_edit);

        spinner_state= (Spinner) findViewById(R.id.spinner_state_edit);
        spinner_state.setOnItemSelectedListener(this);

        spinner_city_town= (Spinner) findViewById(R.id.spinner_city_town_edit);
        spinner_city_town.setOnItemSelectedListener(this);

        et_phone_number= (EditText) findViewById(R.id.et_phone_number_edit);

        btn_edit_address= (Button) findViewById(R.id.btn_edit_address_choose);

        // Starts the load chain; FetchStates and FetchCities are only reached from inside it, in
        // that order.
        FetchAddressDetails fetchAddressDetails=new FetchAddressDetails(idAddress);
        fetchAddressDetails.execute();

        btn_edit_address.setOnClickListener(this);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so the views inflated for this activity use its font
        // settings.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner= (Spinner) parent;
        // Position indexes the id lists directly, so the adapter shown by each spinner must be
        // built from the matching name list.
        if (spinner.getId()==R.id.spinner_state_edit){
            state_id_to_send=arrayListStatesId.get(position);
            Log.e("HELLO",state_id_to_send);
            // Every state selection, including the one made while the form is first filled,
            // reloads the city list for that state.
            FetchCitiesForListener fetchCities=new FetchCitiesForListener(arrayListStatesId.get(position));
            fetchCities.execute();
        }
        else if (spinner.getId()==R.id.spinner_city_town_edit){
            // Set again each time FetchCities or FetchCitiesForListener installs a city adapter
            // and the spinner reports its selection.
            city_id_to_send=arrayListCitiesId.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Reads all fields on each click, overwriting the loaded values, so a failed check leaves
        // the fields holding the typed text.
        name=et_patient_name.getText().toString();
        address1=et_address1.getText().toString();
        address2=et_address2.getText().toString();
        pincode=et_pincode.getText().toString();
        mobile=et_phone_number.getText().toString();

        // Checks run in the order name, address 1, pincode, phone, and only the first failure is
        // shown. Address 2 may be empty, and state and city are not checked here.
        if (name!=null && !name.isEmpty()) {
            if (address1 != null && !address1.isEmpty()) {
                if (pincode != null && !pincode.isEmpty()) {
                    if (mobile != null && !mobile.isEmpty() && mobile.matches(regexStr)) {
                        // Starts the update only when every check passed; the fields read above
                        // are what it sends.
                        SaveEditAddress saveeditaddress = new SaveEditAddress();
                        saveeditaddress.execute();
                    } else {
                        Toast.makeText(EditAddressChoosePathoWoc.this, "Invalid Phone Number.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(EditAddressChoosePathoWoc.this, "Please give Pincode", Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(EditAddressChoosePathoWoc.this, "Please give Address 1", Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(EditAddressChoosePathoWoc.this, "Please give patient name", Toast.LENGTH_LONG).show();
        }

        }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_address_choose,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, handled or not; the home arrow acts like the back button.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.delete_address:
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                // Not cancelable, so the dialog closes only through Yes or No.
                builder.setCancelable(false);
                builder.setTitle("Are you sure that you want to delete this Address?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion starts only after Yes; No just closes the dialog.
                        DeleteAddress deleteAddress=new DeleteAddress(idAddress);
                        deleteAddress.execute();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert=builder.create();
                alert.show();
                break;
        }

        return true;
    }

    /**
     * Sends the delete request for the given address id and, when the server reports success,
     * reopens the address list.
     */
    public class DeleteAddress extends AsyncTask<Void,Void,String>{

        private String idTosend;

        public DeleteAddress(String _idToSend) {
            idTosend=_idToSend;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog=new ProgressDialog(EditAddressChoosePathoWoc.this);
            pDialog.setMessage("Deleting Address");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Each request URL is the base url resource followed by the script name.
            String url=getResources().getString(R.string.url)+"delete_address.php";
            WebServices ws=new WebServices();
            return ws.deleteAddress(idTosend,url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Checked against null because it is the shared dialog field.
            if (pDialog!=null){
                pDialog.dismiss();
            }
            if (result!=null) {
                Log.e("Delete Address",result);

                try {
                    JSONObject jsonObjectDeleteAddress=new JSONObject(result);
                    String status=jsonObjectDeleteAddress.getString("result");
                    String msg=jsonObjectDeleteAddress.getString("data");
                    // Only "1" counts as success; any other status shows the server message from
                    // "data".
                    if (status.equals("1")){
                        // Calls finish on the instance held in ChooseAddressPathoWoc.chooseAddress
                        // and starts a fresh ChooseAddressPathoWoc, then closes this screen.
                        ChooseAddressPathoWoc.chooseAddress.finish();
                        Intent i=new Intent(EditAddressChoosePathoWoc.this,ChooseAddressPathoWoc.class);
                        startActivity(i);
                        finish();
                    }
                    else {
                        Toast.makeText(EditAddressChoosePathoWoc.this,msg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result means the web service call returned no response text.
                Toast.makeText(EditAddressChoosePathoWoc.this,"Could not reach the server",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the edited address using the fields read in onClick and the ids chosen in the
     * spinners.
     */
    public class SaveEditAddress extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog=new ProgressDialog(EditAddressChoosePathoWoc.this);
            pDialog.setMessage("Updating Address");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url=getResources().getString(R.string.url)+"updateaddress.php";
            WebServices ws=new WebServices();
            // Country is never edited on this screen; it carries the value read by
            // FetchAddressDetails, or null if that load did not succeed.
            return ws.saveEditAddress(idAddress,mobile,name,address1,address2,state_id_to_send,city_id_to_send,country,pincode,url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog!=null){
                pDialog.dismiss();
            }
            if (result!=null) {
                Log.e("Updated Addresses",result);

                try {
                    JSONObject jsonObjectMain=new JSONObject(result);
                    String status=jsonObjectMain.getString("result");
                    String msg=jsonObjectMain.getString("data");
                    Log.e("STATUS",status);
                    // "1" reopens the address list the same way as a delete. "2" shows the server
                    // message, and any other status gives no feedback.
                    if (status.equals("1")){
                        ChooseAddressPathoWoc.chooseAddress.finish();
                        Intent i=new Intent(EditAddressChoosePathoWoc.this,ChooseAddressPathoWoc.class);
                        startActivity(i);
                        finish();
                    }
                    else if (status.equals("2")){
                        Toast.makeText(EditAddressChoosePathoWoc.this,msg,Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EditAddressChoosePathoWoc.this,"Could not reach the server",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Final step of the load chain, run once with the saved state id; it fills both spinners and
     * the text fields.
     */
    public class FetchCities extends AsyncTask<Void,Void,String>{

        String state_id;
        public FetchCities(String _state_id) {
            state_id=_state_id;
        }
        @Override
        protected String doInBackground(Void... params) {
            String url=getResources().getString(R.string.url)+"getcity.php";
            WebServices ws=new WebServices();
            return ws.fetchCities(state_id,url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result!=null) {
                Log.e("Cities",result);
                // Clears the city lists before refilling, so a later fetch replaces the cities
                // instead of adding to them.
                arrayListCitiesId.clear();
                arrayListCitiesNames.clear();

                try {
                    JSONObject jsonObjectMain=new JSONObject(result);
                    // The value is unused, but getString throws when the key is missing, which
                    // skips the rest through the catch.
                    jsonObjectMain.getString("result");
                    String msg=jsonObjectMain.getString("data");
                    // "data" is read as a string and parsed again as a JSON array of objects with
                    // "id" and "city_name".
                    JSONArray jsonArray=new JSONArray(msg);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObjectSub=jsonArray.getJSONObject(i);
                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                        arrayListCitiesNames.add(jsonObjectSub.getString("city_name"));
                    }

                    Log.e("Id Array",arrayListCitiesId.toString());

                    // The text fields are filled only here, after both lists have arrived, from
                    // the values FetchAddressDetails stored.
                    et_patient_name.setText(name);
                    et_address1.setText(address1);
                    et_address2.setText(address2);
                    et_pincode.setText(pincode);
                    et_phone_number.setText(mobile);

                    ArrayAdapter<String> stateAdapter=new ArrayAdapter<String>(EditAddressChoosePathoWoc.this,android.R.layout.simple_spinner_item,arrayListStatesNames);
                    stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_state.setAdapter(stateAdapter);
                    // indexOf gives -1 when the saved state id is not in the list.
                    int spinnerPositionState=arrayListStatesId.indexOf(state);
                    spinner_state.setSelection(spinnerPositionState);

                    ArrayAdapter<String> citiesAdapter=new ArrayAdapter<String>(EditAddressChoosePathoWoc.this,android.R.layout.simple_spinner_item,arrayListCitiesNames);
                    citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_city_town.setAdapter(citiesAdapter);
                    // Setting the state adapter above can fire onItemSelected, which starts
                    // another city fetch that replaces this city adapter and selects the saved
                    // city again.
                    int spinnerPositionCity=arrayListCitiesId.indexOf(city);
                    spinner_city_town.setSelection(spinnerPositionCity);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the address for one id and, on status "1", stores its fields and starts FetchStates.
     */
    public class FetchAddressDetails extends AsyncTask<Void,Void,String>{

        private String id;

        private FetchAddressDetails(String _id) {
            id=_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog=new ProgressDialog(EditAddressChoosePathoWoc.this);
            pDialog.setMessage("Retrieving Address Details");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url=getResources().getString(R.string.url)+"getaddress.php";
            WebServices ws=new WebServices();
            return ws.fetchAddressDetails(id,url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog!=null){
                pDialog.dismiss();
            }
            if (result!=null) {
                Log.e("Saved Addresses",result);

                try {
                    JSONObject jsonObjectMain=new JSONObject(result);
                    String status=jsonObjectMain.getString("result");
                    String msg=jsonObjectMain.getString("data");
                    // "1" carries the address array; "0" shows the server message, and any other
                    // status does nothing.
                    if (status.equals("1")){
                        JSONArray jsonArray=new JSONArray(msg);
                        // Each pass overwrites the same fields, so with several entries the last
                        // one wins; an empty array leaves them unchanged before FetchStates runs.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObjectSub=jsonArray.getJSONObject(i);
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
                        // States are fetched only after the address fields are set, because
                        // FetchStates and FetchCities need the saved state and city ids.
                        FetchStates fetchStates=new FetchStates();
                        fetchStates.execute();
                    }
                    else if (status.equals("0")){
                        Toast.makeText(EditAddressChoosePathoWoc.this,msg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(EditAddressChoosePathoWoc.this,"Could not reach the server",Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Reloads cities after a state selection. Unlike FetchCities, it leaves the text fields and
     * the state spinner unchanged.
     */
    public class FetchCitiesForListener extends AsyncTask<Void,Void,String>{

        String state_id;
        public FetchCitiesForListener(String _state_id) {
            state_id=_state_id;
        }
        @Override
        protected String doInBackground(Void... params) {
            String url=getResources().getString(R.string.url)+"getcity.php";
            WebServices ws=new WebServices();
            return ws.fetchCities(state_id,url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result!=null) {
                Log.e("Cities",result);
                // Cleared here too, so the city positions always match the list the new adapter
                // shows.
                arrayListCitiesId.clear();
                arrayListCitiesNames.clear();

                try {
                    JSONObject jsonObjectMain=new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg=jsonObjectMain.getString("data");
                    JSONArray jsonArray=new JSONArray(msg);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObjectSub=jsonArray.getJSONObject(i);
                        arrayListCitiesId.add(jsonObjectSub.getString("id"));
                        arrayListCitiesNames.add(jsonObjectSub.getString("city_name"));
                    }

                    ArrayAdapter<String> citiesAdapterListener=new ArrayAdapter<String>(EditAddressChoosePathoWoc.this,android.R.layout.simple_spinner_item,arrayListCitiesNames);
                    citiesAdapterListener.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // A new adapter selects the first city, or the saved one when the list holds
                    // it, which updates city_id_to_send through onItemSelected.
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
     * Fetches all states and hands over to FetchCities; no progress dialog is shown.
     */
    public class FetchStates extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url=getResources().getString(R.string.url)+"getstate.php";
            WebServices ws=new WebServices();
            return ws.fetchStates(url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result!=null) {
                Log.e("States",result);

                try {
                    JSONObject jsonObjectMain=new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg=jsonObjectMain.getString("data");
                    JSONArray jsonArray=new JSONArray(msg);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObjectSub=jsonArray.getJSONObject(i);
                        // Adds to the lists without clearing them first; FetchStates is started
                        // from FetchAddressDetails each time that load reports status "1".
                        arrayListStatesId.add(jsonObjectSub.getString("id"));
                        arrayListStatesNames.add(jsonObjectSub.getString("state_name"));
                    }

                    // Passes the saved state id, not the selected one, because the state spinner
                    // has no adapter yet.
                    FetchCities fetchCities=new FetchCities(state);
                    fetchCities.execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
