/*
 * Shows the user's saved addresses and lets them add, edit or delete one. On create it reads
 * registration_id from the prefLoginStatus preferences and runs FetchSavedAddresses. That task
 * posts the id to getaddresses.php, rebuilds two index-aligned lists (address field maps and their
 * ids) from the JSON reply, and binds them to a ManageAddressAdapter. The task is also the
 * adapter's button listener: Edit starts EditAddress with the row's id, while Delete asks for
 * confirmation and then runs DeleteAddress, which runs a fresh FetchSavedAddresses on success so
 * the list is redrawn. Both tasks share the single pDialog field for their progress spinner.
 */
package syneren.com.syneren.ManageAddress;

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
import android.widget.Button;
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

public class ManageAddress extends AppCompatActivity {

    public static final String ADDRESS = "address";
    /**
     * Points at the most recently created instance; it is set in onCreate and not reset when that
     * instance finishes.
     */
    public static ManageAddress manageAddress;
    /**
     * Row data for the list, one map per address keyed by the TAG_ constants. It stays
     * index-aligned with arrayListAddressesId, and the adapter holds this same list object rather
     * than a copy.
     */
    ArrayList<HashMap<String, String>> arrayListAddresses;
    /**
     * Server id of each address, at the same index as its map in arrayListAddresses, so a row
     * position reported by the adapter resolves to the id sent for delete or edit.
     */
    ArrayList<String> arrayListAddressesId;
    ListView lvAddress;
    TextView txt_no_saved_addresses;
    private SharedPreferences sharedPrefLoginStatus;
    private String registration_id;
    /**
     * Shared by DeleteAddress and FetchSavedAddresses: each onPreExecute replaces it with a new
     * dialog, and each onPostExecute dismisses whichever dialog is current.
     */
    private ProgressDialog pDialog;
    /**
     * These are both the JSON keys read from each address object and the keys of the row maps.
     * ManageAddressAdapter looks up the same literal strings, so renaming a value here breaks the
     * row display.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_ADDRESS1 = "address1";
    private static final String TAG_ADDRESS2 = "address2";
    private static final String TAG_CITY = "city";
    private static final String TAG_PINCODE = "pincode";
    private static final String TAG_STATE = "state";
    private static final String TAG_MOBILE = "mobile";
    private static final String TAG_COUNTRY = "country";

    private Button btn_add_new_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_address);
        manageAddress = this;

        arrayListAddresses = new ArrayList<>();
        arrayListAddressesId = new ArrayList<>();

        //Shared preferences
        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // Falls back to "not_available" when no id was stored, and that value is still sent to the
        // server unchanged.
        registration_id = sharedPrefLoginStatus.getString("registration_id", "not_available");

        //Go back to previous activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_address_confirmation);
        toolbar.setTitle("Manage Addresses");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_no_saved_addresses = (TextView) findViewById(R.id.txt_no_saved_addresses);
        lvAddress = (ListView) findViewById(R.id.lvAddress);
        // Loads the list as soon as the views are bound; the reply is handled on the main thread
        // in onPostExecute.
        FetchSavedAddresses fetchSavedAddresses = new FetchSavedAddresses(registration_id);
        fetchSavedAddresses.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so that library can apply its
        // fonts to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.manage_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, handled or not. Home goes through onBackPressed so the same
        // slide-out animation plays as for the Back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.add_address_manage:
                Intent iAddNewAddress = new Intent(ManageAddress.this, AddNewAddressManage.class);
                startActivity(iAddNewAddress);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing transition uses stable for the screen shown again and
        // trans_right_out for this one leaving.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }

    //AsyncTask - To delete a selected address
    public class DeleteAddress extends AsyncTask<Void, Void, String> {
        /**
         * Server id of the address to remove, taken from arrayListAddressesId when the row's
         * Delete button was tapped.
         */
        private String idTosend;

