/*
 * Lists the products of one subcategory, loading them page by page as the user scrolls. onCreate
 * reads the subcategory id and name, titles the toolbar, attaches the scroll listener and runs
 * FetchSubCatProducts with offset "0". Each reply appends product fields to five parallel lists
 * and advances the offset by 10; the first reply installs a fresh adapter, later pages from
 * FetchSubCatProductsNext only notify it. The scroll listener starts the next page when the user
 * nears the end, using loading and previousTotal to allow one request at a time. Tapping a row
 * opens ShowProductDetails for that product.
 */
package syneren.com.syneren.E_Commerce;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;
import syneren.com.syneren.utility.Utils;

public class ShowProductFilter extends AppCompatActivity {
    /**
     * Intent extra keys for the subcategory id sent to the server and the name shown as the
     * toolbar title.
     */
    public static final String SUBCAT_ID = "subcat_id";
    public static final String SUBCAT_NAME = "subcat_name";
    public static final int PAGE_SIZE = 30;

    Toolbar toolbar;
    Utils utils;

    String subcat_id, subcat_name;
    private RecyclerView rv;
    /**
     * Five parallel lists: the same index in each describes one product, both fetch tasks append
     * to all five together, and the adapter's count comes from arrayListId.
     */
    private ArrayList<String> arrayListId = new ArrayList<>();
    private ArrayList<String> arrayListName = new ArrayList<>();
    private ArrayList<String> arrayListIcon = new ArrayList<>();
    private ArrayList<String> arrayListPrice = new ArrayList<>();
    private ArrayList<String> arrayListQuantity = new ArrayList<>();

    private LinearLayoutManager mLayoutManager;
    private boolean mIsLoading = false, mIsLastPage = false;
    /**
     * Offset sent as limitval, kept as a string; it starts at "0" and grows by 10 per parsed
     * reply, so "0" becomes "10", then "20".
     */
    String getFrom = "0";

