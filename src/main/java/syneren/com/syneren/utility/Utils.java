/*
 * Keeps one Context and uses it to show long toasts and a progress dialog for the screen that
 * created it.
 */
package syneren.com.syneren.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * The toasts and the progress dialog that the screens share.
 */
public class Utils {

    private final Context context;
    /**
     * Stays null until showProgressDialog first runs; each call stores the new dialog here, and
     * callers dismiss the latest one through this field.
     */
    public ProgressDialog progressDialog;

    public Utils(Context context) {
        this.context = context;
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showProgressDialog(String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
    }
}
