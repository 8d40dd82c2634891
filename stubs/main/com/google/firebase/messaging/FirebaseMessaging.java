// Stand-in for Firebase Cloud Messaging (a push service that can't be had here): the device's registration token,
// made once per install and kept in the app's private prefs. Only the members this app calls.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.UUID;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE);
    }

    /** Throws IllegalStateException without a default FirebaseApp, as the real one does. */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null) instance = new FirebaseMessaging(app.getApplicationContext());
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return prefs.getBoolean("auto_init", false);
    }

    public void setAutoInitEnabled(boolean enabled) {
        prefs.edit().putBoolean("auto_init", enabled).apply();
    }

    /** The token of this install: made on first request, then the same until the app's data is cleared. */
    public Task<String> getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
