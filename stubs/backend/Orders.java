package backend;

import java.time.LocalDate;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Addresses, centres and chemists, and prescription orders.
 * "states" {id, state_name}; "address_cities" {id, state_id, city_name}; "addresses" {id, registration_id,
 * name, address1, address2, state (id), city (id), country, pincode, mobile}; "centres" (chemists and labs)
 * {CHEMIST_REGISTRATION_ID, SHOP_NAME, SHOP_ADDRESS1, SHOP_AREA, SHOP_STATE, SHOP_CITY (name), SHOP_PIN,
 * CONTACT_NO, EMAIL, shop_timming, categories}; "orders" {id, the form fields as sent (username = the mobile
 * number, scenter = the centre, rdependent, tcity, ...), files (names), status ("0" pending), upload_date};
 * "uploads" {file name: its bytes in Base64}, served under urlnew (/uploads/prescription/).
 */
final class Orders {

    static void register(Backend b) {
        String ws = "/webservice/";
        b.route(ws + "getstate.php", req -> Backend.reply("1", b.table("states")));
        b.route(ws + "getcity.php", req -> Backend.reply("1", b.where("address_cities", "state_id", req.p("state_id"))));

        // The list shows (and getcenter.php matches) the city and state by name; getaddress.php gives their ids.
        b.route(ws + "getaddresses.php", req -> {
            JSONArray own = b.where("addresses", "registration_id", req.p("registration_id"));
            JSONArray rows = new JSONArray();
            for (int i = 0; i < own.length(); i++) {
                JSONObject row = new JSONObject(own.getJSONObject(i).toString());
                row.put("city", b.find("address_cities", "id", row.getString("city")).getString("city_name"));
                row.put("state", b.find("states", "id", row.getString("state")).getString("state_name"));
                rows.put(row);
            }
            return Backend.reply("1", rows);
        });
        b.route(ws + "getaddress.php", req -> {
            JSONObject row = b.find("addresses", "id", req.p("id"));
            return row == null ? Backend.reply("0", "Address not found") : Backend.reply("1", new JSONArray().put(row));
        });
        b.route(ws + "setaddress.php", req -> {
            JSONObject row = new JSONObject().put("country", "India");
            for (String field : new String[]{"registration_id", "name", "address1", "address2", "pincode", "state", "city", "mobile"}) {
                row.put(field, req.p(field));
            }
            b.insert("addresses", row);
            return Backend.reply("1", "Address added");
        });
        b.route(ws + "updateaddress.php", req -> {
            JSONObject row = b.find("addresses", "id", req.p("id"));
            if (row == null) return Backend.reply("2", "Address not found");
            for (String field : new String[]{"name", "address1", "address2", "pincode", "state", "city", "country", "mobile"}) {
                row.put(field, req.p(field));
            }
            return Backend.reply("1", "Address updated");
        });
        b.route(ws + "delete_address.php", req -> b.delete("addresses", "id", req.p("id")) == 0
                ? Backend.reply("0", "Address not found") : Backend.reply("1", "Address deleted"));

        // The centres in the address's city that serve one of the asked categories ("Allopathic, Ayurvedic").
        b.route(ws + "getcenter.php", req -> {
            JSONArray found = new JSONArray();
            JSONArray centres = b.table("centres");
            for (int i = 0; i < centres.length(); i++) {
                JSONObject centre = centres.getJSONObject(i);
                if (centre.getString("SHOP_CITY").equalsIgnoreCase(req.p("city")) && serves(centre, req.p("category"))) {
                    found.put(new JSONObject().put("SHOP_NAME", centre.getString("SHOP_NAME"))
                            .put("CHEMIST_REGISTRATION_ID", centre.getString("CHEMIST_REGISTRATION_ID")));
                }
            }
            return Backend.reply("1", found);
        });
        b.route(ws + "getcenterdetails.php", req -> {
            JSONObject centre = b.find("centres", "CHEMIST_REGISTRATION_ID", req.p("id"));
            return Backend.reply(centre == null ? "0" : "1", centre == null ? new JSONArray() : new JSONArray().put(centre));
        });

        b.route(ws + "add_prescription_multiple_test.php", req -> {
            JSONObject order = new JSONObject();
            for (Map.Entry<String, String> field : req.params.entrySet()) order.put(field.getKey(), field.getValue());
            b.insert("orders", order.put("status", "0").put("upload_date", LocalDate.now().toString()));
            JSONArray names = new JSONArray();
            for (int i = 0; i < req.files.size(); i++) {
                String name = order.getString("id") + "_" + (i + 1) + "_" + req.files.get(i).fileName;
                b.db.getJSONObject("uploads").put(name, Base64.getEncoder().encodeToString(req.files.get(i).bytes));
                names.put(name);
            }
            order.put("files", names);
            return Backend.reply("1", "Your order has been placed");
        });
        b.route("/uploads/prescription/", req -> {
            String name = req.path.substring(req.path.lastIndexOf('/') + 1);
            JSONObject uploads = b.db.getJSONObject("uploads");
            return uploads.has(name) ? Base64.getDecoder().decode(uploads.getString(name)) : null;
        });

        // The centres this user (user_id = mobile number) has sent orders to, each once.
        b.route(ws + "frequently-contacted-chemist.php", req -> {
            JSONArray orders = b.where("orders", "username", req.p("user_id"));
            JSONArray chemists = new JSONArray();
            Set<String> seen = new HashSet<>();
            for (int i = 0; i < orders.length(); i++) {
                JSONObject centre = b.find("centres", "CHEMIST_REGISTRATION_ID", orders.getJSONObject(i).optString("scenter"));
                if (centre != null && seen.add(centre.getString("CHEMIST_REGISTRATION_ID"))) chemists.put(centre);
            }
            return Backend.reply("1", chemists);
        });
    }

    private static boolean serves(JSONObject centre, String categories) throws JSONException {
        JSONArray served = centre.getJSONArray("categories");
        for (String category : categories.split(",")) {
            for (int i = 0; i < served.length(); i++) {
                if (served.getString(i).equalsIgnoreCase(category.trim())) return true;
            }
        }
        return false;
    }
}
