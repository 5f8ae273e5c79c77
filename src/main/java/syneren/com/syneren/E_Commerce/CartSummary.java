/*
 * Loads the cart or a single product for the saved user, shows it under a header with the delivery
 * address and chemist, and sends the order once the user confirms. onCreate starts
 * FetchCartDetails, then builds the address fields from saved preferences and the chemist fields
 * from intent extras. FetchCartDetails fills three parallel lists and total_amount and attaches
 * SimpleStringRecyclerViewAdapter, which reads those lists and fields when it binds rows. The
 * checkout button opens a confirmation dialog; its Yes button starts CartOrder, which sends the
 * ids and the total_amount left by the fetch. If the order is sent before the fetch has returned
 * an item, total_amount is still null.
 */
package syneren.com.syneren.E_Commerce;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.Dashboard;
import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;

/**
 * Shows the cart for the logged-in user (or the one product of "Order this product") with the
 * delivery address and chosen chemist in a header row, and places the order for every item shown
 * after confirmation.
 */
public class CartSummary extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rv;
    TextView txt_total_items, txt_total_amount;
    private SharedPreferences sharedPrefLoginStatus, sharedPrefSavedData;
    /**
     * One map per fetched item, keyed TITLE, IMAGE, QUANTITY, PRICE and TOTAL; entry i matches
     * entry i of arrayListCartId and arrayListProductId and is shown at adapter position i + 1.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
    Button btn_checkout_cartsummary;
    String Taddress;

    /**
     * reg_id is sent as user_id in both requests; address_id and chemist_id come from intent
     * extras and are only sent with the order.
     */
    private String reg_id, address_id, chemist_id, product_id;
    String name, address1, address2, city, state, pincode, mobile;

    /**
     * Parallel to arrayList; the size of arrayListCartId alone sets the adapter's item count.
     */
    private ArrayList<String> arrayListCartId = new ArrayList<String>();
    private ArrayList<String> arrayListProductId = new ArrayList<String>();

    /**
     * Holds the "Total" of the last item parsed by FetchCartDetails and is sent unchanged as
     * total_amount when ordering.
     */
    String total_amount;
    /**
     * address is the raw saved string parsed in onCreate; the shop fields are intent extras joined
     * into the chemist line of the header.
     */
    private String address, shopChemistId, shopName, shopAddress1, shopArea, shopState, shopCity, shopPin, shopContactNumber, shopEmail, shopChemistTimings;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_summary);
        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // Falls back to "not_available" when no registration id is saved, and that text is then
        // sent as the user id.
        reg_id = sharedPrefLoginStatus.getString("registration_id", "not_available");
        // Set only by "Order this product": then the summary and the order hold that product
        // alone, and the cart stays as it is.
        product_id = getIntent().getStringExtra(ShowProductDetails.PRODUCT_ID);
        // The fetch starts before the views below are looked up, but onPostExecute runs on the
        // main thread after onCreate returns, so the TextViews and RecyclerView are assigned by
        // the time it uses them.
        new FetchCartDetails().execute();
        txt_total_items = (TextView) findViewById(R.id.txt_total_items);
        txt_total_amount = (TextView) findViewById(R.id.txt_total_amount);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_cart_summary);
        toolbar.setTitle("Summary");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rv = (RecyclerView) findViewById(R.id.recyclerview_cs);
        btn_checkout_cartsummary = (Button) findViewById(R.id.btn_checkout_cartsummary);
        btn_checkout_cartsummary.setOnClickListener(this);
        sharedPrefSavedData = getSharedPreferences("prefSavedData", Context.MODE_PRIVATE);
        // With the "not available" default the stripped text holds none of the keys read below, so
        // every address field becomes null.
        address = sharedPrefSavedData.getString("address", "not available");


        HashMap<String, String> hashMapAddress = new HashMap<>();
        Properties props = new Properties();
        try {
            // The saved address is a map in toString form, e.g. "{name=A, city=B}". Stripping the
            // braces and turning each ", " that starts the next "key=" into a line break gives
            // "name=A\ncity=B", which Properties reads as key=value lines; a value's own ", " stays.
            // Properties also gives special meaning to backslashes and lines starting with # or !.
            props.load(new StringReader(address.substring(1, address.length() - 1).replaceAll(", (?=\\w+=)", "\n")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Properties.load only produces String keys and values, so these casts hold.
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            hashMapAddress.put((String) e.getKey(), (String) e.getValue());
            Log.e("Address", String.valueOf(hashMapAddress));

        }

        name = hashMapAddress.get("name");
        address1 = hashMapAddress.get("address1");
        address2 = hashMapAddress.get("address2");
        Taddress = address1 + " " + address2;
        city = hashMapAddress.get("city");
        state = hashMapAddress.get("state");
        pincode = hashMapAddress.get("pincode");
        mobile = hashMapAddress.get("mobile");

        // getStringExtra returns null for any extra the starting Intent did not set.
        Intent i = getIntent();
        shopName = i.getStringExtra("SHOPNAME");
        shopAddress1 = i.getStringExtra("SHOPADDRESS1");
        shopArea = i.getStringExtra("SHOPAREA");
        shopState = i.getStringExtra("SHOPSTATE");
        shopCity = i.getStringExtra("SHOPCITY");
        shopPin = i.getStringExtra("SHOPPIN");
        shopContactNumber = i.getStringExtra("SHOPCONTACTNUMBER");
        shopEmail = i.getStringExtra("SHOPEMAIL");
        shopChemistId = i.getStringExtra("CHEMISTREGISTRATIONID");
        shopChemistTimings = i.getStringExtra("CHEMISTTIMINGS");
        // These two ids are sent as shipping_id and chemsit_id by CartOrder.
        address_id = i.getStringExtra("ADDRESSID");
        chemist_id = i.getStringExtra("CHEMISTID");




    }

    @Override
    public void onClick(View v) {

        final AlertDialog.Builder builderOrder = new AlertDialog.Builder(CartSummary.this);
        builderOrder.setMessage("Are you sure you want to ORDER this?")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                // The first argument is the success text shown in the toast and
                                // dialog; the second is shown on the progress dialog while the
                                // request runs.
                                new CartOrder("Your Order has been sent Successfully.", "Sending Order...").execute();
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialogOrder = builderOrder.create();
        alertDialogOrder.show();

    }

    /**
     * Creates a new adapter on each call. The adapter reads the activity's lists directly, so it
     * shows whatever they hold when rows are bound.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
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
        // Pops a fragment back-stack entry if one exists; otherwise the activity closes.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            finish();

        } else {
            getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Position 0 is always the address and chemist header, and positions 1 to n are cart items.
     * Because the count adds one for the header, the header still appears when the cart is empty.
     */
    public class SimpleStringRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final TypedValue mTypedValue = new TypedValue();
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private int mBackground;

        public SimpleStringRecyclerViewAdapter(Context context) {
            // Resolves the theme's selectableItemBackground to a drawable resource id, which each
            // row uses as its background so touches give the standard pressed feedback.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_HEADER) {
                View viewh = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_summary, parent, false);
                viewh.setBackgroundResource(mBackground);
                holder = new VHHeader(viewh);

            } else if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_custom_summary, parent, false);
                view.setBackgroundResource(mBackground);
                holder = new ViewHolder(view);
            } else {
                // Only the two types returned by getItemViewType are expected here, so any other
                // value stops with an exception.
                throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");

            }



            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderr, int position) {
            if (holderr instanceof ViewHolder) {
                // Position 0 is the header, so items are shifted by one
                int index = position - 1;
                final ViewHolder holder = (ViewHolder) holderr;

                // For example, position 3 reads index 2 from all three parallel lists, so the
                // lists must stay the same length and in the same order.
                HashMap<String, String> hashMap = arrayList.get(index);
                holder.txt_title_cart.setText(hashMap.get("TITLE"));
                holder.txt_quantity_cart.setText(hashMap.get("QUANTITY"));
                holder.txt_price_cart.setText("Dated: " + hashMap.get("PRICE"));
                holder.cartId = arrayListCartId.get(index);
                holder.productId = arrayListProductId.get(index);

                // The row's click listener only obtains the context and takes no other action.
                holder.mView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Context context = v.getContext();
                    }
                });

                // Tapping the image opens the product details screen for this row's product id.
                holder.mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Context context = v.getContext();

                        final Intent i = new Intent(CartSummary.this, ShowProductDetails.class);
                        i.putExtra(ShowProductDetails.PRODUCT_ID, holder.productId);
                        context.startActivity(i);

                    }
                });

                // IMAGE already holds the full URL, made from the base resource string plus
                // image_url. Glide loads it asynchronously and scales it with fitCenter.
                Glide.with(holder.mImageView.getContext())
                        .load(hashMap.get("IMAGE"))
                        .fitCenter()
                        .into(holder.mImageView);
            } else if (holderr instanceof VHHeader) {
                VHHeader vhHeader = (VHHeader) holderr;

                vhHeader.txtMyaddressName.setText(name);
                vhHeader.txtMyAddress1.setText(address1);
                vhHeader.txtMyAddress2.setText(address2);
                // The three parts are joined with no separator, so "A", "B" and "123" show as
                // "AB123".
                vhHeader.txtMyAddressCityStatePincode.setText(city + state + pincode);
                vhHeader.txtMyAddressPhoneNumber.setText(mobile);

                // A non-empty shop name shows all the chemist details separated by spaces; an
                // empty one shows the help-desk text instead.
                if (!shopName.isEmpty()) {
                    String chemistAddress = shopName + " " + shopAddress1 + " " + shopArea + " " + shopState + " " + shopCity + " " + shopPin + " " + shopContactNumber + " " + shopEmail + " " + shopChemistTimings;

                    vhHeader.txtChemistAddress.setText(chemistAddress);
                } else {
                    String chemistAddress = "Being processed by SyneRen Help Desk.";
                    vhHeader.txtChemistAddress.setText(chemistAddress);
                }
            }


        }

        @Override
        public int getItemViewType(int position) {
            return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        @Override
        public int getItemCount() {
            // One row per cart id plus one for the header, for example 3 items give 4 rows.
            return arrayListCartId.size() + 1;
        }

        private String getItem(int position) {
            // Uses the same one-position shift for the header as onBindViewHolder.
            int index = position - 1;
            return arrayListCartId.get(index);
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView mImageView;
            public final TextView txt_title_cart, txt_quantity_cart, txt_price_cart;
            public String cartId, productId;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = (ImageView) view.findViewById(R.id.iv_cart);
                txt_title_cart = (TextView) view.findViewById(R.id.txt_title_cart);
                txt_quantity_cart = (TextView) view.findViewById(R.id.txt_quantity_cart);
                txt_price_cart = (TextView) view.findViewById(R.id.txt_price_cart);

            }

            @Override
            public String toString() {
                // The debug text is the default holder description followed by the quantity shown
                // in the row.
                return super.toString() + " '" + txt_quantity_cart.getText();
            }
        }


        class VHHeader extends RecyclerView.ViewHolder {
            TextView txtMyaddressName, txtMyAddress1, txtMyAddress2, txtMyAddressCityStatePincode, txtMyAddressPhoneNumber, txtChemistAddress;

            public VHHeader(View itemView) {
                super(itemView);

                txtMyaddressName = (TextView) itemView.findViewById(R.id.txtMyAddressName_cs);
                txtMyAddress1 = (TextView) itemView.findViewById(R.id.txtMyAddress1_cs);
                txtMyAddress2 = (TextView) itemView.findViewById(R.id.txtMyAddress2_cs);
                txtMyAddressCityStatePincode = (TextView) itemView.findViewById(R.id.txtMyAddressCityStatePincode_cs);
                txtMyAddressPhoneNumber = (TextView) itemView.findViewById(R.id.txtMyAddressPhoneNumber_cs);
                txtChemistAddress = (TextView) itemView.findViewById(R.id.txtChemistAddress_cs);
            }
        }

    }


    /**
     * Requests the cart lines for reg_id. When product_id is non-null, only that product is
     * returned, as described in onCreate.
     */
    private class FetchCartDetails extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            // The endpoint is the e-commerce base URL from resources with the script name
            // appended.
            String url = getResources().getString(R.string.url_ecommerce) + "viewcart.php";
            HashMap<String, String> paramsJSON = new HashMap<>();
            paramsJSON.put("user_id", reg_id);
            paramsJSON.put("product_id", product_id);
            WebServices ws = new WebServices();
            return ws.funcGlobal(paramsJSON, url);
        }


        @Override
        protected void onPostExecute(String result) {
            // A null result changes nothing, so the lists and views keep their earlier contents.
            if (result != null) {
                Log.e("View Cart", result);

                // Cleared first so a repeated fetch does not add the same lines twice.
                arrayListCartId.clear();
                arrayList.clear();

                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String res = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    // The "data" field holds the JSON array as a string, so it is parsed a second
                    // time here.
                    JSONArray jsonArray = new JSONArray(msg);
                    // For example, three returned lines show "Total (3)".
                    txt_total_items.setText("Total (" + jsonArray.length() + ")");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);

                        arrayListCartId.add(jsonObjectSub.getString("id"));
                        arrayListProductId.add(jsonObjectSub.getString("product_id"));

                        // Overwritten on each pass, so the amount of the last line is the one left
                        // on screen.
                        txt_total_amount.setText("Rs " + jsonObjectSub.getString("Total"));


                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("TITLE", jsonObjectSub.getString("product_name"));
                        hashMap.put("IMAGE", getResources().getString(R.string.url_ecommerce_product_img) + jsonObjectSub.getString("image_url"));
                        hashMap.put("QUANTITY", jsonObjectSub.getString("qty"));
                        hashMap.put("PRICE", jsonObjectSub.getString("price"));
                        hashMap.put("TOTAL", jsonObjectSub.getString("Total"));

                        // Also overwritten on each pass; the last line's value is the one sent
                        // with the order.
                        total_amount = jsonObjectSub.getString("Total");

                        arrayList.add(hashMap);

                        // The adapter is attached inside the loop. With an empty array it is never
                        // attached, and the RecyclerView keeps whatever adapter it had before.
                        setupRecyclerView(rv);

                    }



                } catch (JSONException e1) {
                    // A parse error part-way leaves the lines already added in the lists and the
                    // rows already bound on screen.
                    e1.printStackTrace();
                }
            }
        }
    }

    //AsyncTask CartOrder to place the order for the cart items
    private class CartOrder extends AsyncTask<Void, Void, String> {
        /**
         * message is the success text and msg1 is the progress text, both supplied by the caller.
         */
        private ProgressDialog progressDialog;
        String message, msg1;

        public CartOrder(String _message, String _msg1) {
            message = _message;
            msg1 = _msg1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable indeterminate spinner covers the screen, so the user cannot start a
            // second order while this request runs.
            progressDialog = new ProgressDialog(CartSummary.this);
            progressDialog.setMessage(msg1);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgress(0);

            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // product_id is null for a whole-cart order. The order relies on the ids from the
            // intent and on total_amount from the fetch.
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("user_id", reg_id);
            requestParams.put("shipping_id", address_id);
            requestParams.put("chemsit_id", chemist_id);
            requestParams.put("discount", "2");
            requestParams.put("remarks", "remarks");
            requestParams.put("total_amount", total_amount);
            requestParams.put("product_id", product_id);


            // Uses the same base URL resource as the cart fetch.
            String url = getResources().getString(R.string.url_ecommerce) + "multipleorder.php";

            WebServices ws = new WebServices();
            return ws.funcGlobal(requestParams, url);
        }


        @Override
        protected void onPostExecute(String result) {
            // Dismissed before the result is checked, so every outcome closes the spinner.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                Log.e("Cart Order", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // Only a "result" of "1" produces feedback. Any other value, or a JSON error,
                    // leaves the screen as it was, apart from the log entry.
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    //Show success message
                    if (status.equals("1")) {
                        Toast.makeText(CartSummary.this, message, Toast.LENGTH_LONG).show();

                        //if POST SUCCESS is OK then
                        final Dialog dialogPostSuccess = new Dialog(CartSummary.this);
                        dialogPostSuccess.setCancelable(false);
                        // The animation style is set on the window's layout attributes before the
                        // dialog is shown.
                        dialogPostSuccess.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                        View viewPostSuccess = getLayoutInflater().inflate(R.layout.dialog_post_success, null);
                        dialogPostSuccess.setContentView(viewPostSuccess);
                        // A transparent window background leaves only the inflated layout visible.
                        dialogPostSuccess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogPostSuccess.show();

                        TextView txt_msg = (TextView) viewPostSuccess.findViewById(R.id.txt_msg);
                        txt_msg.setText(message);

                        Button btn_ok = (Button) viewPostSuccess.findViewById(R.id.btn_ok);
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent iToDashBoard = new Intent(CartSummary.this, Dashboard.class);
                                // CLEAR_TOP removes any activities above an existing Dashboard in
                                // the task, and NO_HISTORY keeps Dashboard out of the history once
                                // the user leaves it. finish() also closes this screen.
                                iToDashBoard.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                iToDashBoard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(iToDashBoard);
                                finish();
                            }
                        });

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                // A null response from WebServices is reported to the user as an unreachable
                // server.
                Toast.makeText(CartSummary.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }
        }
    }
}
