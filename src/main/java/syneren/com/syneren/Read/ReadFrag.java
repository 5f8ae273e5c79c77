/*
 * Lists all blog posts in a RecyclerView and opens ReadBlog for the tapped one. onCreateView
 * inflates the list and starts FetchAllBlogs. When the reply arrives, onPostExecute refills five
 * parallel lists (id, title, author line, HTML content and image file name) and only then attaches
 * a fresh adapter. The adapter reads every list at the same position, so the lists must stay the
 * same length, and the id list sets the item count. Until a successful reply arrives the list has
 * no adapter and shows nothing.
 */
package syneren.com.syneren.Read;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;
import syneren.com.syneren.utility.Utils;

public class ReadFrag extends Fragment {
    RecyclerView rv;
    /**
     * The five lists are filled in step by onPostExecute; index i of each describes the same post.
     */
    private ArrayList<String> arrayListBlogId = new ArrayList<>();
    private ArrayList<String> arrayListBlogTitle = new ArrayList<>();
    private ArrayList<String> arrayListBlogBy = new ArrayList<>();
    private ArrayList<String> arrayListBlogContent = new ArrayList<>();
    /**
     * Image file names; an empty string means the post has no picture.
     */
    private ArrayList<String> arrayListBlogPic = new ArrayList<>();
    Utils utils;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the RecyclerView itself, so the cast holds and the same view is
        // returned as the fragment's view.
        rv = (RecyclerView)  inflater.inflate(R.layout.read, container, false);
        utils = new Utils(getActivity());
        new FetchAllBlogs().execute();
        return rv;
    }


    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        // A new adapter on each call picks up the current contents of the lists.
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(getActivity()));
    }

    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();

        public SimpleStringRecyclerViewAdapter(Context context) {
            // Resolves the theme's selectableItemBackground to a resource id so every row gets the
            // platform's touch feedback.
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
            holder.txt_blog_title.setText(arrayListBlogTitle.get(position));
            holder.txt_blog_by.setText(arrayListBlogBy.get(position));
            // Trailing newlines are trimmed so the end of the HTML paragraph adds no blank space
            // under the preview.
            holder.txt_blog_content.setText(noTrailingwhiteLines((Html.fromHtml(arrayListBlogContent.get(position)))));
            holder.blog_id = arrayListBlogId.get(position);
            // Rows are recycled, so visibility is set in both branches; otherwise a row with no
            // picture could keep an earlier row's image visible.
            if (arrayListBlogPic.get(position).equals("")){
                holder.iv_blog_pic.setVisibility(View.GONE);
            }else {
                holder.iv_blog_pic.setVisibility(View.VISIBLE);
                // The file name is appended to the server's upload folder; Glide loads it off the
                // main thread and scales it to fit.
                Glide.with(holder.iv_blog_pic.getContext()).load("http://app-server.example/uploads/doctor_blog/" + arrayListBlogPic.get(position)).fitCenter().into(holder.iv_blog_pic);
            }
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent i = new Intent(ReadFrag.this.getActivity(), ReadBlog.class);
                    // holder.blog_id was set above for this position, so the click opens the post
                    // currently bound to the row.
                    i.putExtra(ReadBlog.BLOG_ID,holder.blog_id);
                    context.startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counted from the id list; the other lists must hold as many entries.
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

            @Override
            public String toString() {
                return super.toString() + " '" + txt_blog_title.getText();
            }
        }
    }

    // Drops the trailing newlines that Html.fromHtml leaves behind
    private CharSequence noTrailingwhiteLines(CharSequence text) {

        // Removes one newline per pass from the end: "Hi\n\n" becomes "Hi" after two passes, while
        // empty text or text without a trailing newline comes back unchanged.
        while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            text = text.subSequence(0, text.length() - 1);
        }
        return text;
    }

    public class FetchAllBlogs extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... params) {
            // No request parameters, so the endpoint is asked for every post.
            return new WebServices().funcGlobal(null,"http://app-server.example/webservice/get_all_blog.php");
        }

        @Override
        protected void onPostExecute(String s) {
            // The fragment may have left its screen while the request ran.
            if (!isAdded()) return;
            // A null reply leaves the lists and the screen as they were.
            if (s!=null){
                Log.e("All Blogs",s);
                try {
                    JSONObject jsonObjectMain = new JSONObject(s);
                    String status_res = jsonObjectMain.getString("result");
                    String msg_res = jsonObjectMain.getString("data");
                    // On success "data" is a JSON array string; otherwise it is shown as a toast.
                    if (status_res.equals("1")){
                        JSONArray jsonArray = new JSONArray(msg_res);
                        // Cleared first, as a recreated view fetches the posts again.
                        arrayListBlogId.clear();
                        arrayListBlogTitle.clear();
                        arrayListBlogBy.clear();
                        arrayListBlogContent.clear();
                        arrayListBlogPic.clear();
                        // A missing key throws JSONException partway through, leaving the lists
                        // filled only up to that post and skipping the adapter setup below.
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                            arrayListBlogId.add(jsonObjectSub.getString("id"));
                            arrayListBlogTitle.add(jsonObjectSub.getString("ptitle"));
                            arrayListBlogBy.add("By "+jsonObjectSub.getString("dname"));
                            arrayListBlogContent.add(jsonObjectSub.getString("pcontent"));
                            arrayListBlogPic.add(jsonObjectSub.getString("pimg"));
                        }

                        // The adapter is attached only after the lists are full, so no row is
                        // bound before its data exists.
                        setupRecyclerView(rv);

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
