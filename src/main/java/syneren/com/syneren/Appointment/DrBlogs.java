/*
 * Fetches one doctor's blog posts on a background thread and stores each post's fields in five
 * parallel lists. Only once parsing finishes does it attach a RecyclerView adapter that reads
 * those lists by position. The doctor id comes from the launching intent before the fetch starts,
 * and tapping a row opens ReadBlog with that row's post id. Back navigation, through the toolbar's
 * up arrow or the back key, plays a slide-out animation.
 */
package syneren.com.syneren.Appointment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.R;
import syneren.com.syneren.Read.ReadBlog;
import syneren.com.syneren.WebServices;
import syneren.com.syneren.utility.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the blog posts of the doctor passed under "dr_id"; a tap opens ReadBlog for that post.
 */
public class DrBlogs extends AppCompatActivity {
    @BindView(R.id.toolbar_dr_blogs)
    Toolbar toolbar_dr_blogs;
    @BindView(R.id.rv_dr_blogs)
    RecyclerView rv_dr_blogs;
    String dr_id;
    Utils utils;
    /**
     * The five lists are parallel: index i in each belongs to the same post, and the adapter's
     * item count comes from this one.
     */
    private ArrayList<String> arrayListBlogId = new ArrayList<>();
    private ArrayList<String> arrayListBlogTitle = new ArrayList<>();
    private ArrayList<String> arrayListBlogBy = new ArrayList<>();
    private ArrayList<String> arrayListBlogContent = new ArrayList<>();
    private ArrayList<String> arrayListBlogPic = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_blogs);
        ButterKnife.bind(this);
        toolbar_dr_blogs.setTitle("Blogs");
        setSupportActionBar(toolbar_dr_blogs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        utils = new Utils(this);
        // Read before the task starts, because doInBackground sends it; a missing extra leaves it
        // null.
        dr_id = getIntent().getStringExtra("dr_id");
        // The list stays empty until FetchDrBlogs's onPostExecute sets the layout manager and
        // adapter.
        new FetchDrBlogs().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this screen
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves exactly like the back key, animation included; every item is
            // reported as handled.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the finish started by super, so the closing transition replaces the default
        // one.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }

    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();

        public SimpleStringRecyclerViewAdapter(Context context) {
            // Resolves the theme's selectable background once, so every row gets the same
            // touch-feedback drawable.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.read_custom, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Reads all five lists at the same position, so they must have equal length.
            holder.txt_blog_title.setText(arrayListBlogTitle.get(position));
            holder.txt_blog_by.setText(arrayListBlogBy.get(position));
            holder.txt_blog_content.setText(Html.fromHtml(arrayListBlogContent.get(position)));
            holder.blog_id = arrayListBlogId.get(position);
            // An empty file name hides the image. VISIBLE must be set again in the other branch
            // because holders are recycled and may arrive hidden.
            if (arrayListBlogPic.get(position).equals("")) {
                holder.iv_blog_pic.setVisibility(View.GONE);
            } else {
                holder.iv_blog_pic.setVisibility(View.VISIBLE);
                // The stored file name is appended to a fixed upload folder URL and scaled to fit
                // the view.
                Glide.with(holder.iv_blog_pic.getContext()).load("http://app-server.example/uploads/doctor_blog/" + arrayListBlogPic.get(position)).fitCenter().into(holder.iv_blog_pic);
            }
            // The listener reads holder.blog_id at tap time, so a recycled holder opens the post
            // it currently shows.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DrBlogs.this, ReadBlog.class);
                    i.putExtra(ReadBlog.BLOG_ID, holder.blog_id);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // arrayListBlogId alone sets the count; the other lists are assumed to match it.
            return arrayListBlogId.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView txt_blog_title;
            public final TextView txt_blog_by;
            public final TextView txt_blog_content;
            public final ImageView iv_blog_pic;
            public String blog_id;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                txt_blog_title = (TextView) view.findViewById(R.id.txt_blog_title);
                txt_blog_by = (TextView) view.findViewById(R.id.txt_blog_by);
                txt_blog_content = (TextView) view.findViewById(R.id.txt_blog_content);
                iv_blog_pic = (ImageView) view.findViewById(R.id.iv_blog_pic);
            }
        }
    }

    /**
     * Posts dr_id to get_all_blog_by_dr.php off the main thread, then fills the lists and the view
     * on the main thread.
     */
    public class FetchDrBlogs extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("dr_id", dr_id);
            String url = getResources().getString(R.string.url) + "get_all_blog_by_dr.php";
            return new WebServices().funcGlobal(requestParams, url);
        }

        @Override
        protected void onPostExecute(String s) {
            // A null reply does nothing: no message is shown and the list stays empty.
            if (s != null) {
                Log.e("Dr Blogs", s);
                try {
                    JSONObject jsonObjectMain = new JSONObject(s);
                    String status_res = jsonObjectMain.getString("result");
                    String msg_res = jsonObjectMain.getString("data");
                    // Only result "1" treats data as a JSON array of posts; otherwise data is a
                    // message shown as a toast. For example, {"result":"0","data":"No blogs"}
                    // toasts "No blogs".
                    if (status_res.equals("1")) {
                        JSONArray jsonArray = new JSONArray(msg_res);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                            arrayListBlogId.add(jsonObjectSub.getString("id"));
                            arrayListBlogTitle.add(jsonObjectSub.getString("ptitle"));
                            // The author is stored already prefixed, so a "dname" of "A" shows as
                            // "By A".
                            arrayListBlogBy.add("By " + jsonObjectSub.getString("dname"));
                            arrayListBlogContent.add(jsonObjectSub.getString("pcontent"));
                            arrayListBlogPic.add(jsonObjectSub.getString("pimg"));
                        }
                        // The layout manager and adapter are set only after the whole array
                        // parses. A JSONException midway skips them, so rows already added are
                        // never shown.
                        rv_dr_blogs.setLayoutManager(new LinearLayoutManager(DrBlogs.this));
                        rv_dr_blogs.setAdapter(new SimpleStringRecyclerViewAdapter(DrBlogs.this));
                    } else {
                        utils.showToast(msg_res);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
