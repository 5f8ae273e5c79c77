/*
 * Loads the signed-in user's saved addresses from the server and lets them edit one, or confirm
 * one as the sample pickup address. After confirmation it asks the server for centres near that
 * address and passes the raw reply to the next screen. onCreate reads registration_id from
 * preferences and starts FetchSavedAddresses. That task's onPostExecute fills two index-aligned
 * lists (ids and field maps), binds the adapter and registers the task itself as the row button
 * listener. Select stores the chosen id in the activity field addressId, shows a confirmation
 * dialog, and on Yes runs FetchChemistList, which forwards the reply and addressId to
 * ShopsPathoWoc.
 */
package syneren.com.syneren.WinOverCancerPatho;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.BuyMedicine.AddressFetchingAdapter;
import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChooseAddressPathoWoc extends AppCompatActivity {

    /**
     * Set to the current instance in onCreate, so it always points at the most recently created
     * one.
     */
    public static ChooseAddressPathoWoc chooseAddress;

    ListView lvAddress;
    TextView txt_no_saved_addresses;

    /**
     * Parallel to arrayListAddressesId: element i of each list describes the same address, and the
     * adapter row at position i shows it.
     */
    ArrayList<HashMap<String, String>> arrayListAddresses;
    ArrayList<String> arrayListAddressesId;

    /**
     * Written in onButtonClickListnerSelect and read in FetchChemistList.onPostExecute; that task
     * only starts from the dialog opened after this is set.
     */
    String addressId;

    private SharedPreferences sharedPrefLoginStatus;

    private String registration_id;

    private ProgressDialog pDialog;

    private static final String TAG_NAME = "name";
    private static final String TAG_ADDRESS1 = "address1";
    private static final String TAG_ADDRESS2 = "address2";
    private static final String TAG_CITY = "city";
    private static final String TAG_STATE = "state";
    private static final String TAG_COUNTRY = "country";
    private static final String TAG_PINCODE = "pincode";
    private static final String TAG_MOBILE = "mobile";

    public static final String ADDRESS = "address";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_address);

        chooseAddress = this;

        arrayListAddresses = new ArrayList<>();

        arrayListAddressesId = new ArrayList<>();

        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // Without a stored id, the literal "not_available" is sent to the server as the
        // registration id.
        registration_id = sharedPrefLoginStatus.getString("registration_id", "not_available");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_address_confirmation);
        toolbar.setTitle("Sample Pickup Address");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_no_saved_addresses = (TextView) findViewById(R.id.txt_no_saved_addresses);
        lvAddress = (ListView) findViewById(R.id.lvAddress);

        // The list is loaded only here; returning from the add or edit screens does not reload it
        // by itself.
        FetchSavedAddresses fetchSavedAddresses = new FetchSavedAddresses(registration_id);
        fetchSavedAddresses.execute();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.choose_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.add_address:
                Intent iAddNewAddress = new Intent(ChooseAddressPathoWoc.this, AddNewAddressPathoWoc.class);
                startActivity(iAddNewAddress);
                break;

        }
        // Every item, handled or not, reports the event as consumed.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the exit animation replaces the default transition.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }


    public class FetchSavedAddresses extends AsyncTask<Void, Void, String> implements AddressFetchingAdapter.customButtonListener {

        private String registration_id;

        private FetchSavedAddresses(String _registration_id) {
            registration_id = _registration_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity field so onPostExecute can dismiss it.
            pDialog = new ProgressDialog(ChooseAddressPathoWoc.this);
            pDialog.setMessage("Retrieving Saved Addresses");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String url = getResources().getString(R.string.url) + "getaddresses.php";

            WebServices ws = new WebServices();
            return ws.fetchSavedAddresses(registration_id, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // On a null result the dialog is dismissed and the list is left unchanged.
            if (result != null) {
                Log.e("Saved Addresses", result);

                // Clearing before refilling keeps repeated runs from duplicating rows.
                if (arrayListAddresses != null) {
                    arrayListAddresses.clear();
                }
                if (arrayListAddressesId != null) {
                    arrayListAddressesId.clear();
                }
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);

                    // The reply is expected to hold a "result" status and a "data" value. A
                    // missing key throws JSONException, which is only printed, so nothing is
                    // shown.
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    // For "1", data is the text of a JSON array and is parsed a second time. For
                    // "0", data is shown as a message. Any other status is ignored.
                    if (status.equals("1")) {

                        JSONArray jsonArray = new JSONArray(msg);

                        // With no addresses only the placeholder text is shown; no adapter is set.
                        if (jsonArray.length() == 0) {
                            txt_no_saved_addresses.setVisibility(View.VISIBLE);
                        } else {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                                // Inserting at 0 reverses the server order, e.g. [A, B, C] becomes
                                // [C, B, A]. The map list is built the same way, so both stay
                                // aligned.
                                arrayListAddressesId.add(0, jsonObjectSub.getString("id"));


                                HashMap<String, String> hashMap = new HashMap<>();

                                // If any field is missing, getString throws after this entry's id
                                // was added, so the lists differ in length and the adapter is
                                // never set.
                                hashMap.put(TAG_NAME, jsonObjectSub.getString(TAG_NAME));
                                hashMap.put(TAG_ADDRESS1, jsonObjectSub.getString(TAG_ADDRESS1));
                                hashMap.put(TAG_ADDRESS2, jsonObjectSub.getString(TAG_ADDRESS2));
                                hashMap.put(TAG_CITY, jsonObjectSub.getString(TAG_CITY));
                                hashMap.put(TAG_STATE, jsonObjectSub.getString(TAG_STATE));
                                hashMap.put(TAG_COUNTRY, jsonObjectSub.getString(TAG_COUNTRY));
                                hashMap.put(TAG_PINCODE, jsonObjectSub.getString(TAG_PINCODE));
                                hashMap.put(TAG_MOBILE, jsonObjectSub.getString(TAG_MOBILE));

                                arrayListAddresses.add(0, hashMap);

                            }

                            AddressFetchingAdapter addressAdapter = new AddressFetchingAdapter(ChooseAddressPathoWoc.this, arrayListAddresses);
                            lvAddress.setAdapter(addressAdapter);

                            // The task itself receives row clicks, so the two handlers below read
                            // the enclosing activity's lists.
                            addressAdapter.setCustomButtonListner(this);


                        }

                    } else if (status.equals("0")) {
                        Toast.makeText(ChooseAddressPathoWoc.this, msg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

        }

        @Override
        public void onButtonClickListnerEdit(int position) {

            // The adapter position indexes the id list directly because both lists share the row
            // order.
            String addressId = arrayListAddressesId.get(position);
            Intent i = new Intent(ChooseAddressPathoWoc.this, EditAddressChoosePathoWoc.class);
            i.putExtra("ID", addressId);
            startActivity(i);

        }

        @Override
        public void onButtonClickListnerSelect(int position) {

            // Stored in the activity field rather than a local so FetchChemistList can send it
            // when its request finishes.
            addressId = arrayListAddressesId.get(position);

            final HashMap<String, String> selectedAddress = arrayListAddresses.get(position);

            String name = selectedAddress.get(TAG_NAME);
            final String state = selectedAddress.get(TAG_STATE);
            String mobile = selectedAddress.get(TAG_MOBILE);
            final String address1 = selectedAddress.get(TAG_ADDRESS1);
            final String address2 = selectedAddress.get(TAG_ADDRESS2);
            // For example, "12 Main St" and "Block B" give "12 Main St Block B". This joined
            // string is used both in the dialog and in the request.
            final String tAddress = address1 + " " + address2;
            final String city = selectedAddress.get(TAG_CITY);
            final String pincode = selectedAddress.get(TAG_PINCODE);

            SharedPreferences sharedPrefSavedData = getSharedPreferences("prefSavedData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();
            // HashMap.toString() gives a "{key=value, ...}" string with no guaranteed key order.
            // It is saved before the user answers, so it stays even after No.
            editorSavedData.putString(ADDRESS, selectedAddress.toString());
            editorSavedData.apply();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChooseAddressPathoWoc.this);

            // Not cancelable, so only Yes or No closes the dialog.
            alertDialogBuilder.setCancelable(false).setTitle("Confirm Address");

            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // The category sent is always the fixed string "Oncologist"; state and name
                    // are not part of the request.
                    FetchChemistList fetchChemistList = new FetchChemistList("Oncologist", tAddress, city, pincode);
                    fetchChemistList.execute();
                }
            });


            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            // A null parent is passed because the dialog supplies the container when the view is
            // attached.
            View view = getLayoutInflater().inflate(R.layout.address_confirm_alert, null);


            TextView txt_name = (TextView) view.findViewById(R.id.name_alert);
            TextView txt_total_address = (TextView) view.findViewById(R.id.taddress_alert);
            TextView txt_city_state = (TextView) view.findViewById(R.id.city_state_alert);
            TextView txt_number = (TextView) view.findViewById(R.id.number_alert);

            txt_name.setText(name);
            txt_total_address.setText(tAddress);
            txt_city_state.setText(city + ", " + state + " (" + pincode + ")");
            txt_number.setText("# " + mobile);

            AlertDialog alert = alertDialogBuilder.create();
            // show it
            alert.setView(view);
            // The custom view is attached to the created dialog before it is shown.
            alert.show();

        }
    }

    public class FetchChemistList extends AsyncTask<Void, Void, String> {

        /**
         * Holds one category string, which may be written in a bracketed list form.
         */
        private String arrayListPathy;
        private String tAddress;
        private String city;
        private String pincode;

        public FetchChemistList(String _arrayListPathy, String _tAddress, String _city, String _pincode) {
            arrayListPathy = _arrayListPathy;
            tAddress = _tAddress;
            city = _city;
            pincode = _pincode;
        }

        @Override
        protected String doInBackground(Void... params) {


            // Removes every '[' and ']', e.g. "[a, b]" becomes "a, b". The fixed "Oncologist"
            // value passes through unchanged.
            String newArrayListPathy = arrayListPathy.replaceAll("\\[", "").replaceAll("\\]", "");

            String url = getResources().getString(R.string.url) + "getcenter.php";

            // The keys here are the parameter names given to funcGlobal for the getcenter.php
            // request.
            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("category", newArrayListPathy);
            hashMap.put("address", tAddress);
            hashMap.put("city", city);
            hashMap.put("pincode", pincode);

            WebServices ws = new WebServices();
            return ws.funcGlobal(hashMap, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result gives no navigation and no message. This task shows no progress
            // dialog, so the screen simply stays as it is.
            if (result != null) {
                Log.e("Chemist List", result);

                Intent iToShops = new Intent(ChooseAddressPathoWoc.this, ShopsPathoWoc.class);
                iToShops.putExtra("CHEMIST_LIST", result);
                // addressId is read when the request completes, so it is the id set by the latest
                // selection.
                iToShops.putExtra("address_id", addressId);
                startActivity(iToShops);

                // Called right after startActivity so the slide-in animation applies to this
                // transition.
                ChooseAddressPathoWoc.this.overridePendingTransition(R.anim.trans_right_in, R.anim.stable);

            }

        }
    }

}
