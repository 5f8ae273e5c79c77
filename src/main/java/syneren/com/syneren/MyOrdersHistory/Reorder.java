/*
 * Two tasks share the screen's text view. FetchOrder, started from onCreate, loads the user's
 * whole order history and writes a one-line summary of the entry whose "prescription_id" equals
 * the "ID" extra. The order button only opens a confirmation dialog. Its "Yes" starts
 * PlaceReorder, which posts the same ID to reorder.php and replaces the summary with the reply's
 * "data" text.
 */
package syneren.com.syneren.MyOrdersHistory;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;
import syneren.com.syneren.utility.Utils;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows an order of the history, whose prescription id arrives in the "ID" extra put by MyOrders,
 * and places it again once the user confirms; the reply's message is shown on the screen.
 */
public class Reorder extends AppCompatActivity {

    /**
     * Written by both tasks; whichever finishes last decides what is shown.
     */
    TextView txt_reorder;
    Utils utils;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reorder);
        utils = new Utils(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_reorder);
        toolbar.setTitle("Reorder");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txt_reorder = (TextView) findViewById(R.id.txt_reorder);
        findViewById(R.id.btn_order_reorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent until the user picks "Yes"; "No" has no listener and only closes
                // the dialog.
                new AlertDialog.Builder(Reorder.this)
                        .setMessage("Are you sure you want to ORDER this?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The ID is read from the intent at each confirmation and a new
                                // task is made each time, so every "Yes" sends another request.
                                new PlaceReorder(getIntent().getStringExtra("ID")).execute();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        // Runs without a progress dialog, so the button can be used before the summary arrives.
        new FetchOrder().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /** Finds the order in the user's history (the reply that MyOrders reads) and shows what it was. */
    private class FetchOrder extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Without a stored login, the "not_available" default is sent as the number.
            String mobile_number = getSharedPreferences("prefLoginStatus", MODE_PRIVATE).getString("mobile_number", "not_available");
            String url = getResources().getString(R.string.url) + "prescriptionhistory.php";
            return new WebServices().fetchPrescriptionHistory(mobile_number, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    // "data" holds the array as JSON text, so it is parsed a second time.
                    JSONArray jsonArray = new JSONArray(new JSONObject(result).getString("data"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject order = jsonArray.getJSONObject(i);
                        // The IDs are compared as strings, and the loop does not stop at a match.
                        // With several matching entries the last one's summary stays; with none,
                        // the text view keeps its layout text.
                        if (order.getString("prescription_id").equals(getIntent().getStringExtra("ID"))) {
                            txt_reorder.setText("Order of " + order.getString("upload_date") + " for "
                                    + order.getString("medicine_for") + ", delivery city " + order.getString("delviery_city"));
                        }
                    }
                } catch (JSONException e) {
                    // A reply that fails to parse is only logged.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends one prescription_id to reorder.php, keeping a progress dialog up while it runs.
     */
    public class PlaceReorder extends AsyncTask<Void, Void, String> {

        String prescription_id;

        PlaceReorder(String prescription_id) {
            this.prescription_id = prescription_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog("Placing Your Order...");
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            map.put("prescription_id", prescription_id);
            String url = getResources().getString(R.string.url) + "reorder.php";
            return new WebServices().funcGlobal(map, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the null check, so the dialog closes on every path.
            utils.progressDialog.dismiss();
            if (result != null) {
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    // The reply's "data" text replaces the order summary.
                    txt_reorder.setText(jsonObjectMain.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
