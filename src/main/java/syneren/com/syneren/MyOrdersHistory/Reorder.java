package syneren.com.syneren.MyOrdersHistory;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;
import syneren.com.syneren.utility.Utils;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Places an order of the history again. The order's prescription id arrives in the "ID" extra put
 * by MyOrders; the reply's message is shown on the screen.
 */
public class Reorder extends AppCompatActivity {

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

        new PlaceReorder(getIntent().getStringExtra("ID")).execute();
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
            utils.progressDialog.dismiss();
            if (result != null) {
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    txt_reorder.setText(jsonObjectMain.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
