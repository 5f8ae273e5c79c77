/*
 * Searches for doctors by a term passed in the launching intent and lists the matches. onCreate
 * starts a FetchSearchResults task, which shows a spinner, fetches the response off the main
 * thread, then parses it on the main thread into two static lists. The adapter reads those lists
 * by index: arrayList holds each row's display fields and arrayListDoctersId holds the id at the
 * same position. Tapping a row opens DDetail for that id, and an empty result shows a message with
 * a button back to the search screen.
 */
package syneren.com.syneren.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.AppController.AppController;
import syneren.com.syneren.Appointment.DDetail;
import syneren.com.syneren.R;
import syneren.com.syneren.Search;
import syneren.com.syneren.WebServices;

public class Search_Result extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rv;
    /**
     * Static, so the results outlive this activity instance and are shared with the adapter; each
     * entry is keyed D_PIC, FULL_NAME, QUALIFICATION, ADDRESS and MOBILE.
     */
    static ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Parallel to arrayList: index i in both lists describes the same doctor, and the adapter
     * takes its item count from this list.
     */
    static ArrayList<String> arrayListDoctersId = new ArrayList<>();

    TextView txt_no_result;
    Button btn_to_search;
    FetchSearchResults fetchSearchResults;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results);

        // May be null if the launching intent has no SEARCH_TERM extra; it is passed to the task
        // unchanged.
        String search_term = getIntent().getStringExtra("SEARCH_TERM");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_search_result);
        toolbar.setTitle("Search Results");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv = (RecyclerView) findViewById(R.id.recyclerview);
        txt_no_result = (TextView) findViewById(R.id.txt_no_result);
        btn_to_search = (Button) findViewById(R.id.btn_to_search);
        btn_to_search.setOnClickListener(this);


        // Kept in a field so onDestroy can reach the task's progress dialog.
        fetchSearchResults = new FetchSearchResults(search_term);
        fetchSearchResults.execute();
    }

    @Override
    public void onClick(View v) {
        // Starts a new search screen and finishes this one, so Back does not return to these
        // results.
        Intent i = new Intent(Search_Result.this,Search.class);
        startActivity(i);
        overridePendingTransition(R.anim.trans_right_in, R.anim.stable);
        finish();
    }



    /**
     * Called only after the lists are filled, so the new adapter sees the finished data from its
     * first layout pass.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(Search_Result.this));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through onBackPressed so it gets the same exit animation
            // as the Back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so no menu selection is passed on to other handlers.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The search's dialog belongs to this window, so it closes with it; a screen recreated
        // (e.g. on rotation) searches again.
        if (fetchSearchResults.pDialog != null) {
            fetchSearchResults.pDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so this exit animation replaces the default one for the finishing
        // activity.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }


    public class FetchSearchResults extends AsyncTask<Void, Void, String> {
        /**
         * Created in onPreExecute, so it stays null until the task starts; onDestroy reads it
         * through the outer class.
         */
        private ProgressDialog pDialog;
        String search_term;

        public FetchSearchResults(String _search_term)
        {
            super();
            search_term = _search_term;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate spinner, so the progress value set below has no visible effect.
            pDialog = new ProgressDialog(Search_Result.this);
            pDialog.setMessage("Searching...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The endpoint is the base URL from resources with the search script name appended.
            String url = getResources().getString(R.string.url)+"dsearchdoctorall.php";
            WebServices ws = new WebServices();
            // Runs on a worker thread; its return value, possibly null, is handed to onPostExecute
            // on the main thread.
            return ws.fetchSearchResults(search_term,url);
        }

        // After completing background task
        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed before parsing, so a parse failure does not leave it on
            // screen.
            if (pDialog != null) {
                pDialog.dismiss();
            }
            // A null result leaves the lists and views as they were, with no message shown.
            if(result != null) {
                Log.e("Search results",result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    // The data field is read as text and parsed again as an array, so it must hold
                    // a JSON array.
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);
                    // Drop results left over from an earlier search
                    arrayListDoctersId.clear();
                    // Both lists are cleared together so their indices stay aligned; a
                    // JSONException partway through the loop leaves them partly filled and skips
                    // setupRecyclerView.
                    arrayList.clear();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                            // Storing each json item in variable
                            arrayListDoctersId.add(jsonObjectSub.getString("id"));
                            HashMap<String, String> hashMap = new HashMap<>();
                            // The picture URL is the image base URL from resources followed by the
                            // d_img file name.
                            hashMap.put("D_PIC",getResources().getString(R.string.urldpic)+jsonObjectSub.getString("d_img"));
                            // Name parts are joined with single spaces, so fname "A", empty mname
                            // and lname "C" gives "A  C" with two spaces.
                            hashMap.put("FULL_NAME",jsonObjectSub.getString("fname")+" "+jsonObjectSub.getString("mname")+" "+jsonObjectSub.getString("lname"));
                            hashMap.put("QUALIFICATION",jsonObjectSub.getString("qualification"));
                            hashMap.put("ADDRESS",jsonObjectSub.getString("address"));
                            hashMap.put("MOBILE",jsonObjectSub.getString("mobile"));
                            arrayList.add(hashMap);
                        }
                        setupRecyclerView(rv);
                    }
                    else
                    {
                        // An empty array hides the list and shows the no-result text and the
                        // button back to search.
                        rv.setVisibility(View.GONE);
                        txt_no_result.setVisibility(View.VISIBLE);
                        btn_to_search.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }




    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        /**
         * Resource id of the theme's selectableItemBackground, resolved once and applied to every
         * row for touch feedback.
         */
        private int mBackground;
        private final TypedValue mTypedValue = new TypedValue();



        public SimpleStringRecyclerViewAdapter(Context context) {
            // Passing true resolves references, so resourceId holds a drawable id rather than
            // another attribute.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.showspecializationdocterlist_custom, parent, false);
            // Each inflated row gets the selectable background before it is wrapped in a holder.
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }



        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // populating row data in holder
            HashMap<String,String> map = arrayList.get(position);
            holder.txtDFullName.setText(map.get("FULL_NAME"));
            holder.txtDQualification.setText(map.get("QUALIFICATION"));
            holder.txtDAddress.setText(map.get("ADDRESS"));
            holder.txtDMobile.setText(map.get("MOBILE"));
            // The image loads asynchronously through the app-wide Volley image loader, keyed by
            // the URL stored earlier.
            holder.iv_d_pic.setImageUrl(map.get("D_PIC"), AppController.getInstance().getImageLoader());
            // The id is stored on the holder so the click listener below reads the id of whatever
            // position the recycled view currently shows.
            holder.id = arrayListDoctersId.get(position);

            // A new listener is set on every bind, replacing the one from the view's previous
            // position.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent i = new Intent(context, DDetail.class);
                    // DDetail receives the id under the key docter_id.
                    i.putExtra("docter_id", holder.id);
                    context.startActivity(i);
                }
            });

        }

        @Override
        public int getItemCount() {
            return arrayListDoctersId.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public String id;
            final NetworkImageView iv_d_pic;
            public final TextView txtDFullName;
            public final TextView txtDQualification;
            public final TextView txtDAddress;
            public final TextView txtDMobile;
            public final View mView;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                iv_d_pic = (NetworkImageView) view.findViewById(R.id.iv_d_pic);
                txtDFullName = (TextView) view.findViewById(R.id.txtDFullName);
                txtDQualification = (TextView) view.findViewById(R.id.txtDQualification);
                txtDAddress = (TextView) view.findViewById(R.id.txtDAddress);
                txtDMobile = (TextView) view.findViewById(R.id.txtDMobile);
            }

            @Override
            public String toString() {
                // Appends the holder's name text to the default description, for example when a
                // holder is logged.
                return super.toString() + " '" + txtDFullName.getText();
            }
        }


    }
}
