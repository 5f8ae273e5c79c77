package syneren.com.syneren;

import android.support.v7.app.AppCompatActivity;

public class Search extends AppCompatActivity {
}
