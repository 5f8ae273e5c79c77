/*
 * Lists the saved delivery addresses of the logged-in registration and lets the user edit one, add
 * one or confirm one. On confirmation it asks the server for centres near that address. onCreate
 * publishes the instance in the static chooseAddress field and starts FetchSavedAddresses. That
 * task builds parallel lists of ids and field maps, binds them to an AddressFetchingAdapter and
 * registers itself as the adapter's button listener. The select callback stores the chosen address
 * in preferences and shows a confirmation dialog. On "Yes" it runs FetchChemistList, which hands
 * the raw server response and the chosen address id to ShopsPresWoc.
 */
package syneren.com.syneren.WinOverCancer;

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
import android.view.LayoutInflater;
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

public class ChooseAddressPresWoc extends AppCompatActivity{

    /**
     * Set in onCreate; AddNewAddressPresWoc calls finish() on it after a successful save.
     */
    public static ChooseAddressPresWoc chooseAddress;

    /**
     * These keys serve both to read each JSON address object and as the keys of the per-address
     * maps given to the adapter.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_ADDRESS1 = "address1";
    private static final String TAG_ADDRESS2 = "address2";
    private static final String TAG_CITY = "city";
    private static final String TAG_STATE = "state";
    private static final String TAG_COUNTRY = "country";
    private static final String TAG_PINCODE = "pincode";
    private static final String TAG_MOBILE = "mobile";
    /**
     * Public extra keys for the intents this screen sends; DIRECTION and PRODUCT_ID are passed on
     * to the screens opened from here.
     */
    public static final String PRODUCT_ID = "product_id";
    public static final String ADDRESS = "address";
    public static final String DIRECTION = "direction";

    private String direction;
    /**
     * Written by the select callback and read later in FetchChemistList.onPostExecute, so the most
     * recently selected id is sent.
     */
    String addressId;

    private String registration_id;
    private ProgressDialog pDialog;
    private SharedPreferences sharedPrefLoginStatus;

    /**
     * Index i of arrayListAddresses and of arrayListAddressesId describe the same address; both
     * are filled by inserting at the front.
     */
    ArrayList<HashMap<String, String>> arrayListAddresses;
    ArrayList<String> arrayListAddressesId;
    String arrayListPathy;


    ListView lvAddress;
    TextView txt_no_saved_addresses;

