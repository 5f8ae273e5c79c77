/*
 * Takes a free-text question and, off the main thread, posts it to consult_online.php with the
 * registration id, name and mobile number saved at login. Those profile values are read once in
 * onCreate and reused for every send. The server's reply message is toasted, and the screen closes
 * only when result is "1".
 */
package syneren.com.syneren.ConsultOnline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.R;
import syneren.com.syneren.WebServices;
import syneren.com.syneren.utility.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Free online consultation: sends the user's question to consult_online.php.
 */
public class Consult_Online extends AppCompatActivity implements View.OnClickListener {

    EditText et_question;
    Button btn_send_question;
    Utils utils;
    SharedPreferences sharedPrefLoginStatus;
    String registration_id, name, mobile_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consult_online);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_consult_online);
        toolbar.setTitle("Consult Online");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        utils = new Utils(this);
        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // Each missing preference is sent as the literal "not_available".
        registration_id = sharedPrefLoginStatus.getString("registration_id", "not_available");
        name = sharedPrefLoginStatus.getString("name", "not_available");
        mobile_number = sharedPrefLoginStatus.getString("mobile_number", "not_available");

        et_question = (EditText) findViewById(R.id.et_question);
        btn_send_question = (Button) findViewById(R.id.btn_send_question);
        btn_send_question.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Trimming only decides emptiness: a question of only spaces is rejected, but a valid one
        // is sent exactly as typed, surrounding whitespace included.
        if (et_question.getText().toString().trim().equals(""))
            utils.showToast("Please write your question");
        else
            new SendQuestion(et_question.getText().toString()).execute();
    }

    public class SendQuestion extends AsyncTask<Void, Void, String> {
        private String question;

        /**
         * The text is captured at click time, so edits made while the request runs are not sent.
         */
        private SendQuestion(String _question) {
            question = _question;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            utils.showProgressDialog("Sending Question");
        }

        @Override
        protected String doInBackground(Void... params) {
            // These four keys are the form fields the server receives.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("registration_id", registration_id);
            hashMap.put("name", name);
            hashMap.put("mobile_number", mobile_number);
            hashMap.put("question", question);
            String url = getResources().getString(R.string.url) + "consult_online.php";
            WebServices ws = new WebServices();
            return ws.funcGlobal(hashMap, url);
        }

        @Override
        protected void onPostExecute(String result) {
            // Logging, dialog dismissal and parsing all run only for a non-null reply.
            if (result != null) {
                Log.e("Consult Online", result);
                // The null check covers the case where no dialog was ever created.
                if (utils.progressDialog != null)
                    utils.progressDialog.dismiss();
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");
                    utils.showToast(msg);
                    // Any result other than "1", for example "0", keeps the question on screen so
                    // it can be sent again.
                    if (status.equals("1"))
                        finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it gets the same slide-out animation as the
        // back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }
}
