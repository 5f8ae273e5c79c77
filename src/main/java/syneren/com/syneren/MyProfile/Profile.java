package syneren.com.syneren.MyProfile;

import android.support.v7.app.AppCompatActivity;

public class Profile extends AppCompatActivity {
    public static Profile profile;
}
