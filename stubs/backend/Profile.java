package backend;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The profile's endpoints: my appointments (from "appointments", which bookapointment.php writes), the
 * password change (db "users", which login.php reads), recommendations (seed "recommendations" {id,
 * patient_id, title, recommendation}), and the order history and reorder (from "orders", which
 * add_prescription_multiple_test.php writes).
 */
final class Profile {

    static void register(Backend b) {
        String ws = "/webservice/";
        b.route(ws + "getuserappointment.php", req -> {
            JSONArray booked = b.where("appointments", "patient_id", req.p("patient_id")), rows = new JSONArray();
            for (int i = 0; i < booked.length(); i++) {
                JSONObject a = booked.getJSONObject(i);
                JSONObject doctor = b.find("doctors", "id", a.getString("doctor_id"));
                rows.put(new JSONObject().put("id", a.getString("id"))
                        .put("doctorName", doctor.getString("fname") + " " + doctor.getString("lname"))
                        .put("fixappoinmentdate", a.getString("schedule_date")).put("time", a.getString("schedule_time"))
                        .put("mobileno", doctor.getString("mobile")));
            }
            return Backend.reply("1", rows);
        });
        b.route(ws + "docfixedappointmentview.php", req -> {
            JSONObject a = b.find("appointments", "id", req.p("appointment_id"));
            if (a == null) return Backend.reply("0", new JSONArray());
            return Backend.reply("1", new JSONArray().put(new JSONObject().put("patient_name", a.getString("patient_name"))
                    .put("patient_age", a.getString("patient_age")).put("emailid", a.getString("patient_email"))
                    .put("mobileno", a.getString("patient_mobile")).put("time", a.getString("schedule_time"))
                    .put("fixappoinmentdate", a.getString("schedule_date"))));
        });
        b.route(ws + "changepassword.php", req -> {
            JSONObject user = b.user(req.p("registration_id"));
            if (user == null || !user.getString("password").equals(req.p("old_password"))) {
                return Backend.reply("0", "Current password is wrong");
            }
            user.put("password", req.p("new_password"));
            return Backend.reply("1", "Password changed");
        });
        b.route(ws + "getrecommendation.php", req -> Backend.reply("1", b.where("recommendations", "patient_id", req.p("patient_id"))));

        // The orders sent with this mobile number, in the shape the history reads.
        b.route(ws + "prescriptionhistory.php", req -> {
            JSONArray orders = b.where("orders", "username", req.p("mobile_number")), rows = new JSONArray();
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                JSONArray files = order.getJSONArray("files");
                JSONObject row = new JSONObject().put("prescription_id", order.getString("id"))
                        .put("upload_date", order.getString("upload_date")).put("medicine_for", order.getString("rdependent"))
                        .put("delviery_city", order.getString("tcity")).put("ustatus", order.getString("status"));
                for (int f = 0; f < 4; f++) {
                    row.put("prescription_file" + (f == 0 ? "" : f), f < files.length() ? files.getString(f) : "");
                }
                rows.put(row);
            }
            return Backend.reply("1", rows);
        });
        // A copy of the order, sent again today.
        b.route(ws + "reorder.php", req -> {
            JSONObject order = b.find("orders", "id", req.p("prescription_id"));
            if (order == null) return Backend.reply("0", "Order not found");
            JSONObject again = new JSONObject(order.toString());
            b.insert("orders", again.put("status", "0").put("upload_date", LocalDate.now().toString()));
            return Backend.reply("1", "Your order has been placed again");
        });
    }
}
