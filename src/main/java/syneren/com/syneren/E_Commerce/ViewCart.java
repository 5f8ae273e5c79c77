package syneren.com.syneren.E_Commerce;

import android.support.v7.app.AppCompatActivity;

public class ViewCart extends AppCompatActivity {
}
