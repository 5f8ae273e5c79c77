/*
 * Collects a prescription order for one chemist and hands it to SummaryPage. onCreate reads the
 * chemist extras and starts FetchSavedAddresses, whose reply fills the address spinner. The camera
 * and gallery buttons check permissions first; when one is missing, onRequestPermissionsResult
 * opens the picker after the grant. onActivityResult appends the chosen file's path to imgPaths
 * and redraws every thumbnail through show(). Continue checks for a picture and an address, clears
 * and rewrites "prefSavedData", then starts SummaryPage with the chemist in the shop extras.
 */
package syneren.com.syneren;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syneren.com.syneren.BuyMedicine.SummaryPage;
import syneren.com.syneren.utility.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A prescription order to one chemist (extras "address" and "id", from FrequentlyContactedChemist):
 * the pictures, the relation, a description and a saved address, then SummaryPage places the order
 * with that chemist as the centre.
 */
public class OrderChePres extends AppCompatActivity implements View.OnClickListener {

    /**
     * Permission request codes; onRequestPermissionsResult opens the camera for the first and the
     * gallery for anything else.
     */
    private static final int MY_PERMISSION_ACCESS_CAMERA = 1;
    private static final int MY_PERMISSION_ACCESS_GALLERY = 2;
    /**
     * Activity request codes, matched in onActivityResult; they form a separate space from the
     * permission codes above.
     */
    private int TAKE_FROM_CAMERA = 1001;
    private int TAKE_FROM_GALLERY = 1002;

