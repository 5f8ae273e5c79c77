/*
 * Gives the app's screen tests a new Backend for each test, started before the test and stopped
 * after it. It also provides helpers to open screens under Robolectric, type into fields and read
 * started intents, toasts and dialogs. The app's requests run on real threads, while Robolectric's
 * main looper only moves when it is told to. waitUntil therefore turns the looper in a polling
 * loop with a 15-second limit, and next and toast build on it. signIn writes the saved login that
 * the screens read, so tests call it before they open a screen that needs a user.
 */
package syneren.com.syneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Runs each test against a fresh backend stand-in, which the app reaches through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // A new Backend for each test means that rows one test inserts or changes never reach the
        // next test.
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Makes the stand-in answer that path (such as "/webservice/getaddresses.php") with an error, as when the server can't be reached. */
    protected void breakEndpoint(String path) {
        // The app's WebServices.post then returns null for that path, which is the case the
        // screens report as a failure.
        backend.route(path, req -> null);
    }

    /** True once the latest dialog (a screen's progress dialog) is no longer showing. */
    protected static boolean dialogClosed() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog at all also counts as closed, so the check passes on a screen that never
        // opened one.
        return dialog == null || !dialog.isShowing();
    }

    /** Stores the first seeded user in "prefLoginStatus", as Login does on a successful sign-in. */
    protected JSONObject signIn() throws Exception {
        // Takes row 0 of the users table. commit writes the preferences at once rather than in the
        // background, so the login is in place before the next screen opens.
        JSONObject user = backend.table("users").getJSONObject(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("prefLoginStatus", Context.MODE_PRIVATE).edit()
                .putString("registration_id", user.getString("registration_id"))
                .putString("mobile_number", user.getString("mobile_number"))
                .putString("name", user.getString("name"))
                .putString("email", user.getString("email"))
                .commit();
        return user;
    }

    /** Runs the main looper until the condition holds (the app's requests run on real threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // The 15-second limit is the same as the connect and read timeouts in WebServices.post, so
        // a request that runs to its timeout still lands before the wait fails.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every task waiting on the main thread, such as replies that background threads
            // have handed back, before each check; without it, the screen updates would never
            // happen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition that becomes true just at the deadline
            // still passes.
            if (System.currentTimeMillis() > deadline) fail("timed out waiting");
            try {
                // The short sleep gives the request threads time to make progress between checks
                // instead of spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        // setup takes the screen through its start-up lifecycle until it is resumed and visible.
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The intent supplies the extras the screen reads in onCreate, such as "ID" or "SHOPNAME".
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until this screen has started another, and returns its intent. */
    protected static Intent next(Activity from) {
        // A one-element array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // started removes the intent it returns, so the intent kept in the array is the only copy.
        waitUntil(() -> (next[0] = started(from)) != null);
        return next[0];
    }

    /** The next screen that this one started, which must be of that class. */
    protected static Intent startedFor(Activity from, Class<?> screen) {
        // Does not wait, so the screen must already have started the next one; with nothing
        // started, the intent is null.
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next screen that this one started, or null. */
    protected static Intent started(Activity activity) {
        // getNextStartedActivity takes the intent off Robolectric's record, so each started intent
        // is returned once and later calls see the next one.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until a toast has shown and returns the text of the latest one. */
    protected static String toast() {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // ShadowToast keeps earlier toasts, so tests call ShadowToast.reset before an action whose
        // toast they expect; otherwise an older toast would end the wait.
        return ShadowToast.getTextOfLatestToast();
    }
}
