/*
 * Decides on start-up whether to sign in at all: onCreate reads the stored mobile number and, if
 * there is one, forwards to the Dashboard without showing the form. Otherwise onClick checks the
 * two fields and starts LoginUser, which posts them to login.php on a background thread through
 * WebServices.funcGlobal. Back on the UI thread, its onPostExecute parses the reply, writes the
 * user's four fields into the preferences object that onCreate opened, and opens the Dashboard.
 */
package syneren.com.syneren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import syneren.com.syneren.utility.Utils;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher: signs the user in with the mobile number and password and stores the user in
 * "prefLoginStatus", which every other screen reads. With a login already stored it goes straight
 * to the Dashboard.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {

    EditText et_mobile_number_login, et_password_login;
    Button btn_login;
    Utils utils;
    SharedPreferences sharedPrefLoginStatus;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // The "not_available" default marks "no stored login". The return keeps the form from
        // being set up on an activity that is already finishing.
        if (!sharedPrefLoginStatus.getString("mobile_number", "not_available").equals("not_available")) {
            openDashboard();
            return;
        }

        setContentView(R.layout.login);
        // Created only on the form path; onClick and LoginUser both use it for toasts and the
        // progress dialog.
        utils = new Utils(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_login);
        toolbar.setTitle("Login");
        setSupportActionBar(toolbar);

        et_mobile_number_login = (EditText) findViewById(R.id.et_mobile_number_login);
        et_password_login = (EditText) findViewById(R.id.et_password_login);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The number is trimmed but the password is not, so spaces typed in a password are sent.
        // Only the first missing field is reported.
        String mobile_number = et_mobile_number_login.getText().toString().trim();
        String password = et_password_login.getText().toString();
        if (mobile_number.isEmpty()) {
            utils.showToast("Enter Mobile Number");
        } else if (password.isEmpty()) {
            utils.showToast("Enter Password");
        } else {
            // A new task is made per click, since an AsyncTask instance runs only once.
            new LoginUser(mobile_number, password).execute();
        }
    }

    private void openDashboard() {
        startActivity(new Intent(Login.this, Dashboard.class));
        // Finishing takes Login off the back stack, so Back from the Dashboard does not return
        // here.
        finish();
    }

    public class LoginUser extends AsyncTask<Void, Void, String> {

        String mobile_number, password;

        LoginUser(String mobile_number, String password) {
            this.mobile_number = mobile_number;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request; onPostExecute dismisses it first, on
            // every path.
            utils.showProgressDialog("Signing in...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> map = new HashMap<>();
            map.put("mobile_number", mobile_number);
            map.put("password", password);
            String url = getResources().getString(R.string.url) + "login.php";
            return new WebServices().funcGlobal(map, url);
        }

        @Override
        protected void onPostExecute(String result) {
            utils.progressDialog.dismiss();
            if (result == null) {
                utils.showToast("Could not reach the server");
                return;
            }
            try {
                JSONObject jsonObjectMain = new JSONObject(result);
                // The reply carries "result" and "data" as strings. On "1", "data" is a JSON array
                // of users in text form; otherwise it is the message shown to the user.
                String status = jsonObjectMain.getString("result");
                String msg = jsonObjectMain.getString("data");
                if (status.equals("1")) {
                    JSONObject user = new JSONArray(msg).getJSONObject(0);
                    SharedPreferences.Editor editor = sharedPrefLoginStatus.edit();
                    editor.putString("registration_id", user.getString("registration_id"));
                    editor.putString("mobile_number", user.getString("mobile_number"));
                    editor.putString("name", user.getString("name"));
                    editor.putString("email", user.getString("email"));
                    // commit writes synchronously, so the values are stored before the Dashboard
                    // starts reading them.
                    editor.commit();
                    openDashboard();
                } else {
                    utils.showToast(msg);
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the dialog is already gone and the form stays
                // as it was.
                e.printStackTrace();
            }
        }
    }
}
