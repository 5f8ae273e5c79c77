/*
 * Builds the medicine-order screen, where the user attaches prescription pictures, ticks medicine
 * categories, picks a relation and writes a description. Taps on the camera or gallery icon first
 * check runtime permissions. Either the click handler or the permission callback then starts a
 * capture or pick activity, and onActivityResult adds the resulting file path to the static
 * imgPaths list. show() then redraws a thumbnail strip from that list, and each thumbnail has its
 * own remove button. The continue button wipes the saved-data preferences and collects the ticked
 * categories. It then posts a check that needs at least one picture and one category before it
 * writes everything to those preferences and opens ChooseAddress.
 */
package syneren.com.syneren.BuyMedicine;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class PlaceAnOrder extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes for requestPermissions, matched in onRequestPermissionsResult: one for the
     * camera icon, one for the gallery icon.
     */
    private static final int MY_PERMISSION_ACCESS_CAMERA = 1;
    private static final int MY_PERMISSION_ACCESS_GALLERY = 2;
    /**
     * Assigned in onCreateView to the instance whose view was inflated most recently; nothing here
     * clears it.
     */
    public static PlaceAnOrder placeAnOrder;
    /**
     * Name of the preferences file that the continue button clears and then fills under the four
     * keys below.
     */
    public static final String SHARED_PREFERENCE_SAVED_DATA = "prefSavedData";
    public static final String RELATION = "relation";
    public static final  String DESCRIPTION="description";
    public static final String ARRAYLISTPATHY = "arrayListPathy";
    public static final String IMAGE_PATHS = "image_paths";
    /**
     * Holds the last non-empty text of et_description taken by the continue button; it starts as
     * "".
     */
    String description = "";
    private String relation;
    EditText et_description;
    Spinner spinnerRelation;
    private ImageView iv_camera, iv_gallery;
    CheckBox cb_allopathic, cb_homeopathic, cb_ayurvedic, cb_patanjali, cb_health, cb_babycare;
    private LinearLayout lm;
    /**
     * Shared by every thumbnail that show() creates: 220 by 220 pixels with a 25-pixel margin on
     * all sides.
     */
    private RelativeLayout.LayoutParams iv_params;
    /**
     * uriCamera is the file URI the camera writes to. It is set in takeFromCamera, read back in
     * onActivityResult and carried across recreation through the saved instance state.
     */
    private Uri uriCamera, uriGallery;
    private File mediaFileCamera;
    /**
     * Static, so selected paths outlive this fragment instance and are shared by every instance
     * until removed, or until SummaryPage has placed the order.
     */
    static ArrayList<String> imgPaths = new ArrayList<String>();
    private Button btn_continue;
    /**
     * Size of each thumbnail tile, 220 by 220; rParams below places the 50 by 50 remove button in
     * the tile's top-right corner.
     */
    private RelativeLayout.LayoutParams rParamsParent;
    private RelativeLayout.LayoutParams rParams;
    /**
     * Category names, rebuilt from the checkboxes on each continue press and saved as one string.
     */
    private ArrayList<String> arrayListPathy = new ArrayList<>();
    TextView txt_info;
    String image_name_camera = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera's target file, kept while the screen is recreated with the camera app in front.
        if (savedInstanceState != null) uriCamera = savedInstanceState.getParcelable("uriCamera");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when no capture was started; onCreate then restores null.
        outState.putParcelable("uriCamera", uriCamera);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.place_an_order, container, false);
        // From here the static placeAnOrder points at this instance.
        placeAnOrder = this;
        iv_camera = (ImageView) view.findViewById(R.id.iv_camera);
        iv_gallery = (ImageView) view.findViewById(R.id.iv_gallery);
        iv_camera.setOnClickListener(this);
        iv_gallery.setOnClickListener(this);
        lm = (LinearLayout) view.findViewById(R.id.linearMain);
        // The layout params are built once per view and reused for every tile on each show() call.
        rParamsParent = new RelativeLayout.LayoutParams(220, 220);
        iv_params = new RelativeLayout.LayoutParams(220, 220);
        iv_params.setMargins(25, 25, 25, 25);
        rParams = new RelativeLayout.LayoutParams(50, 50);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        txt_info = (TextView) view.findViewById(R.id.txt_info);
        // The initial hint matches the allopathic case, which onCheckedChanged switches between.
        txt_info.setText("Please upload Doctors Prescription");
        cb_allopathic = (CheckBox) view.findViewById(R.id.cb_allopathic);
        cb_homeopathic = (CheckBox) view.findViewById(R.id.cb_homeopathic);
        cb_ayurvedic = (CheckBox) view.findViewById(R.id.cb_ayurvedic);
        cb_patanjali = (CheckBox) view.findViewById(R.id.cb_patanjali);
        cb_health = (CheckBox) view.findViewById(R.id.cb_health);
        cb_babycare = (CheckBox) view.findViewById(R.id.cb_babycare);
        txt_info.setText("Please upload Doctors Prescription");
        // Only the allopathic box has this listener, so ticking the other categories leaves the
        // hint unchanged.
        cb_allopathic.setOnCheckedChangeListener(this);
        spinnerRelation = (Spinner) view.findViewById(R.id.spinner_relation);
        et_description = (EditText) view.findViewById(R.id.et_description);
        btn_continue = (Button) view.findViewById(R.id.btn_continue_place_an_order);
        btn_continue.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the allopathic box directly instead of the isChecked argument; the two branches
        // together cover both states.
        if (cb_allopathic.isChecked()) {
            txt_info.setText("Please upload Doctors Prescription");
        } else if (!cb_allopathic.isChecked()) {
            txt_info.setText("Please upload hand notes");
        }

    }


    /**
     * Request codes for startActivityForResult, compared in onActivityResult; they differ from the
     * permission codes above.
     */
    private int TAKE_FROM_CAMERA = 1001;
    private int TAKE_FROM_GALLERY = 1002;


    /**
     * Creates a timestamped JPEG path under the public Pictures folder in a SyneRen subfolder,
     * named IMG_ followed by the date and time. Passing its file URI as EXTRA_OUTPUT makes the
     * camera app write the full-size photo there instead of returning it in the result Intent. The
     * file is only recorded once onActivityResult receives RESULT_OK.
     */
    public void takeFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String RootDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + "SyneRen";
        File RootFile = new File(RootDir);
        if (!RootFile.mkdir()) {
            RootFile.mkdir();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // The timestamp has one-second resolution, so two captures within the same second get the
        // same file name.
        mediaFileCamera = new File(RootFile.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
        image_name_camera = "_" + timeStamp + ".jpg";
        // Kept in a field because the camera result carries no path; onActivityResult rebuilds the
        // path from this URI.
        uriCamera = Uri.fromFile(mediaFileCamera);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCamera);
        startActivityForResult(intent, TAKE_FROM_CAMERA);
        Log.e("URI Camera Image", uriCamera.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture or any result other than RESULT_OK adds nothing to the list.
        if (requestCode == TAKE_FROM_CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                // For a file URI, getPath() yields the on-disk path that show() decodes. When
                // uriCamera is null, the NullPointerException is caught and nothing is added.
                imgPaths.add(uriCamera.getPath());
                Log.e("ImagePaths", imgPaths.toString());
                Log.e("ImagePaths", imgPaths.toString());
                Log.e("Size", String.valueOf(imgPaths.size()));
                // Redraws the whole strip so the new picture appears after the earlier ones.
                show();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        if (requestCode == TAKE_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            // A pick that returns no Intent or no data URI is ignored without a message.
            if (null != data) {
                if (data.getData() != null) {
                    uriGallery = data.getData();
                    Log.e("Not Working Path", uriGallery.getPath());
                    // The gallery result is turned into a file path through the MediaStore DATA
                    // column, because show() decodes by path. A pick with no path adds nothing.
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
        }
    }

    /**
     * Rebuilds the strip from scratch: it removes every child of lm, then adds one tile per path
     * in list order. Each tile holds a thumbnail that opens the full-screen viewer and a remove
     * button that deletes that path and calls show() again. With an empty list the strip is left
     * empty.
     */
    public void show() {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one eighth of each dimension to keep memory low, e.g. a 4000 by 3000 photo
        // becomes 500 by 375. createScaledBitmap then stretches it to 250 by 250 whatever its
        // aspect ratio.
        options.inSampleSize = 8;
        lm.removeAllViews();
        for (int j = 0; j < imgPaths.size(); j++) {
            Log.e("Loop", String.valueOf(j));
            RelativeLayout rl = new RelativeLayout(getActivity());
            rl.setLayoutParams(rParamsParent);
            ImageView ivDynamic = new ImageView(getActivity());
            // View ids run from 1 to the number of paths, so none of them is 0.
            ivDynamic.setId(j + 1);
            // A file that can't be decoded gets a tile without a thumbnail.
            Bitmap decoded = BitmapFactory.decodeFile(imgPaths.get(j), options);
            if (decoded != null) ivDynamic.setImageBitmap(Bitmap.createScaledBitmap(decoded, 250, 250, true));
            ivDynamic.setLayoutParams(iv_params);
            rl.addView(ivDynamic);
            ivDynamic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), FullScreenViewActivity.class);
                    // The viewer receives the whole list under the key "ima", not the position of
                    // the tapped thumbnail.
                    i.putStringArrayListExtra("ima", imgPaths);
                    startActivity(i);
                }
            });
            // Copied into a final local so the anonymous listener can capture this tile's
            // position.
            final int index = j;
            Button btn = new Button(getActivity());
            btn.setLayoutParams(rParams);
            btn.setBackgroundResource(R.drawable.cancel_prescription);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by position, not by value, so duplicate paths are removed one at a
                    // time.
                    imgPaths.remove(index);
                    Log.e("ImagePaths", imgPaths.toString());
                    Log.e("Size", String.valueOf(imgPaths.size()));
                    // The redraw is needed because every other remove button captured its position
                    // before this removal. For example, removing position 1 from [a, b, c] leaves
                    // [a, c], and the rebuilt buttons then hold 0 and 1 again.
                    show();
                }
            });
            rl.addView(btn);
            lm.addView(rl);
        }
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * matching row.
     */
    public String getImagePath(Uri uriGalleryImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uriGalleryImage, filePathColumn, null, null, null);
        // Only the first row is read. No cursor, no row, no column (getColumnIndex gives -1) or
        // no value there gives null.
        if (cursor == null) return null;
        boolean hasRow = cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String imagepath = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : null;
        // The cursor is closed before returning, on both the row and no-row paths.
        cursor.close();

        return imagepath;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions and grantResults are parallel arrays, so index i pairs a name with its
        // outcome. If the dialog is interrupted both arrays are empty and the loop does nothing.
        if (requestCode == MY_PERMISSION_ACCESS_CAMERA) {

            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                // Only a camera grant starts a capture; a refused storage permission just shows a
                // toast and does not stop the camera from opening.
                if (permission.equals(Manifest.permission.CAMERA)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        takeFromCamera();
                    } else {
                        Toast.makeText(getActivity(), "You denied the permission to access Camera", Toast.LENGTH_LONG).show();
                    }
                } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "You denied the permission of ReadFrag External Storage", Toast.LENGTH_LONG).show();
                }
            }
        }

        // For the gallery code, a read grant opens the picker; a refused write permission only
        // shows a toast.
        if (requestCode == MY_PERMISSION_ACCESS_GALLERY) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        Intent iGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(iGallery, TAKE_FROM_GALLERY);
                    } else {
                        Toast.makeText(getActivity(), "You denied the permission ReadFrag External Storage", Toast.LENGTH_LONG).show();
                    }
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "You denied the permission of Write External Storage", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; the camera icon, gallery icon and continue
        // button all share this listener.
        switch (v.getId()) {
            case R.id.iv_camera:
                // Below API 23 permissions are granted at install time, so the capture starts
                // without asking.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Once the camera permission is granted, the capture starts even if the
                    // storage permissions are missing.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The three permissions are requested when all three are missing, the
                        // camera's alone when a storage one is granted. The camera opens once the
                        // camera's is granted (onRequestPermissionsResult).
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // When a rationale applies to all three permissions (the user
                                // refused them before), it is shown and they are asked again.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    Toast.makeText(getActivity(), "Allow camera and storage access to attach a prescription", Toast.LENGTH_LONG).show();
                                }
                                requestPermissions(
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSION_ACCESS_CAMERA
                                );
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_ACCESS_CAMERA);
                            }
                        } else {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_ACCESS_CAMERA);
                        }
                    } else {
                        takeFromCamera();
                    }
                } else {
                    takeFromCamera();
                }
                break;

            case R.id.iv_gallery:

                // Below API 23 the picker opens at once, as for the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // After an earlier refusal the rationale is shown and they are asked
                            // again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Toast.makeText(getActivity(), "Allow storage access to attach a prescription", Toast.LENGTH_LONG).show();
                            }
                            requestPermissions(
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSION_ACCESS_GALLERY
                            );
                        } else {
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, TAKE_FROM_GALLERY);
                        }
                    } else {
                        // Read permission already granted, so the picker opens directly.
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, TAKE_FROM_GALLERY);
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, TAKE_FROM_GALLERY);
                }
                break;

            case R.id.btn_continue_place_an_order:
                // Created on the main thread, so runnables posted to it run on the main looper.
                final Handler handler = new Handler();
                SharedPreferences sharedPrefSavedData = getActivity().getSharedPreferences(SHARED_PREFERENCE_SAVED_DATA, Context.MODE_PRIVATE);
                SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();
                // The file is wiped synchronously before any check. If the checks below fail, it
                // stays empty rather than keeping an earlier order's values.
                editorSavedData.clear();
                editorSavedData.commit();
                // Cleared first so repeated presses don't pile up duplicate category names.
                arrayListPathy.clear();
                // Names are added in the fixed order of the checkboxes, not the order in which
                // they were ticked.
                if (cb_allopathic.isChecked()) {
                    arrayListPathy.add("Allopathic");
                }
                if (cb_homeopathic.isChecked()) {
                    arrayListPathy.add("Homeopathic");
                }
                if (cb_ayurvedic.isChecked()) {
                    arrayListPathy.add("Ayurvedic");
                }
                if (cb_patanjali.isChecked()) {
                    arrayListPathy.add("Patanjali");
                }
                if (cb_health.isChecked()) {
                    arrayListPathy.add("health_personalcare");
                }
                if (cb_babycare.isChecked()) {
                    arrayListPathy.add("babycare_others_product");
                }
                // An empty field leaves description at its previous value, which is "" on the
                // first press.
                if(et_description.getText().toString()!=null && !et_description.getText().toString().isEmpty()){
                    description = et_description.getText().toString();
                }
                // Stores the display text of the selected spinner row.
                relation = spinnerRelation.getSelectedItem().toString();
                // The new thread only posts the inner runnable back to the main-thread handler. So
                // the checks, preference writes, toasts and the activity start all run on the main
                // thread after this click returns.
                Runnable runnable =new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Pictures are checked before categories, so with neither present
                                // only "Attach Prescription" is shown.
                                if(imgPaths!=null && !imgPaths.isEmpty()){
                                    if (arrayListPathy != null && !arrayListPathy.isEmpty()) {
                                        SharedPreferences sharedPrefSavedData = getActivity().getSharedPreferences(SHARED_PREFERENCE_SAVED_DATA, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();
                                        editorSavedData.putString(RELATION, relation);
                                        // This value keeps the toString form with brackets and ",
                                        // " separators, e.g. "[Allopathic, Ayurvedic]". It does
                                        // not use the one-per-line format of IMAGE_PATHS.
                                        editorSavedData.putString(ARRAYLISTPATHY,arrayListPathy.toString());
                                        // One path per line, e.g. "/a/x.jpg\n/b/y.jpg", so readers
                                        // split on line breaks and spaces or commas inside a path
                                        // stay.
                                        String paths = TextUtils.join("\n", imgPaths);
                                        editorSavedData.putString(IMAGE_PATHS, paths);
                                        Log.e("Array+++++++++", paths);
                                        editorSavedData.putString(DESCRIPTION, description);
                                        // apply() writes to disk in the background, but the values
                                        // are visible at once to other readers of the same
                                        // preferences in this process.
                                        editorSavedData.apply();
                                        Intent iToAddressChoose = new Intent(getActivity(), ChooseAddress.class);
                                        // ChooseAddress receives "direction" set to "TWO"; this
                                        // class never reads that extra.
                                        iToAddressChoose.putExtra("direction", "TWO");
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
                // The thread ends as soon as it has posted, and each press starts a new one.
                new Thread(runnable).start();
                break;
        }
    }
}
