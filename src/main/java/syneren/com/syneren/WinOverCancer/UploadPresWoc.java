/*
 * Lets the user attach prescription pictures from the camera or the gallery, shows them as
 * removable thumbnails, and passes the selection on to the address step. Camera and gallery
 * results both arrive in onActivityResult, which appends a file path to imgPaths and calls show().
 * show() rebuilds every thumbnail from imgPaths each time, so the list alone decides what is
 * displayed. The camera Uri and the list are saved across recreation. Continue clears the
 * saved-data preferences, then writes relation, arrayListPathy, the joined paths and the
 * description before starting ChooseAddressPresWoc.
 */
package syneren.com.syneren.WinOverCancer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import syneren.com.syneren.FullScreen.FullScreenViewActivity;
import syneren.com.syneren.R;

public class UploadPresWoc extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_camera_diag, iv_gallery_diag;
    private LinearLayout lm;
    private RelativeLayout.LayoutParams rParams, iv_params, rParamsParent;
    CheckBox cb_pathology_diagnostic;
    TextView txt_info;
    private Button btn_continue;
    /**
     * Set to the most recently created instance in onCreate, so this screen can be reached
     * statically.
     */
    public static UploadPresWoc uploadPresWoc;

    EditText et_description;
    Spinner spinnerRelation;
    String relation;
    public static final String RELATION = "relation";
    /**
     * Stays "" unless Continue finds text in the description field.
     */
    String description = "";
    public static final String DESCRIPTION = "description";
    /**
     * onCreate adds "Oncologist", so this list is non-empty, which lets Continue pass its second
     * check.
     */
    ArrayList<String> arrayListPathy = new ArrayList<String>();
    public static final String ARRAYLISTPATHY ="arrayListPathy";
    /**
     * Key for the attached file paths, stored as one newline-separated string.
     */
    public static final String IMAGE_PATHS = "image_paths";

    //Create Shared Preference
    public static final String SHARED_PREFERENCE_SAVED_DATA = "prefSavedData";



    /**
     * uriCamera is a file Uri chosen before the camera starts; the camera branch of
     * onActivityResult reads the path from here rather than from the result intent.
     */
    private Uri uriCamera, uriGallery;
    String image_name_camera = "";

    /**
     * File paths in the order they were attached; position j in this list is thumbnail j in
     * show().
     */
    private ArrayList<String> imgPaths = new ArrayList<String>();

    /**
     * Request codes that tell onActivityResult whether a result came from the camera or the
     * gallery.
     */
    private int TAKE_FROM_CAMERA = 1001, TAKE_FROM_GALLERY = 1002;

    private File mediaFileCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_pres_woc);

        uploadPresWoc = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_pres_woc);
        toolbar.setTitle("Win Over Cancer");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        arrayListPathy.add("Oncologist");

        iv_camera_diag = (ImageView) findViewById(R.id.iv_camera_pres_woc);
        iv_gallery_diag = (ImageView) findViewById(R.id.iv_gallery_pres_woc);

        iv_camera_diag.setOnClickListener(this);
        iv_gallery_diag.setOnClickListener(this);

        lm = (LinearLayout) findViewById(R.id.linearMain_diag);
        // Each thumbnail tile is a 220x220 wrapper holding a 220x220 image with 25-pixel margins.
        rParamsParent = new RelativeLayout.LayoutParams(220, 220);


        iv_params = new RelativeLayout.LayoutParams(220, 220);
        iv_params.setMargins(25, 25, 25, 25);
        // The 50x50 remove button is pinned to the tile's top-right corner by the two rules below.
        rParams = new RelativeLayout.LayoutParams(50, 50); // for cut image
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        txt_info = (TextView) findViewById(R.id.txt_info);
        txt_info.setText("");

        cb_pathology_diagnostic = (CheckBox) findViewById(R.id.cb_pathology_diagnostic);
        spinnerRelation = (Spinner) findViewById(R.id.spinner_relation);
        et_description = (EditText) findViewById(R.id.et_description);

        btn_continue = (Button) findViewById(R.id.btn_continue_pres_woc);
        btn_continue.setOnClickListener(this);

        // A screen recreated while the camera app is in front gets back the camera Uri and the
        // pictures already attached.
        if (savedInstanceState != null) {
            uriCamera = savedInstanceState.getParcelable("uriCamera");
            imgPaths = savedInstanceState.getStringArrayList("imgPaths");
            // The restore runs after the views are looked up, because show() draws into lm.
            show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a camera result that arrives after recreation can still find the file the camera
        // wrote.
        outState.putParcelable("uriCamera", uriCamera);
        outState.putStringArrayList("imgPaths", imgPaths);
    }


    /**
     * Builds a target file named Pictures/SyneRen/IMG_<yyyyMMdd_HHmmss>.jpg and asks the camera
     * app to write the full picture there.
     */
    public void takeFromCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String RootDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + "SyneRen";
        File RootFile = new File(RootDir);
        // mkdir returns false when the folder already exists, so false is the usual result after
        // the first picture.
        if (!RootFile.mkdir()) {
            RootFile.mkdir();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        mediaFileCamera = new File(RootFile.getPath() + File.separator + "IMG_"
                + timeStamp + ".jpg");


        image_name_camera = "_" + timeStamp + ".jpg";

        uriCamera = Uri.fromFile(mediaFileCamera);


        // With EXTRA_OUTPUT, the camera writes the picture to uriCamera's file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCamera);
        startActivityForResult(intent, TAKE_FROM_CAMERA);

        Log.e("URI Camera Image", uriCamera.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result from either source adds nothing and leaves the thumbnails
        // unchanged.
        if (requestCode == TAKE_FROM_CAMERA && resultCode == Activity.RESULT_OK) {

            try {
                // uriCamera is a file Uri, so getPath() is the file's absolute path, which is what
                // show() decodes.
                imgPaths.add(uriCamera.getPath());
                Log.e("ImagePaths", imgPaths.toString());
                Log.e("Size", String.valueOf(imgPaths.size()));

                show();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        } else if (requestCode == TAKE_FROM_GALLERY && resultCode == Activity.RESULT_OK) {

            // The gallery returns a content Uri; getImagePath turns it into a file path, because
            // show() decodes by path.
            if (data != null && data.getData() != null) {
                uriGallery = data.getData();
                Log.e("Not Working Path", uriGallery.getPath());
                String imagePath = getImagePath(uriGallery);
                if (imagePath == null) {
                    Toast.makeText(UploadPresWoc.this, "Could not read the picture", Toast.LENGTH_LONG).show();
                    return;
                }
                imgPaths.add(imagePath);
                Log.e("ImagePaths", imgPaths.toString());
                Log.e("Size", String.valueOf(imgPaths.size()));

                show();

            }
        }
    }

    /**
     * Redraws the whole strip from imgPaths, one tile per path, each with a thumbnail that opens
     * the full-screen view and a button that removes that path.
     */
    public void show() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 8 decodes at one eighth of the width and height, so a 4000x3000 photo
        // becomes 500x375 before it is scaled to 250x250. That scaling does not keep the aspect
        // ratio.
        options.inSampleSize = 8;

        /* clear linear layout */
        lm.removeAllViews();

        for (int j = 0; j < imgPaths.size(); j++) {
            Log.e("Loop",String.valueOf(j));
            // Main relative layout generated here to wrap
            // and hold image view and cut button together

            RelativeLayout rl = new RelativeLayout(this);
            rl.setLayoutParams(rParamsParent);

            ImageView ivDynamic = new ImageView(this);
            ivDynamic.setId(j + 1);
            // A file that can't be decoded gets a tile without a thumbnail.
            Bitmap decoded = BitmapFactory.decodeFile(imgPaths.get(j), options);
            if (decoded != null)
                ivDynamic.setImageBitmap(Bitmap.createScaledBitmap(decoded, 250, 250, true));
            ivDynamic.setLayoutParams(iv_params);
            rl.addView(ivDynamic);


            // Any thumbnail opens the full-screen view with the whole list, not just this picture.
            ivDynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(UploadPresWoc.this, FullScreenViewActivity.class);
                    i.putStringArrayListExtra("ima", imgPaths);
                    startActivity(i);

                }
            });

            // The index is captured per tile. Each removal calls show() again, which renumbers
            // every tile, so indexes stay matched to list positions.
            final int index = j;

            Button btn = new Button(this);   //remove image Button
            btn.setLayoutParams(rParams);
            btn.setBackgroundResource(R.drawable.cancel_prescription);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // remove(int) removes by position: with three paths, pressing the second
                    // tile's button leaves the first and third.
                    imgPaths.remove(index);
                    Log.e("ImagePaths", imgPaths.toString());
                    Log.e("Size", String.valueOf(imgPaths.size()));

                    show();
                }
            });

            rl.addView(btn);

            lm.addView(rl);
        }

    }

    /**
     * Reads the DATA column of the first row for the picked image and returns its file path, or
     * null when the provider gives no cursor, no row, no such column or no value.
     */
    public String getImagePath(Uri uriGalleryImage) {
        // Asks only for the DATA column, which holds the picture's file path.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uriGalleryImage, filePathColumn,
                null, null, null);
        if (cursor == null)
            return null;
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // moveToFirst is false for an empty result, and columnIndex is -1 when the column is
        // absent; either gives null.
        String imagepath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
        cursor.close();
        return imagepath;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera_pres_woc:
                takeFromCamera();
                break;
            case R.id.iv_gallery_pres_woc:
                // ACTION_PICK over external images returns the chosen picture as a content Uri in
                // the result intent.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, TAKE_FROM_GALLERY);
                break;
            case R.id.btn_continue_pres_woc:


                final Handler handler = new Handler();
                SharedPreferences sharedPrefSavedData = getSharedPreferences(SHARED_PREFERENCE_SAVED_DATA, Context.MODE_PRIVATE);

                final SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();
                // Cleared with a synchronous commit, so earlier values are gone even if the checks
                // below then fail.
                editorSavedData.clear();
                editorSavedData.commit();

                // toString() gives "" for an empty field. In that case description keeps its
                // earlier value: "" on the first press, or text from a previous press.
                if (et_description.getText().toString() != null && !et_description.getText().toString().isEmpty()) {

                    description = et_description.getText().toString();

                }

                relation = spinnerRelation.getSelectedItem().toString();


                //Create a new thread for the task
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {

                        // The handler was created here on the main thread, so the posted checks,
                        // toasts and startActivity run on the main thread. The new thread only
                        // posts them.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Order of checks: at least one attached picture, then a non-empty
                                // arrayListPathy. Only the first failure is shown.
                                if (imgPaths != null && !imgPaths.isEmpty()) {

                                    if (arrayListPathy != null && !arrayListPathy.isEmpty()) {


                                        SharedPreferences sharedPrefSavedData = getSharedPreferences(SHARED_PREFERENCE_SAVED_DATA, Context.MODE_PRIVATE);

                                        final SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();

                                        editorSavedData.putString(RELATION,relation);
                                        editorSavedData.putString(ARRAYLISTPATHY, arrayListPathy.toString());

                                        // One path a line, each kept whole: "/a/x.jpg\n/b/y.jpg".
                                        String paths = TextUtils.join("\n", imgPaths);
                                        editorSavedData.putString(IMAGE_PATHS, paths);
                                        Log.e("Array+++++++++", paths);
                                        editorSavedData.putString(DESCRIPTION,description);

                                        // apply() writes asynchronously, whereas the clear above
                                        // used commit().
                                        editorSavedData.apply();

                                        Intent iToAddressChoose = new Intent(UploadPresWoc.this, ChooseAddressPresWoc.class);
                                        iToAddressChoose.putExtra("direction", "FOUR");
                                        startActivity(iToAddressChoose);

                                    } else {
                                        Toast.makeText(UploadPresWoc.this, "Select one of the option", Toast.LENGTH_LONG).show();
                                    }

                                } else {
                                    Toast.makeText(UploadPresWoc.this, "Attach Prescription", Toast.LENGTH_LONG).show();

                                }

                            }
                        });
                    }
                };

                new Thread(runnable).start();

                break;
            default:
                break;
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }

}
