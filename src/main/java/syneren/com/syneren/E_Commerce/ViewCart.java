/*
 * Requests the cart for the registration id saved at login and turns each returned item into a map
 * of display strings. The items appear in a RecyclerView along with a total. The adapter is
 * attached only after parsing and reads the shared arrayList by position. The proceed button
 * always opens ChooseAddress with direction "cart", whether or not the cart loaded.
 */
package syneren.com.syneren.E_Commerce;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.BuyMedicine.ChooseAddress;
import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

/**
 * Shows the logged-in user's cart and goes on to the delivery address with direction "cart".
 */
public class ViewCart extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rv;
    TextView txt_total_amount;
    Button btn_proceed_view_cart;
    private SharedPreferences sharedPrefLoginStatus;
    private String reg_id;
    /**
     * Holds one map per cart item, with keys TITLE, IMAGE, QUANTITY and PRICE. It is filled only
     * by FetchCartDetails and read by the adapter.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_cart);
        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // Without a saved login, the literal "not_available" is used as the id.
        reg_id = sharedPrefLoginStatus.getString("registration_id", "not_available");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_view_cart);
        toolbar.setTitle("My Cart");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv = (RecyclerView) findViewById(R.id.recyclerview_view_cart);
        // The layout manager is set now, but the list stays empty until the adapter arrives in
        // onPostExecute.
        rv.setLayoutManager(new LinearLayoutManager(this));
        txt_total_amount = (TextView) findViewById(R.id.txt_total_amount_view_cart);
        btn_proceed_view_cart = (Button) findViewById(R.id.btn_proceed_view_cart);
        btn_proceed_view_cart.setOnClickListener(this);

        new FetchCartDetails().execute();
    }

    @Override
    public void onClick(View v) {
        // There is a single clickable view, so v is not checked.
        Intent iToAddressChoose = new Intent(ViewCart.this, ChooseAddress.class);
        iToAddressChoose.putExtra("direction", "cart");
        startActivity(iToAddressChoose);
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

    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_custom_summary, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            HashMap<String, String> hashMap = arrayList.get(position);
            holder.txt_title_cart.setText(hashMap.get("TITLE"));
            // Labels are added here because the map holds raw server strings; for example, qty "2"
            // and price "150" show as "Qty: 2" and "Rs 150".
            holder.txt_quantity_cart.setText("Qty: " + hashMap.get("QUANTITY"));
            holder.txt_price_cart.setText("Rs " + hashMap.get("PRICE"));

            // IMAGE already holds the full URL, built from the product image base and the item's
            // image_url.
            Glide.with(holder.mImageView.getContext())
                    .load(hashMap.get("IMAGE"))
                    .fitCenter()
                    .into(holder.mImageView);
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final ImageView mImageView;
            public final TextView txt_title_cart, txt_quantity_cart, txt_price_cart;

            public ViewHolder(View view) {
                super(view);
                mImageView = (ImageView) view.findViewById(R.id.iv_cart);
                txt_title_cart = (TextView) view.findViewById(R.id.txt_title_cart);
                txt_quantity_cart = (TextView) view.findViewById(R.id.txt_quantity_cart);
                txt_price_cart = (TextView) view.findViewById(R.id.txt_price_cart);
            }
        }
    }

    /**
     * Loads the cart for reg_id, the same call CartSummary makes.
     */
    private class FetchCartDetails extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The e-commerce base URL is a separate resource from the R.string.url used by the
            // other screens.
            String url = getResources().getString(R.string.url_ecommerce) + "viewcart.php";
            WebServices ws = new WebServices();
            return ws.fetchCartDetails(reg_id, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                Log.e("View Cart", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String res = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    // data is parsed as an array whatever result says. A non-array data, such as a
                    // text message, throws here and leaves the list empty and the total unset.
                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("TITLE", jsonObjectSub.getString("product_name"));
                        hashMap.put("IMAGE", getResources().getString(R.string.url_ecommerce_product_img) + jsonObjectSub.getString("image_url"));
                        hashMap.put("QUANTITY", jsonObjectSub.getString("qty"));
                        hashMap.put("PRICE", jsonObjectSub.getString("price"));
                        arrayList.add(hashMap);

                        // The total is rewritten for every item, so the value shown is the last
                        // item's "Total"; an empty array leaves the text as laid out.
                        txt_total_amount.setText("Rs " + jsonObjectSub.getString("Total"));
                    }
                    // A new adapter is attached even when there are zero items.
                    rv.setAdapter(new SimpleStringRecyclerViewAdapter());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
