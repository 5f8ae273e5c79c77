/*
 * Shows one product and lets the user add it to the cart or order it. onCreate reads the product
 * id from the intent and the user's registration id from shared preferences, then starts three
 * background requests: product details, product images and a cart check. FetchProductDetails fills
 * the text views and stores quantity and price, which AddToCart later sends with the product id.
 * FetchProductImages shows the first image large and adds a row of thumbnails that each swap the
 * large image. CheckProAddedOrNot and AddToCart both set the button label and inCart, and onClick
 * reads inCart to choose between opening the cart and adding.
 */
package syneren.com.syneren.E_Commerce;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import syneren.com.syneren.utility.Utils;

public class ShowProductDetails extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key for the product id. onCreate reads it, and ShowProductFilter puts it when
     * opening this screen.
     */
    public static final String PRODUCT_ID = "product_id";
    Toolbar toolbar;
    TextView txt_product_name, txt_description, txt_price, txt_special_price;
    Button btn_addtocart, btn_order;
    ImageView iv_big;
    LinearLayout lm;
    LinearLayout.LayoutParams params;
    /**
     * Full image URLs in server order, filled by FetchProductImages; thumbnail j and entry j refer
     * to the same image.
     */
    ArrayList<String> arrayListImages = new ArrayList<>();
    /**
     * quantity and price are set from the details reply's qty and special_price; AddToCart sends
     * whatever they hold, which is null before that reply is parsed.
     */
    String product_id, quantity, price;
    private SharedPreferences sharedPrefLoginStatus;
    /**
     * Falls back to "not_available" when no registration_id is stored, and is sent as the user id
     * to both the cart check and the add request.
     */
    private String reg_id;
    String inCart = "no";

    Utils utils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_product_details);

        utils = new Utils(this);
        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", MODE_PRIVATE);
        reg_id = sharedPrefLoginStatus.getString("registration_id", "not_available");

        toolbar = (Toolbar) findViewById(R.id.toolbar_show_product_details);
        toolbar.setTitle("Details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txt_product_name = (TextView) findViewById(R.id.txt_product_name);

        iv_big = (ImageView) findViewById(R.id.iv_big);
        lm = (LinearLayout) findViewById(R.id.linearMain);

        // One params object shared by every thumbnail: content width, 100 pixels high, 20 pixels
        // left margin.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 100);
        params.leftMargin = 20;

        txt_description = (TextView) findViewById(R.id.txt_description);
        txt_price = (TextView) findViewById(R.id.txt_price);
        txt_special_price = (TextView) findViewById(R.id.txt_special_price);

        btn_addtocart = (Button) findViewById(R.id.btn_addtocart);
        btn_order = (Button) findViewById(R.id.btn_order);

        btn_addtocart.setOnClickListener(this);
        btn_order.setOnClickListener(this);

        product_id = getIntent().getStringExtra(PRODUCT_ID);
        Log.e("ID", product_id);

        // With execute(), AsyncTask runs these one after another on its default serial executor on
        // modern platforms, and each onPostExecute updates views on the UI thread.
        new FetchProductDetails().execute();
        new FetchProductImages().execute();
        new CheckProAddedOrNot().execute();
    }

    /**
     * Which cart button action runs depends on inCart. It becomes "yes" only after the cart check or an
     * add reports result "1".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addtocart:
                if (inCart.equals("yes")) {
                    startActivity(new Intent(ShowProductDetails.this, ViewCart.class));
                } else {
                    new AddToCart().execute();
                }
                break;
            case R.id.btn_order:
                Intent iToAddressChoose = new Intent(ShowProductDetails.this, ChooseAddress.class);
                // Ordering passes only the direction and the product id to ChooseAddress; it does
                // not depend on inCart or on the cart contents.
                iToAddressChoose.putExtra("direction", "FIVE");
                iToAddressChoose.putExtra("product_id", product_id);
                startActivity(iToAddressChoose);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Menu shortcut to the cart, available whatever inCart holds.
            case R.id.view_cart:
                startActivity(new Intent(ShowProductDetails.this, ViewCart.class));
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes when no fragment transaction is on the back stack; otherwise pops only the top
        // entry and stays on this screen.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    private class FetchProductDetails extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... nothing) {

            HashMap<String, String> paramsJSON = new HashMap<>();
            paramsJSON.put("product_id", product_id);

            // Endpoint URL is the shared base string resource plus the script name; the same
            // pattern builds every request URL in this file.
            String url = getResources().getString(R.string.url_ecommerce) + "viewproduct.php";
            WebServices ws = new WebServices();
            return ws.funcGlobal(paramsJSON, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply changes nothing, so the views keep their layout text.
            if (result != null) {
                Log.e("Product Details", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String key = jsonObjectMain.getString("result");
                    // getString yields the text of data whether the server sends a nested array or
                    // a string holding one, and new JSONArray parses that text either way.
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);
                    // Every element writes the same views and fields, so with several elements the
                    // last one is what shows and what AddToCart sends.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                        quantity = jsonObjectSub.getString("qty");
                        price = jsonObjectSub.getString("special_price");

                        // Name and quantity are joined with " - ", e.g. name "Syrup" and qty "100
                        // ml" give "Syrup - 100 ml".
                        txt_product_name.setText(jsonObjectSub.getString("product_name") + " - " + jsonObjectSub.getString("qty"));
                        txt_description.setText(Html.fromHtml(jsonObjectSub.getString("description")));

                        StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
                        // BufferType.SPANNABLE makes getText return a Spannable, which the cast on
                        // the next line depends on; the span then strikes through the whole list
                        // price.
                        txt_price.setText(jsonObjectSub.getString("price"), TextView.BufferType.SPANNABLE);
                        Spannable spannable = (Spannable) txt_price.getText();
                        spannable.setSpan(
                                STRIKE_THROUGH_SPAN,
                                0,
                                jsonObjectSub.getString("price").length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );

                        // Special price is shown with a rupee sign and two spaces before the
                        // number.
                        txt_special_price.setText("₹  " + jsonObjectSub.getString("special_price"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private class FetchProductImages extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... nothing) {

            String url = getResources().getString(R.string.url_ecommerce) + "getproduct_image.php";
            WebServices ws = new WebServices();
            return ws.fetchProductImages(product_id, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Glide refuses a load for a destroyed activity, so images that arrive after the user
            // has left are not shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }
            if (result != null) {
                Log.e("Product Images", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String key = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    JSONArray jsonArray = new JSONArray(msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                        // Each entry is the image base resource followed by the relative image_url
                        // from the reply.
                        arrayListImages.add(getResources().getString(R.string.url_ecommerce_product_img) + jsonObjectSub.getString("image_url"));
                    }

                    if (!arrayListImages.isEmpty()) {
                        // The first image goes into the large view at once; taps on thumbnails
                        // replace it later.
                        Glide.with(iv_big.getContext())
                                .load(arrayListImages.get(0))
                                .fitCenter()
                                .into(iv_big);
                    }

                    // Each thumbnail gets its own vertical LinearLayout appended to lm, so
                    // thumbnails appear in list order.
                    for (int j = 0; j < arrayListImages.size(); j++) {
                        LinearLayout itemLayout = new LinearLayout(ShowProductDetails.this);
                        itemLayout.setOrientation(LinearLayout.VERTICAL);
                        ImageView ivDynamic = new ImageView(ShowProductDetails.this);

                        Glide.with(ivDynamic.getContext())
                                .load(arrayListImages.get(j))
                                .fitCenter()
                                .into(ivDynamic);

                        ivDynamic.setLayoutParams(params);

                        // A final copy of j is captured so each listener loads its own image
                        // rather than the loop's last index.
                        final int index = j;
                        ivDynamic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Glide.with(iv_big.getContext())
                                        .load(arrayListImages.get(index))
                                        .fitCenter()
                                        .into(iv_big);
                            }
                        });

                        itemLayout.addView(ivDynamic);
                        lm.addView(itemLayout);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private class AddToCart extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btn_addtocart.setText("Adding...");
            // Off until the reply, so a second tap cannot post the product again.
            btn_addtocart.setEnabled(false);
        }

        @Override
        protected String doInBackground(Void... nothing) {

            String url = getResources().getString(R.string.url_ecommerce) + "addcart.php";
            WebServices ws = new WebServices();
            // Sends the product id, the stored quantity and price, and the registration id to the
            // add-cart endpoint.
            return ws.addToCart(product_id, quantity, price, reg_id, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Re-enabled on every reply, null included, so the user can try again after a failure.
            btn_addtocart.setEnabled(true);
            if (result != null) {
                Log.e("Add Cart", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String key = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    // Only result "1" switches the button to "GoTo Cart". Any other value resets
                    // it to "Add To Cart". An unparsable reply leaves "Adding..." showing.
                    if (key.equals("1")) {
                        btn_addtocart.setText("GoTo Cart");
                        inCart = "yes";
                    } else {
                        btn_addtocart.setText("Add To Cart");
                        inCart = "no";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // No reply: the label returns to "Add To Cart" while inCart keeps its previous
                // value.
                btn_addtocart.setText("Add To Cart");
                utils.showToast("Could not reach the server");
            }
        }

    }

    /**
     * Asks the server whether this user already has the product in the cart and sets the button
     * label and inCart the same way as AddToCart.
     */
    private class CheckProAddedOrNot extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... nothing) {

            HashMap<String, String> paramsJSON = new HashMap<>();
            paramsJSON.put("product_id", product_id);
            // The registration id is sent as user_id, matching the id AddToCart uses.
            paramsJSON.put("user_id", reg_id);

            String url = getResources().getString(R.string.url_ecommerce) + "checkcart.php";
            WebServices ws = new WebServices();
            return ws.funcGlobal(paramsJSON, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or unparsable reply leaves the label and inCart as they were.
            if (result != null) {
                Log.e("Product Status", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String key = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    if (key.equals("1")) {
                        btn_addtocart.setText("GoTo Cart");
                        inCart = "yes";
                    } else {
                        btn_addtocart.setText("Add To Cart");
                        inCart = "no";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
