/*
 * Robolectric tests that drive the profile screens against the in-process backend supplied by
 * AppTest. Each test signs in, opens the Dashboard and reaches Profile through its menu. From
 * there it follows a profile list row, an appointment, an address row or an order row to the next
 * screen, always opening that screen with the exact intent the previous one started. Tests store
 * rows in the backend before opening the screen that shows them, and break or reroute endpoints to
 * check failure paths. The small helpers hide repeated clicking, waiting and row binding.
 */
package syneren.com.syneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

import backend.Backend;
import syneren.com.syneren.ManageAddress.AddNewAddressManage;
import syneren.com.syneren.ManageAddress.EditAddress;
import syneren.com.syneren.ManageAddress.ManageAddress;
import syneren.com.syneren.MyOrdersHistory.Reorder;
import syneren.com.syneren.MyProfile.MyAppointmentsDetails;
import syneren.com.syneren.MyProfile.Profile;
import syneren.com.syneren.Recommendation.Recommendation;

/**
 * The signed-in account is user "101", with mobile 9876543210 and password secret123; the
 * assertions below depend on those values.
 */
public class ProfileTest extends AppTest {

    /** Signs in and opens the profile from the Dashboard's menu. */
    private Profile profile() throws Exception {
        // Signing in must come before the Dashboard opens, because the menu click and every later
        // screen assume a logged-in user.
        signIn();
        Dashboard dashboard = open(Dashboard.class);
        shadowOf(dashboard).clickMenuItem(R.id.profile_dashboard);
        // The Profile is opened from the intent the menu click started, so any extras the
        // Dashboard put on it reach the screen.
        return open(Profile.class, startedFor(dashboard, Profile.class));
    }

    /**
     * Clicks a profile list row and returns the intent Profile started for the given screen.
     * Positions follow the seven items checked in the first test: 1 is Manage Addresses, 2 is
     * Change Password, 5 is Recommendations and 6 is Logout.
     */
    private static Intent item(Profile profile, int position, Class<?> screen) {
        ListView list = profile.findViewById(R.id.list_my_profile);
        // Passes a null view with id equal to position, so the click handler is exercised without
        // a laid-out row.
        list.performItemClick(null, position, position);
        return startedFor(profile, screen);
    }

    /**
     * Returns the list only once its adapter holds at least one row, because the data arrives
     * asynchronously. For that reason it cannot be used to wait for an empty list; the delete test
     * waits for the no-saved-addresses text instead.
     */
    private static ListView filled(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        waitUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        return list;
    }

