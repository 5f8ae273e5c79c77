package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cancer support: the cancer doctors (the "doctors" whose speciality is Oncology, served on the
 * clinic-portal host's paths) and the free consult questions, kept in "consult_questions"
 * {id, registration_id, name, mobile_number, question}.
 */
final class Cancer {

    static void register(Backend b) {
        b.route("/webservice/dsearchdoctor_cancer.php", req -> Backend.reply("1", oncologists(b, "")));
        b.route("/webservice/dsearchdoctor_cancerfilter.php", req -> Backend.reply("1", oncologists(b, req.p("fname"))));
        b.route("/webservice/consult_online.php", req -> {
            JSONObject row = new JSONObject();
            for (String key : new String[]{"registration_id", "name", "mobile_number", "question"}) row.put(key, req.p(key));
            b.insert("consult_questions", row);
            return Backend.reply("1", "Your question has been sent. A doctor will answer you soon.");
        });
    }

    /** The oncologists whose full name holds the term (any case). */
    private static JSONArray oncologists(Backend b, String term) throws Exception {
        JSONObject oncology = b.find("specialities", "speciality", "Oncology");
        JSONArray found = new JSONArray();
        if (oncology == null) return found;
        JSONArray all = b.where("doctors", "speciality_id", oncology.getString("id"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            String name = d.getString("fname") + " " + d.getString("mname") + " " + d.getString("lname");
            if (name.toLowerCase().contains(term.toLowerCase())) found.put(d);
        }
        return found;
    }
}
