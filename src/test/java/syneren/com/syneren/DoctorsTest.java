/*
 * Exercises the doctor screens from end to end against AppTest's backend tables: the Find grid
 * leading to a doctor list, the city and locality filter dialog, doctor details and booking,
 * frequently contacted doctors, term search and blogs. It also covers server failures, and an
 * activity that is turned or destroyed while a request is pending. Because the app's AsyncTasks
 * share the serial executor, settle queues marker tasks to wait behind the app's requests, and
 * holdRequests queues a blocking task to hold them back. Buttons without ids are reached by their
 * place next to a known view, and list rows are read from views that the adapter builds.
 */
package syneren.com.syneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import syneren.com.syneren.Appointment.BookAppointment;
import syneren.com.syneren.Appointment.DDetail;
import syneren.com.syneren.Appointment.DList;
import syneren.com.syneren.Appointment.DrBlogs;
import syneren.com.syneren.Read.ReadBlog;
import syneren.com.syneren.Read.ReadFrag;
import syneren.com.syneren.fragment.Search_Result;

public class DoctorsTest extends AppTest {

    /** The view that follows this one in its parent (the layouts' buttons that only have an onClick). */
    private static View next(View view, int step) {
        ViewGroup parent = (ViewGroup) view.getParent();
        // step counts siblings forward in layout order, so reordering the layout changes which
        // view gets clicked. Past the last child, getChildAt gives null.
        return parent.getChildAt(parent.indexOfChild(view) + step);
    }

