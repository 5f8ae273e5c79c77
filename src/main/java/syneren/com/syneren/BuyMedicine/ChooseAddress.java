/*
 * Shows the user's saved addresses fetched from the server, lets them edit one or choose one, and
 * after a confirmation sends the chosen address to a second endpoint before opening Shops with the
 * reply. onCreate reads the "direction" extra and starts FetchSavedAddresses, whose onPostExecute
 * parses the JSON into two parallel lists and binds them to an AddressFetchingAdapter, registering
 * the task itself as the row button listener. The select callback saves the address to
 * preferences, picks a category string and shows a dialog whose Yes button runs FetchChemistList.
 * The fields addressId, product_id and arrayListPathy are written by the select callback and read
 * later by FetchChemistList.
 */
package syneren.com.syneren.BuyMedicine;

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

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChooseAddress extends AppCompatActivity
{
    /**
     * Parallel to arrayListAddressesId: index i of both lists describes the same address, and
     * adapter positions index both.
     */
    ArrayList<HashMap<String, String>> arrayListAddresses;
    ArrayList<String> arrayListAddressesId;

    /**
     * Keys of each address map; they match the JSON field names read in onPostExecute.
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
     * Used both as intent extra keys and, for ADDRESS, as the preference key for the chosen
     * address.
     */
    public static final String DIRECTION = "direction";
    public static final String PRODUCT_ID = "product_id";
    public static final String ADDRESS = "address";
    /**
     * Falls back to "not_available" when no id is stored, and that value is still sent to the
     * server.
     */
    private String registration_id;
    private SharedPreferences sharedPrefLoginStatus;
    private ProgressDialog pDialog;

    ListView lvAddress;

    TextView txt_no_saved_addresses;
    /**
     * Assigned in onCreate, so it refers to the most recently created instance.
     */
    public static ChooseAddress chooseAddress;

    /**
     * Category text in bracketed form such as "[allopathic]"; FetchChemistList strips the brackets
     * before sending it.
     */
    String arrayListPathy;
    /**
     * product_id is set only when direction is "FIVE" and otherwise stays null. addressId holds
     * the id of the last selected row.
     */
    String product_id, addressId;

    /**
     * Routing value from the launching intent. "FOUR" changes the title, "FIVE" and "cart" fix the
     * category, and it is forwarded to AddNewAddress, EditAddressChoose and Shops.
     */
    private String direction;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_address);

        Intent i = getIntent();
        // The launching intent must carry this extra, because direction is dereferenced in the
        // title check below and in the select handler.
        direction = i.getStringExtra("direction");
        Log.e("DIRECTION",direction);

        chooseAddress = this;

        arrayListAddresses = new ArrayList<>();
        arrayListAddressesId = new ArrayList<>();

        sharedPrefLoginStatus =  getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        registration_id = sharedPrefLoginStatus.getString("registration_id", "not_available");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_address_confirmation);
        if(direction.equals("FOUR"))
            toolbar.setTitle("Sample Pickup Address");
        else
            toolbar.setTitle("Choose Delivery Address");

        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_no_saved_addresses = (TextView) findViewById(R.id.txt_no_saved_addresses);
        lvAddress = (ListView) findViewById(R.id.lvAddress);

        // The fetch starts on every onCreate and fills the list when it finishes.
        FetchSavedAddresses fetchSavedAddresses =  new FetchSavedAddresses(registration_id);
        fetchSavedAddresses.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.choose_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar's up arrow goes through onBackPressed so that it plays the same exit
                // animation.
                onBackPressed();
                break;

            case R.id.add_address:

                // The direction is passed along so the add-address screen gets the same routing
                // value.
                Intent iAddNewAddress = new Intent(ChooseAddress.this, AddNewAddress.class);
                iAddNewAddress.putExtra(DIRECTION, direction);
                startActivity(iAddNewAddress);

                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-out animation replaces the default finish
        // transition.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }

    /**
     * The task also acts as the adapter's row button listener, so the edit and select callbacks
     * run here and use the activity's lists and fields.
     */
    public class FetchSavedAddresses extends AsyncTask<Void, Void, String> implements AddressFetchingAdapter.customButtonListener
    {

        /**
         * Shadows the activity field of the same name; this copy is the one sent to the server.
         */
        private String registration_id;

        private FetchSavedAddresses(String _registration_id)
        {
            registration_id = _registration_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Kept in the activity field so onPostExecute can dismiss it after the request.
            pDialog = new ProgressDialog(ChooseAddress.this);
            pDialog.setMessage("Retrieving Saved Addresses");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // The base URL comes from a string resource, with the endpoint name appended.
            String url = getResources().getString(R.string.url) + "getaddresses.php";

            WebServices ws = new WebServices();
            return ws.fetchSavedAddresses(registration_id, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog closes whatever the result; a null result (no reply) is told to the user.
            if(pDialog != null)
                pDialog.dismiss();

            if( result != null)
            {
                Log.e("Saved Addresses", result);

                // Clearing first means a repeat run replaces the rows instead of appending to
                // them.
                if(arrayListAddresses != null)
                    arrayListAddresses.clear();

                if(arrayListAddressesId != null)
                    arrayListAddressesId.clear();

                try
                {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // Expected shape is {"result": ..., "data": ...}. A missing key throws
                    // JSONException, which is caught below and only logged. Status values other
                    // than "1" and "0" do nothing.
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    if(status.equals("1"))
                    {
                        // With status "1", data is the text of a JSON array. For example, elements
                        // with ids 7 then 9 give arrayListAddressesId = ["9","7"].
                        JSONArray jsonArray = new JSONArray(msg);
                        if(jsonArray.length() != 0)
                        {
                            for(int i=0; i<jsonArray.length(); i++)
                            {
                                // A missing field in any element throws mid-loop. The rows parsed
                                // so far stay in the lists, but the adapter is never set.
                                JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                                // Inserting at index 0 reverses the server order, so the last
                                // address in the response shows first. The insert below must
                                // match this, or the ids and rows drift apart.
                                arrayListAddressesId.add(0,jsonObjectSub.getString("id"));

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put(TAG_NAME, jsonObjectSub.getString("name"));
                                hashMap.put(TAG_ADDRESS1, jsonObjectSub.getString("address1"));
                                hashMap.put(TAG_ADDRESS2, jsonObjectSub.getString("address2"));
                                hashMap.put(TAG_CITY, jsonObjectSub.getString("city"));
                                hashMap.put(TAG_STATE, jsonObjectSub.getString("state"));
                                hashMap.put(TAG_COUNTRY, jsonObjectSub.getString("country"));
                                hashMap.put(TAG_PINCODE, jsonObjectSub.getString("pincode"));
                                hashMap.put(TAG_MOBILE, jsonObjectSub.getString("mobile"));

                                // Must mirror the add(0, ...) above so that both lists stay
                                // aligned.
                                arrayListAddresses.add(0, hashMap);
                            }

                            // The adapter is built only after both lists are complete, so
                            // positions line up.
                            AddressFetchingAdapter addressAdapter = new AddressFetchingAdapter(ChooseAddress.this, arrayListAddresses);
                            lvAddress.setAdapter(addressAdapter);
                            // The listener is attached after setAdapter, and row button presses
                            // call back into this task.
                            addressAdapter.setCustomButtonListner(this);

                        }
                        else
                            txt_no_saved_addresses.setVisibility(View.VISIBLE);
                    }
                    else if(status.equals("0"))
                    {
                        // With status "0", data is a message shown to the user as is.
                        Toast.makeText(ChooseAddress.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
                Toast.makeText(ChooseAddress.this, "Could not reach the server", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onButtonClickListnerEdit(final int position)
        {
            // The position from the adapter indexes the id list at the same row as the map.
            String addressId = arrayListAddressesId.get(position);

            Intent i = new Intent(ChooseAddress.this, EditAddressChoose.class);
            i.putExtra(DIRECTION, direction);
            i.putExtra("ID",addressId);

            startActivity(i);
        }

        @Override
        public void onButtonClickListnerSelect(int position)
        {
            // Stored in the activity field because FetchChemistList.onPostExecute reads it when it
            // opens Shops.
            addressId = arrayListAddressesId.get(position);
            HashMap<String, String> address = arrayListAddresses.get(position);

            final String name = address.get(TAG_NAME);
            final String state = address.get(TAG_STATE);
            final String mobile = address.get(TAG_MOBILE);

            final String address1 = address.get(TAG_ADDRESS1);
            final String address2 = address.get(TAG_ADDRESS2);

            final String tAddress = address1 + " " +address2;

            final String city = address.get(TAG_CITY);
            final String pincode = address.get(TAG_PINCODE);

            SharedPreferences sharedPrefSavedData = getSharedPreferences("prefSavedData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();
            // Saves the HashMap's toString form, for example "{city=..., name=...}" in unspecified
            // key order, and overwrites any earlier choice.
            editorSavedData.putString(ADDRESS, address.toString());
            editorSavedData.apply();

            // "FIVE" also takes product_id from this activity's intent. "cart" uses the same fixed
            // category. Any other direction reads the category saved in preferences and falls back
            // to "not_available".
            if(direction.equals("FIVE"))
            {
                arrayListPathy = "[allopathic]";
                Intent i = getIntent();
                product_id = i.getStringExtra("product_id");
            }
            else if(direction.equals("cart"))
                arrayListPathy = "[allopathic]";
            else
            {
                arrayListPathy = sharedPrefSavedData.getString("arrayListPathy", "not_available");
                Log.e("A",arrayListPathy);
            }

            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(ChooseAddress.this);
            // Not cancelable, so the dialog closes only through Yes or No.
            alertDialogBuilder1.setCancelable(false).setTitle("Confirm Address");

            alertDialogBuilder1.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The final locals captured here carry the chosen address into the background
                    // request.
                    FetchChemistList fetchChemistList = new FetchChemistList(arrayListPathy, tAddress, city, pincode);
                    fetchChemistList.execute();
                }
            });
            alertDialogBuilder1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            View view1 = getLayoutInflater().inflate(R.layout.address_confirm_alert, null);
            TextView txt_name = (TextView) view1.findViewById(R.id.name_alert);
            TextView txt_total_address = (TextView) view1.findViewById(R.id.taddress_alert);
            TextView txt_city_state = (TextView) view1.findViewById(R.id.city_state_alert);
            TextView txt_number = (TextView) view1.findViewById(R.id.number_alert);

            txt_name.setText(name);
            txt_total_address.setText(tAddress);
            // For example, city "Pune", state "MH" and pincode "411001" give "Pune, MH (411001)".
            txt_city_state.setText(city + ", " +state +" (" + pincode+ ")"  );
            txt_number.setText("# " +mobile);

            AlertDialog alert1 = alertDialogBuilder1.create();
            // The custom view is set on the created dialog before show so it appears as the dialog
            // body.
            alert1.setView(view1);
            alert1.show();

        }
    }

    public class FetchChemistList extends AsyncTask<Void, Void, String>
    {
        /**
         * Copies taken at construction, so the request uses the values captured when Yes was
         * pressed.
         */
        private String arrayListPathy, tAddress, city, pincode;

        public FetchChemistList(String _arrayListPathy, String _tAddress, String _city, String _pincode)
        {
            arrayListPathy = _arrayListPathy;
            tAddress = _tAddress;
            city = _city;
            pincode = _pincode;
        }

        @Override
        protected String doInBackground(Void... params)
        {
            // Removes every '[' and ']', for example "[allopathic]" becomes "allopathic".
            String newArrayListPathy = arrayListPathy.replaceAll("\\[", "").replaceAll("\\]", "");

            String url = getResources().getString(R.string.url) + "getcenter.php";

            // Form fields sent to getcenter.php. A null result means the request failed and is
            // handled in onPostExecute.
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
            if( result != null) {
                Log.e("Chemist List", result);

                // The raw reply goes to Shops unparsed as "CHEMIST_LIST", together with direction,
                // product_id (null unless direction was "FIVE") and the selected addressId.
                Intent iToShops = new Intent(ChooseAddress.this, Shops.class);
                iToShops.putExtra(DIRECTION, direction);
                iToShops.putExtra("CHEMIST_LIST", result);
                iToShops.putExtra(PRODUCT_ID, product_id);
                iToShops.putExtra("address_id", addressId);
                startActivity(iToShops);

                // Called right after startActivity so the new screen slides in from the right.
                overridePendingTransition(R.anim.trans_right_in, R.anim.stable);
            }
            else
                Toast.makeText(ChooseAddress.this, "Could not reach the server", Toast.LENGTH_LONG).show();
        }
    }

}
