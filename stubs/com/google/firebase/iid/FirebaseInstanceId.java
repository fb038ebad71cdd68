// Stand-in for the Firebase Instance ID client (com.google.firebase:firebase-iid). Instance ID tokens are issued by
// Google's servers through the Play services app, which the build and its Robolectric host do not have, so there is
// no token until one is delivered to a FirebaseInstanceIdService (see that class).
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    void setToken(String token) {
        this.token = token;
    }
}
