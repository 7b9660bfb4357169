/*
 * Shows Firebase Cloud Messaging notification payloads as local notifications. onMessageReceived
 * takes the title and body and builds a notification with sound and vibration that opens
 * BMainActivity. It registers the channel through initChannels and then posts the notification
 * under a fixed id. onNewToken only logs that a token arrived; the token is neither stored nor
 * sent anywhere.
 */
package com.elviren.learnspanish;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;


public class ServiceFirebaseMessaging extends FirebaseMessagingService
{
    private static final String FIRE_MESSAGING_TAG = "FIRE_MESSAGING_TAG";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage)
    {
        // Data-only messages carry no notification payload and show nothing.
        RemoteMessage.Notification fire_note = remoteMessage.getNotification();
        if (fire_note == null) { return; }
        String note_titulo = fire_note.getTitle();
        String note_mensaje = fire_note.getBody();
        Intent intId = new Intent(this, BMainActivity.class);
        intId.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, and request code 0 is reused
        // for every message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intId,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap imageNota = BitmapFactory.decodeResource(getResources(),R.drawable.application_notifications_large);

        // This channel id resource must match the id that initChannels registers; otherwise
        // Android 8 and later will not show the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),getString(R.string.fire_channel_id));
        builder.setContentTitle(note_titulo).setContentText(note_mensaje);
        builder.setLargeIcon(imageNota).setSmallIcon(R.drawable.application_notification_small);
        builder.setAutoCancel(true).setContentIntent(pendingIntent).setNumber(1);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        initChannels(manager);
        // The fixed id 1 makes a new message replace the previous one instead of stacking beside
        // it.
        manager.cancel(1);
        manager.notify(1,builder.build());
    }

    @Override
    public void onNewToken(@NonNull String s)
    {
        super.onNewToken(s);
        // Logs only the event, never the token value.
        Log.d(FIRE_MESSAGING_TAG,"New token received");
    }

    private void initChannels(NotificationManager manager)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { return; }
        // Channel id, title and description all come from string resources, so renaming the id
        // resource moves notifications to a new channel.
        NotificationChannel channel = new NotificationChannel(getString(R.string.fire_channel_id), getString(R.string.fire_channel_title), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(getString(R.string.fire_channel_description));
        manager.createNotificationChannel(channel);
    }
}
