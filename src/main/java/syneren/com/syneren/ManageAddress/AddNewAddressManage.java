package syneren.com.syneren.ManageAddress;

import android.support.v7.app.AppCompatActivity;

public class AddNewAddressManage extends AppCompatActivity {
    public static AddNewAddressManage addNewAddressManage;
}
