/*
 * Collects prescription pictures from the camera or the gallery, shows them as a row of removable
 * thumbnails, and saves them with a relation and a description before moving on to address
 * selection. A camera or gallery tap starts another app for a result. onActivityResult then
 * appends the returned file path to imgPaths, and show() rebuilds every thumbnail from that list.
 * The continue button clears the preference file, checks the list, and on success writes its
 * values under the keys below before starting ChooseAddress.
 */
package syneren.com.syneren.Diagnostic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import syneren.com.syneren.BuyMedicine.ChooseAddress;
import syneren.com.syneren.FullScreen.FullScreenViewActivity;
import syneren.com.syneren.R;

/**
 * The camera icon, the gallery icon and the continue button all report to onClick, which tells
 * them apart by view id.
 */
public class Diagnostic extends Fragment implements View.OnClickListener {


    private ImageView iv_camera_diag, iv_gallery_diag;
    private Button btn_continue;

    private LinearLayout lm;
    private RelativeLayout.LayoutParams rParams;
    private RelativeLayout.LayoutParams rParamsParent;
    private RelativeLayout.LayoutParams iv_params;

    CheckBox cb_pathology_diagnostic;
    Spinner spinnerRelation;
    EditText et_description;
    TextView txt_info;

    /**
     * uriCamera is the file URI the camera app is told to write to. onActivityResult reads it
     * back, so it must be set before the capture result arrives.
     */
    private Uri uriCamera, uriGallery;
    private File mediaFileCamera;

    public static Diagnostic diagnostic;

    /**
     * Name of the private preference file and the keys the continue button writes under. The file
     * is cleared on each continue tap before anything is written.
     */
    public static final String SHARED_PREFERENCE_SAVED_DATA = "prefSavedData";
    public static final String RELATION = "relation";
    public static final String ARRAYLISTPATHY = "arrayListPathy";
    public static final String IMAGE_PATHS = "image_paths";
    public static final String DESCRIPTION = "description";

    String description = "", relation;
    ArrayList<String> arrayListPathy = new ArrayList<String>();

    String image_name_camera = "";

    /**
     * File paths of the attached pictures, in the order they were added. show() draws one tile per
     * entry, and each tile's remove button deletes by position in this list.
     */
    private ArrayList<String> imgPaths = new ArrayList<String>();

