/*
 * Turns an incoming push message into a status-bar notification that opens Dashboard when tapped.
 * onHandleIntent reads the "message" and "img_url" extras. The value "notavailable" selects an
 * expandable text notification; any other value starts an AsyncTask that downloads the image and
 * posts a big-picture notification. The wake lock held by GCMBroadcastReceiver is released by
 * onHandleIntent for the text path, for empty extras and after exceptions, and by the task's
 * onPostExecute for the picture path. Text notifications share id NOTIFICATION_ID and picture ones
 * use id 1, so each new one replaces the last of its own kind but not the other kind.
 */
package syneren.com.syneren.Push_Notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import syneren.com.syneren.Dashboard;
import syneren.com.syneren.R;

public class GCMIntentService extends IntentService {

    /**
     * Id shared by every text notification, so a new message replaces the one still shown; picture
     * notifications use 1 instead.
     */
    public static final int NOTIFICATION_ID = 1000;
    NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GCMIntentService() {
        super(GCMIntentService.class.getName());
    }

    /**
     * Overwritten on each handled intent and then passed on to the picture task.
     */
    String image_url = "";
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // Intents with no extras go straight to releasing the wake lock.
        if (!extras.isEmpty()) {
            try {
                Log.e("Extras_total",String.valueOf(extras));
                String message = extras.getString("message");
                image_url = extras.getString("img_url");
                Log.e("M",message);
                Log.e("U",image_url);
                // A sender with no picture marks it with the literal "notavailable"; any other
                // value is taken as a URL to download.
                if (image_url.equals("notavailable")){
                    sendNotification(message);
                }else {
                    // The picture comes after this method returns: its task completes the intent.
                    sendPictureNotification(message,image_url,intent);
                    return;
                }
            } catch (Exception e) {

            }
        }
        // Reached for empty extras, after the text path and after any exception above; the picture
        // path returned earlier and releases the lock itself.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Downloads the image in an AsyncTask and posts a big-picture notification once the download
     * ends, with the bitmap or with null, and then lets the receiver's wake lock go.
     */
    private void sendPictureNotification(String message, String image_url, final Intent intent) {

        // The fields copy the outer arguments, and the final intent is captured from the enclosing
        // method so onPostExecute can release its wake lock.
        class sendNotificatoion extends AsyncTask<String, Void, Bitmap>{

            String message,image_url;
            public sendNotificatoion(String msg,String img_url) {
                message=msg;
                image_url=img_url;
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                // Runs off the main thread and returns the decoded bitmap, or null when the URL is
                // malformed, the connection fails or BitmapFactory cannot decode the stream.
                try {
                    URL url = new URL(image_url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    return BitmapFactory.decodeStream(in);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap myBitmap) {
                // Runs on the main thread after the download and posts a notification whether or
                // not a bitmap arrived.
                super.onPostExecute(myBitmap);
                Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.logo);
                int color = getResources().getColor(R.color.colorPrimary);

                Intent i = new Intent(GCMIntentService.this, Dashboard.class);
                // Request code 100 and FLAG_ONE_SHOT keep this PendingIntent apart from the text
                // path's, which uses code 0; it can be sent only once.
                PendingIntent p = PendingIntent.getActivity(GCMIntentService.this, 100, i, PendingIntent.FLAG_ONE_SHOT);

                NotificationManager mg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Notification noti;
                // Notification.Builder.setColor exists from API 21, so only this branch tints the
                // notification; otherwise the two builders match.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

                    noti = new Notification.Builder(GCMIntentService.this)
                            .setContentIntent(p)
                            .setContentTitle("SyneRen")
                            .setContentText(message).setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(icon)
                            .setColor(color)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setStyle(new Notification.BigPictureStyle().bigPicture(myBitmap).setBigContentTitle(message))
                            .build();

                }else {
                    noti = new Notification.Builder(GCMIntentService.this)
                            .setContentIntent(p)
                            .setContentTitle("SyneRen")
                            .setContentText(message).setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(icon)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setStyle(new Notification.BigPictureStyle().bigPicture(myBitmap).setBigContentTitle(message))
                            .build();

                }
                // Auto-cancel removes the notification once the user taps it.
                noti.flags |= Notification.FLAG_AUTO_CANCEL;
                // Id 1 differs from NOTIFICATION_ID, so a picture notification does not replace a
                // text one.
                mg.notify(1, noti);
                // Releases the wake lock held since the receiver started the service, the step
                // onHandleIntent skipped for this path.
                GCMBroadcastReceiver.completeWakefulIntent(intent);

            }
        }

        new sendNotificatoion(message,image_url).execute();
    }

    private void sendNotification(String msg) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with no flags; this notification is not set to auto-cancel, so it stays
        // after the tap opens Dashboard.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, Dashboard.class), 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.logo);
        int color = getResources().getColor(R.color.colorPrimary);


        // Same API 21 split as the picture path: only Lollipop and later get the brand color.
        // BigTextStyle lets a long message expand past one line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(icon)
                            .setContentTitle("SyneRen")
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setContentText(msg)
                            .setColor(color)
                            .setDefaults(Notification.DEFAULT_ALL);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }else {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(icon)
                            .setContentTitle("SyneRen")
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(msg))
                            .setContentText(msg)
                            .setDefaults(Notification.DEFAULT_ALL);

            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }

    }

}
