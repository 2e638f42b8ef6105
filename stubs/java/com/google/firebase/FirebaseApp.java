package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object: firebase-iid and -messaging are served only in versions
 * built on play-services 17 and androidx, which can't sit beside the support-library
 * play-services 16 of this app. It keeps the context that the instance-id stand-in uses.
 */
public final class FirebaseApp {
    private static FirebaseApp instance;
    final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Unlike Firebase, another application context replaces the instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseApp(context);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
