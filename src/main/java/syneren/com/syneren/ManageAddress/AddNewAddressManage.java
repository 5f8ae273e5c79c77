/*
 * Reuses the AddNewAddress form as it is and changes only what follows a successful save.
 */
package syneren.com.syneren.ManageAddress;

import android.content.Intent;
import android.os.Bundle;

import syneren.com.syneren.BuyMedicine.AddNewAddress;

/**
 * The add-address form of AddNewAddress, opened from ManageAddress's menu. After a save it reopens
 * ManageAddress in place of the old one, as EditAddress does.
 */
public class AddNewAddressManage extends AddNewAddress {

    /**
     * Reassigned in every onCreate; logout finishes the screen through it.
     */
    public static AddNewAddressManage addNewAddressManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addNewAddressManage = this;
    }

    @Override
    protected void onAddressSaved() {
        // The old ManageAddress is finished through its static reference before a new one starts,
        // so one fresh copy of the list replaces it. Finishing this screen then returns to that
        // copy.
        ManageAddress.manageAddress.finish();
        Intent iToManageAddress = new Intent(AddNewAddressManage.this, ManageAddress.class);
        startActivity(iToManageAddress);
        finish();
    }
}
