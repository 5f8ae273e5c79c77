/*
 * Shows product categories in an expandable list. onCreate sets up the toolbar with an up button
 * and starts FetchCategories. That task shows a progress dialog and fetches the category tree on a
 * background thread. Back on the main thread, it parses the tree into two maps keyed by category
 * name: one of subcategory names and one of their ids, in matching order. AddDrawerItem then binds
 * the maps to the list and handles taps.
 */
package syneren.com.syneren.ECommCategory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.E_Commerce.ShowProductFilter;
import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;
import syneren.com.syneren.utility.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Categories extends AppCompatActivity {

    private ExpandableListView mExpandableListView;
    private List<String> mExpandableListTitle;

    Activity activity;

    Toolbar toolbar;

    Utils utils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.categories);

        utils = new Utils(this);
        activity = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar_categories);
        toolbar.setTitle("Categories");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mExpandableListView = (ExpandableListView) findViewById(R.id.navList);
        new FetchCategories().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that its font settings apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Puts the nav_header layout above the list. Its button opens ShowProductFilter for a fixed
     * category name with an empty id.
     */
    public void addHeaderFooter(){

        View listHeaderView = getLayoutInflater().inflate(R.layout.nav_header, null, false);

        mExpandableListView.addHeaderView(listHeaderView);

        Button btn_woc_category = (Button)listHeaderView.findViewById(R.id.btn_woc_category);

        btn_woc_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ShowProductFilter.class);
                i.putExtra("subcat_name", "WIN OVER CANCER");
                i.putExtra("subcat_id", "");
                activity.startActivity(i);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item is reported as handled by returning true. Only the up arrow (home) acts,
        // going back as the back key does.
        switch (item.getItemId())
        {
            case android.R.id.home:

                    onBackPressed();

                    break;

                default:
                    break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class FetchCategories extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the dialog is showing
            // while the request runs.
            utils.showProgressDialog("Fetching...");
        }

        @Override
        protected String doInBackground(Void... params) {

            // doInBackground runs off the main thread, so the network call does not block the
            // screen. Its string result, or null, is passed to onPostExecute.
            WebServices webServices = new WebServices();
            // The request is made with no parameters.
            return webServices.funcGlobal(null, getResources().getString(R.string.url_ecommerce) + "allcategory.php");
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed before the result is examined, so it closes on a parsed
            // response, on a parse error and on a null response alike.
            if (utils.progressDialog != null) {
                utils.progressDialog.dismiss();
            }
            if (result != null) {

                Log.e("categories", result);

                try {

                    JSONObject jsonObjectMain = new JSONObject(result);
                    // The response is an object with "status" and "details". Status is parsed as
                    // an integer: 0 shows details as a message, 1 treats details as the category
                    // array, and any other value does nothing.
                    String success = jsonObjectMain.getString("status");
                    String data = jsonObjectMain.getString("details");

                    switch (Integer.parseInt(success)) {
                        case 0:
                            utils.showToast(data);
                            break;
                        case 1:

                            // LinkedHashMap keeps categories in server order, which becomes the
                            // group order through keySet below. If two categories share a
                            // cat_name, the later one's lists replace the earlier one's, while the
                            // group keeps its first position.
                            Map<String, ArrayList<String>> hashMapNames = new LinkedHashMap<>();
                            Map<String, ArrayList<String>> hashMapIds = new LinkedHashMap<>();

                            // details is read with getString and then parsed again, so it may
                            // arrive either as an array or as a string holding one.
                            JSONArray jsonArray = new JSONArray(data);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                                JSONArray jsonArraySubCategories = jsonObjectSub.getJSONArray("subcatcat");

                                // Names and ids are added together in one loop, so position n in
                                // both lists belongs to the same subcategory. AddDrawerItem relies
                                // on this.
                                ArrayList<String> arrayListSubCategoriesNames = new ArrayList<>();
                                ArrayList<String> arrayListSubCategoriesIds = new ArrayList<>();

                                for (int y = 0; y < jsonArraySubCategories.length(); y++) {
                                    JSONObject jsonObjectSubCategory = jsonArraySubCategories.getJSONObject(y);
                                    // The image URL is read but not kept. Because getString throws
                                    // when the key is missing, every subcategory must still have
                                    // sub_image_url.
                                    jsonObjectSubCategory.getString("sub_image_url");
                                    arrayListSubCategoriesNames.add(jsonObjectSubCategory.getString("subcat_name"));
                                    arrayListSubCategoriesIds.add(jsonObjectSubCategory.getString("subcat_id"));
                                }
                                Log.e("CAt Name", jsonObjectSub.getString("cat_name"));
                                Log.e("arrayListSubCategories", arrayListSubCategoriesNames.toString());
                                hashMapNames.put(jsonObjectSub.getString("cat_name"), arrayListSubCategoriesNames);
                                hashMapIds.put(jsonObjectSub.getString("cat_name"), arrayListSubCategoriesIds);
                                Log.e("Hash Map", hashMapNames.toString());
                            }

                            mExpandableListTitle = new ArrayList<String>(hashMapNames.keySet());
                            Log.e("mExpandableListTitle", mExpandableListTitle.toString());

                            new AddDrawerItem().addDrawerItems(activity, mExpandableListView, getSupportActionBar(), mExpandableListTitle, hashMapNames, hashMapIds);

                            break;

                    }
                } catch (JSONException e) {
                    // A missing key or malformed JSON stops parsing before AddDrawerItem is
                    // called, so the list stays unbound and only a stack trace is logged.
                    e.printStackTrace();
                }
            } else {
                utils.showToast("Could not reach the server");
            }
        }
    }
}
