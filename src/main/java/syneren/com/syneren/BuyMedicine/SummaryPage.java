/*
 * Shows an order summary and submits it as a prescription order. onCreate reads the saved picture
 * paths, relation, description and address from shared preferences, parses the address, and takes
 * the chemist's details from the launching intent's extras. It fills the text views and adds one
 * image tile per path. Ordering needs a connected network and a confirmation; then the Upload task
 * posts everything through uploadFile on a background thread and reads the JSON reply on the UI
 * thread. The progressDialog field is shared by that task and a 20 s timeout, so whichever runs on
 * the UI thread first closes it.
 */
package syneren.com.syneren.BuyMedicine;

import android.app.AlertDialog;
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

public class SummaryPage extends AppCompatActivity implements View.OnClickListener
{
    LinearLayout lm;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Written by checkInternetConnection and read straight after it in onClick, so it holds a
     * fresh value only after that call.
     */
    private boolean isOnline;
    /**
     * A new dialog is created for each upload in onPreExecute. It is closed either by
     * onPostExecute or by the timeout runnable, so the field always refers to the latest upload's
     * dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * The same list feeds three places: the tiles, the full-screen viewer and the multipart
     * upload. Its order is the order in which files are sent.
     */
    ArrayList<String> image_paths;
    Button btn_order_prescription;
    private RelativeLayout.LayoutParams rParamsParent;
    LinearLayout.LayoutParams params;
    String _image_paths;
    SharedPreferences sharedPrefLoginStatus,sharedPrefSavedData;

    /**
     * These are set in onCreate and read later on the background thread by uploadFile, so onCreate
     * must finish before any upload starts.
     */
    String relation,arrayListPathy,description,address,name,address1,address2,city,state,pincode,mobile,mobile_number,Taddress;

    TextView txt_heading1,txt_heading2,txtChemistAddress;
    String shopName,shopAddress1,shopArea,shopState,shopCity,shopPin,shopContactNumber,shopEmail,shopChemistId,shopChemistTimings;

    TextView txtMyaddressName,txtMyAddress1,txtMyAddress2,txtMyAddressCityStatePincode,txtMyAddressPhoneNumber;