    /**
     * Code for the camera permission request. The other two are activity request codes that
     * onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final int MY_PERMISSION_ACCESS_CAMERA = 1;
    private int TAKE_FROM_CAMERA = 1001;
    private int TAKE_FROM_GALLERY = 1002;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's target file and the pictures so far, kept while the screen is recreated
        // (with the camera app in front, or turned).
        if (savedInstanceState != null) {
            uriCamera = savedInstanceState.getParcelable("uriCamera");
            imgPaths = savedInstanceState.getStringArrayList("imgPaths");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("uriCamera", uriCamera);
        outState.putStringArrayList("imgPaths", imgPaths);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.diagnostic, container, false);

        // "Pathology" is added here, so the non-empty check on arrayListPathy in the continue
        // handler passes once this view has been created.
        arrayListPathy.add("Pathology");

        iv_camera_diag = (ImageView) view.findViewById(R.id.iv_camera_diag);
        iv_gallery_diag = (ImageView) view.findViewById(R.id.iv_gallery_diag);

        iv_camera_diag.setOnClickListener(this);
        iv_gallery_diag.setOnClickListener(this);

        lm = (LinearLayout) view.findViewById(R.id.linearMain_diag);

        // Each tile is a 220 by 220 pixel RelativeLayout. Its thumbnail has the same size with 25
        // pixel margins, and a 50 by 50 remove button is pinned to its top right corner. All tiles
        // share these three LayoutParams objects.
        rParamsParent = new RelativeLayout.LayoutParams(
                220,
                220);

        iv_params = new RelativeLayout.LayoutParams(220, 220);
        iv_params.setMargins(25, 25, 25, 25);
        rParams = new RelativeLayout.LayoutParams(50, 50);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        txt_info = (TextView)view.findViewById(R.id.txt_info);
        txt_info.setText("");

        cb_pathology_diagnostic = (CheckBox)view.findViewById(R.id.cb_pathology_diagnostic);

        spinnerRelation = (Spinner)view.findViewById(R.id.spinner_relation);
        et_description = (EditText)view.findViewById(R.id.et_description);

        btn_continue = (Button)view.findViewById(R.id.btn_continue_place_an_order);
        btn_continue.setOnClickListener(this);

        // Draws tiles for any paths restored in onCreate.
        show();
        return view;
    }



    public void takeFromCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Pictures go to a "SyneRen" folder under the public Pictures directory. mkdir returns
        // false when the folder already exists.
        String RootDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + "SyneRen";

        File RootFile = new File(RootDir);

        if (!RootFile.mkdir()) {
            RootFile.mkdir();
        }

 /*Create a media file name*/

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The file name is "IMG_" followed by the current time to the second, in yyyyMMdd_HHmmss
        // form.
        mediaFileCamera = new File(RootFile.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        image_name_camera = "_" + timeStamp + ".jpg";

        uriCamera = Uri.fromFile(mediaFileCamera);

        // With EXTRA_OUTPUT the camera app writes the full picture to this file. That is why the
        // result branch takes the path from uriCamera and not from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCamera);

        startActivityForResult(intent, TAKE_FROM_CAMERA);
        Log.e("URI Camera Image", uriCamera.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        /*Result after taking Image from Camera*/
        if (requestCode == TAKE_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                // uriCamera is a file URI, so getPath() gives the plain file path that show()
                // decodes. If uriCamera is null, the NullPointerException is caught and nothing is
                // added.
                imgPaths.add(uriCamera.getPath());
                Log.e("ImagePaths", imgPaths.toString());
                Log.e("Size", String.valueOf(imgPaths.size()));

                show();

            } catch (NullPointerException e) {

                e.printStackTrace();
            }
        }
            /*Result after picking Image from Gallery*/
        if (requestCode == TAKE_FROM_GALLERY && resultCode == Activity.RESULT_OK && null != data && data.getData() != null) {
            uriGallery = data.getData();
            Log.e("Not Working Path", uriGallery.getPath());
            // show() decodes images by file path, so the gallery URI is turned into a path first.
            // A pick with no path adds nothing.
            String imagePath = getImagePath(uriGallery);
            if (imagePath == null) {
                Toast.makeText(getActivity(), "Could not read the picture", Toast.LENGTH_LONG).show();
                return;
            }
            imgPaths.add(imagePath);
            Log.e("ImagePaths", imgPaths.toString());
            Log.e("Size", String.valueOf(imgPaths.size()));

            show();
        }
    }

    /**
     * Rebuilds every tile from imgPaths on each call, so the layout mirrors the list after each
     * add and each removal.
     */
    public void show() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one eighth of the width and the height to save memory. For example, a 4000 by
        // 3000 picture decodes to 500 by 375, which is then stretched to 250 by 250.
        options.inSampleSize = 8;

        lm.removeAllViews();

