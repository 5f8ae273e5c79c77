/*
 * Robolectric tests of the login screen: a correct sign-in stores the user in the prefLoginStatus
 * preferences and opens Dashboard, empty fields are refused before any request, a wrong password
 * shows the reply's message and stores nothing, and a stored login skips the form.
 */
package syneren.com.syneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Opens a new Login on each call, so a second typeIn in one test acts on a fresh screen.
     */
    private Login typeIn(String mobile, String password) {
        Login login = open(Login.class);
        ((EditText) login.findViewById(R.id.et_mobile_number_login)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password_login)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void signingInStoresTheUserAndOpensTheDashboard() {
        Login login = typeIn("9876543210", "secret123");
        waitUntil(login::isFinishing);
        assertEquals(Dashboard.class.getName(), started(login).getComponent().getClassName());
        // Mode 0 is MODE_PRIVATE; file and keys are the ones the login screen writes.
        SharedPreferences prefs = login.getSharedPreferences("prefLoginStatus", 0);
        assertEquals("101", prefs.getString("registration_id", null));
        assertEquals("9876543210", prefs.getString("mobile_number", null));
        assertEquals("Asha Rao", prefs.getString("name", null));
        assertEquals("asha@example.com", prefs.getString("email", null));
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingIsSent() {
        Login login = typeIn("9876543210", "");
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
        login = typeIn("", "secret123");
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        // No dialog was ever shown, which the test takes as no request made.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aWrongPasswordShowsTheRepliesMessage() {
        Login login = typeIn("9876543210", "nope");
        assertEquals("Wrong password", toast());
        assertTrue(!login.isFinishing());
        // The default comes back, so nothing was stored after the failed sign-in.
        assertEquals("not_available", login.getSharedPreferences("prefLoginStatus", 0).getString("mobile_number", "not_available"));
    }

    @Test
    public void aStoredLoginGoesStraightToTheDashboard() throws Exception {
        signIn();
        Login login = open(Login.class);
        // With a login already stored, Login finishes at once and starts Dashboard.
        assertTrue(login.isFinishing());
        assertEquals(Dashboard.class.getName(), started(login).getComponent().getClassName());
    }
}
