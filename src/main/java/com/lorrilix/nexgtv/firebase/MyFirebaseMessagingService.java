/*
 * Turns incoming Firebase data messages into system notifications that open MainActivity.
 * onMessageReceived copies known keys from the data map into instance fields and passes them to
 * sendNotification. sendNotification picks a time-based notification id, makes sure the channel
 * exists on Android O and later, downloads an optional picture, and builds an intent whose extras
 * carry the asset details. The download runs synchronously on the thread delivering the message,
 * so a slow image delays the notification. Failures are printed and swallowed, and an exception
 * outside the image download means no notification is posted.
 */
package com.lorrilix.nexgtv.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lorrilix.nexgtv.R;
import com.lorrilix.nexgtv.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";

    private String message;
    private String url;
    private String image;
    /**
     * Starts empty and is reset to empty for each message, so a message without a title key shows
     * an empty title rather than null.
     */
    private String title = "";
    private String assetcode;
    private String asset_type;
    private String asset_name;
    private String push_id;
    private String push_date;
    /**
     * Serves as both the notification id and the PendingIntent request code for the latest
     * message, and is overwritten by generateUniqueId.
     */
    private int uniqueId=0;
    private String badge;
    private String start_date;
    private String end_date;
    private String push_type;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Each field is cleared first and then set only when its key is present, so a key missing
        // from this message keeps nothing of an earlier message on this service instance.
        if (remoteMessage.getData() != null) {
            try {
                message = url = image = assetcode = asset_type = asset_name = push_id = push_date = null;
                title = "";
                // The body text comes from the "alert" key, not from a key named message.
                if (remoteMessage.getData().containsKey("alert")) {
                    message = remoteMessage.getData().get("alert");
                }

                if (remoteMessage.getData().containsKey("url")) {
                    url = remoteMessage.getData().get("url");
                }

                if (remoteMessage.getData().containsKey("image")) {
                    image = remoteMessage.getData().get("image");
                }

                if (remoteMessage.getData().containsKey("title")) {
                    title = remoteMessage.getData().get("title");
                }

                if (remoteMessage.getData().containsKey("assetcode")) {
                    assetcode = remoteMessage.getData().get("assetcode");
                }

                if (remoteMessage.getData().containsKey("asset_type")) {
                    asset_type = remoteMessage.getData().get("asset_type");
                }

                if (remoteMessage.getData().containsKey("asset_name")) {
                    asset_name = remoteMessage.getData().get("asset_name");
                }

                if (remoteMessage.getData().containsKey("push_id")) {
                    push_id = remoteMessage.getData().get("push_id");
                }

                if (remoteMessage.getData().containsKey("push_date")) {
                    push_date = remoteMessage.getData().get("push_date");
                }


                // Only a NullPointerException from reading the data map is caught here, because
                // sendNotification catches its own failures.
                sendNotification(message, url, image, assetcode, asset_type, asset_name, push_id, push_date,title);
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }

        }

    }


    /**
     * The parameters shadow the fields of the same names, so inside this method url, assetcode and
     * the rest refer to the arguments, not the fields.
     */
    private void sendNotification(String messageBody, String url, String image_url, String assetcode, String asset_type, String asset_name, String push_id, String push_date,String title) {

        try {
            // Must run before the PendingIntent and notify calls, which both read uniqueId. A new
            // id per message keeps earlier notifications from being replaced.
            generateUniqueId();
            // Registers the channel before any builder names it. Below Android O it does nothing.
            createNotificationChannel();
            Bitmap bitMapImg = null;

            // Blank or whitespace-only URLs skip the download. A failed download is printed and
            // leaves bitMapImg null, and the method carries on.
            if (image_url != null && image_url.trim().length() > 0) {
                HttpURLConnection connection = null;
                try {
                    URL url_ = new URL(image_url);
                    connection = (HttpURLConnection) url_.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, which also leaves
                    // bitMapImg null.
                    bitMapImg = BitmapFactory.decodeStream(input);
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Disconnects whether or not the read succeeded.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            Intent intent = new Intent(this,MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // The asset code travels under the key "code", not "assetcode", so whatever reads
            // these extras must look up "code".
            bundle.putString("code", assetcode);
            bundle.putString("asset_type", asset_type);
            bundle.putString("asset_name", asset_name);
            bundle.putString("push_id", push_id);
            bundle.putString("push_date", push_date);
            intent.putExtras(bundle);
            // If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP clears the
            // activities above it instead of stacking a new copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The request code is uniqueId, so each message gets a distinct PendingIntent carrying
            // its own extras. FLAG_ONE_SHOT lets each one fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueId, intent, PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            final NotificationCompat.Builder notificationBuilder;


            // This check is looser than the download check. Any URL longer than five characters
            // selects the big-picture style, even when bitMapImg is null (for example six spaces,
            // or after a failed download). Shorter or null URLs use expandable big text instead.
            if (image_url != null && image_url.length() > 5) {

                notificationBuilder = new NotificationCompat.Builder(this,
                        getString(R.string.default_notification_channel_id))
                        //Setting Icon
                        .setSmallIcon(getNotificationIcon())
                        //Setting Message
                        .setContentText(messageBody)
                        //Enabling auto cancel
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        //Adding Sound Uri
                        .setSound(defaultSoundUri)
                        .setColor(getColor())
                        .setChannelId(getResources().getString(R.string.default_notification_channel_id))
                        //Setting Style
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitMapImg)
                                .setSummaryText(messageBody))

                        //Identification of notification
                        .setContentIntent(pendingIntent);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this,
                        getString(R.string.default_notification_channel_id))
                        //Setting notification icon
                        .setSmallIcon(getNotificationIcon())
                        //Auto cancel after user click on it
                        .setAutoCancel(true)
                        //Setting notification style
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageBody))
                        .setContentTitle(title)
                        .setColor(getColor())
                        .setChannelId(getResources().getString(R.string.default_notification_channel_id))
                        //Adding sound uri
                        .setSound(defaultSoundUri)
                        //Setting content message
                        .setContentText(messageBody)

                        //Setting pending intent
                        .setContentIntent(pendingIntent);
            }


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is created again with the same id as in createNotificationChannel, but
            // this time without a description. Creating a channel whose id already exists does not
            // add a second channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        getString(R.string.default_notification_channel_id),
                        getString(R.string.default_notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            //Showing the notification
            notificationManager.notify(uniqueId, notificationBuilder.build());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //for generating unique id for push notification
    private void generateUniqueId() {
        // Casting the millisecond clock to int keeps only its low 32 bits, so 0x100000005 becomes
        // 5. The id can be negative, and two messages in the same millisecond share an id, so the
        // second replaces the first.
        uniqueId = (int) System.currentTimeMillis();
    }

    /**
     * Returns the same mipmap icon on every version, so the version branch does not change the
     * result.
     */
    private int getNotificationIcon() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return R.mipmap.icon;
        }

        return R.mipmap.icon;
    }

    /**
     * Returns 0 below Lollipop; otherwise it returns the notification color resource resolved for
     * this context.
     */
    private int getColor() {
        int color = 0;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            color = ContextCompat.getColor(this, R.color.notification);
        }

        return color;
    }

    /**
     * Builds the channel from string resources with default importance and a description. Below O
     * there is no channel API, so it does nothing.
     */
    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelName = getResources().getString(R.string.default_notification_channel_name);
            String notificationChannelDescription = getString(R.string.default_notification_channel_descriptions);
            String notificationChannelId = getString(R.string.default_notification_channel_id);
            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, importance);
            notificationChannel.setDescription(notificationChannelDescription);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }


}