        public DeleteAddress(String _idToSend) {
            idTosend = _idToSend;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ManageAddress.this);
            pDialog.setMessage("Deleting Address");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            //for deleting the address here we use a php web service
            String url = getResources().getString(R.string.url) + "delete_address.php";
            WebServices ws = new WebServices();
            // Runs off the main thread; a null return is treated in onPostExecute as an
            // unreachable server.
            return ws.deleteAddress(idTosend, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            if (result != null) {
                try {
                    JSONObject jsonObjectDeleteAddress = new JSONObject(result);
                    String status = jsonObjectDeleteAddress.getString("result");
                    String msg = jsonObjectDeleteAddress.getString("data");
                    // A "result" of "1" means success, and the whole list is then fetched again
                    // rather than the row being removed locally. Any other status shows the "data"
                    // message as a toast.
                    if (status.equals("1")) {
                        FetchSavedAddresses fetchSavedAddresses = new FetchSavedAddresses(registration_id);
                        fetchSavedAddresses.execute();
                    } else {
                        Toast.makeText(ManageAddress.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged: the dialog is already dismissed and the
                    // list is left as it was.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(ManageAddress.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }
    }

    //AsyncTask - To retrieve all the saved addresses
    public class FetchSavedAddresses extends AsyncTask<Void, Void, String> implements ManageAddressAdapter.customButtonListener {
        /**
         * Shadows the activity field of the same name; the task sends the id it was constructed
         * with.
         */
        private String registration_id;

        private FetchSavedAddresses(String _registration_id) {
            registration_id = _registration_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ManageAddress.this);
            pDialog.setMessage("Retrieving Saved Addresses");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            //for fetching saved addresses here we use a php web service
            String url = getResources().getString(R.string.url) + "getaddresses.php";
            WebServices ws = new WebServices();
            return ws.fetchSavedAddresses(registration_id, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // A null reply leaves the current lists and adapter untouched and shows only a toast.
            if (result != null) {
                Log.e("Saved Addresses", result);
                // The lists are cleared before parsing, so a failure below leaves an empty list
                // rather than stale rows.
                if (arrayListAddresses != null) {
                    arrayListAddresses.clear();
                }
                if (arrayListAddressesId != null) {
                    arrayListAddressesId.clear();
                }
                // The shown adapter reads these same lists, so it goes with their rows; each
                // non-empty reply sets a new one below.
                lvAddress.setAdapter(null);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    if (status.equals("1")) {
                        // On success "data" holds the address array, which is parsed again as a
                        // JSON array.
                        JSONArray jsonArray = new JSONArray(msg);
                        if (jsonArray.length() != 0) {
                            // Each entry is inserted at index 0, so the rows appear in reverse
                            // order: a reply of [A, B, C] becomes rows C, B, A. The id goes in at
                            // the same index, which keeps both lists aligned.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                                // getString throws if any key is missing. That abandons the loop,
                                // and the entries added before it stay in the lists, but no
                                // adapter is set.
                                String id = jsonObjectSub.getString("id");
                                String name = jsonObjectSub.getString(TAG_NAME);
                                String address1 = jsonObjectSub.getString(TAG_ADDRESS1);
                                String address2 = jsonObjectSub.getString(TAG_ADDRESS2);
                                String city = jsonObjectSub.getString(TAG_CITY);
                                String state = jsonObjectSub.getString(TAG_STATE);
                                String country = jsonObjectSub.getString(TAG_COUNTRY);
                                String pincode = jsonObjectSub.getString(TAG_PINCODE);
                                String mobile = jsonObjectSub.getString(TAG_MOBILE);
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put(TAG_NAME, name);
                                hashMap.put(TAG_ADDRESS1, address1);
                                hashMap.put(TAG_ADDRESS2, address2);
                                hashMap.put(TAG_CITY, city);
                                hashMap.put(TAG_STATE, state);
                                hashMap.put(TAG_COUNTRY, country);
                                hashMap.put(TAG_PINCODE, pincode);
                                hashMap.put(TAG_MOBILE, mobile);
                                arrayListAddresses.add(0, hashMap);
                                arrayListAddressesId.add(0, id);
                            }
                            ManageAddressAdapter addressAdapter = new ManageAddressAdapter(ManageAddress.this, arrayListAddresses);
                            lvAddress.setAdapter(addressAdapter);
                            // This task becomes the listener, so row button taps call
                            // onButtonClickListnerDelete and onButtonClickListnerEdit below.
                            addressAdapter.setCustomButtonListner(this);
                        } else {
                            // An empty array shows the placeholder text and leaves the adapter
                            // null.
                            txt_no_saved_addresses.setVisibility(View.VISIBLE);
                        }

                    } else if (status.equals("0")) {
                        // Status "0" shows the server's message. Any other status shows nothing
                        // beyond the already cleared list.
                        Toast.makeText(ManageAddress.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                Toast.makeText(ManageAddress.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onButtonClickListnerDelete(final int position) {
            // The id is read when the button is tapped and captured in the dialog listener, so Yes
            // deletes that id even if the lists are rebuilt while the dialog is open.
            final String idTosend = arrayListAddressesId.get(position);
            final AlertDialog.Builder builder = new AlertDialog.Builder(ManageAddress.this);
            // The dialog is not cancelable, so the user must choose Yes or No to close it.
            builder.setCancelable(false);
            builder.setTitle("Are you sure that you want to delete this Address?");
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeleteAddress deleteAddress = new DeleteAddress(idTosend);
                            deleteAddress.execute();
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        @Override
        public void onButtonClickListnerEdit(int position) {
            //from this point on have to send it to the intent
            String addressId = arrayListAddressesId.get(position);
            Intent i = new Intent(ManageAddress.this, EditAddress.class);
            // EditAddress receives the address id under the "ID" extra.
            i.putExtra("ID", addressId);
            startActivity(i);
        }

    }
}
