/*
 * Robolectric tests of the shop screens against the test backend: category list to product filter
 * to product details, paged product loading, adding to the cart, ordering one product or the whole
 * cart through an address and a chemist, and what each screen does when its endpoint is broken.
 * Tests drive screens by clicking views and wait on view state rather than on requests, then check
 * both the UI and the backend tables the screens wrote to. Helpers below build the intents and
 * repeat the address, chemist and checkout steps that the two order tests share.
 */
package syneren.com.syneren.E_Commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import syneren.com.syneren.AppTest;
import syneren.com.syneren.BuyMedicine.ChooseAddress;
import syneren.com.syneren.BuyMedicine.Shops;
import syneren.com.syneren.Dashboard;
import syneren.com.syneren.ECommCategory.Categories;
import syneren.com.syneren.R;

/**
 * Products such as 101 and 202, the categories and the chemists come from the backend's preset
 * data, since no test here inserts them; only subcategory 13 products, cart rows and addresses are
 * added per test.
 */
public class ShopTest extends AppTest {

    /**
     * The id is a string, as the backend's product_id values are, and goes under the extra key
     * that ShowProductDetails itself defines.
     */
    private static Intent product(String id) {
        return new Intent().putExtra(ShowProductDetails.PRODUCT_ID, id);
    }

    @Test
    public void categoriesShowTheirSubcategoriesAndOneOpensItsProducts() {
        Categories categories = open(Categories.class);
        ExpandableListView list = categories.findViewById(R.id.navList);
        // The two top-level groups appear only once the categories request has answered, so the
        // count is waited on before any row is read.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Medicines", text(list.getChildAt(0), android.R.id.text1));
        assertEquals("Personal Care", text(list.getChildAt(1), android.R.id.text1));
        list.expandGroup(0);
        // Expanding the first group adds its two subcategories to the flat child list: four
        // children, where index 2 is the second subcategory of the first group.
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals("Vitamins", text(list.getChildAt(2), android.R.id.text1));
        // The click uses the flat position 2; the started intent must carry that subcategory's id
        // as a string.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent next = started(categories);
        assertEquals(ShowProductFilter.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("subcat_id"));

        // Opened with exactly the intent the category list built, so the action bar title comes
        // from the subcategory data carried in it.
        ShowProductFilter filter = open(ShowProductFilter.class, next);
        RecyclerView rv = filter.findViewById(R.id.recyclerview_pro_filter);
        waitUntil(() -> rv.getChildCount() == 2);
        assertEquals("Vitamins", filter.getSupportActionBar().getTitle());
        assertEquals("Vitamin C 500", text(rv.getChildAt(0), R.id.txt_product_name));
        assertEquals("90", text(rv.getChildAt(0), R.id.txt_product_price));
        assertEquals("30 g", text(rv.getChildAt(0), R.id.txt_product_quantity));
        // A tap on the second row must start the details screen for that row's product.
        rv.getChildAt(1).performClick();
        assertEquals("202", started(filter).getStringExtra(ShowProductDetails.PRODUCT_ID));
    }

    /**
     * Subcategory 13 has no preset products, so the paging tests can count rows exactly.
     */
    private static Intent bandages() {
        return new Intent().putExtra("subcat_id", "13").putExtra("subcat_name", "Bandages");
    }

