package syneren.com.syneren.MyOrdersHistory;

import android.support.v7.app.AppCompatActivity;

public class Reorder extends AppCompatActivity {
}
