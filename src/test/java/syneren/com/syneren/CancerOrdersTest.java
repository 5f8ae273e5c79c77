/*
 * Drives the two order flows from start to end against the test backend. Medicines (*PresWoc) and
 * pathology tests (*PathoWoc) each go from picking a prescription picture, through choosing or
 * adding an address and picking a centre, to the summary and the order. Each flow test then checks
 * the stored order row and the uploaded bytes. The helpers share the steps:
 * attachPictureAndContinue plays the gallery through the Gallery provider, selectAddressAndCentre
 * confirms the first address and the first centre, and orderAndCheck places the order and compares
 * the stored fields. The remaining tests cover broken endpoints, unreadable pictures, edited and
 * deleted addresses, and a state with no cities.
 */
package syneren.com.syneren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;

import backend.Backend;
import syneren.com.syneren.FullScreen.FullScreenViewActivity;
import syneren.com.syneren.WinOverCancer.AddNewAddressPresWoc;
import syneren.com.syneren.WinOverCancer.ChooseAddressPresWoc;
import syneren.com.syneren.WinOverCancer.EditAddressChoosePresWoc;
import syneren.com.syneren.WinOverCancer.ShopsPresWoc;
import syneren.com.syneren.WinOverCancer.SummaryPagePresWoc;
import syneren.com.syneren.WinOverCancer.UploadPresWoc;
import syneren.com.syneren.WinOverCancerPatho.AddNewAddressPathoWoc;
import syneren.com.syneren.WinOverCancerPatho.ChooseAddressPathoWoc;
import syneren.com.syneren.WinOverCancerPatho.EditAddressChoosePathoWoc;
import syneren.com.syneren.WinOverCancerPatho.ShopsPathoWoc;
import syneren.com.syneren.WinOverCancerPatho.SummaryPagePathoWoc;
import syneren.com.syneren.WinOverCancerPatho.UploadPathoWoc;

/** Subsidised medicines (*PresWoc) and pathology tests (*PathoWoc): upload, address, centre, order. */
public class CancerOrdersTest extends AppTest {

    /** The next screen that this one starts, once its request is answered. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Waits until the screen has started another one, checks that screen's class and opens a
        // new instance with the same intent, so the extras carry over.
        Intent intent = next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** The gallery's content provider: it answers with the path of the picked picture. */
    public static class Gallery extends ContentProvider {
        /**
         * The single value every query returns, whatever the uri; a null here gives a row that
         * holds null.
         */
        String picked;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // MatrixCursor needs one value per column, so the one value given to addRow only fits
            // a query that asks for a single column, such as the picture's path.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{picked});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Picks a picture from the gallery (the test plays the gallery app) and continues; returns the picture. */
    private static byte[] attachPictureAndContinue(Activity upload, int gallery) throws Exception {
        // The same button id is used on both upload screens. Pressing Continue before any picture
        // is attached must be refused with the toast "Attach Prescription".
        upload.findViewById(R.id.btn_continue_pres_woc).performClick();
        assertEquals("Attach Prescription", toast());
        upload.findViewById(gallery).performClick();
        // Takes the pick intent, so the result below can be delivered to that request.
        Intent pick = started(upload);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(upload.getCacheDir(), "IMG_1.jpg");
        // The picture's bytes are written to a cache file so the app can read them by path, and
        // they are returned so the upload can be compared byte for byte later.
        byte[] picture = Backend.picture(photo.getName());
        Files.write(photo.toPath(), picture);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        Robolectric.buildContentProvider(Gallery.class).create("media").get().picked = photo.getPath();
        // Delivers the gallery's answer to onActivityResult, with the content uri as the data.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // One tile for the one picture that was picked.
        assertEquals(1, ((LinearLayout) upload.findViewById(R.id.linearMain_diag)).getChildCount());
        ((Spinner) upload.findViewById(R.id.spinner_relation)).setSelection(1);
        // This description comes back as the order's tnote, which orderAndCheck checks.
        type(upload, R.id.et_description, "Monthly dose");
        upload.findViewById(R.id.btn_continue_pres_woc).performClick();
        return picture;
    }