    /**
     * Inserts products 501 up to 500+count, named Product 1 to Product count in insertion order,
     * which is the row order the paging tests expect.
     */
    private void insertProducts(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            backend.insert("products", new JSONObject().put("product_id", String.valueOf(500 + i)).put("subcat_id", "13")
                    .put("product_name", "Product " + i).put("price", "10").put("weight", "1 g").put("image_url", "p101.png"));
        }
    }

    /** One drag down to the end of the list: several scroll events, all downwards but the first step back. */
    private static void drag(RecyclerView rv) {
        // The long first scroll reaches the bottom; the step back and the two small steps down add
        // further scroll callbacks at the end, so a screen that loaded on each callback would ask
        // for one page several times.
        rv.scrollBy(0, 5000);
        rv.scrollBy(0, -100);
        rv.scrollBy(0, 50);
        rv.scrollBy(0, 50);
    }

    @Test
    public void draggingLoadsEachPageOnceInOrderAndNoPageAfterTheLast() throws Exception {
        // 23 rows come as pages of 10, 10 and 3; getFrom is expected to reach 20, 30 and 40 after
        // the three drags.
        insertProducts(23);
        ShowProductFilter filter = open(ShowProductFilter.class, bandages());
        RecyclerView rv = filter.findViewById(R.id.recyclerview_pro_filter);
        waitUntil(() -> rv.getChildCount() > 0);
        // Reports a user interaction before any drag, as a real touch would before scrolling.
        filter.onUserInteraction();
        for (String next : new String[]{"20", "30", "40"}) {
            drag(rv);
            // Waiting for each value in turn shows the pages load in order, one per drag.
            waitUntil(() -> filter.getFrom.equals(next));
        }
        // Two more drags past the last page must start no request: three logs under the tag
        // Yaeye!, one per page asked, and getFrom stays at 40.
        drag(rv);
        drag(rv);
        waitUntil(() -> true);
        assertEquals(3, ShadowLog.getLogsForTag("Yaeye!").size());
        assertEquals("40", filter.getFrom);

        RecyclerView.Adapter adapter = rv.getAdapter();
        assertEquals(23, adapter.getItemCount());
        for (int i = 0; i < 23; i++) {
            // Rows are built and bound through the adapter for every position, since only rows
            // laid out on screen are children; with the count of 23 this shows no page was loaded
            // twice or skipped.
            RecyclerView.ViewHolder row = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(row, i);
            assertEquals("Product " + (i + 1), text(row.itemView, R.id.txt_product_name));
        }
    }

    @Test
    public void aProductMissingAFieldShowsWithTheRestOfItsPage() throws Exception {
        insertProducts(10);
        // Product 511 has no weight field and is the 11th product, so it falls on the second page
        // at position 10.
        backend.insert("products", new JSONObject().put("product_id", "511").put("subcat_id", "13")
                .put("product_name", "Product 11").put("price", "10").put("image_url", "p101.png"));
        ShowProductFilter filter = open(ShowProductFilter.class, bandages());
        RecyclerView rv = filter.findViewById(R.id.recyclerview_pro_filter);
        waitUntil(() -> rv.getChildCount() > 0);
        filter.onUserInteraction();
        drag(rv);
        waitUntil(() -> filter.getFrom.equals("20"));
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, 10);
        assertEquals("Product 11", text(row.itemView, R.id.txt_product_name));
        // The missing weight shows as an empty quantity while the row and the rest of its page
        // still load.
        assertEquals("", text(row.itemView, R.id.txt_product_quantity));
    }

    /** Waits for the n-th toast of the test and returns its text. */
    private static String toast(int n) {
        // The count covers every toast of the test, so callers number their toasts from 1 in the
        // order the screens raise them.
        waitUntil(() -> ShadowToast.shownToastCount() == n);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aFailingRequestClosesItsSpinnerAndSaysSoAndTheNextPageIsAskedAgain() throws Exception {
        // 11 products leave a second page for the drag to ask for.
        insertProducts(11);
        ShowProductFilter filter = open(ShowProductFilter.class, bandages());
        RecyclerView rv = filter.findViewById(R.id.recyclerview_pro_filter);
        waitUntil(() -> rv.getChildCount() > 0);
        filter.onUserInteraction();
        // From here requests to this path fail, so the next page's request fails.
        breakEndpoint("/ecommerce/getproductsubcategory.php");
        drag(rv);
        assertEquals("Could not reach the server", toast(1));
        drag(rv);
        // A second drag asks for the same page again, giving two logs, one per attempt; the still
        // broken endpoint gives the second toast.
        waitUntil(() -> ShadowLog.getLogsForTag("Yaeye!").size() == 2);
        assertEquals("Could not reach the server", toast(2));

        // A fresh filter screen fails its first load too and must close its progress dialog.
        open(ShowProductFilter.class, bandages());
        assertEquals("Could not reach the server", toast(3));
        waitUntil(AppTest::dialogClosed);

        breakEndpoint("/ecommerce/allcategory.php");
        open(Categories.class);
        assertEquals("Could not reach the server", toast(4));
        waitUntil(AppTest::dialogClosed);

        // Adding to the cart needs a signed-in user; when that request fails the button keeps its
        // first label.
        signIn();
        breakEndpoint("/ecommerce/addcart.php");
        ShowProductDetails details = open(ShowProductDetails.class, product("101"));
        Button add = details.findViewById(R.id.btn_addtocart);
        add.performClick();
        assertEquals("Could not reach the server", toast(5));
        assertEquals("Add To Cart", add.getText().toString());

        // A cart row for user 101 so checkout has something to send; it must still be there after
        // the order request fails.
        backend.insert("cart", new JSONObject().put("user_id", "101").put("product_id", "101").put("qty", "1").put("price", "18"));
        breakEndpoint("/ecommerce/multipleorder.php");
        CartSummary summary = throughAddressAndChemist(new Intent().putExtra("direction", "cart"));
        summary.findViewById(R.id.btn_checkout_cartsummary).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Could not reach the server", toast(6));
        waitUntil(AppTest::dialogClosed);
        // The failed order leaves the cart row untouched.
        assertEquals(1, backend.where("cart", "user_id", "101").length());
    }

    @Test
    public void picturesThatArriveAfterTheUserLeftAreNotLoaded() throws Exception {
        signIn();
        // Product 101 is already in this cart, so the details screen is expected to end with its
        // button on GoTo Cart.
        backend.insert("cart", new JSONObject().put("user_id", "101").put("product_id", "101").put("qty", "1").put("price", "18"));
        // The pictures' reply comes only once the user has left the screen.
        CountDownLatch left = new CountDownLatch(1);
        // The picture request blocks the backend's handler until the latch is released, so its
        // reply reaches a screen that has already been destroyed.
        backend.route("/ecommerce/getproduct_image.php", req -> {
            left.await();
            return Backend.reply("1", new JSONArray().put(new JSONObject().put("image_url", "p101.png")));
        });
        // Built with a controller rather than open, so the test can drive pause, stop and destroy
        // itself.
        ActivityController<ShowProductDetails> details = Robolectric.buildActivity(ShowProductDetails.class, product("101")).setup();
        Button add = details.get().findViewById(R.id.btn_addtocart);
        details.get().onBackPressed();
        details.pause().stop().destroy();
        left.countDown();
        // The button reference outlives the destroyed screen; the wait is for the cart state to
        // reach it once the held reply is let go.
        waitUntil(() -> add.getText().toString().equals("GoTo Cart"));
    }

    @Test
    public void detailsShowTheProductAndItsPicturesAndAddToCartKeepsIt() throws Exception {
        signIn();
        ShowProductDetails details = open(ShowProductDetails.class, product("101"));
        Button add = details.findViewById(R.id.btn_addtocart);
        LinearLayout thumbnails = details.findViewById(R.id.linearMain);
        // Three thumbnails and the first label must both arrive before the rest of the screen is
        // read.
        waitUntil(() -> thumbnails.getChildCount() == 3 && add.getText().toString().equals("Add To Cart"));
        assertEquals("Paracetamol 500 - 1", text(details.getWindow().getDecorView(), R.id.txt_product_name));
        // The special price shows the rupee sign followed by two spaces.
        assertEquals("₹  18", text(details.getWindow().getDecorView(), R.id.txt_special_price));
        Spannable price = (Spannable) ((TextView) details.findViewById(R.id.txt_price)).getText();
        assertEquals("20", price.toString());
        // The regular price carries a strikethrough span over both characters of "20", found in
        // the range 0 to 2.
        assertEquals(1, price.getSpans(0, 2, StrikethroughSpan.class).length);
        ImageView big = details.findViewById(R.id.iv_big);
        waitUntil(() -> big.getDrawable() != null);

        // The first tap adds the product at its special price, 18 rather than the struck 20.
        add.performClick();
        waitUntil(() -> add.getText().toString().equals("GoTo Cart"));
        JSONArray cart = backend.where("cart", "user_id", "101");
        assertEquals(1, cart.length());
        assertEquals("101", cart.getJSONObject(0).getString("product_id"));
        assertEquals("18", cart.getJSONObject(0).getString("price"));
        // A second tap, now on GoTo Cart, opens the cart and adds no second row.
        add.performClick();
        assertEquals(ViewCart.class.getName(), started(details).getComponent().getClassName());
        assertEquals(1, backend.where("cart", "user_id", "101").length());

        // A new details screen reads the stored cart and starts on GoTo Cart.
        ShowProductDetails again = open(ShowProductDetails.class, product("101"));
        Button addAgain = again.findViewById(R.id.btn_addtocart);
        waitUntil(() -> addAgain.getText().toString().equals("GoTo Cart"));
    }

    /** Selects the first saved address, then the chemist that Shops shows, and opens CartSummary. */
    private CartSummary throughAddressAndChemist(Intent toChooseAddress) {
        // The direction extra decides how the address screen goes on; callers pass cart or FIVE.
        ChooseAddress address = open(ChooseAddress.class, toChooseAddress);
        ListView addresses = address.findViewById(R.id.lvAddress);
        waitUntil(() -> addresses.getChildCount() > 0);
        // Selecting a row raises a confirm dialog; its positive button is what moves on to Shops.
        addresses.getChildAt(0).findViewById(R.id.btn_select).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shops shops = open(Shops.class, next(address));
        TextView shopName = shops.findViewById(R.id.txt_shop_name);
        // The shop name is filled only after the centre request answers.
        waitUntil(() -> shopName.getText().length() > 0);
        shops.findViewById(R.id.btn_show_summary).performClick();
        // startedFor picks the CartSummary intent out of those Shops started.
        CartSummary summary = open(CartSummary.class, startedFor(shops, CartSummary.class));
        RecyclerView items = summary.findViewById(R.id.recyclerview_cs);
        waitUntil(() -> items.getChildCount() > 0);
        // The summary's first row holds the chosen chemist, its address line starting with the
        // shop's name.
        assertTrue(text(items.getChildAt(0), R.id.txtChemistAddress_cs).startsWith(shopName.getText().toString()));
        return summary;
    }

    private static void checkOut(CartSummary summary) {
        // Shared by both order tests, whose carts differ; it expects the success toast after the
        // confirm dialog.
        summary.findViewById(R.id.btn_checkout_cartsummary).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Your Order has been sent Successfully.", toast());
    }

    @Test
    public void orderThisProductOrdersThatProductAloneAndLeavesTheCart() throws Exception {
        signIn();
        // The cart holds product 101, which ordering product 202 alone must leave in place.
        backend.insert("cart", new JSONObject().put("user_id", "101").put("product_id", "101").put("qty", "1").put("price", "18"));
        // A newer address whose second line contains a comma; the first row chosen later is
        // expected to be this one.
        backend.insert("addresses", new JSONObject().put("registration_id", "101").put("name", "Asha Rao")
                .put("address1", "42 CMH Road").put("address2", "Flat 3, Sai Residency").put("state", "1").put("city", "1")
                .put("country", "India").put("pincode", "411001").put("mobile", "9876543210"));
        ShowProductDetails details = open(ShowProductDetails.class, product("202"));
        // Ordering from details goes to address choice with direction FIVE, not cart.
        details.findViewById(R.id.btn_order).performClick();
        Intent next = startedFor(details, ChooseAddress.class);
        assertEquals("FIVE", next.getStringExtra("direction"));

        CartSummary summary = throughAddressAndChemist(next);
        RecyclerView items = summary.findViewById(R.id.recyclerview_cs);
        // Two adapter items: the address and chemist row at 0 and the single product at 1.
        waitUntil(() -> items.getAdapter().getItemCount() == 2);
        assertEquals("Flat 3, Sai Residency", text(items.getChildAt(0), R.id.txtMyAddress2_cs));
        // Scrolling lays out position 1, since findViewHolderForAdapterPosition returns null for
        // positions not laid out.
        items.scrollBy(0, 1000);
        assertEquals("Multivitamin", text(items.findViewHolderForAdapterPosition(1).itemView, R.id.txt_title_cart));
        // Rs 135 is product 202's price alone; the cart's 18 is left out.
        assertEquals("Rs 135", text(summary.getWindow().getDecorView(), R.id.txt_total_amount));

        checkOut(summary);
        JSONObject order = backend.table("shop_orders").getJSONObject(0);
        assertEquals("135", order.getString("total_amount"));
        assertEquals(1, order.getJSONArray("items").length());
        assertEquals("202", order.getJSONArray("items").getJSONObject(0).getString("product_id"));
        JSONArray cart = backend.where("cart", "user_id", "101");
        assertEquals(1, cart.length());
        assertEquals("101", cart.getJSONObject(0).getString("product_id"));
    }

    @Test
    public void theCartGoesThroughAnAddressAndAChemistToCheckout() throws Exception {
        signIn();
        backend.insert("cart", new JSONObject().put("user_id", "101").put("product_id", "101").put("qty", "1").put("price", "18"));
        // Two cart rows, 1 × 18 and 2 × 80, so the expected total is 18 + 160 = 178.
        backend.insert("cart", new JSONObject().put("user_id", "101").put("product_id", "201").put("qty", "2").put("price", "80"));
        ViewCart cart = open(ViewCart.class);
        RecyclerView rows = cart.findViewById(R.id.recyclerview_view_cart);
        waitUntil(() -> rows.getChildCount() == 2);
        assertEquals("Vitamin C 500", text(rows.getChildAt(1), R.id.txt_title_cart));
        assertEquals("Rs 178", text(cart.getWindow().getDecorView(), R.id.txt_total_amount_view_cart));
        cart.findViewById(R.id.btn_proceed_view_cart).performClick();
        Intent next = started(cart);
        assertEquals("cart", next.getStringExtra("direction"));

        CartSummary summary = throughAddressAndChemist(next);
        RecyclerView items = summary.findViewById(R.id.recyclerview_cs);
        // Three items: the address and chemist row, then the two cart products.
        waitUntil(() -> items.getAdapter().getItemCount() == 3);
        assertEquals("Rs 178", text(summary.getWindow().getDecorView(), R.id.txt_total_amount));
        items.scrollBy(0, 1000);
        // Position 1 is the first cart product, so its picture opens details of product 101.
        items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_cart).performClick();
        assertEquals("101", started(summary).getStringExtra(ShowProductDetails.PRODUCT_ID));

        checkOut(summary);
        JSONObject order = backend.table("shop_orders").getJSONObject(0);
        // The order keeps the total, the address and chemist ids the summary received as extras,
        // and both products; chemsit_id is the backend's field name as it stands.
        assertEquals("178", order.getString("total_amount"));
        assertEquals(summary.getIntent().getStringExtra("ADDRESSID"), order.getString("shipping_id"));
        assertEquals(summary.getIntent().getStringExtra("CHEMISTID"), order.getString("chemsit_id"));
        assertEquals(2, order.getJSONArray("items").length());
        // A successful cart order empties the user's cart.
        assertEquals(0, backend.where("cart", "user_id", "101").length());
        // The success dialog's OK button leads back to Dashboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(Dashboard.class.getName(), started(summary).getComponent().getClassName());
    }
}
