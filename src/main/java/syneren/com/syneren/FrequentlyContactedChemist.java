/*
 * Lists the chemists a logged-in user contacts often and opens an order screen for the one tapped.
 * onCreate sets up the toolbar and list, reads the stored mobile number and starts FetchFQChemist.
 * That task posts the number to the server in the background and parses the JSON reply on the UI
 * thread. Parsing fills two parallel lists in the same order: chemist IDs and name/address maps.
 * CheListAdapter shows names from the maps, and onItemClick uses the same position in both lists
 * to pass the address and ID on.
 */
package syneren.com.syneren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.utility.Utils;

public class FrequentlyContactedChemist extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView listViewFCChe;
    TextView txt_fq_chemist;
    /**
     * Chemist registration IDs, index-aligned with arrayList; both are cleared and refilled
     * together in onPostExecute.
     */
    ArrayList<String> arrayListId = new ArrayList<String>();

    Utils utils;

    String mobile_number;
    SharedPreferences sharedPrefLoginStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frequently_contacted_chemist);

        utils= new Utils(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_che_fq);
        toolbar.setTitle("Frquently Contacted Chemist");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listViewFCChe=(ListView)findViewById(R.id.listViewFCChe);
        listViewFCChe.setOnItemClickListener(this);

        txt_fq_chemist=(TextView)findViewById(R.id.txt_fq_chemist);

        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // Holds "not_available" when no login is stored, and that text is then sent as the user
        // ID.
        mobile_number = sharedPrefLoginStatus.getString("mobile_number", "not_available");

        // Each onCreate starts a new fetch, so the list is requested again whenever the activity
        // is rebuilt.
        new FetchFQChemist().execute();
    }

    /**
     * One map per chemist with NAME and ADDRESS keys. CheListAdapter holds this same list object,
     * not a copy.
     */
    ArrayList<HashMap<String,String>> arrayList = new ArrayList<HashMap<String,String>>();

    /**
     * Shows a progress dialog, makes the request off the UI thread, then parses the reply and
     * fills the list back on the UI thread.
     */
    public class FetchFQChemist extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog("Fetching");
        }

        @Override
        protected String doInBackground(Void... voids) {

            HashMap<String, String> map = new HashMap<>();

            map.put("user_id", mobile_number);

            // The server base comes from a string resource, and the script name is appended to it.
            String url= getResources().getString(R.string.url)+"frequently-contacted-chemist.php";

            WebServices ws = new WebServices();
            // The reply text is returned as is; onPostExecute treats null as an unreachable
            // server.
            return ws.funcGlobal(map,url);
        }

        @Override
        protected void onPostExecute(String result) {

            // The progress dialog closes whatever the result. A null result leaves the list
            // unchanged and tells the user.
            if (utils.progressDialog != null)
                utils.progressDialog.dismiss();

            if(result!=null)
            {
                Log.e("Chemist FQ List",result);

                // Both lists are cleared together so positions stay aligned for the adapter and
                // onItemClick.
                arrayListId.clear();
                arrayList.clear();

                try
                {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // The value of "result" is not checked. Reading it only makes a reply without
                    // that key throw JSONException, which ends parsing.
                    jsonObjectMain.getString("result");

                    String msg = jsonObjectMain.getString("data");
                    // The text under "data" is parsed again as a JSON array of chemist objects.
                    JSONArray jsonArray = new JSONArray(msg);

                    // An empty array shows a toast and sets no new adapter.
                    if(jsonArray.length()>0)
                    {
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                            // Each array element adds one ID here and one map below, so both lists
                            // grow by one per chemist.
                            arrayListId.add(jsonObjectSub.getString("CHEMIST_REGISTRATION_ID"));

                            HashMap<String,String> hashMap = new HashMap<String,String>();
                            hashMap.put("NAME",jsonObjectSub.getString("SHOP_NAME"));

                            // Joins six fields with ", " in this order: address line, area, state,
                            // city, PIN and contact number. OrderChePres receives this single
                            // string.
                            hashMap.put("ADDRESS",jsonObjectSub.getString("SHOP_ADDRESS1")+", "
                                    +jsonObjectSub.getString("SHOP_AREA")
                                    +", "+jsonObjectSub.getString("SHOP_STATE")
                                    +", "+jsonObjectSub.getString("SHOP_CITY")
                                    +", "+jsonObjectSub.getString("SHOP_PIN")
                                    +", "+jsonObjectSub.getString("CONTACT_NO"));

                            arrayList.add(hashMap);
                        }

                        // A new adapter is set after every successful fetch and shares arrayList
                        // with the activity.
                        CheListAdapter cheListAdapter = new CheListAdapter(FrequentlyContactedChemist.this,arrayList);
                        listViewFCChe.setAdapter(cheListAdapter);
                    }
                    else {
                        utils.showToast("No Chemist Found");
                    }

                }
                catch (JSONException e){
                    // A malformed reply is only logged; the user sees no message.
                    e.printStackTrace();
                }

            }
            else
                utils.showToast("Could not reach the server");

        }
    }

    /**
     * Shows one row per chemist with only the shop name; the address stays in the maps for
     * onItemClick.
     */
    public class CheListAdapter extends BaseAdapter
    {
        Activity activity;
        TextView txt_fq_chemist;
        ArrayList<HashMap<String,String>> arrayList = new ArrayList<HashMap<String,String>>();
        private LayoutInflater inflater = null;

        public CheListAdapter(Activity _activity,ArrayList<HashMap<String,String>> _arrayList)
        {
            this.activity=_activity;
            // Keeps a reference to the given list, so clearing the activity's list also changes
            // what getCount reports.
            this.arrayList=_arrayList;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than the chemist map.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            // The inflater is fetched on the first getView call and reused for every later row.
            if (inflater == null)
                inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Recycled rows are reused. The name is set on every call below, so a reused row never
            // shows a previous chemist.
            if(convertView == null)
                convertView = inflater.inflate(R.layout.fq_che_custom,null);

            txt_fq_chemist=(TextView)convertView.findViewById(R.id.txt_fq_chemist);

            HashMap<String,String> chemist = arrayList.get(i);
            txt_fq_chemist.setText(chemist.get("NAME"));

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes both arrayList and arrayListId, which parsing filled in the same
        // order.
        HashMap<String,String> hashMap = arrayList.get(i);
        Intent iToOrderChePres = new Intent(FrequentlyContactedChemist.this,OrderChePres.class);
        iToOrderChePres.putExtra("address",hashMap.get("ADDRESS"));
        iToOrderChePres.putExtra("id",arrayListId.get(i));
        startActivity(iToOrderChePres);
    }

}