    /**
     * A null convertView makes the adapter inflate a fresh row, so the value read does not depend
     * on which rows the ListView has laid out.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheUserItsSevenItemsAndItsThreeTabs() throws Exception {
        Profile profile = profile();
        assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.txtName)).getText().toString());
        assertEquals("9876543210", ((TextView) profile.findViewById(R.id.txt_mobile_number)).getText().toString());
        ListView list = profile.findViewById(R.id.list_my_profile);
        String[] items = {"About SyneRen", "Manage Addresses", "Change Password", "Share", "Contact Us", "Recommendations", "Logout"};
        assertEquals(items.length, list.getCount());
        for (int i = 0; i < items.length; i++) assertEquals(items[i], list.getItemAtPosition(i));
        TabLayout tabs = profile.findViewById(R.id.tabs_profile);
        assertEquals(3, tabs.getTabCount());
        // Tab index 2 is Orders; later tests select that page with setCurrentItem(2).
        assertEquals("Orders", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void aPasswordChangeIsRefusedOnAnEmptyFieldOnTwoNewOnesThatDifferAndOnAWrongCurrentOne() throws Exception {
        // Clicking Change Password shows at least one dialog. It is captured so the test can tell
        // whether the refused attempts opened another.
        ChangePassword screen = open(ChangePassword.class, item(profile(), 2, ChangePassword.class));
        Dialog shown = ShadowDialog.getLatestDialog();
        type(screen, R.id.et_current_password, "secret123");
        type(screen, R.id.et_new_password, "newpass1");
        screen.findViewById(R.id.btn_change_password).performClick();
        // The confirmation field is still empty here, so the first click is refused for a missing
        // field.
        assertEquals("Please fill all the fields", toast());
        type(screen, R.id.et_confirm_password, "newpass2");
        screen.findViewById(R.id.btn_change_password).performClick();
        assertEquals("New passwords do not match", toast());
        // Neither refusal showed a new dialog, which shows the empty-field and mismatch checks
        // happen before anything is sent.
        assertSame(shown, ShadowDialog.getLatestDialog());

        type(screen, R.id.et_current_password, "wrong");
        type(screen, R.id.et_confirm_password, "newpass1");
        screen.findViewById(R.id.btn_change_password).performClick();
        // Only the wrong current password needs the server, so its toast is awaited rather than
        // read at once.
        waitUntil(() -> "Current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The backend still stores the old password, which proves the refused change wrote
        // nothing.
        assertEquals("secret123", backend.user("101").getString("password"));
    }

    @Test
    public void onceChangedTheNewPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        ChangePassword screen = open(ChangePassword.class, item(profile(), 2, ChangePassword.class));
        type(screen, R.id.et_current_password, "secret123");
        type(screen, R.id.et_new_password, "newpass1");
        type(screen, R.id.et_confirm_password, "newpass1");
        screen.findViewById(R.id.btn_change_password).performClick();
        // The screen finishes only after a successful change, so this wait also confirms success
        // before the toast is read.
        waitUntil(screen::isFinishing);
        assertEquals("Password changed", toast());

        // Clears the saved login status before opening Login, so the old and new passwords can
        // both be tried from a fresh login.
        screen.getSharedPreferences("prefLoginStatus", 0).edit().clear().commit();
        Login login = open(Login.class);
        type(login, R.id.et_mobile_number_login, "9876543210");
        type(login, R.id.et_password_login, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        // The old password must now be refused before the new one is tried on the same screen.
        waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_password_login, "newpass1");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        assertEquals(Dashboard.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void recommendationsShowTheUsersOwn() throws Exception {
        // Row 5 opens Recommendations, which lists the two entries stored for user 101.
        Recommendation screen = open(Recommendation.class, item(profile(), 5, Recommendation.class));
        ListView list = filled(screen, R.id.list_recommendation);
        assertEquals(2, list.getCount());
        // Row 0 shows its title in text1 and row 1 its body text in text2.
        assertEquals("Blood sugar test", text(list, 0, android.R.id.text1));
        assertEquals("Walk for thirty minutes every morning.", text(list, 1, android.R.id.text2));
    }

    @Test
    public void aBookedAppointmentShowsInMyAppointmentsAndItsDetailsOpen() throws Exception {
        // Stored as bookapointment.php stores it.
        String doctor = backend.insert("doctors", new JSONObject().put("fname", "Meera").put("lname", "Joshi")
                .put("mobile", "9822000001")).getString("id");
        // The appointment is stored for patient "101" and linked to the doctor just inserted, so
        // the profile's list resolves the doctor's name from it.
        String id = backend.insert("appointments", new JSONObject().put("center_id", "c").put("patient_id", "101")
                .put("doctor_id", doctor).put("patient_name", "Asha Rao").put("patient_email", "asha@example.com")
                .put("patient_mobile", "9876543210").put("schedule_date", "15-01-2030").put("schedule_time", "10:30")
                .put("patient_age", "34")).getString("id");
        Profile profile = profile();
        ListView list = filled(profile, R.id.listViewMyAppointments);
        assertEquals(1, list.getCount());
        assertEquals("Meera Joshi", text(list, 0, R.id.txt_D_Name));
        // The row joins time and date with six spaces, so the expected text must match exactly.
        assertEquals("Timings: 10:30      Date: 15-01-2030", text(list, 0, R.id.txt_A_Time));

        list.performItemClick(null, 0, 0);
        Intent details = startedFor(profile, MyAppointmentsDetails.class);
        // The details screen receives the stored appointment's id as APPOINTMENT_ID.
        assertEquals(id, details.getStringExtra("APPOINTMENT_ID"));
        MyAppointmentsDetails screen = open(MyAppointmentsDetails.class, details);
        TextView date = screen.findViewById(R.id.txtPDate);
        // The date is awaited as the sign that the details have loaded; the other fields are then
        // expected to be filled already.
        waitUntil(() -> date.getText().toString().equals("Date: 15-01-2030"));
        assertEquals("Name: Asha Rao", ((TextView) screen.findViewById(R.id.txtPName)).getText().toString());
        assertEquals("Age: 34", ((TextView) screen.findViewById(R.id.txtPAge)).getText().toString());
        assertEquals("Email: asha@example.com", ((TextView) screen.findViewById(R.id.txtPEmail)).getText().toString());
        assertEquals("Number: 9876543210", ((TextView) screen.findViewById(R.id.txtPNo)).getText().toString());
        assertEquals("Time: 10:30", ((TextView) screen.findViewById(R.id.txtPTime)).getText().toString());
    }

    @Test
    public void anAddressAddedEditedAndDeletedThroughManageAddressesShowsInTheList() throws Exception {
        ManageAddress manage = open(ManageAddress.class, item(profile(), 1, ManageAddress.class));
        // Before anything is added, the list holds only the account's own address.
        assertEquals(1, filled(manage, R.id.lvAddress).getCount());

        shadowOf(manage).clickMenuItem(R.id.add_address_manage);
        AddNewAddressManage add = open(AddNewAddressManage.class, startedFor(manage, AddNewAddressManage.class));
        Spinner city = add.findViewById(R.id.spinner_city_town);
        waitUntil(() -> city.getAdapter() != null && city.getSelectedItem() != null);
        // City index 1 is what ends up stored as city "2" and shown as "Mumbai" when the address
        // is edited.
        city.setSelection(1);
        type(add, R.id.et_patient_name, "Mother");
        type(add, R.id.et_address1, "7 Hill Road");
        type(add, R.id.et_pincode, "411001");
        type(add, R.id.et_phone_number, "9000000001");
        add.findViewById(R.id.btn_add_new_address).performClick();
        waitUntil(add::isFinishing);
        // Saving finishes both the add screen and the old list, and the add screen starts a new
        // ManageAddress, which is opened next.
        assertTrue(manage.isFinishing());
        manage = open(ManageAddress.class, startedFor(add, ManageAddress.class));
        ListView list = filled(manage, R.id.lvAddress);
        assertEquals(2, list.getCount());
        // The new address appears first, at row 0, ahead of the existing one.
        assertEquals("Mother", text(list, 0, R.id.name_address));

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_edit).performClick();
        EditAddress edit = open(EditAddress.class, startedFor(manage, EditAddress.class));
        EditText name = edit.findViewById(R.id.et_patient_name_edit);
        waitUntil(() -> name.getText().toString().equals("Mother"));
        // The state spinner's own city reload comes after the form is filled: let it land.
        long settled = System.currentTimeMillis() + 1000;
        // Waits a fixed second of wall-clock time so the delayed city reload has finished before
        // the spinner is read.
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals("Mumbai", ((Spinner) edit.findViewById(R.id.spinner_city_town_edit)).getSelectedItem());
        name.setText("Mother at home");
        edit.findViewById(R.id.btn_edit_address_choose).performClick();
        waitUntil(edit::isFinishing);
        manage = open(ManageAddress.class, startedFor(edit, ManageAddress.class));
        list = filled(manage, R.id.lvAddress);
        assertEquals("Mother at home", text(list, 0, R.id.name_address));
        // The backend row carries the edited name and the city chosen at index 1.
        assertEquals("2", backend.find("addresses", "name", "Mother at home").getString("city"));

        delete(list);
        // list is reassigned above, so the lambda needs this separate final reference to the same
        // view.
        ListView shown = list;
        // The first delete removes row 0, the edited address, and leaves only Asha Rao.
        waitUntil(() -> shown.getCount() == 1 && text(shown, 0, R.id.name_address).equals("Asha Rao"));
        delete(list);
        TextView none = manage.findViewById(R.id.txt_no_saved_addresses);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getCount());
        // After the second delete the backend holds no addresses for user 101.
        assertEquals(0, backend.where("addresses", "registration_id", "101").length());
    }

    @Test
    public void manageAddressesSayWhenTheServerCannotBeReached() throws Exception {
        Profile profile = profile();
        ManageAddress manage = open(ManageAddress.class, item(profile, 1, ManageAddress.class));
        // With delete broken, confirming a delete must show the error toast and then close its
        // dialog.
        breakEndpoint("/webservice/delete_address.php");
        delete(filled(manage, R.id.lvAddress));
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);

        // The toast is reset so the next check cannot pass on the earlier message.
        ShadowToast.reset();
        breakEndpoint("/webservice/getaddresses.php");
        // A plain intent is enough here because the address load runs on creation, and that
        // endpoint is now broken.
        open(ManageAddress.class, new Intent(profile, ManageAddress.class));
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
    }

    @Test
    public void aDeletedAddressLeavesNoRowWhenTheReloadAnswersWithAMessage() throws Exception {
        ManageAddress manage = open(ManageAddress.class, item(profile(), 1, ManageAddress.class));
        ListView list = filled(manage, R.id.lvAddress);
        // The reload after the delete answers with the server's message instead of a list.
        backend.route("/webservice/getaddresses.php", req -> Backend.reply("0", "No saved addresses"));
        delete(list);
        waitUntil(() -> "No saved addresses".equals(ShadowToast.getTextOfLatestToast()));
        // No rows are laid out, so the rows from before the delete were not left on screen.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void myAppointmentsAndTheirDetailsSayWhenTheServerCannotBeReached() throws Exception {
        // Broken before the Profile opens, because the appointments are loaded as the screen
        // starts.
        breakEndpoint("/webservice/getuserappointment.php");
        Profile profile = profile();
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);

        ShadowToast.reset();
        breakEndpoint("/webservice/docfixedappointmentview.php");
        // Any id is enough, since the details endpoint fails before the id matters.
        open(MyAppointmentsDetails.class, new Intent(profile, MyAppointmentsDetails.class).putExtra("APPOINTMENT_ID", "1"));
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
    }

    /**
     * Always deletes row 0 and confirms with the dialog's positive button.
     */
    private static void delete(ListView list) {
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void myOrdersShowTheFullPictureAndReorderPlacesAnOrderAgainOnlyOnceConfirmed() throws Exception {
        // Stored as add_prescription_multiple_test.php stores them.
        backend.db.getJSONObject("uploads").put("1_1_a.jpg", Base64.getEncoder().encodeToString(Backend.picture("1_1_a.jpg")));
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            // Order 0 is for Self at CH201 dated 2030-01-01; order 1 is for Mother at CH202 dated
            // 2030-01-02.
            ids[i] = backend.insert("orders", new JSONObject().put("username", "9876543210").put("rdependent", i == 0 ? "Self" : "Mother")
                    .put("tcity", "Pune").put("scenter", "CH20" + (i + 1)).put("status", "0").put("upload_date", "2030-01-0" + (i + 1))
                    .put("files", new JSONArray().put("1_1_a.jpg"))).getString("id");
        }
        Profile profile = profile();
        ((ViewPager) profile.findViewById(R.id.viewpager_profile)).setCurrentItem(2);
        ListView list = filled(profile, R.id.listViewDashboard);
        assertEquals(2, list.getCount());
        assertEquals("Mother", text(list, 1, R.id.txt_medicine_for));
        assertEquals("Pune", text(list, 1, R.id.txt_delivery_city));
        // Status "0" is shown as Pending.
        assertEquals("Pending", text(list, 1, R.id.txt_status));

        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_prescription).performClick();
        ImageView full = ShadowDialog.getLatestDialog().findViewById(R.id.iv_showfullimage_network);
        // Volley hands the picture over after its batching delay, on the main looper's clock.
        waitUntil(() -> {
            // Each pass advances the main looper by 100 ms, so Volley's delayed delivery can reach
            // the image view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return full.getDrawable() != null;
        });
        ShadowDialog.getLatestDialog().dismiss();

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_reorder).performClick();
        // The reorder button on row 0 and a click on row 1 both start Reorder, each carrying that
        // order's id as ID.
        assertEquals(ids[0], startedFor(profile, Reorder.class).getStringExtra("ID"));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent reorder = startedFor(profile, Reorder.class);
        assertEquals(ids[1], reorder.getStringExtra("ID"));
        Reorder screen = open(Reorder.class, reorder);
        TextView said = screen.findViewById(R.id.txt_reorder);
        // The summary comes from order 1's upload date, dependent and city.
        waitUntil(() -> said.getText().toString().equals("Order of 2030-01-02 for Mother, delivery city Pune"));
        // Opening Reorder alone adds no order; only the confirmed dialog does.
        assertEquals(2, backend.table("orders").length());

        screen.findViewById(R.id.btn_order_reorder).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> said.getText().toString().equals("Your order has been placed again"));
        JSONArray orders = backend.where("orders", "username", "9876543210");
        assertEquals(3, orders.length());
        // The third order is appended last and copies CH202 from the order that was reordered.
        assertEquals("CH202", orders.getJSONObject(2).getString("scenter"));
    }

    private static Bitmap picture(ImageView view) {
        // Returns null both when there is no drawable and when it is not a bitmap.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void aRecycledOrderRowWithNoPictureShowsNoneOfTheRowBefore() throws Exception {
        backend.db.getJSONObject("uploads").put("1_1_a.jpg", Base64.getEncoder().encodeToString(Backend.picture("1_1_a.jpg")));
        // The first order has a picture and the second has an empty file list.
        for (JSONArray files : new JSONArray[] {new JSONArray().put("1_1_a.jpg"), new JSONArray()}) {
            backend.insert("orders", new JSONObject().put("username", "9876543210").put("rdependent", "Self").put("tcity", "Pune")
                    .put("scenter", "CH201").put("status", "0").put("upload_date", "2030-01-01").put("files", files));
        }
        Profile profile = profile();
        ((ViewPager) profile.findViewById(R.id.viewpager_profile)).setCurrentItem(2);
        ListView list = filled(profile, R.id.listViewDashboard);
        // Waits on the laid-out first row's own thumbnail, the view that is then reused.
        ImageView thumb = list.getChildAt(0).findViewById(R.id.iv_prescription);
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture(thumb) != null;
        });
        // The second order, which has no picture, bound to the first row's view as the list recycles it.
        list.getAdapter().getView(1, list.getChildAt(0), list);
        assertNull(picture(thumb));
    }

    @Test
    public void theOrderHistoryArrivingAfterTheScreenTurnedIsLeftToTheNewScreen() throws Exception {
        // asked signals that the history request has reached the backend; answer holds the reply
        // back until the test releases it.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        JSONObject order = new JSONObject().put("prescription_id", "1").put("upload_date", "2030-01-01").put("medicine_for", "Self")
                .put("delviery_city", "Pune").put("ustatus", "0").put("prescription_file", "1_1_a.jpg")
                .put("prescription_file1", "").put("prescription_file2", "").put("prescription_file3", "");
        // The history is held until the screen has turned.
        backend.route("/webservice/prescriptionhistory.php", req -> {
            asked.countDown();
            answer.await();
            // The reply carries one order in the endpoint's own field names.
            return Backend.reply("1", new JSONArray().put(order));
        });
        Profile profile = profile();
        ((ViewPager) profile.findViewById(R.id.viewpager_profile)).setCurrentItem(2);
        waitUntil(() -> asked.getCount() == 0);
        // Recreating while the request is held means the answer arrives after the original screen
        // has been replaced.
        profile.recreate();
        answer.countDown();
        // Profile.profile is awaited until it differs from the old instance; the new screen's list
        // must then hold the one order.
        waitUntil(() -> Profile.profile != profile);
        assertEquals(1, filled(Profile.profile, R.id.listViewDashboard).getCount());
    }

    @Test
    public void placeNewOrderLeadsToTheDashboardsOrderTab() throws Exception {
        Profile profile = profile();
        ((ViewPager) profile.findViewById(R.id.viewpager_profile)).setCurrentItem(2);
        // The Orders page is created only when selected, so the button is awaited before it is
        // clicked.
        waitUntil(() -> profile.findViewById(R.id.btn_place_new_order) != null);
        profile.findViewById(R.id.btn_place_new_order).performClick();
        assertTrue(profile.isFinishing());
        // Placing a new order finishes the Profile and leaves the Dashboard's pager on page 1.
        assertEquals(1, ((ViewPager) Dashboard.dashboard.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void logoutFromTheProfileListOpensLoginWithThePreferencesCleared() throws Exception {
        Profile profile = profile();
        // An extra preference is stored first, so the test can see that logout empties this file
        // as well.
        profile.getSharedPreferences("prefSavedData", 0).edit().putString("address", "x").commit();
        // Row 6, Logout, starts Login and finishes both the Profile and the Dashboard.
        item(profile, 6, Login.class);
        assertTrue(profile.isFinishing());
        assertTrue(Dashboard.dashboard.isFinishing());
        assertTrue(profile.getSharedPreferences("prefLoginStatus", 0).getAll().isEmpty());
        assertTrue(profile.getSharedPreferences("prefSavedData", 0).getAll().isEmpty());
    }
}
