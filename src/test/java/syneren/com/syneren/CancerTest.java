/*
 * Drives the Cancer tab of the dashboard, the free consult form and the cancer doctor search
 * through Robolectric, each test signing in first and working against the backend tables that
 * AppTest exposes. A test opens a screen, clicks its views or menu items, and then checks the
 * latest toast, the intent the screen started, or the rows that reached or came from the backend.
 * Server answers arrive later than the click that asks for them, so each check on views that an
 * answer fills is preceded by waitUntil.
 */
package syneren.com.syneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import syneren.com.syneren.Appointment.DDetail;
import syneren.com.syneren.ConsultOnline.Consult_Online;
import syneren.com.syneren.ECommCategory.Categories;
import syneren.com.syneren.WinOverCancer.SearchDoctors;
import syneren.com.syneren.WinOverCancer.UploadPresWoc;
import syneren.com.syneren.WinOverCancerPatho.UploadPathoWoc;
import syneren.com.syneren.fragment.Consult;

/** The Cancer tab: its tiles, link and consult card, the free consult form and the cancer doctors. */
public class CancerTest extends AppTest {

    @Test
    public void theCancerTabsTilesLinkAndCardOpenTheirScreens() throws Exception {
        signIn();
        Dashboard dashboard = open(Dashboard.class);
        View tab = null;
        // The Consult fragment is picked out by type from all of the dashboard's fragments. If
        // none is attached, tab stays null and the next lookup throws.
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) if (f instanceof Consult) tab = f.getView();
        GridView grid = tab.findViewById(R.id.grid_woc);
        Class<?>[] screens = {SearchDoctors.class, UploadPresWoc.class, UploadPathoWoc.class, Categories.class};
        for (int i = 0; i < screens.length; i++) {
            // Each tile view is built fresh from the adapter and clicked at its own position, so
            // the order of screens must match the grid's tile order.
            View tile = grid.getAdapter().getView(i, null, grid);
            grid.performItemClick(tile, i, 0);
            // The intent is read right after each click, which pairs every started screen with the
            // tile that caused it.
            assertEquals(screens[i].getName(), started(dashboard).getComponent().getClassName());
        }
        // Position 3 is the tile that opens Categories, and its label is read from a freshly built
        // view rather than from one on screen.
        assertEquals("Get Free Prosthetic Bra For Breast Cancer Survivors",
                ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.grid_woc_text)).getText().toString());

        tab.findViewById(R.id.btn_visit_woc).performClick();
        Intent browser = started(dashboard);
        // The visit button hands a view intent with an external address to the system; it does not
        // open one of the app's own activities.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://partner-site.example/", browser.getDataString());

        tab.findViewById(R.id.cv_cf).performClick();
        assertEquals(Consult_Online.class.getName(), started(dashboard).getComponent().getClassName());

        // The tab's view made again (its fragment kept) shows the four tiles once.
        Fragment consult = null;
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) if (f instanceof Consult) consult = f;
        // commitNow applies each step at once, so detaching destroys the fragment's view while
        // keeping the fragment, and attaching builds the view again before the count is read.
        dashboard.getSupportFragmentManager().beginTransaction().detach(consult).commitNow();
        dashboard.getSupportFragmentManager().beginTransaction().attach(consult).commitNow();
        assertEquals(4, ((GridView) consult.getView().findViewById(R.id.grid_woc)).getAdapter().getCount());
    }

    @Test
    public void theConsultFormSendsTheQuestionAndRefusesAnEmptyOne() throws Exception {
        signIn();
        Consult_Online consult = open(Consult_Online.class);
        EditText question = consult.findViewById(R.id.et_question);
        // A question made only of spaces counts as empty, so the form refuses it with a toast and
        // nothing is added to consult_questions.
        question.setText("  ");
        consult.findViewById(R.id.btn_send_question).performClick();
        assertEquals("Please write your question", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.table("consult_questions").length());

        question.setText("Is a lump under the arm a reason to worry?");
        consult.findViewById(R.id.btn_send_question).performClick();
        // The form finishes itself once the question is sent, so waiting on isFinishing lets the
        // request complete before the toast and the table are read.
        waitUntil(consult::isFinishing);
        assertEquals("Your question has been sent. A doctor will answer you soon.", ShadowToast.getTextOfLatestToast());
        JSONObject sent = backend.table("consult_questions").getJSONObject(0);
        // The registration id and mobile number are never typed on the form, so they must come
        // from the signed-in session.
        assertEquals("101", sent.getString("registration_id"));
        assertEquals("9876543210", sent.getString("mobile_number"));
        assertEquals("Is a lump under the arm a reason to worry?", sent.getString("question"));
    }

    /**
     * Builds a new row view for the given position and reads its doctor name from it, whatever
     * rows the ListView has laid out.
     */
    private static String nameAt(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.txtDFullName)).getText().toString();
    }

    @Test
    public void cancerDoctorsAreListedAndSearchedAndARowOpensTheDoctor() throws Exception {
        signIn();
        SearchDoctors search = open(SearchDoctors.class);
        ListView list = search.findViewById(R.id.listViewShowSpecializationDocterListWoc);
        // The adapter is only set once the doctor request has been answered.
        waitUntil(() -> list.getAdapter() != null);
        // The expected count comes from the backend: first the id of the Oncology speciality, then
        // every doctor with that speciality_id. At least two are required, so the search below
        // must really narrow the list down to one.
        JSONArray oncologists = backend.where("doctors", "speciality_id",
                backend.find("specialities", "speciality", "Oncology").getString("id"));
        assertEquals(oncologists.length(), list.getAdapter().getCount());
        assertTrue(oncologists.length() > 1);
        assertEquals("Nandini V Gokhale", nameAt(list, 0));

        EditText term = search.findViewById(R.id.et_search_woc);
        // An empty search term is refused with a toast.
        shadowOf(search).clickMenuItem(R.id.search_doctors_woc);
        assertEquals("Enter Search Term", ShadowToast.getTextOfLatestToast());

        term.setText("nomatch");
        shadowOf(search).clickMenuItem(R.id.search_doctors_woc);
        TextView notFound = search.findViewById(R.id.txt_dr_not_found);
        waitUntil(() -> notFound.getVisibility() == View.VISIBLE);
        // With no match, the list is hidden and the not-found text is shown in its place.
        assertEquals(View.GONE, list.getVisibility());

        // The mixed-case term still finds exactly one doctor, so matching does not depend on case.
        term.setText("qURESHI");
        shadowOf(search).clickMenuItem(R.id.search_doctors_woc);
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, notFound.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Farhan  Qureshi", nameAt(list, 0));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent detail = started(search);
        assertEquals(DDetail.class.getName(), detail.getComponent().getClassName());
        // The row passes the doctor's id under the key docter_id, and DDetail opened with that
        // same intent loads the matching name.
        assertEquals("7", detail.getStringExtra("docter_id"));
        TextView shown = open(DDetail.class, detail).findViewById(R.id.txtDFullNameDetails);
        waitUntil(() -> shown.getText().toString().equals("Farhan  Qureshi"));
    }

    @Test
    public void cancerDoctorsSayWhenTheServerCannotBeReachedAndAnUnreadableReplyLeavesNoStaleRows() throws Exception {
        signIn();
        SearchDoctors search = open(SearchDoctors.class);
        ListView list = search.findViewById(R.id.listViewShowSpecializationDocterListWoc);
        // Real rows are awaited first, so that the empty reply below is seen as those rows going
        // away.
        waitUntil(() -> list.getChildCount() > 0);
        // The filtered search now answers result 0 with a message instead of an array. The list
        // must then end with no child rows rather than keep the earlier ones.
        backend.route("/webservice/dsearchdoctor_cancerfilter.php", req -> "{\"result\":\"0\",\"data\":\"No doctor found\"}");
        ((EditText) search.findViewById(R.id.et_search_woc)).setText("nomatch");
        shadowOf(search).clickMenuItem(R.id.search_doctors_woc);
        waitUntil(() -> list.getChildCount() == 0);

        // With the filtered endpoint failing, the menu search must toast and close its progress
        // dialog.
        breakEndpoint("/webservice/dsearchdoctor_cancerfilter.php");
        shadowOf(search).clickMenuItem(R.id.search_doctors_woc);
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
        // Breaking the unfiltered endpoint covers the request that the screen sends as it opens.
        // The toast record is reset so that the next check reads the new toast.
        breakEndpoint("/webservice/dsearchdoctor_cancer.php");
        ShadowToast.reset();
        open(SearchDoctors.class);
        assertEquals("Could not reach the server", toast());
        waitUntil(AppTest::dialogClosed);
    }
}
