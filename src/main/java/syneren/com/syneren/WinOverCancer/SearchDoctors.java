/*
 * Lists doctors from a web service and opens a detail screen for the one tapped. On creation the
 * activity binds its views and runs FetchAllWocDr to load the full list. The toolbar search action
 * runs FetchWocDr with the typed term instead. Both tasks show a progress dialog and call the
 * service on a background thread. Back on the UI thread they rebuild two static lists in step:
 * doctor ids, and per-row maps for DListAdapter. A row tap reads the id at the same position, so
 * both lists must always be filled in the same order.
 */
package syneren.com.syneren.WinOverCancer;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.Appointment.DDetail;
import syneren.com.syneren.Appointment.DListAdapter;
import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;
import syneren.com.syneren.utility.Utils;

public class SearchDoctors extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * Row data for DListAdapter, one map per doctor with keys D_PIC, FULL_NAME, QUALIFICATION,
     * ADDRESS and MOBILE. Being static, it is shared by every instance of this activity, and each
     * fetch clears it before refilling.
     */
    static ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Doctor ids, at the same index as their row in arrayList; onItemClick relies on this
     * alignment.
     */
    static ArrayList<String> arrayListDoctersId = new ArrayList<>();
    /**
     * Reassigned in every onCreate, so it refers to the list of the most recently created
     * instance.
     */
    static ListView listViewShowSpecializationDocterList;
   @BindView(R.id.et_search_woc) EditText et_search_woc;
    @BindView(R.id.txt_dr_not_found) TextView txt_dr_not_found;
    /**
     * Set in onCreate; both fetch tasks use it for the progress dialog and toasts, so they must
     * not start before it is assigned.
     */
    Utils utils;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_doctors_woc);
        // setting the toolbar and heading
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_search_woc);
        toolbar.setTitle("Search Doctors");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fills et_search_woc and txt_dr_not_found through SearchDoctors_ViewBinding; it must
        // follow setContentView so the views exist.
        ButterKnife.bind(this);

        // creating utils object
        utils = new Utils(this);
        listViewShowSpecializationDocterList = (ListView) findViewById(R.id.listViewShowSpecializationDocterListWoc);
        listViewShowSpecializationDocterList.setOnItemClickListener(this);
        // Loads the unfiltered list as soon as the screen opens; a later search replaces its rows.
        new FetchAllWocDr().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position is the row index in the adapter built from arrayList, and the ids were added in
        // the same loop, so position 2 gives the third doctor's id.
        String dId = arrayListDoctersId.get(position);
        Intent i = new Intent(this, DDetail.class);
        i.putExtra("docter_id", dId);
        startActivity(i);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_docters, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
            {
                onBackPressed();
                break;
            }
            case R.id.search_doctors_woc:
            {
                // An empty field shows a toast and sends no request; a term of only spaces is not
                // empty and is sent as is.
                if (et_search_woc.getText().toString().equals(""))
                    utils.showToast("Enter Search Term");
                else
                {
                    FetchWocDr fetchWocDr = new FetchWocDr(et_search_woc.getText().toString());
                    fetchWocDr.execute();
                }
                break;
            }
            default:
                break;
        }
        // Returns true for every item, including unhandled ones, so no item is passed on to the
        // superclass handler.
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so this exit animation replaces the default transition.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }

    /**
     * Loads every doctor with no filter, passing null parameters to funcGlobal.
     */
    public class FetchAllWocDr extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog("Fetching Doctors");
        }

        @Override
        protected String doInBackground(Void... params)
        {

            String url = "http://clinic-portal.example/webservice/dsearchdoctor_cancer.php";
            WebServices ws = new WebServices();
            // Runs off the UI thread; onPostExecute treats a null return as an unreachable server.
            return ws.funcGlobal(null,url);
        }
        @Override
        protected void onPostExecute(String result)
        {
            if(utils.progressDialog!=null)
                utils.progressDialog.dismiss();
            if (result != null)
            {
                Log.e("Docter Special List", result);
                // Both lists are cleared together before parsing, so ids and rows stay
                // index-aligned with the new result.
                arrayListDoctersId.clear();
                arrayList.clear();
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // The value is discarded, but the call still throws JSONException when the key
                    // is missing, which skips all parsing.
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    JSONArray jsonArray = new JSONArray(msg);
                    if (jsonArray.length() > 0)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                            // A missing key in any element throws JSONException, which ends the
                            // loop with only the rows added so far.
                            arrayListDoctersId.add(jsonObjectSub.getString("id"));
                            HashMap<String, String> hashMap = new HashMap<>();
                            // The picture URL is the urldpic string resource followed by d_img.
                            hashMap.put("D_PIC",getResources().getString(R.string.urldpic)+jsonObjectSub.getString("d_img"));
                            // Parts are joined with single spaces, so an empty mname leaves a
                            // double space: fname A, mname empty and lname B give "A  B".
                            hashMap.put("FULL_NAME",jsonObjectSub.getString("fname")+" "+jsonObjectSub.getString("mname")+" "+jsonObjectSub.getString("lname"));
                            hashMap.put("QUALIFICATION",jsonObjectSub.getString("qualification"));
                            hashMap.put("ADDRESS",jsonObjectSub.getString("address"));
                            hashMap.put("MOBILE",jsonObjectSub.getString("mobile"));
                            arrayList.add(hashMap);
                        }
                        // Each fetch builds a new adapter over the shared arrayList.
                        DListAdapter dListAdapter = new DListAdapter(SearchDoctors.this,arrayList);
                        listViewShowSpecializationDocterList.setAdapter(dListAdapter);
                    }
                    else
                    {
                        //No doctor
                        txt_dr_not_found.setVisibility(View.VISIBLE);
                        // An empty array hides the list and shows the not-found text; only
                        // FetchWocDr switches them back, on a non-empty result.
                        listViewShowSpecializationDocterList.setVisibility(View.GONE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            else
                utils.showToast("Could not reach the server");
        }
    }

    /**
     * Searches doctors by the typed term, then rebuilds the list the same way FetchAllWocDr does.
     */
    public class FetchWocDr extends AsyncTask<Void, Void, String>
    {
        private String search_term;
        /**
         * Private, yet the activity can still call it because both belong to the same top-level
         * class.
         */
        private FetchWocDr(String _search_term)
        {
            search_term = _search_term;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog("Fetching Doctors");
        }

        @Override
        protected String doInBackground(Void... params)
        {
            HashMap<String, String> hashMap = new HashMap<>();
            // The term is sent under the single key fname.
            hashMap.put("fname", search_term);
            String url = "http://clinic-portal.example/webservice/dsearchdoctor_cancerfilter.php";
            WebServices ws = new WebServices();
            return ws.funcGlobal(hashMap,url);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(utils.progressDialog!=null)
                utils.progressDialog.dismiss();
            if (result != null)
            {
                Log.e("Docter Special List", result);
                arrayListDoctersId.clear();
                arrayList.clear();
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    JSONArray jsonArray = new JSONArray(msg);
                    if (jsonArray.length() > 0)
                    {
                        // Restores the list that an earlier empty result may have hidden.
                        txt_dr_not_found.setVisibility(View.GONE);
                        listViewShowSpecializationDocterList.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                            arrayListDoctersId.add(jsonObjectSub.getString("id"));
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("D_PIC",getResources().getString(R.string.urldpic)+jsonObjectSub.getString("d_img"));
                            hashMap.put("FULL_NAME",jsonObjectSub.getString("fname")+" "+jsonObjectSub.getString("mname")+" "+jsonObjectSub.getString("lname"));
                            hashMap.put("QUALIFICATION",jsonObjectSub.getString("qualification"));
                            hashMap.put("ADDRESS",jsonObjectSub.getString("address"));
                            hashMap.put("MOBILE",jsonObjectSub.getString("mobile"));
                            arrayList.add(hashMap);
                        }
                        DListAdapter dListAdapter = new DListAdapter(SearchDoctors.this,arrayList);
                        listViewShowSpecializationDocterList.setAdapter(dListAdapter);
                    }
                    else
                    {
                        //No doctor
                        txt_dr_not_found.setVisibility(View.VISIBLE);
                        listViewShowSpecializationDocterList.setVisibility(View.GONE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // The lists were emptied above: rebind them so the list shows what was parsed
                    listViewShowSpecializationDocterList.setAdapter(new DListAdapter(SearchDoctors.this,arrayList));
                }
            }
            else
                utils.showToast("Could not reach the server");
        }
    }
}
