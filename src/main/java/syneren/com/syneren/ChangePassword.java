/*
 * Checks three password fields on the client. It then posts the registration id with the old and
 * new passwords to changepassword.php in a background task, behind a progress dialog. The
 * registration id comes from the login preferences read in onCreate, before any click can happen.
 * The server's message is always toasted, and the screen closes only when the server reports
 * success.
 */
package syneren.com.syneren;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import syneren.com.syneren.utility.Utils;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Changes the password, from the profile list: the current password and the new one twice. The
 * next login takes the new password.
 */
public class ChangePassword extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reassigned in every onCreate; logout finishes the screen through it.
     */
    public static ChangePassword changePassword;

    EditText et_current_password, et_new_password, et_confirm_password;
    Button btn_change_password;
    Utils utils;
    String registration_id;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        // Each onCreate overwrites the static reference, so it points at the most recently created
        // instance.
        changePassword = this;
        utils = new Utils(this);

        SharedPreferences sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // If no login was saved, the literal "not_available" is sent as the id.
        registration_id = sharedPrefLoginStatus.getString("registration_id", "not_available");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_change_password);
        toolbar.setTitle("Change Password");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_current_password = (EditText) findViewById(R.id.et_current_password);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        btn_change_password = (Button) findViewById(R.id.btn_change_password);
        btn_change_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String current_password = et_current_password.getText().toString();
        String new_password = et_new_password.getText().toString();
        String confirm_password = et_confirm_password.getText().toString();
        // Emptiness is checked before the match, so two empty new fields get the fill message, not
        // the mismatch one. Values are sent untrimmed, so spaces count as characters.
        if (current_password.isEmpty() || new_password.isEmpty() || confirm_password.isEmpty()) {
            utils.showToast("Please fill all the fields");
        } else if (!new_password.equals(confirm_password)) {
            utils.showToast("New passwords do not match");
        } else {
            // The passwords are handed to the task so the background thread never reads the
            // EditTexts.
            new SavePassword(current_password, new_password).execute();
        }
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

    /**
     * Each valid click creates and runs a new task, so repeated taps can send several requests.
     */
    public class SavePassword extends AsyncTask<Void, Void, String> {

        String current_password, new_password;

        SavePassword(String current_password, String new_password) {
            this.current_password = current_password;
            this.new_password = new_password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog("Changing Password");
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            map.put("registration_id", registration_id);
            map.put("old_password", current_password);
            map.put("new_password", new_password);
            String url = getResources().getString(R.string.url) + "changepassword.php";
            return new WebServices().funcGlobal(map, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before anything is parsed, so it also closes on a null reply or
            // malformed JSON.
            utils.progressDialog.dismiss();
            if (result != null) {
                try {
                    // Expects {"result":..., "data":...}. A missing key throws JSONException,
                    // which is only printed and leaves the form open.
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    utils.showToast(msg);
                    // "1": changed; anything else leaves the form for another try.
                    if (status.equals("1")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
