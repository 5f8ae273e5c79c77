/*
 * Shows the stored user's name and mobile number above a fixed menu list, and acts on the tapped
 * entry. Menu positions map one-to-one to the cases of onItemClick. These cases show dialogs,
 * start other screens, share text, or log out. Logout clears both preference files, finishes every
 * screen held in known static fields, opens Login, and closes the dashboard.
 */
package syneren.com.syneren.MyProfile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import syneren.com.syneren.BuyMedicine.AddNewAddress;
import syneren.com.syneren.BuyMedicine.ChooseAddress;
import syneren.com.syneren.BuyMedicine.Shops;
import syneren.com.syneren.BuyMedicine.SummaryPage;
import syneren.com.syneren.ChangePassword;
import syneren.com.syneren.Dashboard;
import syneren.com.syneren.Login;
import syneren.com.syneren.ManageAddress.AddNewAddressManage;
import syneren.com.syneren.ManageAddress.ManageAddress;
import syneren.com.syneren.R;
import syneren.com.syneren.Recommendation.Recommendation;

public class MyProfil_Frag extends Fragment implements AdapterView.OnItemClickListener {


    /**
     * Static reference set to the most recently created instance in onCreateView.
     */
    public static MyProfil_Frag myProfilFrag;
    SharedPreferences sharedPrefLoginStatus;
    TextView txtName;
    TextView txt_mobile_number;
    String mobile_number;
    String name;
    ListView listView;
    /**
     * The order here fixes the meaning of each switch case in onItemClick, so an entry cannot be
     * moved or inserted without renumbering the cases.
     */
    String[] values = new String[] {"About SyneRen", "Manage Addresses", "Change Password", "Share", "Contact Us","Recommendations", "Logout"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_profil,container,false);

        myProfilFrag = this;

        sharedPrefLoginStatus = getActivity().getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
        // Both values fall back to the literal "not" when nothing has been saved.
        mobile_number = sharedPrefLoginStatus.getString("mobile_number","not");
        name = sharedPrefLoginStatus.getString("name","not");

        txtName = (TextView)view.findViewById(R.id.txtName);
        txt_mobile_number = (TextView)view.findViewById(R.id.txt_mobile_number);

        listView = (ListView)view.findViewById(R.id.list_my_profile);

        txtName.setText(name);
        txt_mobile_number.setText(mobile_number);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, values);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



        // The position is the index into values. For example, tapping "Logout" gives position 6
        // and runs the last case.
        switch (position) {
            case 0:
                Dialog dialogAboutUs = new Dialog(getActivity());
                dialogAboutUs.setTitle("About SyneRen");
                dialogAboutUs.setContentView(R.layout.about_syneren);
                dialogAboutUs.show();
                break;

            case 1:
                Intent iToChoose = new Intent(getActivity(), ManageAddress.class);
                startActivity(iToChoose);
                break;

            case 2:
                Intent iChangePassowrd = new Intent(getActivity(), ChangePassword.class);
                startActivity(iChangePassowrd);
                break;

            case 3:
                // Sends a plain-text subject and body through the system chooser, so the user
                // picks the target app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Download SyneRen");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=syneren.com.syneren");
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                break;

            case 4:

                // Must be final because the back button's anonymous listener below captures it to
                // dismiss the dialog.
                final Dialog dialogContactUs = new Dialog(getActivity(), R.style.PauseDialogAnimation);
                View viewContactUs = getActivity().getLayoutInflater().inflate(R.layout.dialogcontactus, null);
                dialogContactUs.setContentView(viewContactUs);
                // A transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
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

            case 5:
                Intent i = new Intent(getActivity(), Recommendation.class);
                startActivity(i);
                break;

            case 6:

                SharedPreferences sharedPrefNumber = getActivity().getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorNumber = sharedPrefNumber.edit();
                // commit writes synchronously, so the cleared login data is on disk before Login
                // is started.
                editorNumber.clear();
                editorNumber.commit();

                // Saved app data is wiped as well, so the next user starts with nothing left over.
                SharedPreferences sharedPrefSavedData = getActivity().getSharedPreferences("prefSavedData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorSavedData = sharedPrefSavedData.edit();
                editorSavedData.clear();
                editorSavedData.commit();

                // finish() only schedules the close, so getActivity() still returns this activity
                // for the Intent built below.
                getActivity().finish();
                // A screen never opened has no instance yet and is passed over, so the calls after
                // it still run.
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
                catch (Exception e) {
                    e.printStackTrace();
                }
                Intent iToLogin = new Intent(getActivity(), Login.class);
                startActivity(iToLogin);
                // The dashboard is closed through its static field, so it does not stay in the
                // back stack behind Login.
                Dashboard.dashboard.finish();

                break;

            default:
                break;
        }

    }
}
