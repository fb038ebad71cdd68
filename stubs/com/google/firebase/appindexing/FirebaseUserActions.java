// Stand-in for Firebase App Indexing's FirebaseUserActions (com.google.firebase:firebase-appindexing): App Indexing
// needs the Play services app and Google's servers, so the user actions are only logged.
package com.google.firebase.appindexing;

import android.util.Log;

public class FirebaseUserActions {

    private static final FirebaseUserActions INSTANCE = new FirebaseUserActions();

    public static FirebaseUserActions getInstance() {
        return INSTANCE;
    }

    public void start(Action action) {
        Log.d("FirebaseUserActions", "start " + action.getName() + " " + action.getUrl());
    }

    public void end(Action action) {
        Log.d("FirebaseUserActions", "end " + action.getName() + " " + action.getUrl());
    }
}
