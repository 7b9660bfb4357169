/*
 * When a broadcast arrives, picks a random sentence pair from the bundled SQLite database and
 * posts it as a notification. onReceive first checks that the database file exists and reads the
 * section table names from the notifications index table. It then picks a random table and one
 * random row index that serves both the Spanish and the Arabic column, and builds a notification
 * whose tap opens OOpenActivity with both sentences. Sound and vibration follow a stored boolean
 * preference. initChannels registers the channel before each post, using the app name as both
 * channel id and name.
 */
package com.elviren.learnspanish;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Random;

public class ReceiverNotification extends BroadcastReceiver
{
    /**
     * Index table whose "sections" column names the sentence tables a notification may draw from.
     */
    private static final String SQLITE_ARCHIVES_NOTIFICATIONS = "All_Tables_Notifications";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        //Ajuste generadores aleatorios
        Random rand = new Random();
        //Comprobar existencia de la Base de Datos
        ZipDataBaseHelper zip_helper = new ZipDataBaseHelper(context);
        // Only checks that the file is present; this receiver never calls createDatabase, so
        // nothing is posted until another caller has copied the database.
        boolean zip_exist = zip_helper.isDatabaseExists();
        if (zip_exist)
        {
            //Obtener Secciones de Notificaciones
            ArrayList<String> tables_base = zip_helper.getData(SQLITE_ARCHIVES_NOTIFICATIONS,"sections");
            //Generar indice de las Secciones
            int tables_index = rand.nextInt(tables_base.size());
            //Generar arreglos de Oraciones y Traducciones
            ArrayList<String> spain_base = zip_helper.getData(tables_base.get(tables_index),"spain");
            // Both columns come from the same table in the same row order, so one index picks a
            // matching pair; for example, index 3 yields the fourth Spanish sentence and the
            // fourth Arabic translation.
            ArrayList<String> arab_base = zip_helper.getData(tables_base.get(tables_index),"arab");
            //Generar indice de las Oraciones
            int sentences_index = rand.nextInt(spain_base.size());
            //Generar contenidos a mostrar en la notificacion
            String spain_content = spain_base.get(sentences_index);
            String arab_content = arab_base.get(sentences_index);

            //Obtener la Configuracion de sonido de las notificaciones
            SharedPreferences sharedPref = context.getSharedPreferences(BMainActivity.DATABASE_BASE, Context.MODE_PRIVATE);
            // Defaults to false, so notifications stay silent until the setting has been stored as
            // true.
            boolean play_sound = sharedPref.getBoolean(DNotificationSettingsActivity.DATABASE_NOTIFICATIONS_SOUND,false);

            //Poner Flags de Salida de la vista de Estudios por Sentencias
            Intent noteStart = new Intent(context, OOpenActivity.class);
            noteStart.putExtra(OOpenActivity.SENTENCES_MODE,OOpenActivity.NOTIFICATIONS_MODE);
            noteStart.putExtra(OOpenActivity.SPAIN_SENTENCE,spain_content);
            noteStart.putExtra(OOpenActivity.ARAB_SENTENCE,arab_content);
            // With request code 0 and FLAG_UPDATE_CURRENT, each new notification replaces the
            // extras of the existing PendingIntent, so a tap opens the latest pair; Android 12 and
            // later require a mutability flag to be given.
            PendingIntent pendingNote = PendingIntent.getActivity(context, 0, noteStart, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            //Generar Icono Mayor para las Notificaciones
            Resources resources = context.getResources();
            Bitmap iconBitmap = BitmapFactory.decodeResource(resources, R.drawable.application_notifications_large);

            String notification_base = context.getResources().getString(R.string.app_name);
            // The channel id is the app name string, the same value initChannels registers, so the
            // two must stay equal.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,notification_base);
            builder.setContentTitle(spain_content);
            builder.setContentText(arab_content);
            builder.setSmallIcon(R.drawable.application_notification_small);
            builder.setLargeIcon(iconBitmap);
            builder.setNumber(1);
            builder.setContentIntent(pendingNote);
            builder.setAutoCancel(true);
            if (play_sound)
            {
                // On Android 8 and later the channel's settings decide sound and vibration, so
                // these defaults take effect mainly on older versions.
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            initChannels(context, manager);
            // The fixed id 2 makes each broadcast replace the previous sentence, and it differs
            // from id 1 in ServiceFirebaseMessaging, so the two kinds of notification do not
            // overwrite each other.
            manager.cancel(2);
            manager.notify(2, builder.build());
        }
    }

    private void initChannels(Context context, NotificationManager manager)
    {
        // Channels exist only from API 26; creating a channel that already exists again only
        // updates its name and description.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { return; }
        String notification_base = context.getResources().getString(R.string.app_name);
        NotificationChannel channel = new NotificationChannel(notification_base,notification_base,NotificationManager.IMPORTANCE_DEFAULT);
        String fire_message = context.getResources().getString(R.string.fire_channel_description);
        channel.setDescription(fire_message);
        manager.createNotificationChannel(channel);
    }

}
