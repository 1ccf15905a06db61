package fr.evdevio.mesure.library.android.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkInfo {

    /**
     * The ConnectivityManager TYPE_* of the active network, or -1 when there is none.
     */
    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
