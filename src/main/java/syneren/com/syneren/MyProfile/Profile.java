/*
 * Builds a toolbar with an up arrow and a ViewPager whose pages come from
 * Dashboard.ViewPagerAdapter, with a TabLayout bound to it. The activity stores itself in the
 * static field as soon as its layout is set. Both the up arrow and Back leave through
 * onBackPressed, so every exit plays the same animation.
 */
package syneren.com.syneren.MyProfile;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import syneren.com.syneren.Dashboard;
import syneren.com.syneren.MyOrdersHistory.MyOrders;
import syneren.com.syneren.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The profile, opened from the Dashboard's menu: tabs for the profile list, the user's
 * appointments and the user's orders, hosted as the Dashboard hosts its own.
 */
public class Profile extends AppCompatActivity {

    /**
     * Reassigned in every onCreate; logout finishes the screen through it.
     */
    public static Profile profile;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        profile = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_profile);
        toolbar.setTitle("Profile");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_profile);
        // Pages, and their tabs, follow the order of the addFragment calls: profile list,
        // appointments, orders.
        Dashboard.ViewPagerAdapter adapter = new Dashboard.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MyProfil_Frag(), "Profile");
        adapter.addFragment(new MyAppointments(), "Appointments");
        adapter.addFragment(new MyOrders(), "Orders");
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_profile);
        // Creates one tab per adapter page and keeps the selected tab and page in step.
        tabLayout.setupWithViewPager(viewPager);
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
        // Sets the animations for the finish that super.onBackPressed has just started, so it has
        // to come after that call.
        overridePendingTransition(R.anim.stable, R.anim.trans_right_out);
    }
}
