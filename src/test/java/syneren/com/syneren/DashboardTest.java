/*
 * Checks the dashboard after a sign-in: its five tabs and their fragments, the drawer's about,
 * contact, share and logout items, and exiting with back. Drawer items are fired straight through
 * the NavigationView's menu without opening the drawer. Their effects are then read from the
 * latest dialog, the started intent, shared preferences or the latest toast.
 */
package syneren.com.syneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTest {

    /**
     * Signs in before opening, so every test starts from a signed-in dashboard.
     */
    private Dashboard dashboard() throws Exception {
        signIn();
        return open(Dashboard.class);
    }

    private static void drawer(Dashboard dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void opensWithItsFiveTabsEachWithItsFragment() throws Exception {
        Dashboard dashboard = dashboard();
        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        String[] names = {"Find", "Order", "Cancer", "Diagnostic", "Blog"};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) {
            // Each tab shows a custom TextView, so its title is read from that view.
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) dashboard.findViewById(R.id.viewpager)).getAdapter();
        assertEquals(names.length, pages.getCount());
        // Non-null views mean that getItem hands back fragments that already exist for all five
        // pages, not new ones, and not only the page on screen.
        for (int i = 0; i < names.length; i++) assertNotNull(pages.getItem(i).getView());
        assertEquals("SyneRen", dashboard.getSupportActionBar().getTitle());
    }

    @Test
    public void aboutAndContactUsOpenTheirDialogsAndContactUsClosesWithItsBackButton() throws Exception {
        Dashboard dashboard = dashboard();
        drawer(dashboard, R.id.nav_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About SyneRen", org.robolectric.Shadows.shadowOf(about).getTitle());

        drawer(dashboard, R.id.nav_contactus);
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(contact.isShowing());
        // The contact dialog's own back button must dismiss it.
        contact.findViewById(R.id.back_button_contact_us).performClick();
        assertFalse(contact.isShowing());
    }

    @Test
    public void shareOffersTheAppsLinkThroughAChooser() throws Exception {
        Dashboard dashboard = dashboard();
        drawer(dashboard, R.id.nav_share);
        Intent chooser = started(dashboard);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The shared text ends with the app's package name as the id parameter, so it points at
        // this app's listing.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=syneren.com.syneren"));
    }

    @Test
    public void logoutClearsTheStoredLoginAndOpensLogin() throws Exception {
        Dashboard dashboard = dashboard();
        // A value is stored in prefSavedData first, so the later emptiness check shows that logout
        // cleared it rather than that it was never written.
        dashboard.getSharedPreferences("prefSavedData", 0).edit().putString("address", "x").commit();
        drawer(dashboard, R.id.nav_logout);
        assertTrue(dashboard.isFinishing());
        assertEquals(Login.class.getName(), started(dashboard).getComponent().getClassName());
        // Both preference files must be emptied, not only the login status.
        assertTrue(dashboard.getSharedPreferences("prefLoginStatus", 0).getAll().isEmpty());
        assertTrue(dashboard.getSharedPreferences("prefSavedData", 0).getAll().isEmpty());
    }

    @Test
    public void backTwiceExits() throws Exception {
        Dashboard dashboard = dashboard();
        // The first back press only warns with a toast and leaves the dashboard open; the second
        // one finishes it.
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
