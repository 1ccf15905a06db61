package fr.evdevio.mesure.library.android.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UidGenerator {

    /**
     * One id per install: made on the first call, then read back from the preferences.
     */
    public static synchronized String generateUid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("fr.evdevio.mesure", Context.MODE_PRIVATE);
        String uid = preferences.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            preferences.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
