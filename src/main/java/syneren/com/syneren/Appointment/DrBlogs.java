package syneren.com.syneren.Appointment;

import android.support.v7.app.AppCompatActivity;

public class DrBlogs extends AppCompatActivity {
}
