/*
 * Drives the app from the launcher on Robolectric. It builds Login, optionally signs in with
 * credentials given as system properties, and then either opens Dashboard or reports the toast. It
 * then prints, depth first, the visible texts of the screen it ends on.
 */
package syneren.com.syneren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its host would: the launcher with the backend stand-in running. With
 * -Dmobile=... -Dpassword=... it signs in, then prints the texts of the screen that shows.
 */
public class Start extends AppTest {

    @Test
    public void run() {
        Activity screen = Robolectric.buildActivity(Login.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        String mobile = System.getProperty("mobile");
        if (mobile != null) {
            ((EditText) screen.findViewById(R.id.et_mobile_number_login)).setText(mobile);
            ((EditText) screen.findViewById(R.id.et_password_login)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btn_login).performClick();
            Login login = (Login) screen;
            // After the click, Login either finishes (sign-in accepted) or shows a toast (sign-in
            // refused), so waiting for either one covers both outcomes.
            waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
            if (login.isFinishing()) screen = open(Dashboard.class, started(login));
            else System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not VISIBLE, or has no part on screen, is skipped together with all its
        // children, because this return comes before the recursion.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field falls back to its hint, so an untouched EditText still prints its
            // label; a null or empty hint prints nothing.
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