    /*Adding Image Views Dynamically*/
        for (int j = 0; j < imgPaths.size(); j++) {

            Log.e("Loop", String.valueOf(j));

            RelativeLayout rl = new RelativeLayout(getActivity());
            rl.setLayoutParams(rParamsParent);

            ImageView ivDynamic = new ImageView(getActivity());
            ivDynamic.setId(j + 1);

            // A file that can't be decoded gets a tile without a thumbnail.
            Bitmap decoded = BitmapFactory.decodeFile(imgPaths.get(j), options);
            if (decoded != null)
                ivDynamic.setImageBitmap(Bitmap.createScaledBitmap(decoded, 250, 250, true));
            ivDynamic.setLayoutParams(iv_params);

            rl.addView(ivDynamic);

            ivDynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any thumbnail opens the full-screen viewer with the whole list under
                    // "ima", not just the tapped picture.
                    Intent i = new Intent(getActivity(), FullScreenViewActivity.class);
                    i.putStringArrayListExtra("ima", imgPaths);
                    startActivity(i);
                }
            });

            // index is the tile's position when it is built. Every removal calls show() and
            // rebuilds all tiles, so each button's index stays equal to its picture's position.
            // For example, with [a, b, c], removing b deletes index 1, the list becomes [a, c],
            // and the rebuilt tiles use 0 and 1.
            final int index = j;

            Button btn = new Button(getActivity());
            btn.setLayoutParams(rParams);
            btn.setBackgroundResource(R.drawable.cancel_prescription);

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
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
     * Takes the DATA column of the first row the content resolver returns for the URI, or null
     * when there is no cursor, row, column or value.
     */
    public String getImagePath(Uri uriGalleryImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Get the cursor
        Cursor cursor = getActivity().getContentResolver().query(uriGalleryImage, filePathColumn, null, null, null);
        if (cursor == null) return null;
        // Move to first row
        boolean hasRow = cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String imagepath = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : null;
        // The cursor is closed before returning, whether or not a path was found.
        cursor.close();

        return imagepath;
    }

    /**
     * Receives the outcome of the request made in onClick. The camera opens only when the first
     * result is a grant, and an empty result array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSION_ACCESS_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                takeFromCamera();
            else
                Toast.makeText(getActivity(), "You denied the permission to access Camera", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_camera_diag:
                // The capture needs the camera permission: it is asked for first, and the camera
                // opens once it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_ACCESS_CAMERA);
                else
                    takeFromCamera();
                break;
            case R.id.iv_gallery_diag:
                // ACTION_PICK on the external images collection lets the user choose one picture.
                // The result comes back to onActivityResult under TAKE_FROM_GALLERY.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, TAKE_FROM_GALLERY);
                break;
            case R.id.btn_continue_place_an_order:
                // The Handler is created on the main thread during the click, so runnables posted
                // to it run on the main thread, where the toasts and startActivity below are
                // called. The background thread only hands the work back to it.
                final Handler handler = new Handler();

                    SharedPreferences sharedPrefSavedData = getActivity().getSharedPreferences(SHARED_PREFERENCE_SAVED_DATA, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();

                    // The file is emptied before the checks below, so a tap that fails a check
                    // still leaves no saved data from an earlier tap.
                    editorSavedData.clear();
                    editorSavedData.commit();

                    // An empty description keeps the value the field already holds, which is ""
                    // until a non-empty one is entered.
                    if (et_description.getText().toString() != null && !et_description.getText().toString().isEmpty()) {
                        description = et_description.getText().toString();
                    }

                    relation = spinnerRelation.getSelectedItem().toString();

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // Pictures are checked first, so with none attached the user
                                    // is asked to attach one whatever else is filled in.
                                    if (imgPaths != null && !imgPaths.isEmpty()) {

                                        if (arrayListPathy != null && !arrayListPathy.isEmpty()) {

                                            SharedPreferences sharedPrefSavedData = getActivity().getSharedPreferences(SHARED_PREFERENCE_SAVED_DATA, Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();

                                            editorSavedData.putString(RELATION, relation);
                                            // The pathology list is saved in its toString form,
                                            // for example "[Pathology]".
                                            editorSavedData.putString(ARRAYLISTPATHY, arrayListPathy.toString());
                                            // Stored one path per line, so spaces and commas in a
                                            // path stay. For example, [/a/1.jpg, /b/2.jpg] becomes
                                            // "/a/1.jpg\n/b/2.jpg".
                                            String paths = TextUtils.join("\n", imgPaths);
                                            editorSavedData.putString(IMAGE_PATHS, paths);

                                            Log.e("Array+++++++++", paths);
                                            editorSavedData.putString(DESCRIPTION, description);

                                            // apply() updates the in-memory preferences at once
                                            // and writes to disk in the background, so the values
                                            // are readable when ChooseAddress starts.
                                            editorSavedData.apply();

                                            Intent iToAddressChoose = new Intent(getActivity(), ChooseAddress.class);
                                            iToAddressChoose.putExtra("direction", "FOUR");
                                            startActivity(iToAddressChoose);

                                        } else {
                                            Toast.makeText(getActivity(), "Select one of the option", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        Toast.makeText(getActivity(), "Attach Prescription", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    };

                    Thread thread = new Thread(runnable);
                    thread.start();

                break;
        }
    }
}
