/* Stand-in for Firebase Messaging's FirebaseMessagingService: a plain Service; messages arrive only when a caller passes them in. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class FirebaseMessagingService extends Service {

    /** Called with each message for this app; does nothing here. */
    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    /** Called when the device's messaging token changes; does nothing here. */
    public void onNewToken(@NonNull String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
