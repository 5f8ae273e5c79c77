/*
 * onCreate reads the stored registration id and starts FetchRecommendations, which posts it to
 * getrecommendation.php on a background thread. Back on the UI thread, the reply's "data" array
 * becomes a list of title/recommendation maps that a SimpleAdapter shows as two-line rows. An
 * empty array also reveals the no-recommendations text.
 */
package syneren.com.syneren.Recommendation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;
import syneren.com.syneren.utility.Utils;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The recommendations made for the logged-in user, from the profile list: a title and its text
 * on each row.
 */
public class Recommendation extends AppCompatActivity {

    ListView list_recommendation;
    TextView txt_no_recommendation;
    Utils utils;
    /**
     * Rows for the SimpleAdapter, each keyed "title" and "recommendation"; only the task adds to
     * it.
     */
    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommendation);
        utils = new Utils(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_recommendation);
        toolbar.setTitle("Recommendations");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        list_recommendation = (ListView) findViewById(R.id.list_recommendation);
        txt_no_recommendation = (TextView) findViewById(R.id.txt_no_recommendation);

        // "not_available" when no login is stored; the task sends it unchanged.
        String registration_id = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE).getString("registration_id", "not_available");
        new FetchRecommendations(registration_id).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, handled or not.
        return true;
    }

    /**
     * One request per screen start; a progress dialog covers it from onPreExecute until
     * onPostExecute.
     */
    public class FetchRecommendations extends AsyncTask<Void, Void, String> {

        String registration_id;

        FetchRecommendations(String registration_id) {
            this.registration_id = registration_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog("Fetching...");
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            // The server field is patient_id, filled with the registration id.
            map.put("patient_id", registration_id);
            String url = getResources().getString(R.string.url) + "getrecommendation.php";
            return new WebServices().funcGlobal(map, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the null check, so a failed request also closes it.
            utils.progressDialog.dismiss();
            if (result != null) {
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    // "data" is itself JSON text and is parsed again as an array.
                    JSONArray jsonArray = new JSONArray(jsonObjectMain.getString("data"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("title", jsonObjectSub.getString("title"));
                        hashMap.put("recommendation", jsonObjectSub.getString("recommendation"));
                        arrayList.add(hashMap);
                    }
                    // The empty text is shown in addition to the list, which still gets an adapter
                    // with no rows.
                    if (arrayList.isEmpty()) {
                        txt_no_recommendation.setVisibility(View.VISIBLE);
                    }
                    // The key and id arrays pair by index: "title" fills text1 and
                    // "recommendation" fills text2.
                    list_recommendation.setAdapter(new SimpleAdapter(Recommendation.this, arrayList,
                            android.R.layout.simple_list_item_2, new String[]{"title", "recommendation"},
                            new int[]{android.R.id.text1, android.R.id.text2}));
                } catch (JSONException e) {
                    // A reply that fails to parse is only logged; no adapter is set then, so the
                    // list stays blank.
                    e.printStackTrace();
                }
            }
        }
    }
}
