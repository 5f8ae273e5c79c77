/*
 * Shows an order summary for a pathology and cancer test request and submits it to the server.
 * onCreate reads the saved image paths, relation, description and delivery address from shared
 * preferences, and the chemist details from the launching intent. It fills the address views and
 * adds one thumbnail per image path. The order button checks connectivity and asks for
 * confirmation, then starts an Upload task that posts those fields and the image files as a
 * multipart request through uploadFile and reads the JSON reply. The fields set in onCreate are
 * read later on the worker thread, and progressDialog is shared between Upload and a 90-second
 * timeout runnable.
 */
package syneren.com.syneren.WinOverCancerPatho;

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

public class SummaryPagePathoWoc extends AppCompatActivity implements View.OnClickListener{

    /**
     * Assigned in onCreate, so it refers to the most recently created instance of this screen.
     */
    public static SummaryPagePathoWoc summaryPage ;
    private CoordinatorLayout coordinatorLayout;
    LinearLayout lm;
    /**
     * One entry per saved image path, in stored order; the same list drives the thumbnails, the
     * full-screen viewer and the uploaded file parts.
     */
    ArrayList<String> image_paths;
    /**
     * A single 250 by 250 pixel params object is shared by every thumbnail container that
     * showImages builds.
     */
    private RelativeLayout.LayoutParams rParamsParent;
    LinearLayout.LayoutParams params;
    TextView  txtMyaddressName, txtMyAddress1, txtMyAddress2,txtMyAddressCityStatePincode, txtMyAddressPhoneNumber,txt_heading1,txt_heading2;
    Button btn_order_prescription;

    SharedPreferences sharedPrefSavedData, sharedPrefLoginStatus;

    /**
     * Filled once in onCreate and read again by uploadFile on the background thread when the order
     * is placed.
     */
    String name,address1,address2,city, state, pincode, mobile, relation, description, _image_paths,mobile_number, Taddress, direction;
    String address,  arrayListPathy;


    /**
     * Taken from the launching intent's extras; all of them appear in the chemist text, and only
     * shopChemistId is sent to the server, as "scenter".
     */
    String shopName, shopAddress1, shopArea, shopState, shopCity, shopPin, shopContactNumber, shopEmail, shopChemistId, shopChemistTimings;
    TextView txtChemistAddress;