    String product_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_address);
        chooseAddress = this;

        // Created before the fetch starts; onPostExecute clears them before refilling, so a
        // repeated fetch does not duplicate entries.
        arrayListAddresses = new ArrayList<>();
        arrayListAddressesId = new ArrayList<>();

        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        registration_id = sharedPrefLoginStatus.getString("registration_id", "not_available");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_address_confirmation);
        toolbar.setTitle("Choose Delivery Address");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_no_saved_addresses = (TextView) findViewById(R.id.txt_no_saved_addresses);
        lvAddress = (ListView) findViewById(R.id.lvAddress);
        // The task's constructor is private, but the outer class can still call it because the
        // task is nested inside it.
        FetchSavedAddresses fetchSavedAddresses = new FetchSavedAddresses(registration_id);
        fetchSavedAddresses.execute();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the add_address item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.choose_address, menu);
        return true;
    }

    /**
     * Loads the saved addresses behind a progress dialog and binds them to the list. It also
     * serves as the adapter's button listener, turning a row position into an edit screen or a
     * confirmation dialog.
     */
    public class FetchSavedAddresses extends AsyncTask<Void, Void, String> implements
            AddressFetchingAdapter.customButtonListener{

        /**
         * Shadows the outer field; it receives its value through the constructor.
         */
        private String registration_id;

        private FetchSavedAddresses(String _registration_id) {
            registration_id = _registration_id;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ChooseAddressPresWoc.this);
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
            if (result != null) {
                Log.e("Saved Addresses", result);

                // Cleared only once a response arrives, so a failed request leaves the earlier
                // list in place.
                if (arrayListAddresses != null) {
                    arrayListAddresses.clear();
                }

                if (arrayListAddressesId != null) {
                    arrayListAddressesId.clear();
                }

                String status, msg;
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    status = jsonObjectMain.getString("result");
                    msg = jsonObjectMain.getString("data");

                    // Code "1" carries an address array in "data", and code "0" carries a message
                    // to show. Any other code changes nothing on screen.
                    if (status.equals("1")) {
                        JSONArray jsonArray = new JSONArray(msg);
                        // With an empty array the "no saved addresses" text is shown, and the list
                        // view keeps whatever adapter it had.
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                                // Inserting at index 0 reverses the server order in both lists.
                                // For server order A, B, C both lists become C, B, A, so adapter
                                // position i still matches arrayListAddressesId.get(i).
                                arrayListAddressesId.add(0, jsonObjectSub.getString("id"));

                                HashMap<String, String> hashMap = new HashMap<>();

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
                            AddressFetchingAdapter adapter = new AddressFetchingAdapter(ChooseAddressPresWoc.this,
                                    arrayListAddresses);
                            lvAddress.setAdapter(adapter);
                            // Once registered, row button clicks reach the two callbacks below
                            // along with the row position.
                            adapter.setCustomButtonListner(FetchSavedAddresses.this);
                        } else {
                            txt_no_saved_addresses.setVisibility(View.VISIBLE);
                        }
                    } else if (status.equals("0")) {
                        Toast.makeText(ChooseAddressPresWoc.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(ChooseAddressPresWoc.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onButtonClickListnerEdit(int position) {
            // The edit screen receives the address id under the "ID" extra, along with the
            // direction.
            String addressId = arrayListAddressesId.get(position);
            Intent i = new Intent(ChooseAddressPresWoc.this, EditAddressChoosePresWoc.class);
            i.putExtra(DIRECTION, direction);
            i.putExtra("ID", addressId);
            startActivity(i);
        }

        @Override
        public void onButtonClickListnerSelect(int position) {

            // Stored in the outer field, not a local variable, because
            // FetchChemistList.onPostExecute reads it after the request completes.
            addressId = arrayListAddressesId.get(position);

            final HashMap<String, String> selectedAddress = arrayListAddresses.get(position);
            String name_alert = selectedAddress.get(TAG_NAME);
            String state_alert = selectedAddress.get(TAG_STATE);
            String number_alert = selectedAddress.get(TAG_MOBILE);
            String address_alert1 = selectedAddress.get(TAG_ADDRESS1);
            String address_alert2 = selectedAddress.get(TAG_ADDRESS2);

            // For example, "Flat 4" and "Main Street" give "Flat 4 Main Street". This joined text
            // is both shown in the dialog and sent as the address.
            final String tAddress = address_alert1 + " " + address_alert2;
            final String city = selectedAddress.get(TAG_CITY);
            final String pincode = selectedAddress.get(TAG_PINCODE);

            final SharedPreferences sharedPrefSavedData = getSharedPreferences("prefSavedData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();

            // Stores the map's toString() form, such as {name=..., city=...}; HashMap does not fix
            // the entry order. apply() writes the change asynchronously.
            editorSavedData.putString(ADDRESS, selectedAddress.toString());

            editorSavedData.apply();

            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(ChooseAddressPresWoc.this);
            // Not cancelable, so the dialog closes only through "Yes" or "No".
            alertDialogBuilder1.setCancelable(false).setTitle("Confirm Address");
            alertDialogBuilder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The category sent is always the fixed string "Oncologist"; the other values
                    // come from the selected address.
                    FetchChemistList fetchChemistList = new FetchChemistList(
                            "Oncologist", tAddress, city, pincode);
                    fetchChemistList.execute();

                }
            });
            alertDialogBuilder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            LayoutInflater layoutInflater = getLayoutInflater();
            // Inflated without a parent because the dialog takes the view through setView.
            View view1 = layoutInflater.inflate(R.layout.address_confirm_alert, null);

            TextView txt_name = (TextView) view1.findViewById(R.id.name_alert);
            TextView txt_total_address = (TextView) view1.findViewById(R.id.taddress_alert);
            TextView txt_city_state = (TextView) view1.findViewById(R.id.city_state_alert);
            TextView txt_number = (TextView) view1.findViewById(R.id.number_alert);

            txt_name.setText(name_alert);
            txt_total_address.setText(tAddress);
            // For example, city "Pune", state "Maharashtra" and pincode "411001" display as "Pune,
            // Maharashtra (411001)".
            txt_city_state.setText(city + ", " + state_alert + " (" + pincode + ")");
            txt_number.setText("# " + number_alert);

            AlertDialog alert1 = alertDialogBuilder1.create();
            alert1.setView(view1);
            alert1.show();
        }

    }

    /**
     * Posts a category and an address to getcenter.php. On any non-null response it opens
     * ShopsPresWoc with that response and the current selection details.
     */
    public class FetchChemistList extends AsyncTask<Void, Void, String> {

        private String arrayListPathy;
        private String tAddress;
        private String city;
        private String pincode;

        public FetchChemistList(String _arrayListPathy, String _tAddress,
                                String _city, String _pincode) {
            arrayListPathy = _arrayListPathy;
            tAddress = _tAddress;
            city = _city;
            pincode = _pincode;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Strips square brackets, so list-like text such as "[A, B]" becomes "A, B";
            // "Oncologist" passes through unchanged.
            String newArrayListPathy = arrayListPathy.replaceAll("\\[", "").replaceAll("\\]","");
            String url = getResources().getString(R.string.url) + "getcenter.php";
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("category", newArrayListPathy);
            hashMap.put("address", tAddress);
            hashMap.put("city", city);
            hashMap.put("pincode", pincode);
            WebServices ws = new WebServices();
            // The map is sent as the request parameters; a null return makes onPostExecute do
            // nothing.
            return ws.funcGlobal(hashMap, url);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                Log.e("Chemist List", result);

                // The response goes to the next screen as a raw string under "CHEMIST_LIST",
                // without being parsed here.
                Intent iToShops = new Intent(ChooseAddressPresWoc.this, ShopsPresWoc.class);
                iToShops.putExtra(DIRECTION, direction);
                iToShops.putExtra("CHEMIST_LIST", result);
                iToShops.putExtra(PRODUCT_ID, product_id);
                iToShops.putExtra("address_id", addressId);
                startActivity(iToShops);
                overridePendingTransition(R.anim.trans_right_in, R.anim.stable);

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
            case R.id.add_address:

                // After a successful save, the add screen finishes this instance through
                // chooseAddress and starts a new one.
                Intent iAddNewAddress = new Intent(ChooseAddressPresWoc.this, AddNewAddressPresWoc.class);
                iAddNewAddress.putExtra(DIRECTION, direction);
                startActivity(iAddNewAddress);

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

}
