package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doctors, appointments and blogs. Seed keys: "cities" {id, city_name, state}, "localities" {id, city_id,
 * locality_name}, "specialities" {id, speciality}, "doctors" {id, speciality_id, city_id, locality_id, fname,
 * mname, lname, qualification, address, mobile, email_id, fees, timing, d_img}, "blogs" {id, dr_id, ptitle,
 * pcontent, pimg}; written: "appointments", "doctor_notices".
 */
final class Doctors {

    static void register(Backend b) {
        b.route("/webservice/dgetcity.php", req -> Backend.reply("1", b.table("cities")));
        b.route("/webservice/dgetspecilist.php", req -> Backend.reply("1", b.table("specialities")));
        b.route("/webservice/dgetlocality.php", req -> Backend.reply("1", b.where("localities", "city_id", req.p("city_id"))));
        b.route("/webservice/dsearchdoctor_city.php", req -> Backend.reply("1", doctors(b, req, "speciality_id", "city_id")));
        // Sent without a speciality by FrequentlyContacteddr's filter: an empty value matches every doctor.
        b.route("/webservice/dsearchdoctor_city_locality.php", req -> Backend.reply("1", doctors(b, req, "speciality_id", "city_id", "locality_id")));
        b.route("/webservice/dgetdoctor.php", req -> {
            JSONObject doctor = b.find("doctors", "id", req.p("doctor_id"));
            if (doctor == null) return Backend.reply("0", new JSONArray());
            JSONObject city = b.find("cities", "id", doctor.getString("city_id"));
            JSONObject details = new JSONObject(doctor.toString()).put("city", city.getString("city_name")).put("state", city.getString("state"))
                    .put("loality", b.find("localities", "id", doctor.getString("locality_id")).getString("locality_name"));
            return Backend.reply("1", new JSONArray().put(details));
        });
        b.route("/webservice/dsearchdoctorall.php", req -> {
            String term = req.p("search_term").toLowerCase();
            JSONArray found = new JSONArray(), all = b.table("doctors");
            for (int i = 0; i < all.length(); i++) {
                JSONObject d = all.getJSONObject(i);
                String text = d.getString("fname") + " " + d.getString("mname") + " " + d.getString("lname") + " " + d.getString("qualification")
                        + " " + b.find("specialities", "id", d.getString("speciality_id")).getString("speciality");
                if (text.toLowerCase().contains(term)) found.put(d);
            }
            return Backend.reply("1", found);
        });
        b.route("/webservice/bookapointment.php", req -> {
            JSONObject user = b.user(req.p("patient_id"));
            if (user == null || b.find("doctors", "id", req.p("doctor_id")) == null) return Backend.reply("0", "Appointment could not be booked");
            JSONObject row = new JSONObject();
            for (String key : new String[]{"center_id", "doctor_id", "patient_name", "patient_email", "patient_mobile",
                    "schedule_date", "schedule_time", "patient_age"}) row.put(key, req.p(key));
            b.insert("appointments", row.put("patient_id", user.getString("registration_id")));
            return Backend.reply("1", "Appointment Booked Successfully");
        });
        b.route("/webservice/doctorpushnotification.php", req -> {
            b.insert("doctor_notices", new JSONObject(req.params));
            return Backend.reply("1", "Doctor notified");
        });
        // The doctors that this user (sent by mobile number or registration id) has booked, each once.
        b.route("/webservice/frequently-contacted-doctor.php", req -> {
            JSONObject user = b.user(req.p("user_id"));
            JSONArray booked = b.where("appointments", "patient_id", user == null ? "" : user.getString("registration_id"));
            JSONArray found = new JSONArray(), all = b.table("doctors");
            for (int i = 0; i < all.length(); i++) {
                for (int j = 0; j < booked.length(); j++) {
                    if (booked.getJSONObject(j).getString("doctor_id").equals(all.getJSONObject(i).getString("id"))) {
                        found.put(all.getJSONObject(i));
                        break;
                    }
                }
            }
            return Backend.reply("1", found);
        });
        b.route("/webservice/get_all_blog.php", req -> blogs(b, b.table("blogs")));
        b.route("/webservice/get_all_blog_by_id.php", req -> blogs(b, b.where("blogs", "id", req.p("blog_id"))));
        b.route("/webservice/get_all_blog_by_dr.php", req -> blogs(b, b.where("blogs", "dr_id", req.p("dr_id"))));
        b.route("/uploads/doctor/", req -> b.find("doctors", "d_img", name(req)) == null ? null : Backend.picture(name(req)));
        b.route("/uploads/doctor_blog/", req -> b.find("blogs", "pimg", name(req)) == null ? null : Backend.picture(name(req)));
    }

    /** The doctors whose fields match the request's values of the same names; an empty value matches all. */
    private static JSONArray doctors(Backend b, Backend.Req req, String... fields) throws JSONException {
        JSONArray found = new JSONArray(), all = b.table("doctors");
        next:
        for (int i = 0; i < all.length(); i++) {
            for (String field : fields) {
                if (!req.p(field).isEmpty() && !req.p(field).equals(all.getJSONObject(i).optString(field))) continue next;
            }
            found.put(all.getJSONObject(i));
        }
        return found;
    }

    /** Blog rows with their doctor's name as "dname", or a message when there are none. */
    private static JSONObject blogs(Backend b, JSONArray rows) throws JSONException {
        if (rows.length() == 0) return Backend.reply("0", "No Blog Found");
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject blog = new JSONObject(rows.getJSONObject(i).toString());
            JSONObject d = b.find("doctors", "id", blog.getString("dr_id"));
            out.put(blog.put("dname", "Dr. " + d.getString("fname") + " " + d.getString("lname")));
        }
        return Backend.reply("1", out);
    }

    private static String name(Backend.Req req) {
        return req.path.substring(req.path.lastIndexOf('/') + 1);
    }
}
