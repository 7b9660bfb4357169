/*
 * Small helper bound to one Context that shows short or long toasts and reports network
 * connectivity. isConnected returns true only when the connectivity service exists, an active
 * network exists, and that network reports it is connected; if any of these is missing, the result
 * is false.
 */
package com.elviren.learnspanish;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

class ZipBaseClass
{
    private final Context context;

    ZipBaseClass(Context context) { this.context = context; }

    void shortMessage(String message) { Toast.makeText(context,message,Toast.LENGTH_SHORT).show(); }

    void longMessage(String message) { Toast.makeText(context,message,Toast.LENGTH_LONG).show(); }

    boolean isConnected()
    {
        boolean status = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null)
        {
            // Null when no default network is active, for example in airplane mode.
            NetworkInfo network = manager.getActiveNetworkInfo();
            if (network != null)
            {
                if (network.isConnected()) { status = true; }
            }
        }
        return status;
    }

}