    /**
     * onCreate points this at the instance being created, so it holds the latest SummaryPage.
     */
    public static SummaryPage summaryPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);

        summaryPage = this;
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_summary);
        toolbar.setTitle("Order Summary");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lm = (LinearLayout) findViewById(R.id.linearMain_summary);
        // The sizes are in pixels: each tile is 250×250 with a 10 px left gap. The same params
        // objects are reused for every tile.
        rParamsParent = new RelativeLayout.LayoutParams(250, 250); // (width,height)
        params = new LinearLayout.LayoutParams(250, 250);
        params.leftMargin = 10;

        txtMyaddressName = (TextView)findViewById(R.id.txtMyAddressName);
        txtMyAddress1 = (TextView)findViewById(R.id.txtMyAddress1);
        txtMyAddress2 = (TextView)findViewById(R.id.txtMyAddress2);
        txtMyAddressCityStatePincode = (TextView)findViewById(R.id.txtMyAddressCityStatePincode);
        txtMyAddressPhoneNumber = (TextView)findViewById(R.id.txtMyAddressPhoneNumber);
        txt_heading1 = (TextView)findViewById(R.id.txt_heading1);
        txt_heading2 = (TextView)findViewById(R.id.txt_heading2);
        txtChemistAddress = (TextView)findViewById(R.id.txtChemistAddress);

        btn_order_prescription = (Button)findViewById(R.id.btn_order_prescription);
        btn_order_prescription.setOnClickListener(this);

        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        mobile_number = sharedPrefLoginStatus.getString("mobile_number", "not_available");

        sharedPrefSavedData = getSharedPreferences("prefSavedData", Context.MODE_PRIVATE);
        _image_paths = sharedPrefSavedData.getString("image_paths", "not available");
        // The paths are stored one per line, so a space or comma in a path stays in it. split always
        // yields at least one element, so a missing value still becomes a single path, "not
        // available". That path is then shown as a tile and sent as a file.
        image_paths = new ArrayList<String>(Arrays.asList(_image_paths.split("\n")));

        Log.e("paths********",image_paths.toString());

        relation = sharedPrefSavedData.getString("relation", "not available");
        arrayListPathy = sharedPrefSavedData.getString("arrayListPathy", "not available");
        description = sharedPrefSavedData.getString("description", "not available");
        address = sharedPrefSavedData.getString("address", "not available");

        // The saved address is a Map.toString() form: "{key=value, key=value}"
        HashMap<String,String> hashMapAddress=new HashMap<String,String>();
        Properties props = new Properties();
        try
        {
            // Worked example: "{name=Ann, city=Pune}" loses its braces, and each ", " that starts
            // the next "key=" becomes a line break, so Properties reads "name=Ann" and "city=Pune"
            // as separate entries, and "address1=Flat 3, Sai Residency" stays whole. An empty
            // saved address makes substring throw.
            props.load(new StringReader(address.substring(1, address.length() - 1).replaceAll(", (?=\\w+=)", "\n")));
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Properties keeps its keys and values as Strings, so the casts hold. Each pass logs the
        // map as it has grown so far.
        for (Map.Entry<Object, Object> entry : props.entrySet())
        {
            hashMapAddress.put( (String)entry.getKey(), (String)entry.getValue());

            Log.e("Address", String.valueOf(hashMapAddress));
        }
        name = hashMapAddress.get("name");
        address1 = hashMapAddress.get("address1");
        address2 = hashMapAddress.get("address2");
        // String concatenation turns a missing address1 or address2 into the text "null" in the
        // value sent as taddress.
        Taddress=address1+" "+address2;
        city = hashMapAddress.get("city");
        state = hashMapAddress.get("state");
        pincode = hashMapAddress.get("pincode");
        mobile = hashMapAddress.get("mobile");

        txtMyaddressName.setText(name);
        txtMyAddress1.setText(address1);
        txtMyAddress2.setText(address2);
        // The parts are joined with no separator, so city Pune, state MH and pincode 411001 show
        // as "PuneMH411001".
        txtMyAddressCityStatePincode.setText(hashMapAddress.get("city") + hashMapAddress.get("state") + hashMapAddress.get("pincode"));
        txtMyAddressPhoneNumber.setText(mobile);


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

        // getStringExtra returns null when the extra is absent, so the launching intent must
        // supply SHOPNAME, even if it is empty. An empty name shows the fixed help desk text
        // instead of the chemist details.
        if(!shopName.isEmpty())
        {
            String chemistAddress = shopName + " " + shopAddress1 + " " + shopArea + " " + shopState + " " + shopCity + " " + shopPin + " " + shopContactNumber + " " + shopEmail + " " + shopChemistTimings;
            txtChemistAddress.setText(chemistAddress);
        }
        else
        {
            String chemistAddress = "Being processed by SyneRen Help Desk.";
            txtChemistAddress.setText(chemistAddress);
        }

        // Runs last, after image_paths has been filled from preferences.
        showImages();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Calligraphy wraps the base context so that its font settings apply to the views this
        // activity inflates. The framework calls this before onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Each path becomes a RelativeLayout holding one ImageView, added to lm in list order. A
     * second call would append a duplicate set of tiles.
     */
    public void showImages()
    {
        for (int j = 0; j < image_paths.size(); j++)
        {
            final RelativeLayout rl = new RelativeLayout(this);
            rl.setLayoutParams(rParamsParent);

            ImageView ivDynamic = new ImageView(this);
            Log.e("jjjjjjjjjjj", String.valueOf(j));
            Log.e("loop", image_paths.get(j));
            // Glide loads the image in the background and fills the view later, so the loop does
            // not wait for any image.
            Glide.with(ivDynamic.getContext()).load(image_paths.get(j)).into(ivDynamic);
            ivDynamic.setLayoutParams(params);
            ivDynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(SummaryPage.this, FullScreenViewActivity.class);
                    // The viewer gets the whole list, not the index of the tapped tile.
                    i.putStringArrayListExtra("ima", image_paths);
                    startActivity(i);
                }
            });
            rl.addView(ivDynamic);
            lm.addView(rl);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The button is the only view handled; any other id does nothing.
        switch (v.getId())
        {
            case R.id.btn_order_prescription:
                // Must run before isOnline is read below, or the value from an earlier check would
                // be used.
                checkInternetConnection();
                if (isOnline)
                {
                    AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(this);
                    alertDialogBuilder1.setMessage("Are you sure you want to ORDER this?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();
                                    // An AsyncTask can run only once, so each confirmation makes a
                                    // new Upload.
                                    final Upload upload = new Upload();
                                    upload.execute();
                                    // Created on the UI thread inside the dialog callback, so the
                                    // runnable also runs there and may touch the dialog and show a
                                    // Toast.
                                    Handler handler = new Handler();
                                    // Cancel the upload if it is still running after the timeout,
                                    // and tell the user
                                    Runnable runnable =  new Runnable() {
                                        @Override
                                        public void run() {
                                            // The status stays RUNNING until onPostExecute has
                                            // run, so a reply already handled is not cancelled and
                                            // its message is not overwritten.
                                            if (upload.getStatus() == AsyncTask.Status.RUNNING) {
                                                // Passing true interrupts the background thread that
                                                // is running uploadFile.
                                                upload.cancel(true);
                                                if (progressDialog != null)
                                                    progressDialog.dismiss();
                                                Toast.makeText(SummaryPage.this, "Could not reach the server", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    };

                                    // This fires 20000 ms (20 s) after the upload starts, whether
                                    // or not it has finished; a finished upload is left alone. A
                                    // cancelled AsyncTask skips onPostExecute, so the progress
                                    // dialog can only be dismissed here in that case.
                                    handler.postDelayed(runnable, 20000);

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog1 = alertDialogBuilder1.create();
                    alertDialog1.show();
                } else {
                    // The bar stays until the user acts. RETRY restarts this activity with the
                    // same intent, so onCreate reloads everything from preferences and extras.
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
                    // The message text is made white to read on the red background.
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
                break;
        }

    }

    /**
     * onPreExecute shows the dialog on the UI thread. doInBackground then runs the network call
     * off it, and onPostExecute handles the reply back on the UI thread.
     */
    public class Upload extends AsyncTask<Void,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SummaryPage.this);
            progressDialog.setMessage("Placing Your Order...");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Any fields uploadFile reads were set in onCreate before the user could press the
            // button.
            return uploadFile(image_paths);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // uploadFile returns "" rather than null on an IOException. An empty body reaches
            // JSONObject and throws JSONException, as does a reply that isn't JSON; the dialog
            // closes and the user is told.
            if (result != null) {
                Log.e("Login", result);
                if (progressDialog != null)
                    progressDialog.dismiss();

                try
                {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    // getString throws JSONException when either key is missing, and that sends
                    // control to the catch below.
                    final String status= jsonObjectMain.getString("result");
                    final String msg=jsonObjectMain.getString("data");

                    // 0 shows the server's message and 1 means success. Any other number falls
                    // through with no message once the dialog has closed.
                    switch (Integer.parseInt(status)) {
                        case 0:
                            Toast.makeText(SummaryPage.this,msg,Toast.LENGTH_LONG).show();
                            break;
                        case 1:
                            // The order has been placed: the Order tab starts the next one with no
                            // pictures.
                            PlaceAnOrder.imgPaths.clear();
                            final Dialog dialogPostSuccess = new Dialog(SummaryPage.this);
                            dialogPostSuccess.setCancelable(false);

                            // The animation is set on the window's attributes before show() so
                            // that the opening uses it.
                            dialogPostSuccess.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                            View viewPostSuccess = getLayoutInflater().inflate(R.layout.dialog_post_success, null);
                            dialogPostSuccess.setContentView(viewPostSuccess);

                            // A transparent window background lets only the inflated layout's own
                            // background show.
                            dialogPostSuccess.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialogPostSuccess.show();

                            Button btn_ok = (Button)viewPostSuccess.findViewById(R.id.btn_ok);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    Intent iToDashBoard= new Intent(SummaryPage.this,Dashboard.class );
                                    // setFlags replaces any earlier flags, and addFlags then adds
                                    // CLEAR_TOP. NO_HISTORY keeps the Dashboard out of the back
                                    // stack once the user leaves it.
                                    iToDashBoard.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    //To Clear all the previous activities
                                    iToDashBoard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(iToDashBoard);
                                    // Closes this summary so Back does not return to an order
                                    // already placed.
                                    finish();
                                }
                            });
                            break;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(SummaryPage.this, "Could not reach the server", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs on the Upload task's background thread and blocks until the server replies. It sends
     * the order fields and one file part per path as a multipart POST. The reply lines are
     * returned joined into one string, or "" if an IOException occurs before the reply has been
     * read.
     */
    public String uploadFile(ArrayList<String> imgPaths)
    {
        String charset = "UTF-8";
        String ret = "";

        StringBuilder sb = new StringBuilder();

        // sourceFile has one File per path, indexed like imgPaths.
        File[] sourceFile = new File[imgPaths.size()];
        for (int i = 0; i < imgPaths.size(); i++)
            sourceFile[i] = new File(imgPaths.get(i));
               // The endpoint name is appended directly to the url string resource.
               String requestURL =getResources().getString(R.string.url)+"add_prescription_multiple_test.php";
                  try
                  {
                FileUploader multipart = new FileUploader(requestURL, charset);
                multipart.addHeaderField("User-Agent", "CodeJava");
                multipart.addHeaderField("Test-Header", "Header-Value");
                multipart.addFormField("username", mobile_number);
                multipart.addFormField("tnote", description);
                multipart.addFormField("tname", name);
                  multipart.addFormField("scenter",shopChemistId);
                   multipart.addFormField("taddress",Taddress);
                   multipart.addFormField("tcity",city);
                   multipart.addFormField("tzip",pincode);
                 // The second address set repeats the values sent in taddress, tcity and tzip.
                 multipart.addFormField("taddress1",Taddress);
                   multipart.addFormField("tcity1",city);
                multipart.addFormField("tzip1",pincode);
                multipart.addFormField("rdependent", relation);
               multipart.addFormField("category", "");
                for (int i = 0; i < imgPaths.size(); i++) {
                    // Every file goes under the same field name, uploaded_file[], in list order.
                    multipart.addFilePart("uploaded_file[]", sourceFile[i]);
                }
                List<String> response = multipart.finish();

                System.out.println("SERVER REPLIED:");

                for (String line : response) {
                    // Lines are joined with no separator. Valid JSON still parses because its line
                    // breaks can only fall between tokens.
                    sb.append(line);
                    System.out.println(line);
                }


                ret=sb.toString();

            } catch (IOException ex) {
                // ret keeps its initial "" here, which onPostExecute then reports as a failure.
                System.err.println(ex);
            }

            return ret;
    }

    private void checkInternetConnection()
    {
        // getNetworkInfo returns null for a network type the device lacks, hence the null checks
        // before getState.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a connected mobile or Wi-Fi network counts as online.
        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
                || (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED))
        {
            isOnline = true;
        } else {
            isOnline = false;
        }
    }
}
