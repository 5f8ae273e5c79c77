/*
 * Robolectric tests of the push path: each test broadcasts a GCM receive intent carrying a message
 * and, optionally, an image URL, runs the service that the app's receiver started, and checks what
 * the notification manager then holds. The picture test serves the image through the backend field
 * and holds the download on a latch, so that it can look at the wake lock before the notification
 * appears.
 */
package syneren.com.syneren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import syneren.com.syneren.Push_Notification.GCMIntentService;

public class PushTest extends AppTest {

    /** Delivers the push as Google's service would, and runs the service that the receiver starts. */
    private ShadowNotificationManager push(String message, String imgUrl) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
        if (imgUrl != null) push.putExtra("img_url", imgUrl);
        app.sendBroadcast(push);
        waitUntil(() -> true);
        // This is null when the receiver started no service, and the next line then fails with a
        // NullPointerException rather than an assertion message.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        // handleIntent runs the service on the test thread, so whatever the service does without
        // handing work to another thread is finished when push returns.
        Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aTextMessagePostsItsNotificationWhichOpensTheDashboard() {
        ShadowNotificationManager notices = push("Your report is ready", "notavailable");
        Notification notice = notices.getNotification(GCMIntentService.NOTIFICATION_ID);
        assertEquals("Your report is ready", notice.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aMessageWithAPicturePostsThePictureFromTheServerAndHoldsTheWakeLockTillThen() {
        // The picture is held back until the lock has been looked at, however fast the download would be.
        CountDownLatch lockChecked = new CountDownLatch(1);
        // Backend picks an exact key before a prefix, so this route wins over Account's
        // /uploads/push/ route. The result of await is ignored, so after 15 seconds the picture is
        // served anyway.
        backend.route("/uploads/push/health-camp.png", req -> {
            lockChecked.await(15, TimeUnit.SECONDS);
            return Backend.picture("health-camp.png");
        });
        ShadowNotificationManager notices = push("Free health camp", "http://app-server.example/uploads/push/health-camp.png");
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The lock must still be held while the download waits on the latch. This also shows that
        // handleIntent returned before the picture arrived: a service that downloaded inline would
        // block until the latch timed out, and this check would fail.
        assertTrue(lock.isHeld());
        lockChecked.countDown();
        waitUntil(() -> notices.getNotification(1) != null);
        assertFalse(lock.isHeld());
        Notification notice = notices.getNotification(1);
        assertEquals("Free health camp", notice.extras.getString(Notification.EXTRA_TEXT));
        Bitmap picture = notice.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull(picture);
        // Backend.picture always draws 64 by 64 pixels, so this width shows that the served bytes
        // became the notification's big picture.
        assertEquals(64, picture.getWidth());
        assertEquals(Dashboard.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutItsImageExtraPostsNothing() {
        ShadowNotificationManager notices = push("No picture field", null);
        waitUntil(() -> true);
        // With no img_url extra at all, nothing is posted, unlike the "notavailable" value in the
        // first test, which still posts.
        assertTrue(notices.getAllNotifications().isEmpty());
    }
}
