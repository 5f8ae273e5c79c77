/*
 * Lets the user attach prescription pictures, taken with the camera or picked from the gallery,
 * shows them as removable thumbnails, and on continue saves the form to shared preferences before
 * opening ChooseAddressPathoWoc. Taking or picking a picture starts another activity.
 * onActivityResult turns its result into a file path, appends it to imgPaths and calls show, which
 * rebuilds every thumbnail tile from that list. The list is the state every path shares: show
 * reads it, the cancel buttons remove from it, the full-screen viewer receives it, and continue
 * saves it. The camera Uri must last from takeFromCamera to onActivityResult, so it is saved with
 * the list in the instance state.
 */
package syneren.com.syneren.WinOverCancerPatho;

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

public class UploadPathoWoc extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to the running instance in onCreate; a later onCreate replaces it.
     */
    public static UploadPathoWoc uploadPathoWoc;
    private ImageView iv_camera_diag;
    private ImageView iv_gallery_diag;
    /**
     * Output location handed to the camera, read back in onActivityResult to record the picture
     * just taken.
     */
    private Uri uriCamera;
    private Uri uriGallery;
    private LinearLayout lm;
    /**
     * These three layout params objects are built once in onCreate and shared by every tile that
     * show creates: the tile container, its thumbnail, and the 50 by 50 cancel button pinned to
     * the tile's top right corner.
     */
    private RelativeLayout.LayoutParams rParamsParent;
    private RelativeLayout.LayoutParams iv_params;
    private RelativeLayout.LayoutParams rParams;
    private File mediaFileCamera;
    CheckBox cb_pathology_diagnostic;
    TextView txt_info;
    Spinner spinnerRelation;
    String description = "";
    /**
     * Gets one entry in onCreate, so on continue its toString stores "[Oncologist]".
     */
    ArrayList<String> arrayListPathy = new ArrayList<>();
    String image_name_camera = "";
    String relation;
    /**
     * Preference file name and the keys under which continue stores the form.
     */
    public static final String SHARED_PREFERENCE_SAVED_DATA = "prefSavedData";
    public static final String ARRAYLISTPATHY = "arrayListPathy";
    public static final String RELATION = "relation";
    public static final String IMAGE_PATHS = "image_paths";
    public static final String DESCRIPTION = "description";
    EditText et_description;
    /**
     * File paths of the attached pictures in the order they were added; tile j shows entry j.
     */
    private ArrayList<String> imgPaths = new ArrayList<>();
    private Button btn_continue;


    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private int TAKE_FROM_CAMERA = 1001;
    private int TAKE_FROM_GALLERY = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_patho_woc);

        uploadPathoWoc = this;

        Toolbar toolbar = findViewById(R.id.tool_patho_woc);
        toolbar.setTitle("Win Over Cancer");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        arrayListPathy.add("Oncologist");

        iv_camera_diag = findViewById(R.id.iv_camera_patho_woc);
        iv_gallery_diag = findViewById(R.id.iv_gallery_patho_woc);
        iv_camera_diag.setOnClickListener(this);
        iv_gallery_diag.setOnClickListener(this);
        lm = findViewById(R.id.linearMain_diag);
        rParamsParent = new RelativeLayout.LayoutParams(220, 220);
        iv_params = new RelativeLayout.LayoutParams(220, 220);
        iv_params.setMargins(25, 25, 25, 25);
        rParams = new RelativeLayout.LayoutParams(50, 50);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        txt_info = findViewById(R.id.txt_info);
        txt_info.setText("");
        cb_pathology_diagnostic = findViewById(R.id.cb_pathology_diagnostic);
        spinnerRelation = findViewById(R.id.spinner_relation);
        et_description = findViewById(R.id.et_description);

        btn_continue = findViewById(R.id.btn_continue_pres_woc);
        btn_continue.setOnClickListener(this);

        // A screen recreated while the camera app is in front gets back the camera Uri and the
        // pictures already attached.
        if (savedInstanceState != null) {
            uriCamera = savedInstanceState.getParcelable("uriCamera");
            imgPaths = savedInstanceState.getStringArrayList("imgPaths");
            // show needs lm, so it can only run after the views above have been found.
            show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a camera result arriving after the activity is recreated still finds where
        // the picture was written.
        outState.putParcelable("uriCamera", uriCamera);
        outState.putStringArrayList("imgPaths", imgPaths);
    }

    /**
     * Builds a timestamped file in a SyneRen folder under the public Pictures directory and asks
     * the camera app to write there. The camera returns no path, so the Uri is kept in uriCamera
     * for onActivityResult.
     */
    public void takeFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String RootDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + File.separator + "SyneRen";
        File RootFile = new File(RootDir);
        if (!RootFile.mkdir()) {
            RootFile.mkdir();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        mediaFileCamera = new File(RootFile.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        image_name_camera = "_" + timeStamp + ".jpg";
        uriCamera = Uri.fromFile(mediaFileCamera);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCamera);
        startActivityForResult(intent, TAKE_FROM_CAMERA);
        Log.e("URI Camera Image", uriCamera.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned Intent is not read, because the picture is at uriCamera. A null uriCamera
        // raises the caught NullPointerException, and nothing is added.
        if (requestCode == TAKE_FROM_CAMERA && resultCode == RESULT_OK) {
            try {
                imgPaths.add(uriCamera.getPath());
                Log.e("ImagePaths", imgPaths.toString());
                Log.e("Size", String.valueOf(imgPaths.size()));
                show();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else if (requestCode == TAKE_FROM_GALLERY && resultCode == RESULT_OK) {
            // A cancelled or empty pick adds nothing and shows no message.
            if (data != null && data.getData() != null) {
                uriGallery = data.getData();
                Log.e("Not Working Path", uriGallery.getPath());
                // The gallery returns a content Uri. getImagePath looks up the file path behind it
                // because show decodes from file paths.
                String path = getImagePath(uriGallery);
                if (path == null) {
                    Toast.makeText(UploadPathoWoc.this, "Could not read the picture", Toast.LENGTH_LONG).show();
                    return;
                }
                imgPaths.add(path);
                Log.e("ImagePaths", imgPaths.toString());
                Log.e("Size", String.valueOf(imgPaths.size()));
                show();
            }
        }
    }

    public void show() {
        // With inSampleSize 8, the decoder keeps one pixel in eight along each side. A 4000 by
        // 3000 photo becomes 500 by 375, then it is scaled to 250 by 250 without keeping the
        // aspect ratio.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        // Every call rebuilds all tiles from imgPaths, which keeps each tile's index in step with
        // the list after a removal.
        lm.removeAllViews();
        for (int j = 0; j < imgPaths.size(); j++) {
            Log.e("Loop", String.valueOf(j));
            RelativeLayout rl = new RelativeLayout(this);
            rl.setLayoutParams(rParamsParent);
            ImageView ivDynamic = new ImageView(this);
            // Ids run from 1 to the number of pictures.
            ivDynamic.setId(j + 1);
            // A file that can't be decoded makes a tile without a thumbnail.
            Bitmap decoded = BitmapFactory.decodeFile(imgPaths.get(j), options);
            if (decoded != null) ivDynamic.setImageBitmap(Bitmap.createScaledBitmap(decoded, 250, 250, true));
            ivDynamic.setLayoutParams(iv_params);
            rl.addView(ivDynamic);
            // Any thumbnail opens the full-screen viewer with the whole list, not just this
            // picture.
            ivDynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(UploadPathoWoc.this, FullScreenViewActivity.class);
                    i.putStringArrayListExtra("ima", imgPaths);
                    startActivity(i);
                }
            });

            // index is fixed per tile and stays correct because each removal calls show to rebuild
            // the tiles. With [a, b, c], the button on tile 1 removes b, and the rebuilt tiles
            // show a at 0 and c at 1.
            final int index = j;
            Button btn = new Button(this);
            btn.setLayoutParams(rParams);
            btn.setBackgroundResource(R.drawable.cancel_prescription);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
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
     * Returns the DATA column (file path) of the first row that the content resolver returns for
     * the URI, or null when there is no cursor, no row or no such column.
     */
    public String getImagePath(Uri uriGalleryImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uriGalleryImage, filePathColumn, null, null, null);
        if (cursor == null) return null;
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // moveToFirst is false on an empty cursor, so the result is null and no row is read.
        String imagepath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
        cursor.close();
        return imagepath;
    }

    @Override
    public void onClick(View v) {
        // Handles the two picture sources and the continue button, all registered in onCreate.
        switch (v.getId()) {
            case R.id.iv_camera_patho_woc:
                takeFromCamera();
                break;
            case R.id.iv_gallery_patho_woc:
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, TAKE_FROM_GALLERY);
                break;
            case R.id.btn_continue_pres_woc:
                final Handler handler = new Handler();
                // The whole saved-data file is cleared before the form is checked, so a failed
                // check leaves it empty.
                SharedPreferences sharedPrefSavedData = getSharedPreferences(SHARED_PREFERENCE_SAVED_DATA, Context.MODE_PRIVATE);
                SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();
                editorSavedData.clear();
                editorSavedData.commit();
                // An empty field leaves description as it was after an earlier continue.
                if (et_description.getText().toString() != null && !et_description.getText().toString().isEmpty()) {
                    description = et_description.getText().toString();
                }
                relation = spinnerRelation.getSelectedItem().toString();

                // The new thread only posts the inner Runnable to this handler, which was created
                // on the main thread. The checks, the writes and startActivity therefore all run
                // on the main thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // At least one picture is required. Without one, a toast asks for
                                // a prescription and nothing is saved.
                                if (imgPaths != null && !imgPaths.isEmpty()) {
                                    if (arrayListPathy != null && !arrayListPathy.isEmpty()) {
                                        SharedPreferences sharedPrefSavedData = getSharedPreferences(SHARED_PREFERENCE_SAVED_DATA, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();
                                        editorSavedData.putString(RELATION, relation);
                                        editorSavedData.putString(ARRAYLISTPATHY, arrayListPathy.toString());
                                        // Joins the paths with newlines, so spaces, commas and
                                        // brackets in a path are kept. For example, "/a/1 2.jpg"
                                        // and "/a/3.jpg" become "/a/1 2.jpg\n/a/3.jpg".
                                        String paths=TextUtils.join("\n", imgPaths);
                                        editorSavedData.putString(IMAGE_PATHS, paths);
                                        Log.e("Array+++++++++",paths);
                                        editorSavedData.putString(DESCRIPTION, description);
                                        // apply writes in the background, while the clear above
                                        // used commit, which writes before returning.
                                        editorSavedData.apply();
                                        Intent iToAddressChoose = new Intent(UploadPathoWoc.this, ChooseAddressPathoWoc.class);
                                        iToAddressChoose.putExtra("direction", "FOUR");
                                        startActivity(iToAddressChoose);
                                    } else {
                                        Toast.makeText(UploadPathoWoc.this, "Select one of the option", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(UploadPathoWoc.this, "Attach Prescription", Toast.LENGTH_LONG).show();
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
        // Only the toolbar's up arrow is handled, but true is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Set after super so that this closing uses these animations instead of the defaults.
        super.onBackPressed();
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }
}
