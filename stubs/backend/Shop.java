package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop (url_ecommerce): categories and their subcategories, products (ten a page from the
 * offset "limitval") with their pictures, the cart of each user and the orders made from it or
 * from one product ("Order this product"), which leave the cart as it is.
 */
final class Shop {

    static void register(Backend b) {
        b.route("/ecommerce/allcategory.php", req -> {
            JSONArray details = new JSONArray();
            JSONArray categories = b.table("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                details.put(new JSONObject().put("cat_name", category.getString("cat_name"))
                        .put("subcatcat", b.where("subcategories", "cat_id", category.getString("cat_id"))));
            }
            if (details.length() == 0) return new JSONObject().put("status", "0").put("details", "No category found");
            return new JSONObject().put("status", "1").put("details", details);
        });
        b.route("/ecommerce/getproductsubcategory.php", req -> {
            JSONArray all = b.where("products", "subcat_id", req.p("subcat_id")), page = new JSONArray();
            for (int i = Integer.parseInt(req.p("limitval")); i < all.length() && page.length() < 10; i++) page.put(all.get(i));
            return Backend.reply(page.length() > 0 ? "1" : "0", page);
        });
        b.route("/ecommerce/viewproduct.php", req -> {
            JSONArray rows = b.where("products", "product_id", req.p("product_id"));
            return Backend.reply(rows.length() > 0 ? "1" : "0", rows);
        });
        b.route("/ecommerce/getproduct_image.php", req -> {
            JSONObject product = b.find("products", "product_id", req.p("product_id"));
            JSONArray images = new JSONArray();
            JSONArray pictures = product == null ? new JSONArray() : product.getJSONArray("pictures");
            for (int i = 0; i < pictures.length(); i++) images.put(new JSONObject().put("image_url", pictures.get(i)));
            return Backend.reply(images.length() > 0 ? "1" : "0", images);
        });
        b.route("/ecommerce/product_images/", req -> {
            String name = req.path.substring("/ecommerce/product_images/".length());
            JSONArray products = b.table("products");
            for (int i = 0; i < products.length(); i++) {
                JSONArray pictures = products.getJSONObject(i).getJSONArray("pictures");
                for (int j = 0; j < pictures.length(); j++) {
                    if (pictures.getString(j).equals(name)) return Backend.picture(name);
                }
            }
            return null;
        });
        b.route("/ecommerce/checkcart.php", req -> {
            JSONArray rows = cartOf(b, req.p("user_id"), req.p("product_id"));
            return Backend.reply(rows.length() > 0 ? "1" : "0", rows);
        });
        b.route("/ecommerce/addcart.php", req -> {
            if (b.user(req.p("user_id")) == null || b.find("products", "product_id", req.p("product_id")) == null) {
                return Backend.reply("0", "Not added");
            }
            if (cartOf(b, req.p("user_id"), req.p("product_id")).length() == 0) {
                b.insert("cart", new JSONObject().put("user_id", req.p("user_id")).put("product_id", req.p("product_id"))
                        .put("qty", req.p("qty")).put("price", req.p("price")));
            }
            return Backend.reply("1", "Added to cart");
        });
        b.route("/ecommerce/viewcart.php", req -> {
            JSONArray cart = itemsOf(b, req), rows = new JSONArray();
            int total = 0;
            for (int i = 0; i < cart.length(); i++) {
                JSONObject item = cart.getJSONObject(i);
                JSONObject product = b.find("products", "product_id", item.getString("product_id"));
                total += Integer.parseInt(item.getString("qty")) * Integer.parseInt(item.getString("price"));
                rows.put(new JSONObject(item.toString()).put("product_name", product.getString("product_name"))
                        .put("image_url", product.getString("image_url")));
            }
            for (int i = 0; i < rows.length(); i++) rows.getJSONObject(i).put("Total", String.valueOf(total));
            return Backend.reply(rows.length() > 0 ? "1" : "0", rows);
        });
        b.route("/ecommerce/multipleorder.php", req -> {
            JSONArray cart = itemsOf(b, req);
            if (cart.length() == 0) return Backend.reply("0", "Your cart is empty");
            JSONObject order = new JSONObject(req.params).put("items", cart);
            b.insert("shop_orders", order);
            if (req.p("product_id").isEmpty()) b.delete("cart", "user_id", req.p("user_id"));
            return Backend.reply("1", order.getString("id"));
        });
    }

    /**
     * What the summary shows and the order takes: the one product named by "product_id" ("Order
     * this product"), one of it at its special price, or else the user's cart.
     */
    private static JSONArray itemsOf(Backend b, Backend.Req req) throws Exception {
        if (req.p("product_id").isEmpty()) return b.where("cart", "user_id", req.p("user_id"));
        JSONObject product = b.find("products", "product_id", req.p("product_id"));
        JSONArray items = new JSONArray();
        if (product != null) {
            items.put(new JSONObject().put("id", product.getString("product_id")).put("user_id", req.p("user_id"))
                    .put("product_id", product.getString("product_id")).put("qty", "1").put("price", product.getString("special_price")));
        }
        return items;
    }

    /** The user's cart row for that product (none or one). */
    private static JSONArray cartOf(Backend b, String userId, String productId) throws Exception {
        JSONArray rows = b.where("cart", "user_id", userId), found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("product_id").equals(productId)) found.put(rows.get(i));
        }
        return found;
    }
}
