package syneren.com.syneren;

import android.support.v7.app.AppCompatActivity;

public class ChangePassword extends AppCompatActivity {
    public static ChangePassword changePassword;
}
