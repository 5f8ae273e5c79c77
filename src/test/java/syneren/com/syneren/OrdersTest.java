/*
 * Robolectric tests of the prescription and diagnostic order flows: attaching pictures by camera
 * or gallery on the Dashboard tabs, the permission requests around them, adding, editing and
 * deleting addresses, picking a centre on Shops and placing the order on SummaryPage, checked
 * against the rows and uploaded files the backend ends up holding. A fake media store provider,
 * registered before every test, maps URIs ending in an index n to the n-th file of the media list,
 * so the camera and gallery helpers can stand in for the device's apps. The fields choose, shops
 * and summary are set by order and then read by the test that called it.
 */
package syneren.com.syneren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import syneren.com.syneren.BuyMedicine.AddNewAddress;
import syneren.com.syneren.BuyMedicine.ChooseAddress;
import syneren.com.syneren.BuyMedicine.EditAddressChoose;
import syneren.com.syneren.BuyMedicine.PlaceAnOrder;
import syneren.com.syneren.BuyMedicine.Shops;
import syneren.com.syneren.BuyMedicine.SummaryPage;
import syneren.com.syneren.Diagnostic.Diagnostic;
import syneren.com.syneren.FullScreen.FullScreenViewActivity;
import syneren.com.syneren.Read.ReadFrag;

/** J14, J17 to J20 and J23: prescription and test orders, addresses, centres and frequent chemists. */
public class OrdersTest extends AppTest {

    /**
     * The screens of the last order flow, set by order and by some tests directly, so assertions
     * can reach earlier screens after the flow has moved on.
     */
    private ChooseAddress choose;
    private Shops shops;
    private SummaryPage summary;

    /** The device's media store: its pictures, the n-th at content://media/external/images/media/n. */
    private final List<File> media = new ArrayList<>();

