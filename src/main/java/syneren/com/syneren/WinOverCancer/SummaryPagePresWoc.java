/*
 * Shows an order summary before a prescription order is sent, then sends it. onCreate fills the
 * screen from two SharedPreferences files (login number, image paths, relation, description, saved
 * address) and from intent extras describing the chemist, then adds one thumbnail per saved image
 * path. The order button checks connectivity, asks for confirmation and runs the Upload task,
 * which calls uploadFile off the main thread and turns the server's JSON reply into a toast or a
 * success dialog. A 90-second Handler callback cancels a still-running upload, and it and Upload
 * share the progressDialog field.
 */
package syneren.com.syneren.WinOverCancer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.Dashboard;
import syneren.com.syneren.FileUploader;
import syneren.com.syneren.FullScreen.FullScreenViewActivity;
import syneren.com.syneren.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SummaryPagePresWoc extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to the running instance in onCreate, so other code can reach this activity statically.
     */
    public static SummaryPagePresWoc summaryPage;
    LinearLayout lm;
    LinearLayout.LayoutParams params;
    private RelativeLayout.LayoutParams rParamsParent;
    TextView txtMyaddressName, txtMyAddress1, txtMyAddress2, txtMyAddressCityStatePincode, txtMyAddressPhoneNumber,
            txtChemistAddress, txt_heading1, txt_heading2;
    ArrayList<String> image_paths;
    String _image_paths;

    Button btn_order_prescription;
    /**
     * Created in Upload.onPreExecute and dismissed either by onPostExecute or by the timeout
     * callback posted in onClick, whichever runs first.
     */
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Written only by checkInternetConnection and read right after it in onClick, so it reflects
     * connectivity at the moment the button was pressed.
     */
    private boolean isOnline;

    SharedPreferences sharedPrefSavedData, sharedPrefLoginStatus;
    String mobile_number;
    String relation, arrayListPathy, description, address, name, address1, address2, city, state, pincode,
            mobile, Taddress, shopName, shopAddress1, shopArea, shopState, shopCity, shopPin,
            shopContactNumber, shopEmail, shopChemistId, shopChemistTimings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);
        summaryPage=this;
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_summary);

        toolbar.setTitle("Order Summary");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lm = (LinearLayout) findViewById(R.id.linearMain_summary);

        // Both parameter objects are sized in pixels (250 by 250) and reused for every wrapper and
        // image view built in showImages, with a 10 pixel gap on the left of each image.
        rParamsParent = new RelativeLayout.LayoutParams(250, 250);
        params = new LinearLayout.LayoutParams(250, 250);
        params.leftMargin = 10;

        txtMyaddressName = (TextView) findViewById(R.id.txtMyAddressName);
        txtMyAddress1 = (TextView) findViewById(R.id.txtMyAddress1);
        txtMyAddress2 = (TextView) findViewById(R.id.txtMyAddress2);
        txtMyAddressCityStatePincode = (TextView) findViewById(R.id.txtMyAddressCityStatePincode);
        txtMyAddressPhoneNumber = (TextView) findViewById(R.id.txtMyAddressPhoneNumber);
        txt_heading1 = (TextView) findViewById(R.id.txt_heading1);
        txt_heading2 = (TextView) findViewById(R.id.txt_heading2);

        txtChemistAddress = (TextView) findViewById(R.id.txtChemistAddress);


        btn_order_prescription = (Button) findViewById(R.id.btn_order_prescription);
        btn_order_prescription.setOnClickListener(this);

        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus",MODE_PRIVATE);
        // Sent as the "username" form field; "not_available" is sent when no login number was
        // stored.
        mobile_number=sharedPrefLoginStatus.getString("mobile_number","not_available");

        sharedPrefSavedData = getSharedPreferences("prefSavedData",
                MODE_PRIVATE);
        _image_paths = sharedPrefSavedData.getString("image_paths", "not available");

        // The saved paths are joined by newlines, so spaces and commas in a path survive. The
        // default "not available" or an empty string still yields one entry, so one image view is
        // always added.
        image_paths = new ArrayList<String>(Arrays.asList(_image_paths.split("\n")));
        Log.e("paths********",image_paths.toString());

        // Each saved value falls back to the literal "not available", which is then displayed or
        // uploaded as is.
        relation = sharedPrefSavedData.getString("relation", "not available");
        arrayListPathy = sharedPrefSavedData.getString("arrayListPathy", "not available");
        description = sharedPrefSavedData.getString("description", "not available");
        address = sharedPrefSavedData.getString("address", "not available");


        // The saved address is a map's toString() ("{k=v, k=v}"); parse it back into key/value pairs
        HashMap<String, String> hashMapAddress = new HashMap<String,String>();
        Properties props = new Properties();
        try {
            // An empty or one-character saved address makes this substring throw. Only a ", "
            // that starts the next "key=" splits lines, so a value containing ", " stays whole,
            // and Properties treats the first '=', ':' or space as the key/value break.
            props.load(new StringReader(address.substring(1, address.length() - 1).replaceAll(", (?=\\w+=)", "\n")));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // For a saved "{name=A B, city=X}", the load above sees "name=A B" and "city=X" on
        // separate lines, giving name to "A B" and city to "X"; the map is logged after each entry
        // is copied.
        for(Map.Entry<Object,Object> e : props.entrySet()){
            hashMapAddress.put((String)e.getKey(),(String) e.getValue());
            Log.e("Address", String.valueOf(hashMapAddress));
        }

        name = hashMapAddress.get("name");
        address1 = hashMapAddress.get("address1");
        address2 = hashMapAddress.get("address2");
        // A key missing from the saved address makes get return null, and the concatenation then
        // holds the text "null".
        Taddress = address1+" "+address2;
        city = hashMapAddress.get("city");
        state = hashMapAddress.get("state");
        pincode = hashMapAddress.get("pincode");
        mobile = hashMapAddress.get("mobile");


        txtMyaddressName.setText(name);
        txtMyAddress1.setText(address1);
        txtMyAddress2.setText(address2);
        txtMyAddressCityStatePincode.setText(hashMapAddress.get("city")
                +hashMapAddress.get("state")
                +hashMapAddress.get("pincode"));
        txtMyAddressPhoneNumber.setText(mobile);

        // The chemist details come from the launching intent, not from preferences, so reopening
        // with the same intent (as the retry action does) shows the same chemist.
        Intent i = getIntent();
        shopName = i.getStringExtra("SHOPNAME");
        shopAddress1 = i.getStringExtra("SHOPADDRESS1");
        shopArea = i.getStringExtra("SHOPAREA");
        shopState = i.getStringExtra("SHOPSTATE");
        shopCity = i.getStringExtra("SHOPCITY");
        shopPin = i.getStringExtra("SHOPPIN");
        shopContactNumber = i.getStringExtra("SHOPCONTACTNUMBER");
        shopEmail = i.getStringExtra("SHOPEMAIL");
        shopChemistId = i.getStringExtra("CHEMISTREGISTRATIONID");
        shopChemistTimings = i.getStringExtra("CHEMISTTIMINGS");


        // An empty shop name means no chemist was chosen, so a fixed help-desk message replaces
        // the address.
        if(!shopName.isEmpty())
        {
            String chemistAddress = shopName+" "+shopAddress1+" "+shopArea+" "+shopState+" "+shopCity+" "
                    +shopPin+" "+shopContactNumber+" "+shopEmail+" "+shopChemistTimings;
            txtChemistAddress.setText(chemistAddress);
        }

        else {
            String chemistAddress = "Being processed by Medorix Help Desk.";
            txtChemistAddress.setText(chemistAddress);
        }

        // Runs last, after image_paths has been split above, because showImages iterates that
        // list.
        showImages();
    }


    /**
     * Wraps the base context with Calligraphy so the library's custom fonts apply to this
     * activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Adds one RelativeLayout holding one ImageView per entry of image_paths into the lm
     * container, in list order; calling it again appends a second set.
     */
    public void showImages() {

        for (int j = 0; j < image_paths.size(); j++) {
            RelativeLayout rl = new RelativeLayout(this);
            rl.setLayoutParams(rParamsParent);

            final ImageView ivDynamic = new ImageView(this);

            Log.e("jjjjjjjjjjj", String.valueOf(j));

            Log.e("loop", image_paths.get(j));

            // Glide loads each path asynchronously, so the view is added to the layout before its
            // picture arrives.
            Glide.with(ivDynamic.getContext()).load(image_paths.get(j)).into(ivDynamic);

            ivDynamic.setLayoutParams(params);

            // Every thumbnail opens the full-screen viewer with the whole path list under the
            // "ima" extra, not just the tapped image.
            ivDynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(SummaryPagePresWoc.this, FullScreenViewActivity.class);
                    i.putStringArrayListExtra("ima", image_paths);
                    startActivity(i);
                }
            });


            rl.addView(ivDynamic);

            lm.addView(rl);
        }
    }



    @Override
    public void onClick(View v) {
        // Only the order button is handled; clicks from any other view fall through the switch
        // with no effect.
        switch (v.getId())
        {
            case R.id.btn_order_prescription:
                // Must run before isOnline is read, since the field holds whatever the previous
                // check found.
                checkInternetConnection();
                if (isOnline)
                {
                    AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);
                    alertDialogBuilder1
                            .setMessage("Are you sure you want to ORDER this?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    final Upload upload = new Upload();
                                    upload.execute();
                                    // The Handler is created on the main thread, so the callback
                                    // runs there 90 seconds after the upload starts; a cancelled
                                    // AsyncTask skips onPostExecute, so the callback dismisses the
                                    // spinner itself.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The callback fires even when the upload finished
                                            // long ago; the status check keeps it from cancelling
                                            // a task that is already done.
                                            if(upload.getStatus() == AsyncTask.Status.RUNNING){
                                                upload.cancel(true);
                                            }
                                            if(progressDialog != null){
                                                progressDialog.dismiss();
                                            }
                                        }
                                    }, 90000);//1.5 * 60 * 1000
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog1 = alertDialogBuilder1.create();
                    alertDialog1.show();
                }
                else {
                    // Stays on screen until the user acts, since LENGTH_INDEFINITE never times
                    // out.
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Restarting with the same intent reruns onCreate, which
                                    // rereads preferences and extras and rebuilds the thumbnails.
                                    finish();
                                    startActivity(getIntent());
                                }
                            });

                    // Changing action button text color
                    snackbar.setActionTextColor(Color.WHITE);

                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.RED);
                    TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }


                break;

    }
        }

    /**
     * Runs on the AsyncTask background thread. It returns null when the request fails with an
     * IOException.
     */
    public String uploadFile(ArrayList<String> imgPaths) {

        // The charset is passed to FileUploader; ret starts empty, so a reply with no lines yields
        // "" rather than null.
        String charset = "UTF-8";
        String ret = "";

        StringBuilder sb = new StringBuilder();
        // One File per path, in the same order as the list, so each part matches its path.
        File[] sourceFile = new File[imgPaths.size()];
        for(int i=0;i<imgPaths.size();i++){
            sourceFile[i]= new File(imgPaths.get(i));
        }


        // The server base address comes from the url string resource, with the script name
        // appended.
        String requestURL = getResources().getString(R.string.url) + "add_prescription_multiple_test.php";

        try {
            // Any IOException from building the request, adding parts or reading the reply ends in
            // the catch below, which makes the method return null.
            FileUploader multipart = new FileUploader(requestURL, charset);

            multipart.addHeaderField("User-Agent", "CodeJava");
            multipart.addHeaderField("Test-Header", "Header-Value");


            multipart.addFormField("username", mobile_number);
            multipart.addFormField("tnote", description);
            multipart.addFormField("tname", name);
            multipart.addFormField("scenter", shopChemistId);
            // The address, city and pincode are sent twice, under plain names and under names
            // ending in 1, with identical values.
            multipart.addFormField("taddress", Taddress);
            multipart.addFormField("tcity", city);
            multipart.addFormField("tzip", pincode);
            multipart.addFormField("taddress1", Taddress);
            multipart.addFormField("tcity1", city);
            multipart.addFormField("tzip1", pincode);
            multipart.addFormField("rdependent", relation);
            multipart.addFormField("category", "Oncologist");

// All files share the field name "uploaded_file[]", which a PHP script receives as one array of
// uploads.
for(int i=0;i<imgPaths.size();i++){
    Log.e("IMG",sourceFile[i].toString());
    multipart.addFilePart("uploaded_file[]",sourceFile[i]);
}

            // finish() sends the request and returns the reply as a list of lines, which are
            // joined below with no separator.
            List<String> response = multipart.finish();

            System.out.println("SERVER REPLIED:");
            for (String line : response) {
                sb.append(line);
                System.out.println(line);

            }
            // A multi-line JSON reply still parses, because line breaks between tokens are not
            // needed in JSON.
            ret = sb.toString();

        } catch (IOException ex) {
            System.err.println(ex);
            return null;
        }
        Log.e("RET",ret);
        return ret;
    }
    /**
     * Treats the device as online only when the mobile or the Wi-Fi network reports CONNECTED;
     * each null check guards the getState call that follows it, because && binds tighter than ||.
     */
    private void checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
        {isOnline = true;}
        else{isOnline = false;}
    }

    /**
     * Inner class, so it reads image_paths and the form values captured in onCreate and writes the
     * shared progressDialog.
     */
    public class Upload extends AsyncTask<Void, Void, String> {


        /**
         * Runs on the main thread before the background work; the spinner cannot be dismissed by
         * the user, only by code.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SummaryPagePresWoc.this);
            progressDialog.setMessage("Placing Your Order...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        /**
         * Runs on a background thread; its return value, possibly null, is handed to onPostExecute
         * unless the task was cancelled.
         */
        @Override
        protected String doInBackground(Void... params) {
            Log.e("RESULYIS", "result");
            return uploadFile(image_paths);
        }

        @Override
        protected void onPostExecute(String result) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // uploadFile returns null when the order could not be sent.
            if (result != null) {

                Log.e("SummaryPagePresWoc",result);

                try {
                    // The reply must be a JSON object with a "result" and a "data" string; a
                    // missing key or an empty reply raises JSONException, which is caught and only
                    // printed.
                    JSONObject jsonObjectMain = new JSONObject(result);
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");

                    // "result" holds a number as text: 0 shows the server's message as a toast, 1
                    // shows the success dialog, and any other number does nothing.
                    switch (Integer.parseInt(status))
                    {
                        case 0: //unable to book
                            Toast.makeText(SummaryPagePresWoc.this, msg, Toast.LENGTH_LONG).show();
                            break;

                        // The dialog cannot be cancelled, so its OK button is the only way to
                        // leave this screen after a successful order.
                        case 1: //prescription booked
                            final Dialog dialogPostSuccess = new Dialog(SummaryPagePresWoc.this);
                            dialogPostSuccess.setCancelable(false);
                            dialogPostSuccess.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                            View viewPostSuccess = getLayoutInflater().inflate(R.layout.dialog_post_success, null);

                            dialogPostSuccess.setContentView(viewPostSuccess);
                            dialogPostSuccess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialogPostSuccess.show();

                            Button btn_ok = (Button) viewPostSuccess.findViewById(R.id.btn_ok);

                            btn_ok.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v)
                                {

                                    // The Dashboard is started with NO_HISTORY and CLEAR_TOP, and
                                    // finish() removes this summary so Back does not return to it.
                                    Intent iToDashBoard = new Intent(SummaryPagePresWoc.this, Dashboard.class);
                                    iToDashBoard.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    iToDashBoard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(iToDashBoard);
                                    finish();

                                }
                            });

                        // Also reached from case 1, which has no break; it does nothing further.
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(SummaryPagePresWoc.this, "Could not reach the server", Toast.LENGTH_LONG).show();
            }

        }
    }

}
