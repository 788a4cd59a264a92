/*
 * Handles Firebase Cloud Messaging data messages that carry a pipe-delimited "mobile" value. The
 * first two fields are compared with Global.FOREGROUND_APP, the third picks a command and the
 * fifth is the text shown. A KILL_SESSION command, when Global.IS_FOREGROUND is set, posts to the
 * main thread a non-cancelable dialog on Global.drawerAct; its OK button finishes that activity.
 * Other commands post a system notification. Global supplies the shared state: FOREGROUND_APP,
 * IS_FOREGROUND and drawerAct.
 */
package insight.streeteagle.m.utlity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import insight.streeteagle.m.R;
import insight.streeteagle.m.global.Global;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i(TAG, remoteMessage.getData().toString());
        // Expects a "mobile" entry in the data map. Without it there is no payload to act on.
        String message = remoteMessage.getData().get("mobile");

        // The regex [\\|] matches a literal pipe. String.split drops trailing empty fields, so
        // "X|X|KILL_SESSION||" yields only 3 fields and is ignored. Index 4 is read below, which
        // is why more than 4 fields are required.
        String[] messagePayload = message != null ? message.split("[\\|]") : new String[0];
        // Field 0 must equal FOREGROUND_APP, ignoring case, or the message is dropped; field 3 is
        // never read.
        if (messagePayload.length > 4 && Global.FOREGROUND_APP.equalsIgnoreCase(messagePayload[0])) {
            // When field 1 also matches, nothing happens unless the app is in the foreground, and
            // that holds for both the dialog and the notification.
            if (Global.FOREGROUND_APP.equalsIgnoreCase(messagePayload[1])) {
                if (Global.IS_FOREGROUND) {
                    if (messagePayload[2].equalsIgnoreCase("KILL_SESSION")) {
                        String messageText = messagePayload[4];
                        // onMessageReceived runs off the main thread, so the dialog is posted to
                        // the main looper. drawerAct is checked again inside the runnable because
                        // it may change before the runnable runs.
                        new Handler(Looper.getMainLooper()).post(()->{
                            if (Global.drawerAct != null) {
                                showKillSessionDialog(messageText);
                            }
                        });
                    } else {
                        createNotification(messagePayload[4]);
                    }
                }
            } else if(messagePayload[2].equalsIgnoreCase("KILL_SESSION")){
                if (Global.IS_FOREGROUND) {
                    String messageText = messagePayload[4];
                    new Handler(Looper.getMainLooper()).post(()->{
                        if (Global.drawerAct != null) {
                            showKillSessionDialog(messageText);
                        }
                    });
                }
            }
            else {
                createNotification(messagePayload[4]);
            }

        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

        }


    }

    /**
     * Global.drawerAct must be non-null; both callers here check it first. Because the dialog
     * cannot be cancelled, pressing OK, which finishes the activity, is the only way to close it.
     */
    public static void showKillSessionDialog(String message){
        AlertDialog.Builder alert = new AlertDialog.Builder(Global.drawerAct);
        alert.setCancelable(false);
        alert.setMessage(message);
        alert.setPositiveButton(R.string.ok, (dialog,id)->{
            Global.drawerAct.finish();
        });
        alert.show();
    }

    void createNotification(String msgNotify) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist from API 26 (O); registering the same ID again on each call is allowed
        // and does not duplicate the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("STREETEAGLE_NOTIFICATION_CHANNEL",
                    "STREETEAGLE_NOTIFICATION", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // The channel ID must match the one registered above; below API 26 it is ignored.
        androidx.core.app.NotificationCompat.Builder mBuilder = new androidx.core.app.NotificationCompat.Builder(this, "STREETEAGLE_NOTIFICATION_CHANNEL");
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentTitle("Streeteagle mobile");
        mBuilder.setContentText(msgNotify);

        androidx.core.app.NotificationCompat.BigTextStyle bigTextStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msgNotify);
        mBuilder.setStyle(bigTextStyle);
        Notification objNotification = mBuilder.build();

        // Auto-cancel dismisses the notification when tapped; lights and vibration use the legacy
        // fields, which channels override from API 26.
        objNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        objNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

        objNotification.defaults |= Notification.DEFAULT_VIBRATE;
        objNotification.defaults |= Notification.DEFAULT_LIGHTS;

        // A white LED blinks 1.5 s on and 1.5 s off where legacy settings apply.
        objNotification.ledARGB = 0xffffffff;
        objNotification.ledOnMS = 1500;
        objNotification.ledOffMS = 1500;
        // The current millisecond time, cut to its low 32 bits (possibly negative), serves as the
        // ID. Each call thus normally gets a new ID and does not replace earlier notifications.
        notificationManager.notify((int) System.currentTimeMillis(), objNotification);
    }
}
