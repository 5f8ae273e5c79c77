/*
 * Sends form-encoded POST requests to the app's web services and returns each reply body as text,
 * or null on any failure. Each public method only chooses the field names for one request. It
 * builds the map with params, which pairs its arguments as name, value, name, value, and passes
 * that map with the caller's url to post. post encodes the body in UTF-8 and opens an
 * HttpURLConnection with 15-second connect and read timeouts. It then writes the body and reads
 * the whole reply only when the status is 200. Every call blocks its thread until the reply
 * arrives or a timeout ends it.
 */
package syneren.com.syneren;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The calls to the web services. Each one posts its parameters form-encoded to the url and
 * returns the text of the reply, or null when the request fails.
 */
public class WebServices {

    /**
     * A null map is replaced by an empty one, so post's loop over the entries never meets null and
     * the request goes out with an empty body.
     */
    public String funcGlobal(HashMap<String, String> params, String url) {
        return post(params == null ? new HashMap<String, String>() : params, url);
    }

    public String fetchStates(String url) {
        // No fields are needed, so the POST carries an empty body; the same holds for the other
        // calls that pass a new empty map.
        return post(new HashMap<String, String>(), url);
    }

    public String fetchCities(String stateId, String url) {
        return post(params("state_id", stateId), url);
    }

    public String saveNewAddress(String registrationId, String name, String address1, String address2, String pincode,
                                 String state, String city, String mobile, String url) {
        // The body order follows the HashMap and not the order written here, so the server must
        // read the fields by name.
        return post(params("registration_id", registrationId, "name", name, "address1", address1, "address2", address2,
                "pincode", pincode, "state", state, "city", city, "mobile", mobile), url);
    }

    public String fetchSavedAddresses(String registrationId, String url) {
        return post(params("registration_id", registrationId), url);
    }

    public String fetchAddressDetails(String id, String url) {
        return post(params("id", id), url);
    }

    public String saveEditAddress(String id, String mobile, String name, String address1, String address2, String state,
                                  String city, String country, String pincode, String url) {
        return post(params("id", id, "mobile", mobile, "name", name, "address1", address1, "address2", address2,
                "state", state, "city", city, "country", country, "pincode", pincode), url);
    }

    public String deleteAddress(String id, String url) {
        return post(params("id", id), url);
    }

    public String fetchChemistDetails(String id, String url) {
        return post(params("id", id), url);
    }

    public String fetchPrescriptionHistory(String mobileNumber, String url) {
        return post(params("mobile_number", mobileNumber), url);
    }

    public String fetchSearchResults(String searchTerm, String url) {
        return post(params("search_term", searchTerm), url);
    }

    public String fetchDocterDetails(String doctorId, String url) {
        return post(params("doctor_id", doctorId), url);
    }

    public String fetchDocterCenters(String doctorId, String url) {
        return post(params("doctor_id", doctorId), url);
    }

    public String fetchDocterSpecialization(String url) {
        return post(new HashMap<String, String>(), url);
    }

    public String fetchDocterCities(String url) {
        return post(new HashMap<String, String>(), url);
    }

    public String fetchDocterLocality(String cityId, String url) {
        return post(params("city_id", cityId), url);
    }

    /**
     * The argument specializationId is sent under the field name "speciality_id".
     */
    public String fetchDCityLocality(String specializationId, String cityId, String localityId, String url) {
        return post(params("speciality_id", specializationId, "city_id", cityId, "locality_id", localityId), url);
    }

    public String sendNotificationToDocter(String doctorId, String name, String email, String number, String date,
                                           String time, String url) {
        // The caller's name, email and number go out as patient_* fields, and date and time go out
        // as schedule_* fields.
        return post(params("doctor_id", doctorId, "patient_name", name, "patient_email", email, "patient_mobile", number,
                "schedule_date", date, "schedule_time", time), url);
    }

    public String fetchCartDetails(String userId, String url) {
        return post(params("user_id", userId), url);
    }

    public String fetchProductImages(String productId, String url) {
        return post(params("product_id", productId), url);
    }

    public String addToCart(String productId, String qty, String price, String userId, String url) {
        return post(params("product_id", productId, "qty", qty, "price", price, "user_id", userId), url);
    }

    public String fetchMyAppointmentsDetails(String appointmentId, String url) {
        return post(params("appointment_id", appointmentId), url);
    }

    /**
     * Reads its arguments two at a time as name and value: params("id", "7", "qty", "2") gives
     * {id=7, qty=2}. Callers must pass whole pairs, because with an odd count the last name's i +
     * 1 index is out of range. If a name appears twice, the later value replaces the earlier one.
     */
    private static HashMap<String, String> params(String... namesAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    private String post(Map<String, String> params, String url) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Puts '&' before every pair except the first: {id=7, qty=2} becomes "id=7&qty=2",
                // in the map's order.
                if (body.length() > 0) body.append('&');
                // URLEncoder turns a space into '+' and a comma into "%2C", so "Flat 3, Deccan" is
                // sent as "Flat+3%2C+Deccan". A null value is sent as an empty one, for example
                // "name=".
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            // Without doOutput the connection would not supply the output stream that the body is
            // written to.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Getting the stream opens the connection, and the body must be written and closed
            // before getResponseCode, which waits for the reply.
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, even another 2xx, returns null, so callers see it the
            // same way as a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the reply in 4096-byte chunks until read returns -1. The raw bytes are
            // collected first, so a multi-byte UTF-8 character split across two chunks still
            // decodes whole.
            for (int n; (n = in.read(buffer)) != -1; ) reply.write(buffer, 0, n);
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return for a status other than 200, so
            // no connection is left open.
            if (connection != null) connection.disconnect();
        }
    }
}
