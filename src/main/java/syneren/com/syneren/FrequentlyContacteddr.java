/*
 * Shows a list of doctors fetched from the server for the logged-in user's mobile number, and
 * opens a doctor's detail screen when a row is tapped. onCreate reads the stored number and the
 * intent extras, then starts the background fetch. onPostExecute parses the JSON reply into two
 * static lists: row maps for the adapter, and doctor ids at the same positions. The click handler
 * depends on those matching positions to pick the id. A progress dialog from the helper is shown
 * for the fetch and dismissed when the reply arrives or when the screen is destroyed.
 */
package syneren.com.syneren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.Appointment.DDetail;
import syneren.com.syneren.Appointment.DListAdapter;
import syneren.com.syneren.Appointment.Filter_City_Locality;
import syneren.com.syneren.utility.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FrequentlyContacteddr extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Row data for the adapter, index-aligned with arrayListDoctersId because both are cleared and
     * filled in the same loop; being static, the contents outlive the activity instance.
     */
    public static ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    public static ArrayList<String> arrayListDoctersId = new ArrayList<>();
    static ListView listViewShowSpecializationDocterList;
    public static String specializationId;
    Utils utils;
    String mobile_number;
    SharedPreferences sharedPrefLoginStatus;
    TextView txtNoDocterFound;
    String city_name, city_id;
    MenuItem filter_city_locality;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_fq_dr_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_specialization_docters_list);
        toolbar.setTitle("Frquently Contacted Doctor");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        utils = new Utils(FrequentlyContacteddr.this);
        txtNoDocterFound = (TextView) findViewById(R.id.txtNoDocterFound);
        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // When no number is stored, the literal "not_available" is what the fetch sends as
        // user_id.
        mobile_number = sharedPrefLoginStatus.getString("mobile_number", "not_available");
        listViewShowSpecializationDocterList = (ListView) findViewById(R.id.listViewShowSpecializationDocterList);
        listViewShowSpecializationDocterList.setOnItemClickListener(this);
        Intent i = getIntent();
        specializationId = i.getStringExtra("SPECIALIZATION_ID");
        city_id = i.getStringExtra("CITY_ID");
        city_name = i.getStringExtra("CITY_NAME");

        FetchDocterList fetchDocterList = new FetchDocterList();
        fetchDocterList.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps to an id because ids were added in the same order as adapter rows; tapping
        // the third row sends the id of the third element of "data".
        String dId = arrayListDoctersId.get(position);
        Intent i = new Intent(FrequentlyContacteddr.this, DDetail.class);
        i.putExtra("docter_id", dId);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_docter_s_list, menu);
        filter_city_locality = menu.findItem(R.id.filter_city_locality);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.filter_city_locality:
                Filter_City_Locality filter_city_locality = new Filter_City_Locality();
                filter_city_locality.showFilterPopUp(FrequentlyContacteddr.this);
                break;
        }
        // Returns true for every item, so items not matched above are also reported as handled.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fetch's dialog belongs to this window, so it closes with it (a screen recreated on
        // rotation fetches again).
        if (utils.progressDialog != null) {
            utils.progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-out animation applies to the transition that closes this
        // screen.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }

    public class FetchDocterList extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog("Fetching");
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("user_id", mobile_number);
            // The endpoint is the base URL resource with the page name appended.
            String url = getResources().getString(R.string.url) + "frequently-contacted-doctor.php";
            WebServices ws = new WebServices();
            // Runs off the main thread; the returned string, possibly null, is handed to
            // onPostExecute.
            return ws.funcGlobal(requestParams, url);
        }

        @Override
        protected void onPostExecute(String s) {

            // Dismissed before parsing so the dialog closes whether parsing succeeds or throws.
            if (utils.progressDialog != null) {
                utils.progressDialog.dismiss();
            }
            // A null response leaves both lists and the view untouched, and a toast says so.
            if (s != null) {
                Log.e("Docter FQ List", s);

                // Cleared before parsing so a repeated fetch does not append duplicate rows and
                // ids.
                arrayListDoctersId.clear();
                arrayList.clear();
                try {
                    JSONObject jsonObjectMain = new JSONObject(s);
                    // Throws when "result" is absent, so such a reply ends in the catch with
                    // nothing added.
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    // "data" is read as a string and parsed again, which accepts both a nested
                    // array and an array encoded as a string.
                    JSONArray jsonArray = new JSONArray(msg);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                            // A missing field throws mid-loop, leaving the earlier rows in both
                            // lists but no adapter set.
                            arrayListDoctersId.add(jsonObjectSub.getString("id"));
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("D_PIC", getResources().getString(R.string.urldpic) + jsonObjectSub.getString("d_img"));
                            // Name parts are joined with single spaces; an empty middle name gives
                            // two spaces between first and last.
                            hashMap.put("FULL_NAME", jsonObjectSub.getString("fname") + " " + jsonObjectSub.getString("mname") + " " + jsonObjectSub.getString("lname"));
                            hashMap.put("QUALIFICATION", jsonObjectSub.getString("qualification"));
                            hashMap.put("ADDRESS", jsonObjectSub.getString("address"));
                            hashMap.put("MOBILE", jsonObjectSub.getString("mobile"));
                            arrayList.add(hashMap);
                        }
                        DListAdapter dListAdapter = new DListAdapter(FrequentlyContacteddr.this, arrayList);
                        listViewShowSpecializationDocterList.setAdapter(dListAdapter);
                    } else {
                        // An empty array shows the no-doctor message and hides the list instead of
                        // setting an adapter.
                        txtNoDocterFound.setVisibility(View.VISIBLE);
                        listViewShowSpecializationDocterList.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // Parse errors are only printed, so the view keeps whatever state it had
                    // before.
                    e.printStackTrace();
                }
            } else {
                utils.showToast("Could not reach the server");
            }
        }
    }
}
