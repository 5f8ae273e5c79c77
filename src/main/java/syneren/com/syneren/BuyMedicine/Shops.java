/*
 * Lets the user pick a pharmacy, or a pathology lab when the direction extra is "FOUR", from a
 * JSON list passed in the launching intent, then shows that shop's details and passes them to a
 * summary screen. onCreate parses the CHEMIST_LIST extra into two parallel lists: shop names feed
 * the spinner, and registration ids sit at the same positions. Selecting a spinner entry runs
 * FetchChemistsDetails with the matching id, and its onPostExecute copies the server's fields into
 * the activity's shop fields and text views. onClick forwards those fields as they stand, so it
 * sends what the last finished fetch stored, or empty strings if no fetch has finished.
 */
package syneren.com.syneren.BuyMedicine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.E_Commerce.CartSummary;
import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Shops extends AppCompatActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {

    /**
     * Set to this in onCreate, so it points at the most recently created instance; nothing shown
     * clears it.
     */
    public static Shops shops;
    private String direction;
    String msg;
    JSONArray jsonArrayChemist;
    Spinner spinner_chemists_list;
    Button btn_show_summary;
    String chemist_registeration_id;
    /**
     * Parallel to arrayListChemistRegisterationId: both are filled from the same array element in
     * one loop pass, so a spinner position indexes the matching id.
     */
    private ArrayList<String> arrayListChemistShops = new ArrayList<>();
    private ArrayList<String> arrayListChemistRegisterationId = new ArrayList<>();
    public final static String DIRECTION = "direction";
    public final static String PRODUCT_ID = "product_id";
    public final static String ADDRESS_ID = "address_id";
    private String address_id;
    /**
     * These shop fields start empty and change only in FetchChemistsDetails.onPostExecute; onClick
     * sends whatever they hold at the time.
     */
    private String shopName = "";
    private String shopAddress1 = "";
    private String shopArea = "";
    private String shopState = "";
    private String shopCity = "";
    private String shopPin = "";
    private String shopContactNumber = "";
    private String shopEmail = "";
    private String chemistId = "";
    private String chemistTimings = "";
    private ProgressDialog progressDialog;
    TextView txt_syneren_heading;
    TextView txt_contact_no;
    TextView txt_email;
    TextView txt_description;
    TextView txtShopName;
    TextView txtShopAddress1;
    TextView txtShopArea;
    TextView txtShopState;
    TextView txtShopCity;
    TextView txtShopPin;
    TextView txtShopContactNumber;
    TextView txtShopEmail;
    TextView txtChemistTiming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shops);

        shops = this;

        Intent ii = getIntent();
        // The caller must supply direction, because it is dereferenced by equals here and again in
        // onClick.
        direction = ii.getStringExtra(DIRECTION);
        address_id = ii.getStringExtra(ADDRESS_ID);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_shops);
        if (direction.equals("FOUR")) {
            toolbar.setTitle("Select Pathology");
        } else {
            toolbar.setTitle("Select Pharmacy");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Shown before the list is parsed; the non-empty, empty and JSONException branches below
        // each dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Searching nearby Pharmacy");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgress(0);
        progressDialog.show();

        spinner_chemists_list = (Spinner) findViewById(R.id.spinner_chemists_list);
        txt_syneren_heading = (TextView) findViewById(R.id.txt_syneren_heading);
        txt_contact_no = (TextView) findViewById(R.id.txt_contact_no);
        txt_email = (TextView) findViewById(R.id.txt_email);
        txt_description = (TextView) findViewById(R.id.txt_description);
        if (direction.equals("FOUR")) {
            txt_description.setText("We will try to arrange for sample collection within next couple of hours from near by Pathology Lab.");
        }
        txtShopName = (TextView) findViewById(R.id.txt_shop_name);
        txtShopAddress1 = (TextView) findViewById(R.id.txt_shop_address1);
        txtShopState = (TextView) findViewById(R.id.txt_shop_state);
        txtShopContactNumber = (TextView) findViewById(R.id.txt_shop_contact_number);
        txtShopEmail = (TextView) findViewById(R.id.txt_shop_email);
        txtChemistTiming = (TextView) findViewById(R.id.txt_chemist_timing);

        btn_show_summary = (Button) findViewById(R.id.btn_show_summary);
        btn_show_summary.setOnClickListener(this);

        String chemistList = getIntent().getStringExtra("CHEMIST_LIST");

        try {
            JSONObject jsonObjectMain = new JSONObject(chemistList);
            // The value is discarded, but getString throws JSONException when "result" is missing,
            // which sends such a response to the catch block.
            jsonObjectMain.getString("result");
            msg = jsonObjectMain.getString("data");
            Log.e("ok Google", msg);
            // "data" is read as text and parsed again as an array, so an absent or non-array value
            // also ends in the catch block.
            jsonArrayChemist = new JSONArray(msg);

            // With no shops, the contact heading and description are shown and the spinner is
            // hidden, so no detail fetch runs and the shop fields stay empty.
            if (jsonArrayChemist.length() != 0) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                for (int i = 0; i < jsonArrayChemist.length(); i++) {
                    JSONObject jsonObjectSub = jsonArrayChemist.getJSONObject(i);
                    arrayListChemistShops.add(jsonObjectSub.getString("SHOP_NAME"));
                    arrayListChemistRegisterationId.add(jsonObjectSub.getString("CHEMIST_REGISTRATION_ID"));
                }

                // Spinner positions follow the order of arrayListChemistShops, which is the order
                // of the JSON array.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayListChemistShops);
                // Drop down layout style - list view with radio button
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // attaching data adapter to spinner
                spinner_chemists_list.setAdapter(dataAdapter);
                // A Spinner reports its initial selection once laid out, so the first shop's
                // details are fetched without a tap.
                spinner_chemists_list.setOnItemSelectedListener(this);
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                txt_syneren_heading.setVisibility(View.VISIBLE);
                txt_contact_no.setVisibility(View.VISIBLE);
                txt_email.setVisibility(View.VISIBLE);
                txt_description.setVisibility(View.VISIBLE);
                spinner_chemists_list.setVisibility(View.INVISIBLE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            // A list that can't be read: the spinner closes and the user is told.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, "Could not reach the server", Toast.LENGTH_LONG).show();
        }

    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy library's wrapper before the activity uses
        // it.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Example: data
        // [{SHOP_NAME:"A",CHEMIST_REGISTRATION_ID:"7"},{SHOP_NAME:"B",CHEMIST_REGISTRATION_ID:"9"}]
        // gives names ["A","B"] and ids ["7","9"], so position 1 fetches id "9".
        chemist_registeration_id = arrayListChemistRegisterationId.get(position);
        // Every selection starts a new task and earlier ones keep running, so the task that
        // finishes last decides which shop's fields and views are shown.
        Shops.FetchChemistsDetails fetchChemistsDetails = new Shops.FetchChemistsDetails(chemist_registeration_id);
        fetchChemistsDetails.execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        Intent iToShowSummary;
        // "cart" and "FIVE" (one product, whose id goes on with it) go to CartSummary. Every
        // other direction, including "FOUR", goes to SummaryPage along with the direction.
        if (direction.equals("cart") || direction.equals("FIVE")) {
            iToShowSummary = new Intent(this, CartSummary.class);
            iToShowSummary.putExtra(PRODUCT_ID, getIntent().getStringExtra(PRODUCT_ID));
        } else {
            iToShowSummary = new Intent(this, SummaryPage.class);
            iToShowSummary.putExtra("DIRECTION", direction);
        }
        iToShowSummary.putExtra("SHOPNAME", shopName);
        iToShowSummary.putExtra("SHOPADDRESS1", shopAddress1);
        iToShowSummary.putExtra("SHOPAREA", shopArea);
        iToShowSummary.putExtra("SHOPSTATE", shopState);
        iToShowSummary.putExtra("SHOPCITY", shopCity);
        iToShowSummary.putExtra("SHOPPIN", shopPin);
        iToShowSummary.putExtra("SHOPCONTACTNUMBER", shopContactNumber);
        iToShowSummary.putExtra("SHOPEMAIL", shopEmail);
        iToShowSummary.putExtra("CHEMISTREGISTRATIONID", chemistId);
        iToShowSummary.putExtra("CHEMISTTIMINGS", chemistTimings);
        iToShowSummary.putExtra("ADDRESSID", address_id);
        // Like CHEMISTREGISTRATIONID, the id from the last finished detail fetch, so it names the
        // shop whose details go with it even when the fetch for a newer selection fails.
        iToShowSummary.putExtra("CHEMISTID", chemistId);
        startActivity(iToShowSummary);
    }



    /**
     * A non-static inner class, so onPostExecute writes the enclosing activity's shop fields and
     * views directly.
     */
    public class FetchChemistsDetails extends AsyncTask<Void, Void, String> {

        private String id;

        private FetchChemistsDetails(String _id) {
            id = _id;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(Void... params) {
            // The endpoint is the base URL from the string resources with "getcenterdetails.php"
            // appended.
            String url = getResources().getString(R.string.url) + "getcenterdetails.php";

            WebServices ws = new WebServices();
            // Runs on a background thread; the returned text, possibly null, is handed to
            // onPostExecute on the main thread.
            return ws.fetchChemistDetails(id, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result leaves the previously stored fields and displayed details unchanged.
            if (result != null) {

                Log.e("Chemist Details", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // As in onCreate, this is read only so that a missing "result" key throws and
                    // skips the update.
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    JSONArray jsonArrayChemistDetails = new JSONArray(msg);

                    // Every element overwrites the same fields and views, so with several elements
                    // the last one is what stays; an empty array changes nothing.
                    for (int i = 0; i < jsonArrayChemistDetails.length(); i++) {
                        JSONObject jsonObjectSub = jsonArrayChemistDetails.getJSONObject(i);

                        // Each getString throws if its key is missing, and fields assigned before
                        // that key keep their new values while later ones keep their old values.
                        shopName = jsonObjectSub.getString("SHOP_NAME");
                        shopAddress1 = jsonObjectSub.getString("SHOP_ADDRESS1");
                        shopArea = jsonObjectSub.getString("SHOP_AREA");
                        shopState = jsonObjectSub.getString("SHOP_STATE");
                        shopCity = jsonObjectSub.getString("SHOP_CITY");
                        shopPin = jsonObjectSub.getString("SHOP_PIN");
                        shopContactNumber = jsonObjectSub.getString("CONTACT_NO");
                        shopEmail = jsonObjectSub.getString("EMAIL");
                        chemistId = jsonObjectSub.getString("CHEMIST_REGISTRATION_ID");
                        // The timings come from the lowercase key "shop_timming", unlike the
                        // upper-case keys above.
                        chemistTimings = jsonObjectSub.getString("shop_timming");

                        txtShopName.setText(shopName);
                        // Joined with bare commas: address "12 Main St" and area "North" display
                        // as "12 Main St,North".
                        txtShopAddress1.setText(shopAddress1 + "," + shopArea);
                        // Displayed as state, city, pin, for example "S,C,400001".
                        txtShopState.setText(shopState + "," + shopCity + "," + shopPin);
                        txtShopContactNumber.setText(shopContactNumber);
                        txtShopEmail.setText(shopEmail);
                        txtChemistTiming.setText(chemistTimings);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true for every item, so the menu event is treated as handled even when it is not the
     * home button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // Called after the superclass handles back, so the custom animation replaces the default
        // exit transition.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }
}