    /**
     * Item count seen when the last page arrived; the scroll listener compares the current count
     * with it to tell that a pending page has landed.
     */
    private int previousTotal = 0;
    /**
     * True while a page request is pending; starts true so no scroll-triggered load happens before
     * the first page arrives.
     */
    private boolean loading = true;
    /**
     * A new page is requested once the first visible item is within this many items of the last
     * loaded one.
     */
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Set by onUserInteraction; until the first touch or key event, scroll callbacks start no
     * loads.
     */
    private boolean userIsInteracting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_products_filter);

        utils = new Utils(this);
        mLayoutManager = new LinearLayoutManager(this);
        Intent i = getIntent();

        subcat_id = i.getStringExtra(SUBCAT_ID);
        subcat_name = i.getStringExtra(SUBCAT_NAME);
        Log.e("ID", subcat_id);
        Log.e("NAME", subcat_name);

        toolbar = (Toolbar) findViewById(R.id.toolbar_show_products_filter);
        toolbar.setTitle(subcat_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv = (RecyclerView) findViewById(R.id.recyclerview_pro_filter);
        rv.setLayoutManager(mLayoutManager);
        // The listener is attached before any data exists, so it only matters once the first page
        // has filled the list.
        rv.addOnScrollListener(mRecyclerViewOnScrollListener);

        new FetchSubCatProducts().execute();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }

    /**
     * Installs a new adapter over the current lists; the first fetch calls it, and since the lists
     * only grow, the new adapter shows every product loaded so far.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(this));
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;

        public SimpleStringRecyclerViewAdapter(Context context) {
            // Resolves the theme's selectableItemBackground to a drawable resource id, set as each
            // row's background for touch feedback.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.show_products_custom, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.product_name.setText(arrayListName.get(position));
            holder.product_price.setText(arrayListPrice.get(position));
            holder.product_quantity.setText(arrayListQuantity.get(position));
            // Stored on the holder at each bind so a recycled row opens the product it currently
            // shows, not the one it was created for.
            holder.productId = arrayListId.get(position);

            Bundle data = new Bundle();
            data.putString("PRODUCT_ID", holder.productId);
            data.putString("PRODUCT_NAME", arrayListName.get(position));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // Opens the details screen with the row's product id under the key that
                    // ShowProductDetails reads.
                    Intent i = new Intent(ShowProductFilter.this, ShowProductDetails.class);
                    i.putExtra(ShowProductDetails.PRODUCT_ID, holder.productId);
                    context.startActivity(i);
                }
            });

            // Loads the full icon URL built at parse time into the row's image view.
            Glide.with(holder.mImageView.getContext())
                    .load(arrayListIcon.get(position))
                    .fitCenter()
                    .into(holder.mImageView);
        }

        @Override
        public int getItemCount() {
            return arrayListId.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView product_name;
            public final TextView product_price;
            public final TextView product_quantity;
            public String productId;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.product_icon);
                product_name = (TextView) view.findViewById(R.id.txt_product_name);
                product_price = (TextView) view.findViewById(R.id.txt_product_price);
                product_quantity = (TextView) view.findViewById(R.id.txt_product_quantity);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + product_name.getText();
            }
        }
    }

    private class FetchSubCatProducts extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog("Fetching");
        }

        @Override
        protected String doInBackground(Void... nothing) {
            // Marks a request as pending before the network call, so the scroll listener does not
            // start another.
            loading = true;
            HashMap<String, String> paramsJSON = new HashMap<>();

            paramsJSON.put("subcat_id", subcat_id);
            paramsJSON.put("limitval", getFrom);

            String url = getResources().getString(R.string.url_ecommerce) + "getproductsubcategory.php";
            WebServices ws = new WebServices();
            return ws.funcGlobal(paramsJSON, url);
        }

        @Override
        protected void onPostExecute(String result) {
            utils.progressDialog.dismiss();
            if (result != null) {
                Log.e("SubCat Products", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String key = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                        arrayListId.add(jsonObjectSub.optString("product_id"));
                        arrayListName.add(jsonObjectSub.optString("product_name"));
                        arrayListIcon.add(getResources().getString(R.string.url_ecommerce_product_img) + jsonObjectSub.optString("image_url"));
                        arrayListPrice.add(jsonObjectSub.optString("price"));
                        arrayListQuantity.add(jsonObjectSub.optString("weight"));
                    }

                    // The offset advances by 10 after any parsed reply, whatever number of
                    // products it held.
                    getFrom = String.valueOf(Integer.parseInt(getFrom) + 10);

                    // The first page replaces the adapter; later pages use notifyDataSetChanged in
                    // FetchSubCatProductsNext instead.
                    setupRecyclerView(rv);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a reply the lists stay empty, so the list has no rows to scroll.
                utils.showToast("Could not reach the server");
            }
        }

    }

    private class FetchSubCatProductsNext extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... nothing) {
            loading = true;
            HashMap<String, String> paramsJSON = new HashMap<>();

            paramsJSON.put("subcat_id", subcat_id);
            paramsJSON.put("limitval", getFrom);

            String url = getResources().getString(R.string.url_ecommerce) + "getproductsubcategory.php";
            WebServices ws = new WebServices();
            return ws.funcGlobal(paramsJSON, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Log.e("SubCat Products", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String key = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                        arrayListId.add(jsonObjectSub.optString("product_id"));
                        arrayListName.add(jsonObjectSub.optString("product_name"));
                        arrayListIcon.add(getResources().getString(R.string.url_ecommerce_product_img) + jsonObjectSub.optString("image_url"));
                        arrayListPrice.add(jsonObjectSub.optString("price"));
                        arrayListQuantity.add(jsonObjectSub.optString("weight"));
                    }

                    getFrom = String.valueOf(Integer.parseInt(getFrom) + 10);

                    // Show the newly appended page in the list
                    if (rv.getAdapter() != null) {
                        rv.getAdapter().notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The item count did not grow, so the scroll listener would never clear the flag:
                // clear it here, and the next scroll down asks for this offset again.
                loading = false;
                utils.showToast("Could not reach the server");
            }
        }

    }

    private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only downward scrolls after a user interaction are checked for paging.
            if (userIsInteracting) {
                if (dy > 0) {
                    visibleItemCount = rv.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // While loading, a count above previousTotal means the requested page has
                    // arrived: the flag clears and the new count is remembered.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // Example: 20 items loaded, 6 on screen, first visible 10 gives 20 - 6 = 14,
                    // which is at most 10 + 5 = 15, so the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        new FetchSubCatProductsNext().execute();
                        Log.i("Yaeye!", "end called");
                        // Set at once on the UI thread so further scroll events before the task's
                        // background step runs cannot start a second request.
                        loading = true;
                    }
                }
            }
        }

    };

}
