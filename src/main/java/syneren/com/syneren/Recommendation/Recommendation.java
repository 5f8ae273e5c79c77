package syneren.com.syneren.Recommendation;

import android.support.v7.app.AppCompatActivity;

public class Recommendation extends AppCompatActivity {
}
