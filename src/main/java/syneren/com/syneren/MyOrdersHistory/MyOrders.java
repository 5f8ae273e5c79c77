/*
 * Shows the signed-in user's order history as a list and opens a reorder screen for a chosen
 * order. onCreateView reads the stored mobile number and starts FetchPrescriptionHistory. That
 * task shows a spinner and posts the number to the history web service off the main thread. It
 * then parses the JSON reply into arrayList and hands that same list to MyOrdersAdapter. Row taps
 * and the adapter's reorder button both look up the order by its position in arrayList and start
 * Reorder with its id, so arrayList must stay in the order the adapter shows. The new-order button
 * switches the Dashboard pager instead.
 */
package syneren.com.syneren.MyOrdersHistory;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.Dashboard;
import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

public class MyOrders extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    ListView listViewDashboard;
    private ProgressDialog pDialog;
    /**
     * One map per order, keyed PRESCRIPTION_ID, PRESCRIPTION_FILE to PRESCRIPTION_FILE3,
     * UPLOAD_DATE, MEDICINE_FOR, DELIVERY_CITY and STATUS. The adapter is given this same list
     * object, so a list position is also a row position.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    Button btn_place_new_order;

    TextView txt_no_prescription_history;

    SharedPreferences sharedPrefLoginStatus;
    String mobile_number;

    /**
     * Set to the latest instance in onCreateView; it is null until a view has been created.
     */
    public static MyOrders myOrders;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.myorders, container, false);
        myOrders = this;

        listViewDashboard = (ListView) view.findViewById(R.id.listViewDashboard);
        listViewDashboard.setOnItemClickListener(this);
        txt_no_prescription_history = (TextView)view.findViewById(R.id.txt_no_prescription_history);
        btn_place_new_order = (Button)view.findViewById(R.id.btn_place_new_order);
        btn_place_new_order.setOnClickListener(this);

        sharedPrefLoginStatus = getActivity().getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // Without a stored number, the literal "not_available" is what gets sent to the server.
        mobile_number = sharedPrefLoginStatus.getString("mobile_number","not_available");

        // The fetch starts anew on each view creation, so coming back to the fragment reloads the
        // history.
        FetchPrescriptionHistory fetchPrescriptionHistory = new FetchPrescriptionHistory(mobile_number);
        fetchPrescriptionHistory.execute();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes arrayList directly, which holds because the adapter shows this list in
        // order with no extra rows.
        String prescriptionId = arrayList.get(position).get("PRESCRIPTION_ID");
        Intent iShowSummary = new Intent(getActivity(), Reorder.class);
        iShowSummary.putExtra("ID", prescriptionId);
        startActivity(iShowSummary);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_place_new_order:
                // PlaceAnOrder is the Dashboard's Order tab: show it and return to the Dashboard.
                ((ViewPager) Dashboard.dashboard.findViewById(R.id.viewpager)).setCurrentItem(1);
                getActivity().finish();
                break;
        }
    }


    /**
     * Runs one history request. It also acts as the adapter's reorder-button listener, so both
     * click paths reach Reorder the same way.
     */
    public class FetchPrescriptionHistory extends AsyncTask<Void, Void, String> implements
            MyOrdersAdapter.customButtonListenerDashboard {

        private String mobile_number;

        private FetchPrescriptionHistory(String _mobile_number) {
            this.mobile_number = _mobile_number;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the outer pDialog field so onPostExecute can dismiss it; the indeterminate
            // spinner ignores the progress value.
            pDialog = new ProgressDialog(MyOrders.this.getActivity());
            pDialog.setMessage("Retrieving Order History");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // No progress is published, so this only calls super.
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs off the main thread. The endpoint is the base url resource plus the script
            // name, and the reply string (or null) goes to onPostExecute.
            String url = getResources().getString(R.string.url) + "prescriptionhistory.php";
            WebServices ws = new WebServices();
            return ws.fetchPrescriptionHistory(mobile_number, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // The fragment left (the screen closed or turned) before the reply came.
            if (!isAdded()) return;
            if (pDialog != null)
                pDialog.dismiss();

            // A null reply only dismisses the spinner; neither the list nor the empty-history text
            // changes.
            if (result != null) {

                Log.e("Prescription H", result);

                // Cleared first so a second run does not append the same orders again.
                arrayList.clear();
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // The value is discarded; the call only makes a reply lacking a result key
                    // throw and skip the list.
                    jsonObjectMain.getString("result");
                    // data holds the orders as a JSON array string, which is parsed again below.
                    String msg = jsonObjectMain.getString("data");

                    try {
                        JSONArray jsonArray = new JSONArray(msg);

                        if (jsonArray.length() != 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                                HashMap<String, String> hashMap = new HashMap<>();

                                hashMap.put("PRESCRIPTION_ID", jsonObjectSub.getString("prescription_id"));
                                // Non-empty file names become full urls, e.g. "a.jpg" becomes the
                                // urlnew resource followed by "a.jpg". Empty ones stay "" because
                                // the adapter tests equals("") to pick which picture to show.
                                if (!jsonObjectSub.getString("prescription_file").equals("")){
                                    hashMap.put("PRESCRIPTION_FILE",getResources().getString(R.string.urlnew)+jsonObjectSub.getString("prescription_file"));
                                }else{
                                    hashMap.put("PRESCRIPTION_FILE","");
                                }
                                if (!jsonObjectSub.getString("prescription_file1").equals("")){
                                    hashMap.put("PRESCRIPTION_FILE1",getResources().getString(R.string.urlnew)+jsonObjectSub.getString("prescription_file1"));
                                }else{
                                    hashMap.put("PRESCRIPTION_FILE1","");
                                }
                                if (!jsonObjectSub.getString("prescription_file2").equals("")){
                                    hashMap.put("PRESCRIPTION_FILE2",getResources().getString(R.string.urlnew)+jsonObjectSub.getString("prescription_file2"));
                                }else{
                                    hashMap.put("PRESCRIPTION_FILE2","");
                                }
                                if (!jsonObjectSub.getString("prescription_file3").equals("")){
                                    hashMap.put("PRESCRIPTION_FILE3",getResources().getString(R.string.urlnew)+jsonObjectSub.getString("prescription_file3"));
                                }else{
                                    hashMap.put("PRESCRIPTION_FILE3","");
                                }
                                hashMap.put("UPLOAD_DATE", jsonObjectSub.getString("upload_date"));
                                hashMap.put("MEDICINE_FOR", jsonObjectSub.getString("medicine_for"));
                                // The reply's key is spelled delviery_city; the map key is
                                // DELIVERY_CITY.
                                hashMap.put("DELIVERY_CITY", jsonObjectSub.getString("delviery_city"));
                                hashMap.put("STATUS", jsonObjectSub.getString("ustatus"));
                                arrayList.add(hashMap);
                            }

                            // A fresh adapter is made each run. The listener is set after
                            // setAdapter, but it is only read on a button click, so that order
                            // does not matter.
                            MyOrdersAdapter dashboardAdapter = new MyOrdersAdapter(getActivity(), arrayList);
                            listViewDashboard.setAdapter(dashboardAdapter);
                            dashboardAdapter.setCustomButtonListnerDashboard(this);
                        } else {

                                // An empty array shows the no-history text; the list is made
                                // invisible but keeps its space.
                                txt_no_prescription_history.setVisibility(View.VISIBLE);
                                listViewDashboard.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        // Reached when data is not an array or a row lacks a key; the error is
                        // only printed and the views are left unchanged.
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    // Reached when the reply is not a JSON object or lacks result or data.
                    e.printStackTrace();
                }


            }
        }

        @Override
        public void onButtonClickListner(int position) {

            // position comes from the adapter's row, so it indexes the same arrayList the rows
            // were built from.
            String id = arrayList.get(position).get("PRESCRIPTION_ID");
            Intent iShowSummary = new Intent(getActivity(), Reorder.class);
            iShowSummary.putExtra("ID", id);
            startActivity(iShowSummary);
        }
    }
}
