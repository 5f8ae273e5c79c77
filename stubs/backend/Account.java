package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sign-in, and the pictures that push messages name. */
final class Account {

    static void register(Backend b) {
        b.route("/webservice/login.php", req -> {
            JSONObject user = b.find("users", "mobile_number", req.p("mobile_number"));
            if (user == null) return Backend.reply("0", "No account for this mobile number");
            if (!user.getString("password").equals(req.p("password"))) return Backend.reply("0", "Wrong password");
            JSONObject signedIn = new JSONObject(user.toString());
            signedIn.remove("password");
            return Backend.reply("1", new JSONArray().put(signedIn));
        });
        b.route("/uploads/push/", req -> {
            String name = req.path.substring("/uploads/push/".length());
            JSONArray pictures = b.table("push_pictures");
            for (int i = 0; i < pictures.length(); i++) {
                if (pictures.getString(i).equals(name)) return Backend.picture(name);
            }
            return null;
        });
    }
}