    /**
     * address is shown on screen and sent as SHOPNAME, chemist_id becomes CHEMISTREGISTRATIONID,
     * and registration_id identifies the user to getaddresses.php.
     */
    String address, chemist_id, registration_id;
    LinearLayout lm;
    Spinner spinnerRelation, spinnerAddress;
    EditText et_description;
    Utils utils;
    /**
     * Set in takeFromCamera and read in onActivityResult to know which file the capture went to.
     */
    private Uri uriCamera;
    /**
     * Paths of the attached pictures, in the order they were added; show() draws from it and
     * Continue joins it.
     */
    private ArrayList<String> imgPaths = new ArrayList<String>();
    /**
     * Each saved address as ChooseAddress keeps it, in the order of the address spinner.
     */
    ArrayList<HashMap<String, String>> arrayListAddresses = new ArrayList<>();
    /**
     * Spinner labels, index-aligned with arrayListAddresses, so the selected position picks the
     * matching address map.
     */
    ArrayList<String> arrayListAddressNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_che_pres);

        utils = new Utils(this);
        Intent i = getIntent();
        address = i.getStringExtra("address");
        chemist_id = i.getStringExtra("id");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_order_che_pres);
        toolbar.setTitle("Order from Chemist");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.txt_chemist_address)).setText(address);
        findViewById(R.id.iv_camera_che).setOnClickListener(this);
        findViewById(R.id.iv_gallery_che).setOnClickListener(this);
        findViewById(R.id.btn_continue_order_che_pres).setOnClickListener(this);
        lm = (LinearLayout) findViewById(R.id.linearMain_che);
        spinnerRelation = (Spinner) findViewById(R.id.spinner_relation);
        spinnerAddress = (Spinner) findViewById(R.id.spinner_address);
        et_description = (EditText) findViewById(R.id.et_description);

        SharedPreferences sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // "not_available" when no login is stored; it is sent as the user id unchanged.
        registration_id = sharedPrefLoginStatus.getString("registration_id", "not_available");

        // Until this reply arrives the spinner has no adapter and no selection, so Continue
        // reports a missing address.
        new FetchSavedAddresses().execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera_che:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The request also asks for storage writes, as the picture is saved under the
                    // public Pictures folder.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSION_ACCESS_CAMERA);
                } else {
                    takeFromCamera();
                }
                break;
            case R.id.iv_gallery_che:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSION_ACCESS_GALLERY);
                } else {
                    takeFromGallery();
                }
                break;
            case R.id.btn_continue_order_che_pres:
                // Pictures are checked before the address, so only the first missing item is
                // reported.
                if (imgPaths.isEmpty()) {
                    utils.showToast("Attach Prescription");
                } else if (spinnerAddress.getSelectedItem() == null) {
                    utils.showToast("Add an address in Manage Addresses");
                } else {
                    // The same saved data that PlaceAnOrder and ChooseAddress leave for SummaryPage.
                    SharedPreferences.Editor editorSavedData = getSharedPreferences("prefSavedData", Context.MODE_PRIVATE).edit();
                    // Cleared first so that keys left by an earlier order do not mix into this
                    // one.
                    editorSavedData.clear();
                    editorSavedData.putString("relation", spinnerRelation.getSelectedItem().toString());
                    // Joined with newlines: for example, paths "/a.jpg" and "/b.jpg" become
                    // "/a.jpg\n/b.jpg".
                    editorSavedData.putString("image_paths", TextUtils.join("\n", imgPaths));
                    editorSavedData.putString("description", et_description.getText().toString());
                    // The chosen map in its toString form: braces around key=value pairs separated
                    // by ", ".
                    editorSavedData.putString("address", arrayListAddresses.get(spinnerAddress.getSelectedItemPosition()).toString());
                    editorSavedData.apply();

                    // The chemist's address stands for the shop details, which Shops would otherwise send.
                    Intent iToShowSummary = new Intent(this, SummaryPage.class);
                    iToShowSummary.putExtra("SHOPNAME", address);
                    // Eight shop fields are sent as empty strings.
                    for (String key : new String[]{"SHOPADDRESS1", "SHOPAREA", "SHOPSTATE", "SHOPCITY", "SHOPPIN", "SHOPCONTACTNUMBER", "SHOPEMAIL", "CHEMISTTIMINGS"}) {
                        iToShowSummary.putExtra(key, "");
                    }
                    iToShowSummary.putExtra("CHEMISTREGISTRATIONID", chemist_id);
                    startActivity(iToShowSummary);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read; for the camera request that is CAMERA, the first
        // permission asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == MY_PERMISSION_ACCESS_CAMERA) {
                takeFromCamera();
            } else {
                takeFromGallery();
            }
        } else {
            utils.showToast("You denied the permission");
        }
    }

    public void takeFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A folder named after the app inside the public Pictures directory; mkdirs does nothing
        // when it already exists.
        File RootFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        RootFile.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Files are named IMG_ plus the time to the second in yyyyMMdd_HHmmss form, then .jpg.
        uriCamera = Uri.fromFile(new File(RootFile, "IMG_" + timeStamp + ".jpg"));
        // The camera app writes the picture to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCamera);
        startActivityForResult(intent, TAKE_FROM_CAMERA);
    }

    public void takeFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, TAKE_FROM_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_FROM_CAMERA && resultCode == RESULT_OK) {
            // The file path of the file URI. A cancelled capture returns another result code and
            // adds nothing.
            imgPaths.add(uriCamera.getPath());
            show();
        }
        // The null checks skip a gallery result that came back without a picked URI.
        if (requestCode == TAKE_FROM_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked picture's file path, from the MediaStore DATA column.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // Only the first row is read; the query asks for one column.
            cursor.moveToFirst();
            imgPaths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            cursor.close();
            show();
        }
    }

    public void show() {
        // Rebuilds every thumbnail from imgPaths rather than appending, so the strip always
        // matches the list.
        lm.removeAllViews();
        for (int j = 0; j < imgPaths.size(); j++) {
            ImageView ivDynamic = new ImageView(this);
            // Thumbnails are 220 by 220 with a margin of 25 on each side, in pixels as
            // LayoutParams takes them.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(220, 220);
            params.setMargins(25, 25, 25, 25);
            ivDynamic.setLayoutParams(params);
            Glide.with(this).load(imgPaths.get(j)).into(ivDynamic);
            lm.addView(ivDynamic);
        }
    }

    /**
     * The user's saved addresses (getaddresses.php) fill the address spinner.
     */
    public class FetchSavedAddresses extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPostExecute dismisses it before looking at the reply.
            utils.showProgressDialog("Retrieving Saved Addresses");
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = getResources().getString(R.string.url) + "getaddresses.php";
            WebServices ws = new WebServices();
            return ws.fetchSavedAddresses(registration_id, url);
        }

        @Override
        protected void onPostExecute(String result) {
            if (utils.progressDialog != null)
                utils.progressDialog.dismiss();
            if (result != null) {
                Log.e("Saved Addresses", result);
                try {
                    JSONObject jsonObjectMain = new JSONObject(result);
                    jsonObjectMain.getString("result");
                    // "data" holds the address array as JSON text and is parsed a second time.
                    JSONArray jsonArray = new JSONArray(jsonObjectMain.getString("data"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjectSub = jsonArray.getJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        // All eight keys must be present. A missing one throws, which stops the
                        // loop before the adapter is set and leaves the spinner empty.
                        for (String key : new String[]{"name", "address1", "address2", "city", "state", "country", "pincode", "mobile"}) {
                            hashMap.put(key, jsonObjectSub.getString(key));
                        }
                        arrayListAddresses.add(hashMap);
                        // Label example: name "Home", address1 "12 Park Rd", address2 "Flat 3" and
                        // city "Leeds" give "Home, 12 Park Rd Flat 3, Leeds".
                        arrayListAddressNames.add(hashMap.get("name") + ", " + hashMap.get("address1") + " " + hashMap.get("address2") + ", " + hashMap.get("city"));
                    }
                    ArrayAdapter<String> addressAdapter = new ArrayAdapter<>(OrderChePres.this, android.R.layout.simple_spinner_item, arrayListAddressNames);
                    addressAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The adapter is attached after all entries are added; with an empty array the
                    // spinner has no selection.
                    spinnerAddress.setAdapter(addressAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, handled or not.
        return true;
    }
}
