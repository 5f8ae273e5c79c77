/*
 * Lists doctors for one speciality in one city. onCreate reads SPECIALIZATION_ID, CITY_ID and
 * CITY_NAME from the intent and runs FetchDocterList. That task sends the two ids to
 * dsearchdoctor_city.php and turns each returned doctor into a display map plus a parallel id
 * entry. The maps go to DListAdapter, and a tap looks up the id at the same position and opens
 * DDetail with it. The list view, location text, speciality id and both lists are static, so they
 * are shared class-wide rather than held per screen.
 */
package syneren.com.syneren.Appointment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;
import syneren.com.syneren.utility.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    static ListView listViewShowSpecializationDocterList;
    TextView txtNoDocterFound;
    static TextView txtLocation;
    static String specializationId;
    /**
     * Index i of arrayList and arrayListDoctersId describe the same doctor. onItemClick depends on
     * both lists keeping the same length and order.
     */
    static ArrayList<HashMap<String,String>> arrayList=new ArrayList<>();
    static ArrayList<String> arrayListDoctersId=new ArrayList<>();
    /**
     * Owns progressDialog, which is shown in onPreExecute and dismissed in onPostExecute or
     * onDestroy.
     */
    Utils utils;
    String city_id,city_name;
    MenuItem filter_city_locality;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showspecializationdocterlist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_specialization_docters_list);
        toolbar.setTitle("Doctor List");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        utils = new Utils(DList.this);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtNoDocterFound = (TextView) findViewById(R.id.txtNoDocterFound);
        listViewShowSpecializationDocterList = (ListView) findViewById(R.id.listViewShowSpecializationDocterList);
        listViewShowSpecializationDocterList.setOnItemClickListener(this);

        Intent i = getIntent();
        specializationId = i.getStringExtra("SPECIALIZATION_ID");
        city_id = i.getStringExtra("CITY_ID");
        city_name = i.getStringExtra("CITY_NAME");

        // If CITY_NAME is absent, concatenation shows "Showing Results for: null".
        txtLocation.setText("Showing Results for: "+city_name);

        FetchDocterList fetchDocterList = new FetchDocterList(specializationId, city_id);
        fetchDocterList.execute();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public class FetchDocterList extends AsyncTask<Void, Void, String> {
        String specializationId,cityId;
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Goes through utils so that onPostExecute and onDestroy can reach the same dialog as
            // utils.progressDialog.
            utils.showProgressDialog("Fetching Doctor List");
        }

        private FetchDocterList(String _specializationId,String _cityId) {
            specializationId = _specializationId;
            cityId = _cityId;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The two ids travel as speciality_id and city_id. A missing intent extra is put as a
            // null value.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("speciality_id", specializationId);
            requestParams.put("city_id", cityId);
            String url = getResources().getString(R.string.url) + "dsearchdoctor_city.php";
            WebServices webServicesObject = new WebServices();
            // Returns the raw reply text. A null reply is treated as an unreachable server.
            return webServicesObject.funcGlobal(requestParams, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (utils.progressDialog != null) {
                utils.progressDialog.dismiss();
            }
            if (result != null) {
                Log.e("Docter Special List", result);
                // Both static lists outlive any one activity instance. Clearing them together
                // before parsing drops an earlier fetch's rows and keeps the indexes aligned.
                arrayListDoctersId.clear();
                arrayList.clear();
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // The value of "result" is discarded, but a missing key throws JSONException
                    // and skips the rest. "data" is read as text and parsed as a JSON array.
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    JSONArray jsonArray = new JSONArray(msg);
                    if (jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                            arrayListDoctersId.add(jsonObjectSub.getString("id"));
                            HashMap<String, String> map = new HashMap<>();
                            // The picture URL is the urldpic base plus d_img. The name is the
                            // three parts joined with single spaces, so an empty mname leaves two
                            // spaces.
                            map.put("D_PIC", getResources().getString(R.string.urldpic) + jsonObjectSub.getString("d_img"));
                            map.put("FULL_NAME", jsonObjectSub.getString("fname") + " " + jsonObjectSub.getString("mname") + " " + jsonObjectSub.getString("lname"));
                            map.put("QUALIFICATION", jsonObjectSub.getString("qualification"));
                            map.put("ADDRESS", jsonObjectSub.getString("address"));
                            map.put("MOBILE", jsonObjectSub.getString("mobile"));
                            arrayList.add(map);
                        }
                        // A new adapter is built over the shared static list on each non-empty
                        // reply.
                        DListAdapter dListAdapter = new DListAdapter(DList.this, arrayList);
                        listViewShowSpecializationDocterList.setAdapter(dListAdapter);
                    } else {
                        // In this fetch, an empty data array is the only path that shows the
                        // no-doctor text (the filter's results show or hide it too).
                        txtNoDocterFound.setVisibility(View.VISIBLE);
                        listViewShowSpecializationDocterList.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Rows parsed before the failing key stay in both lists, and no adapter is set
                    // in this run.
                    e.printStackTrace();
                }
            } else {
                utils.showToast("Could not reach the server");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter shows arrayList in order, so the clicked position indexes the matching id.
        String dId = arrayListDoctersId.get(position);
        Intent i = new Intent(DList.this, DDetail.class);
        // DDetail reads the id back in onCreate through the same constant.
        i.putExtra(DDetail.DOCTER_ID, dId);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_docter_s_list, menu);

        // Keeps a reference to the filter menu item after the menu is inflated.
        filter_city_locality=menu.findItem(R.id.filter_city_locality);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.filter_city_locality:
                // Inside this case, this local variable shadows the MenuItem field of the same
                // name.
                Filter_City_Locality filter_city_locality=new Filter_City_Locality();
                filter_city_locality.showFilterPopUp(DList.this);
                break;

        }

        // True is returned for every item, including ones not handled here.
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
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }

}
