/*
 * Shows one blog post in full, chosen by the id passed in the BLOG_ID extra. onCreate binds the
 * three text views, sets up the toolbar with an up arrow, reads the id and starts
 * FetchBlogDetails. That task posts the id to the server off the main thread and fills the views
 * from the JSON reply in onPostExecute. A reply whose "result" is not "1" is shown as a toast with
 * its "data" text, and a null reply leaves the screen blank.
 */
package syneren.com.syneren.Read;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;
import syneren.com.syneren.utility.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReadBlog extends AppCompatActivity {
    /**
     * Intent extra key under which callers such as ReadFrag pass the post id.
     */
    public static final String BLOG_ID = "blog_id";
    String blog_id;
    @BindView(R.id.txt_blog_title_detail)
    TextView txt_blog_title_detail;
    @BindView(R.id.txt_blog_by_detail)
    TextView txt_blog_by_detail;
    @BindView(R.id.txt_blog_content_detail)
    TextView txt_blog_content_detail;
    Toolbar toolbar;
    Utils utils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_blog);
        // Must follow setContentView, since the bindings look the views up in the inflated layout.
        ButterKnife.bind(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar_read_blog);
        toolbar.setTitle("Blog");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        utils = new Utils(this);
        // Read before the task starts, because doInBackground sends this field.
        blog_id = getIntent().getStringExtra(BLOG_ID);
        new FetchBlogDetails().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public class FetchBlogDetails extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String,String> requestParams = new HashMap<>();
            requestParams.put("blog_id",blog_id);
            // Blocks this background thread until the request ends; the reply string reaches
            // onPostExecute on the main thread.
            return new WebServices().funcGlobal(requestParams,"http://app-server.example/webservice/get_all_blog_by_id.php");
        }

        @Override
        protected void onPostExecute(String s) {
            if (s!=null){
                Log.e("Blog Details",s);
                try {
                    JSONObject jsonObjectMain = new JSONObject(s);
                    String status_res = jsonObjectMain.getString("result");
                    // "data" holds a JSON array string on success and an error message otherwise.
                    String msg_res = jsonObjectMain.getString("data");
                    if (status_res.equals("1")){
                        JSONArray jsonArray = new JSONArray(msg_res);
                        // Each element overwrites the same three views, so when there are several
                        // the last one is shown.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                            // The value is unused, but getString throws when "id" is missing,
                            // which skips the remaining fields through the catch below.
                            jsonObjectSub.getString("id");
                            txt_blog_title_detail.setText(jsonObjectSub.getString("ptitle"));//blog_title
                            txt_blog_by_detail.setText("By "+jsonObjectSub.getString("dname"));
                            // Html.fromHtml turns the stored HTML into styled text.
                            txt_blog_content_detail.setText(Html.fromHtml(jsonObjectSub.getString("pcontent")));
                        }
                    }else {
                        utils.showToast(msg_res);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
