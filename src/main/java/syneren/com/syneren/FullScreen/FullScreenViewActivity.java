package syneren.com.syneren.FullScreen;

import android.support.v7.app.AppCompatActivity;

public class FullScreenViewActivity extends AppCompatActivity {
}