    /**
     * The last path segment is the index into media; the provider's query parses it back with
     * Integer.parseInt.
     */
    private static Uri picture(int n) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(n));
    }

    @Before
    public void signInWithCameraAndStorage() throws Exception {
        // call records the file under the next index and returns its URI in EXTRA_STREAM; query
        // answers a one-row cursor holding that file's path, which fits a query for the single
        // DATA column. An index past the end of media throws from media.get.
        ContentProvider store = new ContentProvider() {
            public Bundle call(String method, String path, Bundle extras) { // "scan_file": a new picture file
                media.add(new File(path));
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, picture(media.size() - 1));
                return out;
            }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor row = new MatrixCursor(columns);
                row.addRow(new Object[]{media.get(Integer.parseInt(uri.getLastPathSegment())).getPath()});
                return row;
            }
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return "image/jpeg"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // attachInfo gives the provider its context and authority before it is registered under
        // the media store's authority, so resolver calls on media URIs reach it.
        store.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
        // All three permissions are granted after sign-in; tests that want a refusal deny them
        // again themselves.
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_STORAGE);
    }

    /**
     * The permissions the picture buttons ask for, in the order the request is expected to list
     * them.
     */
    private static final String[] CAMERA_AND_STORAGE = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void allowingThePermissionsOpensTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA_AND_STORAGE);
        Dashboard dashboard = open(Dashboard.class);
        tab(dashboard, PlaceAnOrder.class).findViewById(R.id.iv_camera).performClick();
        // A missing permission shows up as the permission request activity started for result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dashboard).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        assertArrayEquals(CAMERA_AND_STORAGE, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_STORAGE);
        // new int[3] holds three zeros, each equal to PERMISSION_GRANTED, so the answer grants
        // everything asked.
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(dashboard).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theOrderTabAsksForAPictureAndACategoryThenOpensChooseAddress() throws Exception {
        Dashboard dashboard = open(Dashboard.class);
        View tab = tab(dashboard, PlaceAnOrder.class);
        tab.findViewById(R.id.btn_continue_place_an_order).performClick();
        // Continue with no picture attached is refused first.
        assertEquals("Attach Prescription", toast());

        tab.findViewById(R.id.iv_camera).performClick();
        // camera and gallery each answer the request the tab just started, so each call must
        // follow its own tap.
        File photo = camera(dashboard);
        tab.findViewById(R.id.iv_gallery).performClick();
        File picked = gallery(dashboard);
        LinearLayout strip = tab.findViewById(R.id.linearMain);
        assertEquals(2, strip.getChildCount());
        // Clears earlier toasts so the next check sees only the one this click raises.
        ShadowToast.reset();
        tab.findViewById(R.id.btn_continue_place_an_order).performClick();
        assertEquals("Select one of the option", toast());

        ((CheckBox) tab.findViewById(R.id.cb_allopathic)).setChecked(true);
        ((CheckBox) tab.findViewById(R.id.cb_ayurvedic)).setChecked(true);
        tab.findViewById(R.id.btn_continue_place_an_order).performClick();
        Intent next = next(dashboard);
        assertEquals(ChooseAddress.class.getName(), next.getComponent().getClassName());
        assertEquals("TWO", next.getStringExtra("direction"));
        SharedPreferences saved = dashboard.getSharedPreferences("prefSavedData", 0);
        // Saved for the later screens: the chosen categories as a list's text, the picture paths
        // joined by a newline in the order taken, and the relation, Self when none was chosen.
        assertEquals("[Allopathic, Ayurvedic]", saved.getString("arrayListPathy", null));
        assertEquals(photo.getPath() + "\n" + picked.getPath(), saved.getString("image_paths", null));
        assertEquals("Self", saved.getString("relation", null));

        // A thumbnail opens the viewer with every picture.
        ((ViewGroup) strip.getChildAt(1)).getChildAt(0).performClick();
        FullScreenViewActivity viewer = open(FullScreenViewActivity.class, started(dashboard));
        assertEquals(2, ((LinearLayout) viewer.findViewById(R.id.linearMain_fullscreen)).getChildCount());

        // Each tile's cancel button takes its picture off; with none left the order is refused.
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        // After the first removal the remaining tile moves to index 0, so the same tap twice
        // empties the strip.
        assertEquals(0, strip.getChildCount());
        ShadowToast.reset();
        tab.findViewById(R.id.btn_continue_place_an_order).performClick();
        assertEquals("Attach Prescription", toast());
    }

    @Test
    public void anAddressIsCheckedAddedEditedAndDeletedInTheList() throws Exception {
        // Direction TWO is the prescription flow's address list; it starts with the signed-in
        // user's preset address.
        ChooseAddress list = addresses(new Intent(RuntimeEnvironment.getApplication(), ChooseAddress.class).putExtra("direction", "TWO"));
        shadowOf(list).clickMenuItem(R.id.add_address);
        AddNewAddress add = open(AddNewAddress.class, started(list));
        Spinner cities = add.findViewById(R.id.spinner_city_town);
        // The form is only used once the city spinner has a selection, since saving without a city
        // is refused.
        waitUntil(() -> cities.getSelectedItem() != null);
        // Each pass saves the form as it stands, checks the refusal for the first field still
        // missing, then fills that field. The phone field is listed twice: a five-digit number is
        // refused like an empty one, then a ten-digit one passes.
        int[] fields = {R.id.et_patient_name, R.id.et_address1, R.id.et_pincode, R.id.et_phone_number, R.id.et_phone_number};
        String[] values = {"Kiran Rao", "7 Baner Road", "411045", "98765", "9000000001"};
        String[] refusals = {"Please give patient name", "Please give Address 1", "Please give Pincode", "Invalid Phone Number.", "Invalid Phone Number."};
        for (int i = 0; i < fields.length; i++) {
            ShadowToast.reset();
            add.findViewById(R.id.btn_add_new_address).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(fields[i])).setText(values[i]);
        }
        add.findViewById(R.id.btn_add_new_address).performClick();
        waitUntil(add::isFinishing);
        // Saving finishes both the form and the list behind it, so a fresh list is opened from the
        // intent the form started.
        assertTrue(list.isFinishing());
        list = addresses(started(add));
        // The new address is listed first and the preset one second.
        assertEquals("Kiran Rao", name(list, 0));
        assertEquals("Asha Rao", name(list, 1));
        JSONObject stored = backend.find("addresses", "name", "Kiran Rao");
        // The address is stored under the signed-in user's registration id.
        assertEquals("101", stored.getString("registration_id"));
        assertEquals("Pune", text(row(list, 0), R.id.city_address));

        EditAddressChoose edit = edit(list);
        ((EditText) edit.findViewById(R.id.et_patient_name_edit)).setText("Kiran S Rao");
        edit.findViewById(R.id.btn_edit_address_choose).performClick();
        waitUntil(edit::isFinishing);
        assertTrue(list.isFinishing());
        list = addresses(started(edit));
        assertEquals("Kiran S Rao", name(list, 0));
        // The object found before the edit reads the new name too, so the test expects the edit to
        // change the stored record itself rather than add another.
        assertEquals("Kiran S Rao", stored.getString("name"));

        edit = edit(list);
        // Deleting from the edit screen's menu, confirmed in a dialog, finishes the screen and
        // leaves only the preset address.
        shadowOf(edit).clickMenuItem(R.id.delete_address);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(edit::isFinishing);
        list = addresses(started(edit));
        assertEquals(1, ((ListView) list.findViewById(R.id.lvAddress)).getCount());
        assertEquals("Asha Rao", name(list, 0));
    }

    @Test
    public void theEditScreenKeepsTheSavedCityOfItsState() throws Exception {
        // The saved address's city id is 2 within state 1.
        JSONObject saved = backend.insert("addresses", new JSONObject("{registration_id: '101', name: 'Mother', address1: '7 Hill Road', address2: '',"
                + " state: '1', city: '2', country: 'India', pincode: '400001', mobile: '9876543210'}"));
        EditAddressChoose edit = open(EditAddressChoose.class, new Intent(RuntimeEnvironment.getApplication(), EditAddressChoose.class)
                .putExtra("direction", "TWO").putExtra("ID", saved.getString("id")));
        waitUntil(() -> "Mother".equals(((EditText) edit.findViewById(R.id.et_patient_name_edit)).getText().toString()));
        // The state spinner's own city reload comes after the form is filled: let it land.
        long settled = System.currentTimeMillis() + 1000;
        // A one second wall-clock wait: the condition turns true only once that time has passed.
        waitUntil(() -> System.currentTimeMillis() > settled);
        // The city spinner must still show the saved city after the state spinner's reload.
        assertEquals("Mumbai", ((Spinner) edit.findViewById(R.id.spinner_city_town_edit)).getSelectedItem());
    }

    @Test
    public void anOrderToAPharmacyUploadsThePicturesAndTheNextOrderStartsWithoutThem() throws Exception {
        Dashboard dashboard = open(Dashboard.class);
        View tab = tab(dashboard, PlaceAnOrder.class);
        tab.findViewById(R.id.iv_camera).performClick();
        File photo = camera(dashboard);
        ((CheckBox) tab.findViewById(R.id.cb_homeopathic)).setChecked(true);
        ((EditText) tab.findViewById(R.id.et_description)).setText("Twice a day");
        tab.findViewById(R.id.btn_continue_place_an_order).performClick();
        // order selects the first address and the first centre offered and places the order; with
        // direction TWO the centre is a pharmacy.
        order(next(dashboard), "Pune Care Pharmacy");

        // Titles follow the direction: TWO gives the delivery address and pharmacy wording.
        assertEquals("Choose Delivery Address", title(choose));
        assertEquals("Select Pharmacy", title(shops));
        assertEquals("Asha Rao", text(summary.getWindow().getDecorView(), R.id.txtMyAddressName));
        assertTrue(text(summary.getWindow().getDecorView(), R.id.txtChemistAddress).startsWith("Pune Care Pharmacy 14 FC Road Shivaji Nagar"));
        JSONObject order = backend.table("orders").getJSONObject(0);
        // One joined line checks many order fields at once: user, centre id, name, address, city,
        // pincode, relation, the note typed in and the status.
        assertEquals("9876543210 CH201 Asha Rao 22 Law College Road Erandwane Pune 411004 Self Twice a day 0",
                String.join(" ", order.getString("username"), order.getString("scenter"), order.getString("tname"), order.getString("taddress"),
                        order.getString("tcity"), order.getString("tzip"), order.getString("rdependent"), order.getString("tnote"), order.getString("status")));
        assertEquals(1, order.getJSONArray("files").length());
        // The file name stored in the order is served under the urlnew base; its bytes must equal
        // the photo's, so the upload kept the picture unchanged.
        URL served = new URL(summary.getString(R.string.urlnew) + order.getJSONArray("files").getString(0));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), served.openStream().readAllBytes());

        // OK on the success dialog returns to a new Dashboard, whose Order tab must start without
        // the uploaded picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        dashboard = open(Dashboard.class, startedFor(summary, Dashboard.class));
        tab = tab(dashboard, PlaceAnOrder.class);
        ShadowToast.reset();
        tab.findViewById(R.id.btn_continue_place_an_order).performClick();
        assertEquals("Attach Prescription", toast());

        // The second order, with a picture of its own, goes to an address whose line holds a comma.
        backend.insert("addresses", new JSONObject("{registration_id: '101', name: 'Asha Rao', address1: '42 CMH Road',"
                + " address2: 'Flat 3, Sai Residency', state: '1', city: '1', country: 'India', pincode: '411001', mobile: '9876543210'}"));
        tab.findViewById(R.id.iv_camera).performClick();
        camera(dashboard);
        ((CheckBox) tab.findViewById(R.id.cb_allopathic)).setChecked(true);
        tab.findViewById(R.id.btn_continue_place_an_order).performClick();
        order(next(dashboard), "Pune Care Pharmacy");
        assertEquals("Flat 3, Sai Residency", text(summary.getWindow().getDecorView(), R.id.txtMyAddress2));
        JSONObject second = backend.table("orders").getJSONObject(1);
        // taddress joins address1 and address2 with a space, the comma inside address2 kept.
        assertEquals("42 CMH Road Flat 3, Sai Residency", second.getString("taddress"));
        assertEquals(1, second.getJSONArray("files").length());

        // Two orders to the same pharmacy make a single row in the frequently contacted list.
        FrequentlyContactedChemist chemists = open(FrequentlyContactedChemist.class);
        ListView list = chemists.findViewById(R.id.listViewFCChe);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getCount());
        assertEquals("Pune Care Pharmacy", text(list.getAdapter().getView(0, null, list), R.id.txt_fq_chemist));
    }

    @Test
    public void theDiagnosticTabOrdersFromALabInTheAddressCity() throws Exception {
        Dashboard dashboard = open(Dashboard.class);
        View tab = tab(dashboard, Diagnostic.class);
        tab.findViewById(R.id.iv_gallery_diag).performClick();
        gallery(dashboard);
        tab.findViewById(R.id.btn_continue_place_an_order).performClick();
        // The Diagnostic tab continues with direction FOUR, here with no category chosen.
        Intent next = next(dashboard);
        assertEquals("FOUR", next.getStringExtra("direction"));
        order(next, "Pune Path Labs");

        // Direction FOUR gives the pickup and pathology wording.
        assertEquals("Sample Pickup Address", title(choose));
        assertEquals("Select Pathology", title(shops));
        // Only the lab in the address's city is offered: one spinner entry.
        assertEquals(1, ((Spinner) shops.findViewById(R.id.spinner_chemists_list)).getCount());
        JSONObject order = backend.table("orders").getJSONObject(0);
        assertEquals("LAB301", order.getString("scenter"));
        assertEquals(1, order.getJSONArray("files").length());
    }

    @Test
    public void withNoCentreInTheCityTheHelpDeskTakesTheOrder() throws Exception {
        // An address in a state and city with no preset centre.
        backend.insert("addresses", new JSONObject("{registration_id: '101', name: 'Asha Rao', address1: '5 Residency Road', address2: '',"
                + " state: '2', city: '3', country: 'India', pincode: '560025', mobile: '9876543210'}"));
        choose = addresses(new Intent(RuntimeEnvironment.getApplication(), ChooseAddress.class).putExtra("direction", "FIVE"));
        row(choose, 0).findViewById(R.id.btn_select).performClick();
        // The confirm dialog shows the address's city, state and pincode in the form City, State
        // (pincode).
        assertEquals("Bengaluru, Karnataka (560025)", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.city_state_alert));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shops = open(Shops.class, next(choose));
        // With no centre, Shops shows the help-desk heading and hides the centre spinner as
        // INVISIBLE, so it still keeps its space.
        assertEquals(View.VISIBLE, shops.findViewById(R.id.txt_syneren_heading).getVisibility());
        assertEquals(View.INVISIBLE, shops.findViewById(R.id.spinner_chemists_list).getVisibility());
        shops.findViewById(R.id.btn_show_summary).performClick();
        summary = open(SummaryPage.class, started(shops));
        assertTrue(text(summary.getWindow().getDecorView(), R.id.txtChemistAddress).endsWith("Help Desk."));
    }

    @Test
    public void aFrequentlyContactedChemistIsListedAndTakesAnOrder() throws Exception {
        open(FrequentlyContactedChemist.class);
        // With no past order the list is empty and says so.
        assertEquals("No Chemist Found", toast());
        // An order row with the user's mobile as username and a centre id is enough to make that
        // centre a frequent one.
        backend.insert("orders", new JSONObject().put("username", "9876543210").put("scenter", "CH202"));
        FrequentlyContactedChemist chemists = open(FrequentlyContactedChemist.class);
        ListView list = chemists.findViewById(R.id.listViewFCChe);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("Deccan Ayurveda Store", text(list.getAdapter().getView(0, null, list), R.id.txt_fq_chemist));
        // performItemClick passes the null view on to the listener; only position 0 is used.
        list.performItemClick(null, 0, 0);

        OrderChePres order = open(OrderChePres.class, started(chemists));
        // The chemist's details are shown joined by commas on one line.
        assertEquals("3 Jangli Maharaj Road, Deccan, Maharashtra, Pune, 411004, 02025507788", text(order.getWindow().getDecorView(), R.id.txt_chemist_address));
        Spinner addresses = order.findViewById(R.id.spinner_address);
        // The address spinner holds the user's one preset address.
        waitUntil(() -> addresses.getCount() == 1);
        ShadowToast.reset();
        order.findViewById(R.id.btn_continue_order_che_pres).performClick();
        assertEquals("Attach Prescription", ShadowToast.getTextOfLatestToast());
        order.findViewById(R.id.iv_camera_che).performClick();
        camera(order);
        assertEquals(1, ((LinearLayout) order.findViewById(R.id.linearMain_che)).getChildCount());
        order.findViewById(R.id.btn_continue_order_che_pres).performClick();
        summary = open(SummaryPage.class, started(order));
        assertEquals("Erandwane", text(summary.getWindow().getDecorView(), R.id.txtMyAddress2));
        placeOrder();
        // Index 1, since the row inserted above is index 0.
        JSONObject placed = backend.table("orders").getJSONObject(1);
        // Checks the centre, name, city and that one file was uploaded.
        assertEquals("CH202 Asha Rao Pune 1", String.join(" ", placed.getString("scenter"), placed.getString("tname"),
                placed.getString("tcity"), String.valueOf(placed.getJSONArray("files").length())));
    }

    @Test
    public void aMissingPermissionIsAskedForOnEveryTap() {
        // Storage allowed but not the camera: each tab's camera asks for the camera's permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // afterTap uses its own Dashboard, so this request does not stand in the way of the
        // Diagnostic tab's below.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, afterTap(PlaceAnOrder.class, R.id.iv_camera).getAction());
        Dashboard dashboard = open(Dashboard.class);
        tab(dashboard, Diagnostic.class).findViewById(R.id.iv_camera_diag).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dashboard).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
        // new int[1]: one zero, PERMISSION_GRANTED, for the single permission the request named.
        dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(dashboard).getNextStartedActivityForResult().intent.getAction());

        // Refused once before: each button asks again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA_AND_STORAGE);
        for (String permission : CAMERA_AND_STORAGE) {
            // Rationale is set to true for each, as the package manager reports after an earlier
            // refusal.
            shadowOf(dashboard.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, afterTap(PlaceAnOrder.class, R.id.iv_camera).getAction());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, afterTap(PlaceAnOrder.class, R.id.iv_gallery).getAction());
    }

    /** Taps that button of that tab on a new Dashboard (a screen asks one request at a time); the intent that it started. */
    private static Intent afterTap(Class<? extends Fragment> type, int button) {
        Dashboard dashboard = open(Dashboard.class);
        tab(dashboard, type).findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(dashboard).getNextStartedActivityForResult();
        // An empty Intent when nothing was started, so the caller's getAction check fails on a
        // mismatch instead of a NullPointerException.
        return started == null ? new Intent() : started.intent;
    }

    @Test
    public void aPictureWithNoFileOrAFileThatIsNoPictureLeavesTheTabsWhole() throws Exception {
        Dashboard dashboard = open(Dashboard.class);
        // The same checks run on both picture tabs; only their view ids differ.
        for (Class<? extends Fragment> type : new Class[]{PlaceAnOrder.class, Diagnostic.class}) {
            View tab = tab(dashboard, type);
            ViewGroup strip = tab.findViewById(type == Diagnostic.class ? R.id.linearMain_diag : R.id.linearMain);
            // A provider that knows no such picture.
            tab.findViewById(type == Diagnostic.class ? R.id.iv_gallery_diag : R.id.iv_gallery).performClick();
            ShadowActivity.IntentForResult request = shadowOf(dashboard).getNextStartedActivityForResult();
            // No provider is registered for this authority, so reading the picture fails.
            shadowOf(dashboard).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.example/picture/7")));
            assertEquals("Could not read the picture", toast());
            assertEquals(0, strip.getChildCount());
            // A file that is no picture (the device's decoder gives none) gets a tile.
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            tab.findViewById(type == Diagnostic.class ? R.id.iv_gallery_diag : R.id.iv_gallery).performClick();
            request = shadowOf(dashboard).getNextStartedActivityForResult();
            File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
            Files.write(notes.toPath(), "no picture".getBytes());
            // The text file is registered in the fake media store like a picture, at the next
            // index.
            media.add(notes);
            shadowOf(dashboard).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture(media.size() - 1)));
            assertEquals(1, strip.getChildCount());
            ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick(); // the Order tab's list outlives the screen: left empty
            // Cleared so the next pass's toast check starts fresh.
            ShadowToast.reset();
        }
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsAttached() throws Exception {
        // Built with a controller, kept for the recreate below.
        ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
        // The tabs' own requests are over (the Blog tab's comes last) before the screen is recreated.
        RecyclerView blogs = (RecyclerView) tab(controller.get(), ReadFrag.class);
        waitUntil(() -> blogs.getAdapter() != null);
        tab(controller.get(), Diagnostic.class).findViewById(R.id.iv_gallery_diag).performClick();
        gallery(controller.get());
        // Two camera requests left open across the recreation, one from each tab.
        ShadowActivity.IntentForResult[] requests = new ShadowActivity.IntentForResult[2];
        tab(controller.get(), Diagnostic.class).findViewById(R.id.iv_camera_diag).performClick();
        requests[0] = shadowOf(controller.get()).getNextStartedActivityForResult();
        tab(controller.get(), PlaceAnOrder.class).findViewById(R.id.iv_camera).performClick();
        requests[1] = shadowOf(controller.get()).getNextStartedActivityForResult();
        for (ShadowActivity.IntentForResult request : requests) {
            Uri target = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The output target is either a file URI or a media store URI into media, so each
            // photo is written where that tab expects it.
            File photo = "file".equals(target.getScheme()) ? new File(target.getPath()) : media.get(Integer.parseInt(target.getLastPathSegment()));
            Files.write(photo.toPath(), Backend.picture(photo.getName()));
        }
        // recreate replaces the activity; results then reach the new instance by request code with
        // no data, as from a camera that wrote to EXTRA_OUTPUT.
        controller.recreate();
        for (ShadowActivity.IntentForResult request : requests) {
            shadowOf(controller.get()).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        }
        // Diagnostic holds its gallery picture and its photo, two tiles; the Order tab holds its
        // photo, one.
        assertEquals(2, ((ViewGroup) tab(controller.get(), Diagnostic.class).findViewById(R.id.linearMain_diag)).getChildCount());
        ViewGroup strip = tab(controller.get(), PlaceAnOrder.class).findViewById(R.id.linearMain);
        assertEquals(1, strip.getChildCount());
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick(); // the Order tab's list outlives the screen: left empty
    }

    @Test
    public void aRequestThatFailsClosesTheScreensSpinnerAndSaysSo() throws Exception {
        // Selecting an address asks for the centres, so this breaks the confirm step.
        breakEndpoint("/webservice/getcenter.php");
        ChooseAddress list = addresses(new Intent(RuntimeEnvironment.getApplication(), ChooseAddress.class).putExtra("direction", "TWO"));
        row(list, 0).findViewById(R.id.btn_select).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        failed();

        // Breaks saving a filled form.
        breakEndpoint("/webservice/setaddress.php");
        AddNewAddress add = open(AddNewAddress.class, new Intent(RuntimeEnvironment.getApplication(), AddNewAddress.class).putExtra("direction", "TWO"));
        waitUntil(() -> ((Spinner) add.findViewById(R.id.spinner_city_town)).getSelectedItem() != null);
        fill(add);
        failed();
        // Saved before the cities are in: refused.
        breakEndpoint("/webservice/getcity.php");
        AddNewAddress early = open(AddNewAddress.class, new Intent(RuntimeEnvironment.getApplication(), AddNewAddress.class).putExtra("direction", "TWO"));
        // Only the state spinner is waited on; with getcity broken the city spinner stays empty.
        waitUntil(() -> ((Spinner) early.findViewById(R.id.spinner_state)).getSelectedItem() != null);
        fill(early);
        // This refusal differs from the server failure toast, so it is checked directly and the
        // toasts cleared by hand.
        assertEquals("Please select State and City", toast());
        ShadowToast.reset();

        // Breaks the three list requests before opening each screen that makes one; each must
        // toast and close its dialog.
        for (String path : new String[]{"getaddresses.php", "getaddress.php", "frequently-contacted-chemist.php"}) {
            breakEndpoint("/webservice/" + path);
        }
        open(ChooseAddress.class, new Intent(RuntimeEnvironment.getApplication(), ChooseAddress.class).putExtra("direction", "TWO"));
        failed();
        open(EditAddressChoose.class, new Intent(RuntimeEnvironment.getApplication(), EditAddressChoose.class).putExtra("direction", "TWO").putExtra("ID", "1"));
        failed();
        open(FrequentlyContactedChemist.class);
        failed();

        // A centre list that can't be read.
        open(Shops.class, new Intent(RuntimeEnvironment.getApplication(), Shops.class).putExtra("direction", "TWO")
                .putExtra("CHEMIST_LIST", "{\"result\": \"1\", \"data\": [{\"SHOP_NAME\": \"Pune Care Pharmacy\"}]}"));
        // The CHEMIST_LIST extra is the centre list; its only entry lacks CHEMIST_REGISTRATION_ID,
        // and the screen is expected to report the same failure.
        failed();
    }

    @Test
    public void theSummarySaysWhenTheOrderFailsAndOnlyThen() throws Exception {
        // A picture file saved in prefSavedData under image_paths, as the Order tab would leave
        // it, so SummaryPage has one file to upload.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
        Files.write(photo.toPath(), Backend.picture(photo.getName()));
        RuntimeEnvironment.getApplication().getSharedPreferences("prefSavedData", 0).edit().putString("image_paths", photo.getPath()).commit();
        // An empty SHOPNAME extra is enough to open the summary here.
        Intent toSummary = new Intent(RuntimeEnvironment.getApplication(), SummaryPage.class).putExtra("SHOPNAME", "");
        summary = open(SummaryPage.class, toSummary);
        placeOrder();
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // past the 20 s timeout
        // After a successful order the 20 s timeout must raise no toast.
        assertEquals(null, ShadowToast.getLatestToast());

        // An upload still going after 20 s is given up.
        CountDownLatch answer = new CountDownLatch(1);
        // The upload handler blocks until the latch is released, so the request is still open when
        // the main looper is idled past 20 s.
        backend.route("/webservice/add_prescription_multiple_test.php", req -> {
            answer.await();
            return null;
        });
        try {
            summary = open(SummaryPage.class, toSummary);
            summary.findViewById(R.id.btn_order_prescription).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
            failed();
        } finally {
            // Released in finally so the blocked handler returns even if an assertion above fails.
            answer.countDown();
        }

        // An upload that gets no reply.
        summary = open(SummaryPage.class, toSummary);
        summary.findViewById(R.id.btn_order_prescription).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        failed();
    }

    @Test
    public void theSummaryGetsTheShopWhoseDetailsItShows() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // Records every id asked for; CH202 gets a body that is not JSON, any other id its preset
        // centre record under result 1.
        backend.route("/webservice/getcenterdetails.php", req -> {
            asked.add(req.p("id"));
            return req.p("id").equals("CH202") ? "Service Unavailable" : Backend.reply("1", new JSONArray().put(backend.find("centres", "CHEMIST_REGISTRATION_ID", req.p("id"))));
        });
        shops = open(Shops.class, new Intent(RuntimeEnvironment.getApplication(), Shops.class).putExtra("direction", "cart")
                .putExtra("CHEMIST_LIST", "{\"result\": \"1\", \"data\": [{\"SHOP_NAME\": \"Pune Care Pharmacy\", \"CHEMIST_REGISTRATION_ID\": \"CH201\"},"
                        + " {\"SHOP_NAME\": \"Deccan Ayurveda Store\", \"CHEMIST_REGISTRATION_ID\": \"CH202\"}]}"));
        // The first centre's details arrive and fill the shop name.
        waitUntil(() -> "Pune Care Pharmacy".equals(text(shops.getWindow().getDecorView(), R.id.txt_shop_name)));
        ((Spinner) shops.findViewById(R.id.spinner_chemists_list)).setSelection(1);
        // Selecting the second centre makes its details request, which fails.
        waitUntil(() -> asked.contains("CH202"));
        shops.findViewById(R.id.btn_show_summary).performClick();
        Intent toSummary = started(shops);
        // The summary intent keeps the first centre's name and id, the ones still shown, not those
        // of the centre selected in the spinner.
        assertEquals("Pune Care Pharmacy CH201", toSummary.getStringExtra("SHOPNAME") + " " + toSummary.getStringExtra("CHEMISTID"));
    }

    /** The screen closed its spinner and said that the server could not be reached. */
    private static void failed() {
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
        // Reset so a later failed() or toast() can only see a toast raised after this point.
        ShadowToast.reset();
    }

    /** Fills the new address's form and saves it. */
    private static void fill(AddNewAddress add) {
        type(add, R.id.et_patient_name, "Kiran Rao");
        type(add, R.id.et_address1, "7 Baner Road");
        type(add, R.id.et_pincode, "411045");
        type(add, R.id.et_phone_number, "9000000001");
        // The save click comes after every field is set, so any refusal left is about state and
        // city or the server.
        add.findViewById(R.id.btn_add_new_address).performClick();
    }

    /** Selects the first address, confirms it, takes the first centre offered and orders from the summary. */
    private void order(Intent toChooseAddress, String centre) {
        // Each screen is kept in its field for the caller to inspect.
        choose = addresses(toChooseAddress);
        row(choose, 0).findViewById(R.id.btn_select).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shops = open(Shops.class, next(choose));
        // Waits until the expected centre is the one shown before moving on.
        waitUntil(() -> centre.equals(text(shops.getWindow().getDecorView(), R.id.txt_shop_name)));
        shops.findViewById(R.id.btn_show_summary).performClick();
        summary = open(SummaryPage.class, started(shops));
        placeOrder();
    }

    /**
     * Taps order and confirms, then waits for a showing dialog that has btn_ok, the one tests
     * click to leave the summary.
     */
    private void placeOrder() {
        summary.findViewById(R.id.btn_order_prescription).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.isShowing() && shown.findViewById(R.id.btn_ok) != null;
        });
    }

    /** The camera app: it writes a picture into the file that the screen named, and answers RESULT_OK. */
    private File camera(Activity host) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        started(host); // the same request, out of the list of started screens
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // A file:// target reaches the camera as the media store's URI of that file.
        Uri target = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A file target is used as it is; a media store target is looked up by index in media,
        // where the provider's call put it.
        File picture = "file".equals(target.getScheme()) ? new File(target.getPath()) : media.get(Integer.parseInt(target.getLastPathSegment()));
        Files.write(picture.toPath(), Backend.picture(picture.getName()));
        // No result data, since the picture is already in the target.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, null);
        return picture;
    }

    /** The gallery app: it answers with the media store's URI of a picture, whose DATA column is its file. */
    private File gallery(Activity host) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        started(host); // the same request, out of the list of started screens
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The same fixed file is rewritten on each call but gets a new index in media each time.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "lab report.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), Backend.picture(picture.getName()));
        media.add(picture);
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture(media.size() - 1)));
        return picture;
    }

    /**
     * Returns the root view of the first fragment of that type, or throws an AssertionError naming
     * the type if the Dashboard holds none.
     */
    private static View tab(Dashboard dashboard, Class<? extends Fragment> type) {
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Opens the address list and waits for its rows. */
    private static ChooseAddress addresses(Intent intent) {
        ChooseAddress list = open(ChooseAddress.class, intent);
        waitUntil(() -> ((ListView) list.findViewById(R.id.lvAddress)).getAdapter() != null);
        return list;
    }

    /** Edits the first address: its form is filled once the address, states and cities are in. */
    private static EditAddressChoose edit(ChooseAddress list) {
        row(list, 0).findViewById(R.id.btn_edit).performClick();
        EditAddressChoose edit = open(EditAddressChoose.class, started(list));
        Spinner cities = edit.findViewById(R.id.spinner_city_town_edit);
        waitUntil(() -> cities.getSelectedItem() != null);
        return edit;
    }

    private static View row(ChooseAddress list, int position) {
        ListView lv = list.findViewById(R.id.lvAddress);
        // Builds a fresh row view from the adapter with nothing to reuse, so rows can be read
        // without the list having been laid out.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String name(ChooseAddress list, int position) {
        return text(row(list, position), R.id.name_address);
    }

    private static String title(AppCompatActivity screen) {
        // Throws if the action bar title is null.
        return screen.getSupportActionBar().getTitle().toString();
    }

}