    /** Selects the address in the list's first row, confirms it and picks the first centre found. */
    private static Activity selectAddressAndCentre(Activity choose, Class<? extends Activity> shops, String address) {
        ListView addresses = choose.findViewById(R.id.lvAddress);
        // The adapter is set only when the address request answers.
        waitUntil(() -> addresses.getAdapter() != null);
        // The list is not laid out in the test, so getView builds row 0 on demand, and the click
        // reaches that row's own select-button listener.
        addresses.getAdapter().getView(0, null, addresses).findViewById(R.id.btn_select).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation shows address1 and address2 joined by a space.
        assertEquals(address, ((TextView) confirm.findViewById(R.id.taddress_alert)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming starts the centre screen, but only after the centre request has answered.
        Activity centre = follow(choose, shops);
        TextView name = centre.findViewById(R.id.txt_shop_name);
        // The shop name is empty until the centre reply fills it in.
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("Pune Onco Pharmacy", name.getText().toString());
        centre.findViewById(R.id.btn_show_summary).performClick();
        return centre;
    }

    /** Orders from the summary and checks what the stand-in stored. */
    private JSONObject orderAndCheck(Activity summary, String category, byte[] picture) throws Exception {
        assertTrue(((TextView) summary.findViewById(R.id.txtChemistAddress)).getText().toString().startsWith("Pune Onco Pharmacy"));
        summary.findViewById(R.id.btn_order_prescription).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog with btn_ok appears only after the order reply, so this wait also
        // waits for the upload.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        // Each test has a new backend, so row 0 of the orders table is the order just placed.
        JSONObject order = backend.table("orders").getJSONObject(0);
        assertEquals(category, order.getString("category"));
        // The username and the centre code CH204 must match the signed-in user's mobile number and
        // the centre that was picked.
        assertEquals("9876543210", order.getString("username"));
        assertEquals("CH204", order.getString("scenter"));
        assertEquals("Monthly dose", order.getString("tnote"));
        assertEquals(1, order.getJSONArray("files").length());
        // files holds upload keys, and the uploads table maps each key to its base64 content,
        // which must decode to the exact bytes of the picked file.
        assertArrayEquals(picture, Base64.getDecoder().decode(
                backend.db.getJSONObject("uploads").getString(order.getJSONArray("files").getString(0))));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Pressing OK on the success dialog returns to the Dashboard.
        assertEquals(Dashboard.class.getName(), next(summary).getComponent().getClassName());
        return order;
    }

    @Test
    public void aSubsidisedMedicinesOrderGoesFromTheUploadThroughAnAddressAndACentre() throws Exception {
        signIn();
        UploadPresWoc upload = open(UploadPresWoc.class);
        byte[] picture = attachPictureAndContinue(upload, R.id.iv_gallery_pres_woc);
        ChooseAddressPresWoc choose = follow(upload, ChooseAddressPresWoc.class);
        ListView rows = choose.findViewById(R.id.lvAddress);
        // Lets the address request finish before the menu leads away from the list.
        waitUntil(() -> rows.getAdapter() != null);
        shadowOf(choose).clickMenuItem(R.id.add_address);
        AddNewAddressPresWoc add = follow(choose, AddNewAddressPresWoc.class);
        Spinner cities = add.findViewById(R.id.spinner_city_town);
        // The city spinner fills only after the state and city requests have answered; its first
        // city is expected to be "Pune".
        waitUntil(() -> cities.getSelectedItem() != null);
        assertEquals("Pune", cities.getSelectedItem());
        type(add, R.id.et_patient_name, "Meena Rao");
        type(add, R.id.et_address1, "7 Prabhat Road");
        type(add, R.id.et_address2, "Flat 3, Deccan");
        type(add, R.id.et_pincode, "411004");
        // A 5-digit number must be refused with a toast before anything is sent.
        type(add, R.id.et_phone_number, "98765");
        add.findViewById(R.id.btn_add_new_address).performClick();
        assertEquals("Invalid Phone Number.", toast());
        type(add, R.id.et_phone_number, "9876500000");
        add.findViewById(R.id.btn_add_new_address).performClick();
        // Saving closes both the add screen and the list screen behind it; the add screen then
        // starts a new list so that the new address shows.
        waitUntil(add::isFinishing);
        assertTrue(choose.isFinishing());
        choose = follow(add, ChooseAddressPresWoc.class);
        Activity centre = selectAddressAndCentre(choose, ShopsPresWoc.class, "7 Prabhat Road Flat 3, Deccan");
        SummaryPagePresWoc summary = follow(centre, SummaryPagePresWoc.class);
        // A medicines order is stored under the category "Oncologist".
        JSONObject order = orderAndCheck(summary, "Oncologist", picture);
        assertEquals("Spouse", order.getString("rdependent"));
        assertEquals("Meena Rao", order.getString("tname"));
        assertEquals("7 Prabhat Road Flat 3, Deccan", order.getString("taddress"));
    }

    @Test
    public void aPathologyOrderGoesFromTheUploadThroughAnAddressAndALab() throws Exception {
        signIn();
        // Inserted directly with registration_id "101", so this address is expected in the
        // signed-in user's list without going through the add screen.
        backend.insert("addresses", new JSONObject().put("registration_id", "101").put("name", "Asha Rao")
                .put("address1", "42 CMH Road").put("address2", "Flat 3, Sai Residency").put("state", "1").put("city", "1")
                .put("country", "India").put("pincode", "411001").put("mobile", "9876543210"));
        UploadPathoWoc upload = open(UploadPathoWoc.class);
        byte[] picture = attachPictureAndContinue(upload, R.id.iv_gallery_patho_woc);
        ChooseAddressPathoWoc choose = follow(upload, ChooseAddressPathoWoc.class);
        Activity centre = selectAddressAndCentre(choose, ShopsPathoWoc.class, "42 CMH Road Flat 3, Sai Residency");
        SummaryPagePathoWoc summary = follow(centre, SummaryPagePathoWoc.class);
        // A pathology order is stored under the category "Pathology,Cancer".
        JSONObject order = orderAndCheck(summary, "Pathology,Cancer", picture);
        // Joining the fields checks the patient name and the full address in one assertion.
        assertEquals("Asha Rao 42 CMH Road Flat 3, Sai Residency", order.getString("tname") + " " + order.getString("taddress"));
    }

    /** A media store that gives the camera's file a URI and has no row for a picked picture. */
    public static class EmptyGallery extends Gallery {
        /**
         * Every call, whatever its method, answers with media/9, the same uri the later gallery
         * pick uses.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // A cursor with no rows, so the app finds no path for a picked picture.
            return new MatrixCursor(columns);
        }
    }

    @Test
    public void theUploadsSkipAnUnreadablePickAndKeepTheirPicturesAcrossARecreate() throws Exception {
        Robolectric.buildContentProvider(EmptyGallery.class).create("media");
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a missing picture decodes to null
        ActivityController<UploadPathoWoc> screen = Robolectric.buildActivity(UploadPathoWoc.class).setup();
        UploadPathoWoc upload = screen.get();
        // The camera app is in front when the screen is recreated, and writes no picture.
        upload.findViewById(R.id.iv_camera_patho_woc).performClick();
        Intent capture = started(upload);
        // recreate destroys the screen and builds a new one, as a configuration change does, and
        // the camera result is delivered to the new instance.
        upload = screen.recreate().get();
        shadowOf(upload).receiveResult(capture, Activity.RESULT_OK, new Intent());
        LinearLayout tiles = upload.findViewById(R.id.linearMain_diag);
        // The rebuilt screen still adds one tile for the camera result, even though no picture was
        // written.
        assertEquals(1, tiles.getChildCount());
        upload.findViewById(R.id.iv_gallery_patho_woc).performClick();
        // Picks media/9, for which EmptyGallery returns no row: the screen must give a toast and
        // keep its single tile.
        shadowOf(upload).receiveResult(started(upload), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        assertEquals("Could not read the picture", toast());
        assertEquals(1, tiles.getChildCount());

        // The same recreate check for the medicines upload screen.
        ActivityController<UploadPresWoc> medicines = Robolectric.buildActivity(UploadPresWoc.class).setup();
        medicines.get().findViewById(R.id.iv_camera_pres_woc).performClick();
        capture = started(medicines.get());
        UploadPresWoc recreated = medicines.recreate().get();
        shadowOf(recreated).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertEquals(1, ((LinearLayout) recreated.findViewById(R.id.linearMain_diag)).getChildCount());
    }

    @Test
    public void aPathologyPictureNamedWithASpaceAndACommaReachesTheSummaryAndAFailedUploadSaysSo() throws Exception {
        signIn();
        UploadPathoWoc upload = open(UploadPathoWoc.class);
        upload.findViewById(R.id.iv_gallery_patho_woc).performClick();
        Intent pick = started(upload);
        // The space and the comma in the name check that the path is never split or altered on its
        // way to the summary.
        File photo = new File(upload.getCacheDir(), "IMG 2, copy.jpg");
        Files.write(photo.toPath(), Backend.picture("IMG_2.jpg"));
        Robolectric.buildContentProvider(Gallery.class).create("media").get().picked = photo.getPath();
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        upload.findViewById(R.id.btn_continue_pres_woc).performClick();
        // Takes the intent that Continue started; the summary is then opened directly, with only
        // "SHOPNAME".
        next(upload);
        SummaryPagePathoWoc summary = open(SummaryPagePathoWoc.class, new Intent(upload, SummaryPagePathoWoc.class).putExtra("SHOPNAME", ""));
        LinearLayout thumbnails = summary.findViewById(R.id.linearMain_summary);
        // The summary's intent carries only SHOPNAME, so this one thumbnail must come from the
        // pictures kept by the upload screen, not from the intent.
        assertEquals(1, thumbnails.getChildCount());
        ((ViewGroup) thumbnails.getChildAt(0)).getChildAt(0).performClick();
        // The full-screen viewer receives the exact path, space and comma included, under "ima".
        assertEquals(Arrays.asList(photo.getPath()), startedFor(summary, FullScreenViewActivity.class).getStringArrayListExtra("ima"));

        // The order upload now fails, which the summary must report and then close its progress
        // dialog.
        breakEndpoint("/webservice/add_prescription_multiple_test.php");
        summary.findViewById(R.id.btn_order_prescription).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
    }

    @Test
    public void aNewPathologyAddressInAStateWithoutCitiesIsRefusedNotSavedWithACityOfAnotherState() throws Exception {
        signIn();
        // Goa is inserted with no cities and is expected at index 2 of the state spinner.
        backend.insert("states", new JSONObject().put("state_name", "Goa"));
        ChooseAddressPathoWoc choose = open(ChooseAddressPathoWoc.class);
        shadowOf(choose).clickMenuItem(R.id.add_address);
        AddNewAddressPathoWoc add = follow(choose, AddNewAddressPathoWoc.class);
        Spinner cities = add.findViewById(R.id.spinner_city_town);
        waitUntil(() -> cities.getAdapter() != null);
        // The state spinner's first selection asks for its cities again: let that reply land too (both may land at once).
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // and its first city is reported
        ((Spinner) add.findViewById(R.id.spinner_state)).setSelection(2);
        // Choosing Goa must empty the city list rather than keep the cities of the state chosen
        // before.
        waitUntil(() -> cities.getCount() == 0);
        type(add, R.id.et_patient_name, "Ravi Naik");
        type(add, R.id.et_address1, "3 Miramar Road");
        type(add, R.id.et_pincode, "403001");
        type(add, R.id.et_phone_number, "9876500000");
        add.findViewById(R.id.btn_add_new_address).performClick();
        assertEquals("Please select State and City", toast());
        // The address is refused on the screen itself, so nothing is stored under that name.
        assertNull(backend.find("addresses", "name", "Ravi Naik"));

        // The save endpoint is broken before going back to a state that has cities, so the next
        // save passes the checks on the screen and then fails at the request.
        breakEndpoint("/webservice/setaddress.php");
        ((Spinner) add.findViewById(R.id.spinner_state)).setSelection(0);
        waitUntil(() -> cities.getSelectedItem() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clears the earlier "Please select State and City" toast so it cannot answer the next
        // toast().
        ShadowToast.reset();
        add.findViewById(R.id.btn_add_new_address).performClick();
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
    }

    @Test
    public void anEditedAddressKeepsItsCityAndADeletedOneIsGone() throws Exception {
        signIn();
        // City "2" is expected to be shown as Mumbai on the edit screen.
        backend.insert("addresses", new JSONObject().put("registration_id", "101").put("name", "Asha Rao")
                .put("address1", "8 Linking Road").put("address2", "Bandra").put("state", "1").put("city", "2")
                .put("country", "India").put("pincode", "400050").put("mobile", "9876543210"));
        ChooseAddressPathoWoc choose = open(ChooseAddressPathoWoc.class);
        ListView rows = choose.findViewById(R.id.lvAddress);
        waitUntil(() -> rows.getAdapter() != null);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_edit).performClick();
        EditAddressChoosePathoWoc edit = follow(choose, EditAddressChoosePathoWoc.class);
        Spinner city = edit.findViewById(R.id.spinner_city_town_edit);
        waitUntil(() -> city.getAdapter() != null);
        // The state spinner's own city reload comes after the form is filled: let it land.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        // The edit form must still select the stored city after the state spinner's reload has
        // landed.
        assertEquals("Mumbai", city.getSelectedItem());
        type(edit, R.id.et_address1_edit, "9 Linking Road");
        edit.findViewById(R.id.btn_edit_address_choose).performClick();
        waitUntil(edit::isFinishing);
        assertTrue(choose.isFinishing());
        // The inserted row is looked up by id "3", the id the backend is expected to give it.
        JSONObject saved = backend.find("addresses", "id", "3");
        assertEquals("9 Linking Road", saved.getString("address1"));
        // The city is still "2" after saving, so the state reload did not replace it with that
        // state's first city.
        assertEquals("2", saved.getString("city"));

        choose = follow(edit, ChooseAddressPathoWoc.class);
        ListView again = choose.findViewById(R.id.lvAddress);
        waitUntil(() -> again.getAdapter() != null);
        again.getAdapter().getView(0, null, again).findViewById(R.id.btn_edit).performClick();
        EditAddressChoosePathoWoc delete = follow(choose, EditAddressChoosePathoWoc.class);
        // Delete asks for confirmation in an AlertDialog; its positive button removes the address.
        shadowOf(delete).clickMenuItem(R.id.delete_address);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(delete::isFinishing);
        assertNull(backend.find("addresses", "id", "3"));
        // After the delete, the edit screen starts a new address list.
        assertEquals(ChooseAddressPathoWoc.class.getName(), next(delete).getComponent().getClassName());
    }

    @Test
    public void theAddressScreensCloseTheirDialogAndSayWhenTheServerCannotBeReached() throws Exception {
        signIn();
        // insert returns the stored row, and its id is passed to the edit screens as "ID".
        String id = backend.insert("addresses", new JSONObject().put("registration_id", "101").put("name", "Asha Rao")
                .put("address1", "8 Linking Road").put("address2", "Bandra").put("state", "1").put("city", "2")
                .put("country", "India").put("pincode", "400050").put("mobile", "9876543210")).getString("id");
        // Only the update and delete endpoints are broken, so the form still loads its address
        // before each failing save or delete.
        breakEndpoint("/webservice/updateaddress.php");
        breakEndpoint("/webservice/delete_address.php");
        for (Class<? extends Activity> screen : Arrays.asList(EditAddressChoosePresWoc.class, EditAddressChoosePathoWoc.class)) {
            Activity edit = open(screen, new Intent().putExtra("ID", id));
            EditText name = edit.findViewById(R.id.et_patient_name_edit);
            // A filled name field shows that the address request has answered.
            waitUntil(() -> name.length() > 0);
            ShadowToast.reset();
            edit.findViewById(R.id.btn_edit_address_choose).performClick();
            assertEquals("Could not reach the server", toast());
            waitUntil(AppTest::dialogClosed);
            ShadowToast.reset();
            shadowOf(edit).clickMenuItem(R.id.delete_address);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("Could not reach the server", toast());
            waitUntil(AppTest::dialogClosed);
        }

        // With the read endpoint broken as well, opening an edit screen must report the failure
        // and close its dialog.
        breakEndpoint("/webservice/getaddress.php");
        for (Class<? extends Activity> screen : Arrays.asList(EditAddressChoosePresWoc.class, EditAddressChoosePathoWoc.class)) {
            ShadowToast.reset();
            open(screen, new Intent().putExtra("ID", id));
            assertEquals("Could not reach the server", toast());
            waitUntil(AppTest::dialogClosed);
        }
        // The address list screen must do the same when its list request fails.
        breakEndpoint("/webservice/getaddresses.php");
        ShadowToast.reset();
        open(ChooseAddressPresWoc.class);
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
    }

    @Test
    public void unreadablePicturesAreRefusedOrShownBlankPathsStayWholeAndAFailedOrderIsTold() throws Exception {
        signIn();
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that is no picture decodes to null, as on a device
        UploadPresWoc upload = open(UploadPresWoc.class);
        Gallery gallery = Robolectric.buildContentProvider(Gallery.class).create("media").get();
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        // A folder name with a space and a comma, so both paths below carry them.
        File folder = new File(upload.getCacheDir(), "WhatsApp Images, 2024");
        folder.mkdirs();
        File photo = new File(folder, "IMG 1.jpg");
        Files.write(photo.toPath(), Backend.picture(photo.getName()));
        File broken = new File(folder, "IMG 2.jpg");
        Files.write(broken.toPath(), "not a picture".getBytes());
        // The gallery gives no path for the first pick, then the photo and a file that is no picture.
        for (String path : new String[]{null, photo.getPath(), broken.getPath()}) {
            gallery.picked = path;
            upload.findViewById(R.id.iv_gallery_pres_woc).performClick();
            shadowOf(upload).receiveResult(started(upload), Activity.RESULT_OK, picked);
        }
        // Checks the picture toast once the three picks have been delivered.
        assertEquals("Could not read the picture", toast());
        // Two tiles after three picks; the summary below shows they belong to the photo and the
        // non-picture file, so the pick with no path added nothing.
        assertEquals(2, ((LinearLayout) upload.findViewById(R.id.linearMain_diag)).getChildCount());
        upload.findViewById(R.id.btn_continue_pres_woc).performClick();
        // Takes the intent that Continue started, so later calls see only new starts.
        next(upload);

        // A centre list that is no list: the search dialog still closes.
        open(ShopsPresWoc.class, new Intent().putExtra("CHEMIST_LIST", "{\"result\":\"0\",\"data\":\"No centre found\"}"));
        // Checked at once, without waiting, so the dialog must already be closed when setup
        // returns.
        assertTrue(dialogClosed());

        // Opened with only "SHOPNAME", so the two pictures come from the upload screen, not from
        // this intent.
        SummaryPagePresWoc summary = open(SummaryPagePresWoc.class, new Intent().putExtra("SHOPNAME", ""));
        ((ViewGroup) ((ViewGroup) summary.findViewById(R.id.linearMain_summary)).getChildAt(0)).getChildAt(0).performClick();
        // Both paths arrive whole, folder name with its space and comma included, and in the order
        // they were picked.
        assertEquals(Arrays.asList(photo.getPath(), broken.getPath()), started(summary).getStringArrayListExtra("ima"));
        breakEndpoint("/webservice/add_prescription_multiple_test.php");
        // Clears the picture toast so that only the order's failure toast can end the next wait.
        ShadowToast.reset();
        summary.findViewById(R.id.btn_order_prescription).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
    }
}
