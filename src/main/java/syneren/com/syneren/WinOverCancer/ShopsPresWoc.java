/*
 * Shows a spinner of pharmacies passed in as JSON, fetches the chosen pharmacy's details from a
 * web service and forwards them to a summary screen. onCreate parses the CHEMIST_LIST extra into
 * parallel lists of shop names and registration ids. The names feed the spinner, and the ids are
 * read by position when a shop is selected. Each selection starts FetchChemistsDetails, whose
 * result fills the shop text views and fields. The summary button sends whatever those fields hold
 * at that moment, so pressing it before a fetch returns sends empty strings or the previous shop.
 */
package syneren.com.syneren.WinOverCancer;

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

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShopsPresWoc extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Points to the most recently created instance; set in onCreate.
     */
    public static ShopsPresWoc shops;
    Spinner spinner_chemists_list;
    TextView txt_syneren_heading, txt_contact_no, txt_email, txt_description, txtShopName, txtShopAddress1, txtShopArea, txtShopState, txtShopCity, txtShopContactNumber, txtShopEmail, txtShopPin, txtChemistTiming;
    Button btn_show_summary;
    private String address_id;
    /**
     * Parallel to arrayListChemistRegisterationId: both are filled in one loop, so spinner
     * position i gives shop name i and registration id i.
     */
    private ArrayList<String> arrayListChemistShops = new ArrayList<String>();
    private ArrayList<String> arrayListChemistRegisterationId = new ArrayList<String>();
    JSONArray jsonArrayChemist;
    private ProgressDialog progressDialog;
    String msg;
    String chemist_registeration_id;
    /**
     * They start as empty strings, so onClick sends empty extras rather than nulls before any
     * details arrive.
     */
    private String shopName = "", shopAddress1 = "", shopArea = "", shopState = "", shopCity = "", shopPin = "", shopContactNumber = "", shopEmail = "", chemistId = "", chemistTimings = "";
    public static final String PRODUCT_ID = "product_id";
    public static final String ADDRESS_ID = "address_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shops);
        shops = this;
        // Only forwarded to the summary screen in onClick; this activity never uses it otherwise.
        address_id = getIntent().getStringExtra(ADDRESS_ID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_shops);
        toolbar.setTitle("Select Pharmacy");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The parse below runs on the UI thread within onCreate, and every path through it
        // dismisses this dialog.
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
            // The value is discarded, but a missing key throws JSONException and jumps to the
            // catch block.
            jsonObjectMain.getString("result");
            msg = jsonObjectMain.getString("data");
            Log.e("ok Google", msg);
            jsonArrayChemist = new JSONArray(msg);

            // A non-empty array fills the spinner; an empty one hides the spinner and shows the
            // heading, contact, email and description texts instead.
            if (jsonArrayChemist.length() != 0) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                for (int i = 0; i < jsonArrayChemist.length(); i++) {
                    JSONObject jsonObjectSub = jsonArrayChemist.getJSONObject(i);
                    arrayListChemistShops.add(jsonObjectSub.getString("SHOP_NAME"));
                    arrayListChemistRegisterationId.add(jsonObjectSub.getString("CHEMIST_REGISTRATION_ID"));
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayListChemistShops);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner_chemists_list.setAdapter(dataAdapter);
                // Once the listener is set, the spinner reports its initial selection at position
                // 0, which starts the first detail fetch.
                spinner_chemists_list.setOnItemSelectedListener(this);
            } else {
                if (progressDialog != null)
                    progressDialog.dismiss();
                txt_syneren_heading.setVisibility(View.VISIBLE);
                txt_contact_no.setVisibility(View.VISIBLE);
                txt_email.setVisibility(View.VISIBLE);
                txt_description.setVisibility(View.VISIBLE);
                spinner_chemists_list.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog != null)
                progressDialog.dismiss();
            // Any JSON error shows this toast and leaves the spinner without an adapter.
            Toast.makeText(ShopsPresWoc.this, "Could not reach the server", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so text inflated in this activity uses its
        // configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The id is also kept for onClick, where it is sent as CHEMISTID.
        chemist_registeration_id = arrayListChemistRegisterationId.get(position);
        FetchChemistsDetails fetchChemistsDetails = new FetchChemistsDetails(chemist_registeration_id);
        // Every selection starts a new task; with quick changes, results can return out of order,
        // and the last one to finish fills the views.
        fetchChemistsDetails.execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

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
            // The endpoint is the url string resource followed by getcenterdetails.php.
            String url = ShopsPresWoc.this.getResources().getString(R.string.url) + "getcenterdetails.php";
            WebServices ws = new WebServices();
            return ws.fetchChemistDetails(id, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Log.e("Chemist Details", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    JSONArray jsonArrayChemistDetails = new JSONArray(msg);

                    // Each element overwrites the fields and views, so with several elements the
                    // last one is both shown and sent.
                    for (int i = 0; i < jsonArrayChemistDetails.length(); i++) {
                        JSONObject jsonObjectSub = jsonArrayChemistDetails.getJSONObject(i);
                        shopName = jsonObjectSub.getString("SHOP_NAME");
                        shopAddress1 = jsonObjectSub.getString("SHOP_ADDRESS1");
                        shopArea = jsonObjectSub.getString("SHOP_AREA");
                        shopState = jsonObjectSub.getString("SHOP_STATE");
                        shopCity = jsonObjectSub.getString("SHOP_CITY");
                        shopPin = jsonObjectSub.getString("SHOP_PIN");
                        shopContactNumber = jsonObjectSub.getString("CONTACT_NO");
                        shopEmail = jsonObjectSub.getString("EMAIL");
                        chemistId = jsonObjectSub.getString("CHEMIST_REGISTRATION_ID");
                        chemistTimings = jsonObjectSub.getString("shop_timming");

                        txtShopName.setText(shopName);
                        // Parts are joined by a bare comma: address X and area Y show "X,Y".
                        txtShopAddress1.setText(shopAddress1 + "," + shopArea);
                        txtShopState.setText(shopState + "," + shopCity + "," + shopPin);
                        txtShopContactNumber.setText(shopContactNumber);
                        txtShopEmail.setText(shopEmail);
                        txtChemistTiming.setText(chemistTimings);
                    }
                } catch (JSONException e1) {
                    // On failure the fields keep the previous shop's values or the empty defaults;
                    // a null result is ignored without a message.
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every extra except ADDRESSID and CHEMISTID comes from the last completed detail fetch.
        Intent iToShowSummary = new Intent(this, SummaryPagePresWoc.class);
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
        // Taken from the spinner selection, so it can differ from CHEMISTREGISTRATIONID while a
        // newer fetch is still running.
        iToShowSummary.putExtra("CHEMISTID", chemist_registeration_id);
        startActivity(iToShowSummary);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
            }
            // This break sits after the block but still ends the home case.
            break;
            default:
                break;
        }
        // Returns true for every item, handled or not.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so this exit animation replaces the default transition.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }
}