    /**
     * Created in Upload.onPreExecute and dismissed either by onPostExecute or by the timeout
     * runnable in onClick, whichever runs first.
     */
    private ProgressDialog progressDialog;
    /**
     * Written only by checkInternetConnection, which onClick calls just before reading this value.
     */
    private boolean isOnline;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);
        // Publishes this instance through the static field before the rest of setup runs.
        summaryPage = this;
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_summary);
        toolbar.setTitle("Order Summary");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lm = (LinearLayout)findViewById(R.id.linearMain_summary);
        // Sizes are raw pixels, not density-independent units, so thumbnails look smaller on
        // denser screens.
        rParamsParent = new RelativeLayout.LayoutParams(250,250);
        params = new LinearLayout.LayoutParams(250, 250);
        params.leftMargin = 10;

        txtMyaddressName = (TextView) findViewById(R.id.txtMyAddressName);
        txtMyAddress1 = (TextView) findViewById(R.id.txtMyAddress1);
        txtMyAddress2 = (TextView) findViewById(R.id.txtMyAddress2);
        txtMyAddressCityStatePincode = (TextView) findViewById(R.id.txtMyAddressCityStatePincode);
        txtMyAddressPhoneNumber = (TextView) findViewById(R.id.txtMyAddressPhoneNumber);
        txt_heading1 = (TextView) findViewById(R.id.txt_heading1);
        txt_heading2 = (TextView) findViewById(R.id.txt_heading2);
        txtChemistAddress= (TextView) findViewById(R.id.txtChemistAddress);


        btn_order_prescription = (Button)findViewById(R.id.btn_order_prescription);

        btn_order_prescription.setOnClickListener(this);

        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // If no login status was saved, the literal "not_available" is what later goes out as the
        // "username" form field.
        mobile_number = sharedPrefLoginStatus.getString("mobile_number", "not_available");

        sharedPrefSavedData = getSharedPreferences("prefSavedData" , Context.MODE_PRIVATE);
        _image_paths = sharedPrefSavedData.getString("image_paths","not available");
        // The paths are stored newline-joined. A missing value yields the one-element list ["not
        // available"], and an empty stored string yields [""], so the list is never empty.
        image_paths = new ArrayList<String>(Arrays.asList(_image_paths.split("\n")));
        Log.e("paths********",image_paths.toString());

        relation = sharedPrefSavedData.getString("relation","not available");
        arrayListPathy = sharedPrefSavedData.getString("arrayListPathy","not available");
        description = sharedPrefSavedData.getString("description","not available");
        address = sharedPrefSavedData.getString("address","not available");

        // Receives the key=value pairs parsed from the saved address text below.
        Map<String,String> hashMapAddress= new HashMap<>();
        Properties props = new Properties();
        try {
            // The saved address is expected in map-text form, "{key=value, key=value}". Dropping
            // the braces and turning each ", " that starts the next "key=" into a newline gives
            // one key=value line per entry for Properties to read, with a value's own ", " kept.
            props.load(new StringReader(address.substring(1, address.length() - 1).replaceAll(", (?=\\w+=)", "\n")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Properties.load only stores strings, so both casts hold for every entry.
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            hashMapAddress.put((String)e.getKey(), (String)e.getValue());
            Log.e("Address", String.valueOf(hashMapAddress));
        }


        // A key missing from the saved address gives null here, and string joining then writes
        // "null". For example, address1 "12 Main St" with address2 missing makes Taddress "12 Main
        // St null".
        name = hashMapAddress.get("name");
        address1 = hashMapAddress.get("address1");
        address2 = hashMapAddress.get("address2");
        Taddress = address1+" "+address2;
        city = hashMapAddress.get("city");
        state = hashMapAddress.get("state");
        pincode = hashMapAddress.get("pincode");
        mobile = hashMapAddress.get("mobile");


        txtMyaddressName.setText(name);
        txtMyAddress1.setText(address1);
        txtMyAddress2.setText(address2);
        // The three parts are joined with no separator, so "Pune", "MH" and "411001" display as
        // "PuneMH411001".
        txtMyAddressCityStatePincode.setText(hashMapAddress.get("city")+hashMapAddress.get("state")+hashMapAddress.get("pincode"));
        txtMyAddressPhoneNumber.setText(mobile);


        // The chemist extras must come from the screen that started this one; RETRY restarts with
        // this same intent so they are kept.
        Intent i = getIntent();
        shopName= i.getStringExtra("SHOPNAME");
        shopAddress1 = i.getStringExtra("SHOPADDRESS1");
        shopArea = i.getStringExtra("SHOPAREA");
        shopState = i.getStringExtra("SHOPSTATE");
        shopCity = i.getStringExtra("SHOPCITY");
        shopPin = i.getStringExtra("SHOPPIN");
        shopContactNumber = i.getStringExtra("SHOPCONTACTNUMBER");
        shopEmail = i.getStringExtra("SHOPEMAIL");
        shopChemistId=i.getStringExtra("CHEMISTREGISTRATIONID");
        shopChemistTimings=i.getStringExtra("CHEMISTTIMINGS");


        // SHOPNAME must be present in the intent, since isEmpty is called on it directly. A
        // non-empty name shows every chemist field joined by spaces, and an empty one shows the
        // help-desk message instead.
        if(!shopName.isEmpty()){
            String chemistAddress = shopName+" "+shopAddress1+" "+shopArea+" "+shopState+" "+shopCity+" "+shopPin+" "+shopContactNumber+" "+shopEmail+" "+shopChemistTimings;
            txtChemistAddress.setText(chemistAddress);
        }else {
            String chemistAddress ="Being processed by SyneRen Help Desk.";
            txtChemistAddress.setText(chemistAddress);
        }

        // Runs last, because it needs image_paths, which is filled above.
        showImages();

    }




    /**
     * Adds one fixed-size frame per path to the lm container, each wrapping an ImageView. Because
     * the list is never empty, at least one frame is always added. Tapping any thumbnail opens the
     * full-screen viewer with the whole path list, not just that image.
     */
    public void showImages() {
        for (int j = 0; j < image_paths.size(); j++) {
            RelativeLayout rl = new RelativeLayout(this);
            rl.setLayoutParams(rParamsParent);
            ImageView ivDynamic = new ImageView(this);

            Log.e("jjjjjjjjjjj", String.valueOf(j));
            Log.e("loop", image_paths.get(j));
            // Glide loads and decodes the image off the main thread and sets it on the view later.
            // A path such as "not available" simply leaves the view blank.
            Glide.with(ivDynamic.getContext()).load(image_paths.get(j)).into(ivDynamic);

            ivDynamic.setLayoutParams(params);
            ivDynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(SummaryPagePathoWoc.this, FullScreenViewActivity.class);
                    i.putStringArrayListExtra("ima", image_paths);
                    startActivity(i);
                }
            });
            rl.addView(ivDynamic);
            lm.addView(rl);
        }
    }


    /**
     * Only the order button is handled; clicks from any other view fall through the switch and do
     * nothing.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_order_prescription:

                // Must run before the test below, since isOnline otherwise keeps the result of an
                // earlier click, or false on the first one.
                checkInternetConnection();

                if (isOnline) {


                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                    // set dialog message
                    alertDialogBuilder
                            .setMessage("Are you sure you want to ORDER this?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();

                                    // A fresh task is needed on each confirmation because an
                                    // AsyncTask instance can be executed only once.
                                    final Upload upload = new Upload();
                                    upload.execute();

                                    // give up on the upload after 90 seconds
                                    Handler handler = new Handler();
                                    // The Handler is created on the main thread, so the runnable
                                    // runs there 90000 ms (90 s) later. cancel(true) interrupts
                                    // the worker, and a cancelled task skips onPostExecute, so the
                                    // dismissal here is then the only one.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (upload.getStatus() == AsyncTask.Status.RUNNING) {
                                                upload.cancel(true);
                                            }
                                            if(progressDialog!=null){
                                                progressDialog.dismiss();
                                            }

                                        }
                                    }, 90000);


                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                } else {

                    // LENGTH_INDEFINITE keeps the bar visible until RETRY is pressed. RETRY
                    // finishes and relaunches this activity with the same intent, which re-reads
                    // preferences and rechecks the connection on the next click.
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                            .setAction("RETRY", new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });

                    snackbar.setActionTextColor(Color.WHITE);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(Color.RED);
                    // snackbar_text is the design library's id for the Snackbar's message view,
                    // which is recoloured so white text shows on the red background.
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }

                break;



        }
    }



    /**
     * onPreExecute and onPostExecute run on the main thread, around doInBackground, which runs the
     * blocking uploadFile on a worker thread.
     */
    public class Upload extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();



            // setting progress bar to zero
            progressDialog = new ProgressDialog(SummaryPagePathoWoc.this);
            progressDialog.setMessage("Placing Your Order...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgress(0);
            progressDialog.show();
        }


        @Override
        protected String doInBackground(Void... params) {
            Log.e("RESULYIS", "result");
            // The returned string is passed unchanged to onPostExecute.
            return uploadFile(image_paths);
        }

        @Override
        protected void onPostExecute(String result) {


            // uploadFile returns "" rather than null when an IOException occurs. That empty result,
            // like any reply that is not JSON, fails parsing and tells the user the order failed.
            if (result != null) {
                Log.e("SummaryPagePresWoc", result);

                if(progressDialog!=null){
                    progressDialog.dismiss();
                }

                JSONObject jsonObjectMain;
                try {
                    jsonObjectMain = new JSONObject(result);
                    // The reply is expected to look like {"result":"1","data":"..."}; a missing
                    // key throws JSONException, which is handled by the catch below.
                    String status = jsonObjectMain.getString("result");
                    String msg = jsonObjectMain.getString("data");


                    // Result 0 shows the server's message as a toast, and 1 shows the success
                    // dialog. Any other number shows nothing beyond the progress dialog closing.
                    switch (Integer.parseInt(status)){

                        case 0:

                            Toast.makeText(SummaryPagePathoWoc.this, msg, Toast.LENGTH_LONG).show();
                            break;

                        case 1:
                            Dialog dialogPostSuccess=new Dialog(SummaryPagePathoWoc.this);
                            // Not cancelable, so the OK button is the only way out of the success
                            // dialog.
                            dialogPostSuccess.setCancelable(false);
                            dialogPostSuccess.getWindow().getAttributes().windowAnimations=R.style.PauseDialogAnimation;
                            View viewPostSuccess=getLayoutInflater().inflate(R.layout.dialog_post_success,null);
                            dialogPostSuccess.setContentView(viewPostSuccess);
                            dialogPostSuccess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialogPostSuccess.show();
                            Button btn_ok = (Button)viewPostSuccess.findViewById(R.id.btn_ok);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent iToDashBoard = new Intent(SummaryPagePathoWoc.this, Dashboard.class);
                                    // NO_HISTORY keeps the Dashboard out of the back stack once
                                    // the user leaves it. CLEAR_TOP closes any activities above an
                                    // existing Dashboard, and finish() then removes this screen as
                                    // well.
                                    iToDashBoard.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    iToDashBoard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(iToDashBoard);
                                    finish();
                                }
                            });
                            break;

                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(SummaryPagePathoWoc.this, "Could not reach the server", Toast.LENGTH_LONG).show();
                }






            }
        }
    }



    /**
     * Sends the order as one multipart request and returns the server's reply lines joined into a
     * single string, or "" if an IOException occurs. It performs blocking network I/O, so it is
     * called from Upload.doInBackground, never from the main thread.
     */
    public String uploadFile(ArrayList<String> imgPaths) {


        String charset = "UTF-8";
        String ret = "";
        StringBuilder sb = new StringBuilder();

        // One File per path, in the same order as imgPaths; the files are not checked for
        // existence here.
        File[] sourceFile= new File[imgPaths.size()];
        for(int i=0;i<imgPaths.size();i++){
            sourceFile[i] = new File(imgPaths.get(i));

        }
        // The endpoint is the base address held in the string resource plus the script name.
        String requestURL = getResources().getString(R.string.url)+"add_prescription_multiple_test.php";


        try {
            FileUploader multipart = new FileUploader(requestURL, charset);

            multipart.addHeaderField("User-Agent", "CodeJava");
            multipart.addHeaderField("Test-Header", "Header-Value");

            multipart.addFormField("username", mobile_number);
            multipart.addFormField("tnote", description);
            multipart.addFormField("tname", name);
            multipart.addFormField("scenter", shopChemistId);
            // The same address, city and pincode are sent twice, under the plain keys and again
            // under the keys ending in 1.
            multipart.addFormField("taddress", Taddress);
            multipart.addFormField("tcity", city);
            multipart.addFormField("tzip", pincode);
            multipart.addFormField("taddress1", Taddress);
            multipart.addFormField("tcity1", city);
            multipart.addFormField("tzip1", pincode);
            multipart.addFormField("rdependent", relation);
            multipart.addFormField("category", "Pathology,Cancer");



            for(int i=0;i<imgPaths.size();i++){
                Log.e("IMG",sourceFile[i].toString());
                // Every file uses the same field name ending in "[]", so the server receives them
                // as one array, in image_paths order.
                multipart.addFilePart("uploaded_file[]", sourceFile[i]);
            }

            // Completes the request body and returns the response as a list of lines; failures
            // surface as the IOException caught below.
            List<String> response = multipart.finish();

            System.out.println("SERVER REPLIED:");

            for (String line : response) {
                // Lines are appended with no separator. For example, the lines {"result":"1", and
                // "data":"ok"} join into one parseable JSON string.
                sb.append(line);
                System.out.println(line);

            }

            ret = sb.toString();
        } catch (IOException ex) {
            System.err.println(ex);
        }

        Log.e("RET", ret);
        return ret;
    }





    /**
     * Sets isOnline from the current state of the mobile and Wi-Fi networks. getNetworkInfo
     * returns null when the device lacks that network type, which is why each result is
     * null-checked before getState is called.
     */
    private void checkInternetConnection() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connection of any other type leaves isOnline false.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            //we are connected to a network
            isOnline = true;

        } else
            isOnline = false;

    }

}
