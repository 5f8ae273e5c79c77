package syneren.com.syneren.ConsultOnline;

import android.support.v7.app.AppCompatActivity;

public class Consult_Online extends AppCompatActivity {
}
