/*
 * Lists shops sent in by the previous screen as JSON text in the CHEMIST_LIST extra, loads the
 * details of whichever one is picked in a spinner, and passes them to SummaryPagePathoWoc.
 * onCreate parses the list into two parallel lists of names and registration ids. Picking a
 * spinner entry uses its position to find the id and starts FetchChemistsDetails. That task's
 * onPostExecute stores the returned fields and shows them. onClick then forwards those fields,
 * together with the address id received at start, in an Intent; an empty list instead shows a
 * contact block and hides the spinner.
 */
package syneren.com.syneren.WinOverCancerPatho;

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

public class ShopsPathoWoc extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private ProgressDialog progressDialog;
    Spinner spinner_chemists_list;
    TextView txt_syneren_heading,txt_contact_no,txt_email,txt_description;
    Button btn_show_summary;

    TextView txtShopName,txtShopAddress1,txtShopArea,txtShopState,txtShopCity,txtShopPin,txtShopContactNumber,txtShopEmail,txtChemistTiming;
    /**
     * Fields start as empty strings, so tapping the button before any details arrive sends empty
     * extras rather than nulls.
     */
    private String shopName="",shopAddress1="",shopArea="",shopState="",shopCity="",shopPin="",shopContactNumber="",shopEmail="",chemistId="",chemistTimings="";
    private String address_id;
    /**
     * This list and the one below are parallel: position i in both comes from element i of the
     * data array, and onItemSelected depends on that pairing.
     */
    private ArrayList<String> arrayListChemistShops = new ArrayList<String>();
    private ArrayList<String> arrayListChemistRegisterationId = new ArrayList<String>();
    JSONArray jsonArrayChemist;
    String msg,chemist_registeration_id;
    public static final String ADDRESS_ID = "address_id";
    public static final String PRODUCT_ID = "product_id";
    /**
     * Holds the most recently created instance; each onCreate overwrites it.
     */
    public static ShopsPathoWoc shops;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shops);
        shops = this;
        // May be null if the extra was not supplied; it is passed through unchanged to the summary
        // screen.
        address_id = getIntent().getStringExtra(ADDRESS_ID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_shops);
        toolbar.setTitle("Select Pathology");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Searching nearby Pharmacy");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgress(0);
        // The dialog is shown before parsing, so each branch below has to dismiss it or it would
        // stay on screen.
        progressDialog.show();
        spinner_chemists_list = findViewById(R.id.spinner_chemists_list);
        txt_syneren_heading = findViewById(R.id.txt_syneren_heading);
        txt_contact_no = findViewById(R.id.txt_contact_no);
        txt_email = findViewById(R.id.txt_email);
        txt_description = findViewById(R.id.txt_description);

        txtShopName = findViewById(R.id.txt_shop_name);
        txtShopAddress1 = findViewById(R.id.txt_shop_address1);
        txtShopState = findViewById(R.id.txt_shop_state);
        txtShopContactNumber = findViewById(R.id.txt_shop_contact_number);
        txtShopEmail = findViewById(R.id.txt_shop_email);
        txtChemistTiming = findViewById(R.id.txt_chemist_timing);
        btn_show_summary = findViewById(R.id.btn_show_summary);
        btn_show_summary.setOnClickListener(this);

        String chemistList = getIntent().getStringExtra("CHEMIST_LIST");
        try {
            // Expects an object with a "result" member, whose value is read but ignored and whose
            // absence throws, and a "data" member holding the shop array.
            JSONObject jsonObjectMain = new JSONObject(chemistList);
            jsonObjectMain.getString("result");
            msg = jsonObjectMain.getString("data");
            Log.e("ok Google",msg);
            // getString returns text whether "data" is a nested array or a string containing one,
            // so it is parsed a second time here.
            jsonArrayChemist = new JSONArray(msg);
            if(jsonArrayChemist.length()!=0) {
                // The dialog is dismissed in the empty and non-empty branch and on a parse error.
                if(progressDialog!=null) progressDialog.dismiss();
                for (int i = 0; i < jsonArrayChemist.length(); i++) {
                    JSONObject jsonObjectSub = jsonArrayChemist.getJSONObject(i);
                    // A missing key throws JSONException, which jumps to the catch; entries added
                    // before it remain in the lists, but no adapter is set.
                    String chemistName = jsonObjectSub.getString("SHOP_NAME");
                    String chemistId = jsonObjectSub.getString("CHEMIST_REGISTRATION_ID");
                    arrayListChemistShops.add(chemistName);
                    arrayListChemistRegisterationId.add(chemistId);
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayListChemistShops);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_chemists_list.setAdapter(dataAdapter);
                // Once the adapter is attached, the spinner reports its initial position 0 through
                // onItemSelected, so the first shop's details load without user action.
                spinner_chemists_list.setOnItemSelectedListener(this);
            }else {
                if (progressDialog != null) progressDialog.dismiss();
                txt_syneren_heading.setVisibility(View.VISIBLE);
                txt_contact_no.setVisibility(View.VISIBLE);
                txt_email.setVisibility(View.VISIBLE);
                txt_description.setVisibility(View.VISIBLE);
                spinner_chemists_list.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog != null) progressDialog.dismiss();
            Toast.makeText(ShopsPathoWoc.this, "Could not reach the server", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to the views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the id list because the adapter was built from the name list in the
        // same order.
        chemist_registeration_id = arrayListChemistRegisterationId.get(i);
        FetchChemistsDetails fetchChemistsDetails = new FetchChemistsDetails(chemist_registeration_id);
        fetchChemistsDetails.execute();

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public class FetchChemistsDetails extends AsyncTask<Void, Void, String> {
        private String id ;

        private FetchChemistsDetails(String _id){
            id = _id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The base address comes from a string resource, with the endpoint name appended.
            String url = getResources().getString(R.string.url)+"getcenterdetails.php";
            WebServices ws = new WebServices();
            // Runs off the main thread, so no views are touched here; the result is handled in
            // onPostExecute.
            return ws.fetchChemistDetails(id,url);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result leaves the previously stored fields and displayed text unchanged.
            if (result != null) {
                Log.e("Chemist Details", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    JSONArray jsonArrayChemistDetails = new JSONArray(msg);
                    // Every element overwrites the same fields and views, so if several come back,
                    // the last one is what stays shown and is sent on.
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
                        // For example, address "12 Main Rd" and area "North" display as "12 Main
                        // Rd,North".
                        txtShopAddress1.setText(shopAddress1+","+ shopArea);
                        // State, city and pin are joined with commas and no spaces, e.g.
                        // "Kerala,Kochi,682001".
                        txtShopState.setText(shopState+","+ shopCity +","+shopPin);
                        txtShopContactNumber.setText(shopContactNumber);
                        txtShopEmail.setText(shopEmail);
                        txtChemistTiming.setText(chemistTimings);

                    }
                }catch (JSONException e) {
                    // Fields assigned before the failing key keep their new values, while the
                    // views keep their earlier text.
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Sends whatever the fields hold at tap time, which is the last successful details
        // response.
        Intent iToShowSummary = new Intent(ShopsPathoWoc.this,SummaryPagePathoWoc.class);
        iToShowSummary.putExtra("SHOPNAME",shopName);
        iToShowSummary.putExtra("SHOPADDRESS1",shopAddress1);
        iToShowSummary.putExtra("SHOPAREA",shopArea);
        iToShowSummary.putExtra("SHOPSTATE",shopState);
        iToShowSummary.putExtra("SHOPCITY",shopCity);
        iToShowSummary.putExtra("SHOPPIN",shopPin);
        iToShowSummary.putExtra("SHOPCONTACTNUMBER",shopContactNumber);
        iToShowSummary.putExtra("SHOPEMAIL",shopEmail);
        iToShowSummary.putExtra("CHEMISTREGISTRATIONID",chemistId);
        iToShowSummary.putExtra("CHEMISTTIMINGS",chemistTimings);
        iToShowSummary.putExtra("ADDRESSID", address_id);
        // CHEMISTID is the id chosen in the spinner, whereas CHEMISTREGISTRATIONID is the id
        // returned in the details response.
        iToShowSummary.putExtra("CHEMISTID", chemist_registeration_id);
        startActivity(iToShowSummary);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate arrives here and behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so all menu selections are treated as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit animation after the activity finishes.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }
}
