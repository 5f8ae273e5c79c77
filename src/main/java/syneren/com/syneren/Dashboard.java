/*
 * Runs the main screen after login: a toolbar, a navigation drawer and five swipeable tabs.
 * onCreate binds views, installs the toolbar with a menu icon that opens the drawer, and wires
 * drawer item handling. It then builds the pager adapter, links the tab strip to it, and swaps
 * each tab's view for an icon and a label. Drawer items and toolbar menu items open other screens
 * or dialogs. Logout wipes two preference files and closes open screens through their static
 * instance fields, ending with this activity through its own static field.
 */
package syneren.com.syneren;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import syneren.com.syneren.Appointment.DSpecialization;
import syneren.com.syneren.BuyMedicine.AddNewAddress;
import syneren.com.syneren.BuyMedicine.ChooseAddress;
import syneren.com.syneren.BuyMedicine.PlaceAnOrder;
import syneren.com.syneren.BuyMedicine.Shops;
import syneren.com.syneren.BuyMedicine.SummaryPage;
import syneren.com.syneren.Diagnostic.Diagnostic;
import syneren.com.syneren.ECommCategory.Categories;
import syneren.com.syneren.E_Commerce.ViewCart;
import syneren.com.syneren.ManageAddress.AddNewAddressManage;
import syneren.com.syneren.ManageAddress.ManageAddress;
import syneren.com.syneren.MyProfile.Profile;
import syneren.com.syneren.Read.ReadFrag;
import syneren.com.syneren.fragment.Consult;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Dashboard extends AppCompatActivity{

    /**
     * Assigned in onCreate and used by both the drawer item handler and the home button, so it
     * must be set before either can fire.
     */
    private DrawerLayout mDrawerLayout;
    private TabLayout tabLayout;
    String mobile_number;
    SharedPreferences sharedPrefLoginStatus;

    /**
     * Set in onCreate to the activity being created. A second Dashboard overwrites it, so the
     * logout path then finishes the newest instance.
     */
    public static Dashboard dashboard;

    /**
     * Filled by ButterKnife.bind in onCreate; clicks on this view reach goToSearch.
     */
    @BindView(R.id.txt_search)
    TextView txt_search;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper before the activity uses it, so
        // views this activity inflates pass through that wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        // Set before any view or listener exists, so the static reference is ready by the time the
        // drawer can be used.
        dashboard=this;

        // Must follow setContentView, because binding looks up txt_search in the inflated layout.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_dashboard);
        toolbar.setTitle("SyneRen");
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // The up arrow becomes a menu icon. Tapping it arrives in onOptionsItemSelected as
        // android.R.id.home and opens the drawer.
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if(navigationView != null){
            setupDrawerContent(navigationView);
        }


        // Logout clears this same file, after which the read returns the default "not_available".
        sharedPrefLoginStatus = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);

        mobile_number = sharedPrefLoginStatus.getString("mobile_number", "not_available");

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // With five pages, a limit of 4 keeps every page alive from any position. From page 0 the
        // pages 1 to 4 are all within reach, so switching tabs never rebuilds a fragment.
        viewPager.setOffscreenPageLimit(4);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Must come after setupViewPager: the tab strip creates one tab per adapter page, and
        // setupTabIcons below needs those tabs to exist.
        tabLayout.setupWithViewPager(viewPager);
        // Runs last because it fills the five tabs that setupWithViewPager just created.
        setupTabIcons();

    }

    /**
     * Each handled drawer item first closes the drawer, then opens a screen, dialog or chooser.
     * The logout item instead tears down the session.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()){
                            case R.id.nav_frequently_contacted_dr:
                                mDrawerLayout.closeDrawers();
                                Intent i = new  Intent(Dashboard.this,FrequentlyContacteddr.class);
                                startActivity(i);
                                // Slides the new screen in from the right while this one stays
                                // still; every forward navigation here uses the same animation
                                // pair.
                                overridePendingTransition(R.anim.trans_right_in, R.anim.stable);
                                break;

                            case R.id.nav_frequently_contacted_che:
                                mDrawerLayout.closeDrawers();
                                Intent i1 = new  Intent(Dashboard.this,FrequentlyContactedChemist.class);
                                startActivity(i1);
                                overridePendingTransition(R.anim.trans_right_in, R.anim.stable);
                                break;

                            case R.id.nav_buy_medicines:
                                mDrawerLayout.closeDrawers();
                                Intent i2 = new Intent(Dashboard.this,Categories.class);
                                startActivity(i2);
                                overridePendingTransition(R.anim.trans_right_in, R.anim.stable);
                                break;

                            case R.id.nav_about:
                                mDrawerLayout.closeDrawers();
                                Dialog dialogAboutUs = new Dialog(Dashboard.this);
                                dialogAboutUs.setTitle("About SyneRen");
                                dialogAboutUs.setContentView(R.layout.about_syneren);
                                dialogAboutUs.show();
                                break;


                            case R.id.nav_share:
                                mDrawerLayout.closeDrawers();
                                // Create the text message with a string
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Download SyneRen");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=syneren.com.syneren");
                                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                                break;
                            case R.id.nav_contactus:
                                mDrawerLayout.closeDrawers();
                                // Declared final so the back button's click listener below can
                                // dismiss this same dialog.
                                final Dialog dialogContactUs = new Dialog(Dashboard.this,R.style.PauseDialogAnimation);
                                LayoutInflater inflaterContactUs = getLayoutInflater();
                                View viewContactUs = inflaterContactUs.inflate(R.layout.dialogcontactus, null);
                                dialogContactUs.setContentView(viewContactUs);
                                // The window background is made transparent so only the inflated
                                // layout's own background shows around the content.
                                dialogContactUs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialogContactUs.show();

                                ImageButton backButton_contactus = (ImageButton) viewContactUs.findViewById(R.id.back_button_contact_us);

                                backButton_contactus.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogContactUs.dismiss();

                                    }
                                });
                                break;
                            case R.id.nav_logout:
                                mDrawerLayout.closeDrawers();
                                // Both files are cleared with commit, which writes synchronously,
                                // so the stored login data is gone before Login starts below.
                                SharedPreferences sharedPrefNumber = getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorNumber = sharedPrefNumber.edit();
                                editorNumber.clear();
                                editorNumber.commit();

                                SharedPreferences sharedPrefSavedData = getSharedPreferences("prefSavedData", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();
                                editorSavedData.clear();
                                editorSavedData.commit();
                                // finish only marks the activity to close; the statements after it
                                // still run in this call.
                                finish();

                                // Each statement finishes a screen through its static instance
                                // field. A screen never opened has no instance yet and is passed
                                // over, so the calls after it still run.
                                try {
                                    if (AddNewAddress.addNewAddress != null) AddNewAddress.addNewAddress.finish();
                                    if (ChangePassword.changePassword != null) ChangePassword.changePassword.finish();
                                    if (ChooseAddress.chooseAddress != null) ChooseAddress.chooseAddress.finish();
                                    if (ManageAddress.manageAddress != null) ManageAddress.manageAddress.finish();
                                    if (AddNewAddressManage.addNewAddressManage != null) AddNewAddressManage.addNewAddressManage.finish();
                                    if (Shops.shops != null) Shops.shops.finish();
                                    if (SummaryPage.summaryPage != null) SummaryPage.summaryPage.finish();
                                    if (Profile.profile != null) Profile.profile.finish();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                // Login is started before the final finish, so a screen is opening
                                // as this one closes.
                                Intent iR=new Intent(Dashboard.this, Login.class);
                                startActivity(iR);

                                // Goes through the static field rather than this; it is the same
                                // activity unless a newer Dashboard has replaced the field.
                                Dashboard.dashboard.finish();

                                break;
                        }

                        // Returning true for every item marks the tapped drawer item as selected.
                        return true;
                    }
                }
        );
    }

    /**
     * Does the same as the toolbar search item: opens Search with the right-slide animation.
     */
    @OnClick(R.id.txt_search)
    public void goToSearch(View view) {
        Intent i = new Intent(Dashboard.this, Search.class);
        startActivity(i);
        overridePendingTransition(R.anim.trans_right_in, R.anim.stable);
    }

    /**
     * Gives each of the five tabs its own TextView with an icon above the label. These labels
     * replace the adapter titles in what the user sees, so tab 2 reads "Cancer" and tab 4 reads
     * "Blog".
     */
    private void setupTabIcons() {
        TextView myTxt = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        myTxt.setText("Find");
        myTxt.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.appoint_ico,0,0);
        // getTabAt(0) through getTabAt(4) return tabs only because setupViewPager added exactly
        // five pages.
        tabLayout.getTabAt(0).setCustomView(myTxt);

        myTxt = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        myTxt.setText("Order");
        myTxt.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.medicine_ico,0,0);
        tabLayout.getTabAt(1).setCustomView(myTxt);

        myTxt = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        myTxt.setText("Cancer");
        myTxt.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.doctor_ico,0,0);
        tabLayout.getTabAt(2).setCustomView(myTxt);

        myTxt = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        myTxt.setText("Diagnostic");
        myTxt.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.diagnostic_ico,0,0);
        tabLayout.getTabAt(3).setCustomView(myTxt);
        
        myTxt = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        myTxt.setText("Blog");
        myTxt.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.blogicon,0,0);
        tabLayout.getTabAt(4).setCustomView(myTxt);
    }

    /**
     * The order of addFragment calls fixes page positions 0 to 4, which setupTabIcons relies on
     * when it picks icons by index.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DSpecialization(), "Find");
        adapter.addFragment(new PlaceAnOrder(), "Order");
        adapter.addFragment(new Consult(), "Consult");
        adapter.addFragment(new Diagnostic(), "Diagnostic");
        adapter.addFragment(new ReadFrag(), "ReadFrag");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists, fragments and titles, that addFragment grows together, so index i
     * of one always matches index i of the other.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in setupViewPager. FragmentPagerAdapter calls this only
            // when the fragment manager holds no fragment for the position, so after recreation
            // the saved fragments are reused instead.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Appends to both lists in one step, keeping them the same length for getItem and
         * getPageTitle.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Supplies the text that setupWithViewPager puts on each tab before setupTabIcons
            // swaps in the custom views.
            return mFragmentTitleList.get(position);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the search, cart and profile items to the toolbar. Returning true makes the menu
        // show.
        getMenuInflater().inflate( R.menu.menu_dashboard, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home case opens the drawer from the start edge; the other cases open screens with
        // the right-slide animation.
        switch (item.getItemId())
        {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;

            case R.id.search_dashboard:
                Intent i = new Intent(Dashboard.this, Search.class);
                startActivity(i);
                overridePendingTransition(R.anim.trans_right_in, R.anim.stable);
                break;

            case R.id.view_cart_dashboard:
                Intent i1 = new Intent(Dashboard.this,ViewCart.class);
                startActivity(i1);
                overridePendingTransition(R.anim.trans_right_in, R.anim.stable);
                break;

            case R.id.profile_dashboard:
                Intent i2=new Intent(Dashboard.this,Profile.class);
                startActivity(i2);
                overridePendingTransition(R.anim.trans_right_in, R.anim.stable);
                break;

            default:
                break;

        }

        // Reports every item as handled, including ids that reach the default case.
        return true;
    }

    /**
     * True only during the two seconds after a first back press.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        // For example: a press at time 0 shows the toast and arms the flag, and a second press at
        // 1.5 s exits. A second press at 2.5 s finds the flag already reset and starts the cycle
        // again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        }
        else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // The no-argument Handler posts to the main thread's looper, so the reset runs on the
            // same thread that reads the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;

                }
            }, 2000);
        }
    }


}