    /** The doctor names that a DListAdapter list shows. */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        // Each row is built fresh from the adapter and its name is followed by a semicolon. Two
        // doctors read as "A;B;", and an empty adapter reads as an empty string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(text(list.getAdapter().getView(i, null, list), R.id.txtDFullName)).append(';');
        }
        return names.toString();
    }

    private static Intent clickRow(ListView list, int row) {
        // The row index is passed as both position and id. The list's context is its activity, and
        // the intent that activity started is returned.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return started((Activity) list.getContext());
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolling makes the RecyclerView lay out a holder for that position, and until layout
        // runs the lookup returns null; that is why the wait is needed.
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void select(Spinner spinner, int position) {
        // Spinner options come from the server, so the wait needs an adapter with more than
        // position entries. setSelection only shows up after layout, which the second wait covers.
        waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        waitUntil(() -> spinner.getSelectedItemPosition() == position);
    }

    private static DDetail details(String id) {
        // Opens DDetail for the given doctor id and returns once the name field has text, meaning
        // the detail request has been answered.
        DDetail detail = open(DDetail.class, new Intent().putExtra(DDetail.DOCTER_ID, id));
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.txtDFullNameDetails).length() > 0);
        return detail;
    }

    @Test
    public void aFindTileOpensTheDoctorsOfThatSpecialityAndCityAndARowOpensTheDetails() throws Exception {
        Dashboard dashboard = open(Dashboard.class);
        GridView grid = dashboard.findViewById(R.id.grid);
        waitUntil(() -> grid.getAdapter() != null);
        // Fourteen speciality tiles, with Oncology last at index 13.
        assertEquals(14, grid.getAdapter().getCount());
        assertEquals("Oncology", text(grid.getAdapter().getView(13, null, grid), R.id.grid_text));
        // The second city is chosen and its follow-up requests are settled before the tile click,
        // so the intent carries city id 2. The tile at index 1 carries speciality id 2.
        select(dashboard.findViewById(R.id.spinner_city), 1);
        settle();
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        Intent intent = startedFor(dashboard, DList.class);
        assertEquals("2", intent.getStringExtra("SPECIALIZATION_ID"));
        assertEquals("2", intent.getStringExtra("CITY_ID"));

        DList list = open(DList.class, intent);
        ListView rows = list.findViewById(R.id.listViewShowSpecializationDocterList);
        waitUntil(() -> rows.getAdapter() != null);
        assertEquals("Showing Results for: Bengaluru", text(list.getWindow().getDecorView(), R.id.txtLocation));
        // Both doctors with speciality 2 in city 2 are listed.
        assertEquals("Kiran R Shetty;Farah  Khan;", names(rows));
        // The first row passes doctor id 3 under DDetail.DOCTER_ID.
        assertEquals("3", clickRow(rows, 0).getStringExtra(DDetail.DOCTER_ID));

        View detail = details("3").getWindow().getDecorView();
        assertEquals("Kiran R Shetty", text(detail, R.id.txtDFullNameDetails));
        assertEquals("Indiranagar", text(detail, R.id.txtDLocalityDetails));
        assertEquals("Bengaluru", text(detail, R.id.txtDCityDetails));
        assertEquals("Karnataka", text(detail, R.id.txtDStateDetails));
        // Phone and fee appear with a label prefix and a currency suffix, so the detail screen
        // formats the raw values rather than copying them.
        assertEquals("Phone: 9845000003", text(detail, R.id.txtDMobileDetails));
        assertEquals("700 INR", text(detail, R.id.txtDFeesDetails));
        NetworkImageView photo = detail.findViewById(R.id.iv_d_pic_details);
        // The photo is loaded on its own path through Volley's NetworkImageView, so it is awaited
        // separately from the text.
        waitUntil(() -> photo.getDrawable() != null);
    }

    @Test
    public void aSpecialityWithoutDoctorsInTheCityShowsTheNoDoctorTextAndTheFilterShowsWhatItFinds() throws Exception {
        // Parsing doctor 5 from its string gives a separate copy, so changing the id to 9 and the
        // speciality to 1 leaves doctor 5 as it was. The copy keeps doctor 5's city and locality,
        // which the second-locality filter below must find.
        backend.table("doctors").put(new JSONObject(backend.find("doctors", "id", "5").toString()).put("id", "9").put("speciality_id", "1"));
        DList list = open(DList.class, new Intent().putExtra("SPECIALIZATION_ID", "1").putExtra("CITY_ID", "1"));
        View none = list.findViewById(R.id.txtNoDocterFound);
        ListView rows = list.findViewById(R.id.listViewShowSpecializationDocterList);
        // Speciality 1 has no doctor in city 1, so the no-doctor text replaces the list.
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getVisibility());

        filter(list, 1);
        waitUntil(() -> rows.getAdapter() != null && names(rows).equals("Farah  Khan;"));
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, none.getVisibility());

        // The first locality of the second city holds no speciality 1 doctor, so the screen goes
        // back to the no-doctor text.
        filter(list, 0);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rows.getVisibility());
    }

    /**
     * Waits until the requests that the app has queued are answered: its AsyncTasks run one after
     * another, and an answer may queue another (each city selection fetches its localities again).
     */
    private static void settle() {
        // Each round queues a marker behind everything already on the serial executor and waits
        // for it to run. Three rounds cover a request whose answer queues one more, which queues
        // one more again; a longer chain would not be waited for.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            waitUntil(() -> done.getCount() == 0);
        }
    }

    /** Holds back the app's requests (its AsyncTasks run one after another) until the latch is counted down. */
    private static CountDownLatch holdRequests() {
        CountDownLatch latch = new CountDownLatch(1);
        // This task takes up the serial executor, so every AsyncTask the app starts after it
        // waits. It must be queued before the screen sends its request, and the await gives up
        // after sixty seconds if the latch is never counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return latch;
    }

    /** Filters by the second city (Bengaluru) and one of its two localities. */
    private static void filter(Activity screen, int locality) {
        // Settling after the city choice lets that city's locality list arrive before a locality
        // is picked. The refine button must close the dialog.
        shadowOf(screen).clickMenuItem(R.id.filter_city_locality);
        Dialog dialog = ShadowDialog.getLatestDialog();
        select(dialog.findViewById(R.id.spinner_docter_city), 1);
        settle();
        select(dialog.findViewById(R.id.spinner_docter_locality), locality);
        settle();
        dialog.findViewById(R.id.btn_refine_my_search).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theFilterRefinesTheDoctorListByCityAndLocality() {
        DList list = open(DList.class, new Intent().putExtra("SPECIALIZATION_ID", "2").putExtra("CITY_ID", "2").putExtra("CITY_NAME", "Bengaluru"));
        ListView rows = list.findViewById(R.id.listViewShowSpecializationDocterList);
        waitUntil(() -> rows.getAdapter() != null);
        assertEquals("Kiran R Shetty;Farah  Khan;", names(rows));

        filter(list, 1);
        // After filtering to the second locality, only doctor 5 remains. The location line then
        // names both the city and the locality.
        waitUntil(() -> names(rows).equals("Farah  Khan;"));
        assertEquals("Showing Results for: Bengaluru, Jayanagar", text(list.getWindow().getDecorView(), R.id.txtLocation));
        assertEquals("5", clickRow(rows, 0).getStringExtra(DDetail.DOCTER_ID));
    }

    @Test
    public void aCityWithoutLocalitiesIsSearchedWithoutThePreviousCitysLocality() throws Exception {
        // A third city with no localities is added, together with a copy of doctor 5 placed there
        // with an empty locality_id as doctor 9.
        backend.table("cities").put(new JSONObject().put("id", "3").put("city_name", "Mysuru").put("state", "Karnataka"));
        backend.table("doctors").put(new JSONObject(backend.find("doctors", "id", "5").toString()).put("id", "9").put("city_id", "3").put("locality_id", ""));
        DList list = open(DList.class, new Intent().putExtra("SPECIALIZATION_ID", "2").putExtra("CITY_ID", "2"));
        ListView rows = list.findViewById(R.id.listViewShowSpecializationDocterList);
        waitUntil(() -> rows.getAdapter() != null);
        shadowOf(list).clickMenuItem(R.id.filter_city_locality);
        Dialog dialog = ShadowDialog.getLatestDialog();
        select(dialog.findViewById(R.id.spinner_docter_city), 1);
        settle();
        // A locality of the second city is picked, and then the city is changed to the third. Only
        // doctor 9 can match, which happens only if the earlier locality is no longer sent with
        // the search.
        select(dialog.findViewById(R.id.spinner_docter_locality), 1);
        select(dialog.findViewById(R.id.spinner_docter_city), 2);
        settle();
        dialog.findViewById(R.id.btn_refine_my_search).performClick();
        waitUntil(() -> names(rows).equals("Farah  Khan;"));
        assertEquals("9", clickRow(rows, 0).getStringExtra(DDetail.DOCTER_ID));
    }

    /** Fills the form with an age, today and 15:00, and confirms the booking. */
    private static void book(BookAppointment book) {
        type(book, R.id.input_age, "34");
        Button time = book.findViewById(R.id.btn_open_time_picker);
        book.findViewById(R.id.btn_open_date_picker).performClick();
        // The date dialog is confirmed without changing it, so the picker's starting day is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_date_picker).performClick();
        time.performClick();
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.time_picker)).setHour(15);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_time_picker).performClick();
        // The submit button has no id and is the sibling right after the time button.
        next(time, 1).performClick();
        // Accepting the confirmation alert sends the booking. Idling the main looper then runs
        // whatever that click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDoctorScreensCloseTheirSpinnerAndSayWhenTheServerCantBeReached() throws Exception {
        signIn();
        // The list search, the frequently contacted list, doctor details and the booking request
        // all fail from here on.
        for (String path : new String[]{"dsearchdoctor_city", "frequently-contacted-doctor", "dgetdoctor", "bookapointment"}) {
            breakEndpoint("/webservice/" + path + ".php");
        }
        open(DList.class, new Intent().putExtra("SPECIALIZATION_ID", "2").putExtra("CITY_ID", "2"));
        // Each screen reports the failure with a toast and closes its progress dialog. Resetting
        // the toast record between screens keeps every check on that screen's own message.
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
        ShadowToast.reset();
        open(FrequentlyContacteddr.class);
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
        ShadowToast.reset();
        open(DDetail.class, new Intent().putExtra(DDetail.DOCTER_ID, "1"));
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
        ShadowToast.reset();

        BookAppointment book = open(BookAppointment.class, new Intent().putExtra("DOCTER_ID", "1"));
        book(book);
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
        // A failed booking starts no next screen.
        assertNull(started(book));
    }

    @Test
    public void frequentlyContactedDoctorsAreTheBookedOnesAndTheFilterRefinesThatList() throws Exception {
        JSONObject user = signIn();
        // Appointments with doctors 1 and 5 for the signed-in user's registration id are what make
        // these two the frequently contacted doctors.
        for (String doctor : new String[]{"1", "5"}) {
            backend.insert("appointments", new JSONObject().put("patient_id", user.getString("registration_id")).put("doctor_id", doctor));
        }
        FrequentlyContacteddr fq = open(FrequentlyContacteddr.class);
        ListView rows = fq.findViewById(R.id.listViewShowSpecializationDocterList);
        waitUntil(() -> rows.getAdapter() != null);
        assertEquals("Meera S Joshi;Farah  Khan;", names(rows));

        filter(fq, 1);
        waitUntil(() -> names(rows).equals("Farah  Khan;"));
        assertEquals("Showing Results for: Bengaluru, Jayanagar", text(fq.getWindow().getDecorView(), R.id.txtLocation));
        assertEquals("5", clickRow(rows, 0).getStringExtra(DDetail.DOCTER_ID));
    }

    @Test
    public void bookingChecksAgeThenDateThenTimeThenBooksAndTheDoctorBecomesFrequentlyContacted() throws Exception {
        signIn();
        DDetail detail = details("1");
        // The booking button is the second sibling after the working-days text.
        next(detail.findViewById(R.id.txt_days_details), 2).performClick();
        Intent intent = startedFor(detail, BookAppointment.class);
        assertEquals("1", intent.getStringExtra("DOCTER_ID"));
        BookAppointment book = open(BookAppointment.class, intent);
        assertEquals("Meera S Joshi", text(book.getWindow().getDecorView(), R.id.txtDNameApp));
        assertEquals("Asha Rao", text(book.getWindow().getDecorView(), R.id.etGetPatientsName));
        Button date = book.findViewById(R.id.btn_open_date_picker), time = book.findViewById(R.id.btn_open_time_picker);
        View submit = next(time, 1);

        submit.performClick();
        // Age is checked first and reported as the error of its TextInputLayout, and no toast is
        // shown.
        assertEquals("Age Required", ((TextInputLayout) book.findViewById(R.id.input_layout_age)).getError());
        assertNull(ShadowToast.getLatestToast());
        ((EditText) book.findViewById(R.id.input_age)).setText("34");
        submit.performClick();
        assertEquals("Select Date", ShadowToast.getTextOfLatestToast());

        date.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2027, 2, 9);
        picker.findViewById(R.id.btn_ok_date_picker).performClick();
        assertEquals("2027-3-9", date.getText().toString());
        submit.performClick();
        assertEquals("Select Time", ShadowToast.getTextOfLatestToast());

        time.performClick();
        picker = ShadowDialog.getLatestDialog();
        TimePicker timePicker = picker.findViewById(R.id.time_picker);
        timePicker.setHour(15);
        timePicker.setMinute(30);
        picker.findViewById(R.id.btn_ok_time_picker).performClick();
        assertEquals("15:30", time.getText().toString());
        // Cancelling the time dialog puts the HH:MM placeholder back, so a cancelled pick counts
        // as no time at all.
        time.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_time_picker).performClick();
        assertEquals("HH:MM", time.getText().toString());
        submit.performClick();
        assertEquals("Select Time", ShadowToast.getTextOfLatestToast());
        time.performClick();
        picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(15);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
        picker.findViewById(R.id.btn_ok_time_picker).performClick();
        // Reopened and left with Back, the dialog keeps the time that the button shows.
        time.performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("15:30", time.getText().toString());
        submit.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Click YES to book this Appointment", shadowOf(confirm).getMessage().toString());
        // Nothing is written until the confirmation is accepted.
        assertEquals(0, backend.table("appointments").length());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The wait is on doctor_notices, and the appointments table is read once a notice exists.
        waitUntil(() -> backend.db.optJSONArray("doctor_notices") != null && backend.db.optJSONArray("doctor_notices").length() > 0);
        JSONObject booked = backend.table("appointments").getJSONObject(0);
        // The appointment keeps the date exactly as the button shows it, year-month-day, along
        // with the time and the age that were entered.
        assertEquals("101 1 2027-3-9 15:30 34", booked.getString("patient_id") + " " + booked.getString("doctor_id") + " "
                + booked.getString("schedule_date") + " " + booked.getString("schedule_time") + " " + booked.getString("patient_age"));
        // The doctor notice stores the same day reordered as day-month-year.
        assertEquals("9-3-2027", backend.table("doctor_notices").getJSONObject(0).getString("schedule_date"));
        // A successful booking returns to the dashboard with the booked toast.
        startedFor(book, Dashboard.class);
        assertEquals("Appointment Booked Successfully", toast());

        FrequentlyContacteddr fq = open(FrequentlyContacteddr.class);
        ListView rows = fq.findViewById(R.id.listViewShowSpecializationDocterList);
        waitUntil(() -> rows.getAdapter() != null);
        // Only the doctor just booked is listed.
        assertEquals("Meera S Joshi;", names(rows));
    }

    @Test
    public void searchFindsDoctorsByTermAndOffersANewSearchWhenNoneMatch() {
        Search search = open(Search.class);
        // An empty term is refused with a toast, and no screen is started.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("Enter a Search Term", ShadowToast.getTextOfLatestToast());
        assertNull(started(search));

        ((EditText) search.findViewById(R.id.et_search)).setText("dentist");
        search.findViewById(R.id.btn_search).performClick();
        Intent intent = startedFor(search, Search_Result.class);
        Search_Result results = open(Search_Result.class, intent);
        RecyclerView rv = results.findViewById(R.id.recyclerview);
        waitUntil(() -> rv.getAdapter() != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("Sneha  Kulkarni", text(first, R.id.txtDFullName));
        // Volley hands the picture over after its batching delay, on the main looper's clock.
        waitUntil(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so the batched image response
            // gets delivered. The check requires a drawable that holds a bitmap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable photo = ((NetworkImageView) first.findViewById(R.id.iv_d_pic)).getDrawable();
            return photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap() != null;
        });
        // Clicking the single result opens DDetail for doctor 4.
        first.performClick();
        assertEquals("4", startedFor(results, DDetail.class).getStringExtra(DDetail.DOCTER_ID));

        Search_Result none = open(Search_Result.class, new Intent().putExtra("SEARCH_TERM", "orthopaedic"));
        // With no result, the list is hidden and the no-result text is shown. Its button opens
        // Search and finishes the results screen.
        waitUntil(() -> none.findViewById(R.id.txt_no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.recyclerview).getVisibility());
        none.findViewById(R.id.btn_to_search).performClick();
        startedFor(none, Search.class);
        assertTrue(none.isFinishing());
    }

    /** Opens the screen with its requests held back, turns the device, and checks that the first screen's dialog has closed. */
    private static <T extends Activity> T turnWhileWaiting(Class<T> screen, Intent intent, Consumer<T> ask) {
        // The hold starts before the activity is built, so the requests from setup and from ask
        // stay queued, and the progress dialog is still up at the moment of recreation.
        CountDownLatch answer = holdRequests();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        ask.accept(controller.get());
        Dialog waiting = ShadowDialog.getLatestDialog();
        // recreate destroys the activity and builds it again, and the first instance's dialog must
        // be dismissed along with it.
        controller.recreate();
        assertFalse(waiting.isShowing());
        // Releasing the hold and then settling delivers the held answers after the first instance
        // is gone. controller.get() then returns the rebuilt instance.
        answer.countDown();
        settle();
        return controller.get();
    }

    @Test
    public void turningTheDeviceWhileADoctorScreenWaitsForTheServerClosesItsDialog() throws Exception {
        signIn();
        // The results screen sends its request as it opens, so ask has nothing to do.
        Search_Result results = turnWhileWaiting(Search_Result.class, new Intent().putExtra("SEARCH_TERM", "dentist"), screen -> { });
        RecyclerView rv = results.findViewById(R.id.recyclerview);
        // The rebuilt results screen must still end up with rows and no open dialog.
        waitUntil(() -> rv.getAdapter() != null && dialogClosed());
        assertEquals("Sneha  Kulkarni", text(row(rv, 0), R.id.txtDFullName));
        turnWhileWaiting(DList.class, new Intent().putExtra("SPECIALIZATION_ID", "2").putExtra("CITY_ID", "2"), screen -> { });
        turnWhileWaiting(FrequentlyContacteddr.class, new Intent(), screen -> { });
        turnWhileWaiting(DDetail.class, new Intent().putExtra(DDetail.DOCTER_ID, "1"), screen -> { });
        // BookAppointment only sends its request on submit, so book fills in and confirms the form
        // inside ask.
        turnWhileWaiting(BookAppointment.class, new Intent().putExtra("DOCTER_ID", "1"), DoctorsTest::book);
    }

    @Test
    public void leavingTheDashboardBeforeItsTabsAreAnsweredDoesNotCrashTheApp() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception that reaches the default handler is collected instead of ending the run.
        // The previous handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            CountDownLatch answer = holdRequests();
            // The dashboard is taken through destroy while its tab requests are held, and only
            // then are the answers let through.
            Robolectric.buildActivity(Dashboard.class).setup().pause().stop().destroy();
            answer.countDown();
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // An empty list prints as [], meaning no answer threw on the destroyed screen.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void theBlogTabListsTheBlogsAndARowOpensThatBlog() {
        Dashboard dashboard = open(Dashboard.class);
        RecyclerView rv = null;
        for (Fragment tab : dashboard.getSupportFragmentManager().getFragments()) {
            // The blog tab's fragment view is itself the RecyclerView. It is copied into blogs
            // because the lambdas need a variable that is effectively final.
            if (tab instanceof ReadFrag) rv = (RecyclerView) tab.getView();
        }
        RecyclerView blogs = rv;
        waitUntil(() -> blogs.getAdapter() != null);
        assertEquals(3, blogs.getAdapter().getItemCount());
        View first = row(blogs, 0);
        assertEquals("Keeping your heart healthy", text(first, R.id.txt_blog_title));
        assertEquals("By Dr. Meera Joshi", text(first, R.id.txt_blog_by));
        assertEquals("Walk for 30 minutes a day.", text(first, R.id.txt_blog_content));
        waitUntil(() -> ((ImageView) first.findViewById(R.id.iv_blog_pic)).getDrawable() != null);
        // A row reused for a blog with a picture, after one without, shows the picture again.
        RecyclerView.ViewHolder reused = blogs.getAdapter().createViewHolder(blogs, 0);
        blogs.getAdapter().bindViewHolder(reused, 1);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.iv_blog_pic).getVisibility());
        blogs.getAdapter().bindViewHolder(reused, 2);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.iv_blog_pic).getVisibility());
        first.performClick();
        Intent intent = startedFor(dashboard, ReadBlog.class);
        // The blog id travels under ReadBlog.BLOG_ID.
        assertEquals("1", intent.getStringExtra(ReadBlog.BLOG_ID));

        // The tab's view made again (its fragment kept) lists each blog once.
        Fragment tab = null;
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) if (f instanceof ReadFrag) tab = f;
        dashboard.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        dashboard.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        RecyclerView again = (RecyclerView) tab.getView();
        waitUntil(() -> again.getAdapter() != null);
        // Three rows, not a multiple of three, show that the rebuilt view's list did not add to
        // the rows it had before.
        assertEquals(3, again.getAdapter().getItemCount());

        ReadBlog blog = open(ReadBlog.class, intent);
        waitUntil(() -> text(blog.getWindow().getDecorView(), R.id.txt_blog_title_detail).length() > 0);
        assertEquals("Keeping your heart healthy", text(blog.getWindow().getDecorView(), R.id.txt_blog_title_detail));
        assertEquals("By Dr. Meera Joshi", text(blog.getWindow().getDecorView(), R.id.txt_blog_by_detail));
    }

    @Test
    public void aDoctorsBlogsListOnlyThatDoctorsPostsAndADoctorWithoutPostsGetsTheMessage() {
        DDetail detail = details("1");
        // The blogs button is the first sibling after the working-days text.
        next(detail.findViewById(R.id.txt_days_details), 1).performClick();
        Intent intent = startedFor(detail, DrBlogs.class);
        assertEquals("1", intent.getStringExtra("dr_id"));
        DrBlogs blogs = open(DrBlogs.class, intent);
        RecyclerView rv = blogs.findViewById(R.id.rv_dr_blogs);
        waitUntil(() -> rv.getAdapter() != null);
        // Doctor 1 has two posts. The second has no picture, so its image is hidden.
        assertEquals(2, rv.getAdapter().getItemCount());
        View second = row(rv, 1);
        assertEquals("Blood pressure basics", text(second, R.id.txt_blog_title));
        assertEquals(View.GONE, second.findViewById(R.id.iv_blog_pic).getVisibility());
        second.performClick();
        assertEquals("2", startedFor(blogs, ReadBlog.class).getStringExtra(ReadBlog.BLOG_ID));

        DrBlogs none = open(DrBlogs.class, new Intent().putExtra("dr_id", "2"));
        // For a doctor without posts, the screen shows a toast and never sets an adapter.
        assertEquals("No Blog Found", toast());
        assertNull(((RecyclerView) none.findViewById(R.id.rv_dr_blogs)).getAdapter());
    }
}
