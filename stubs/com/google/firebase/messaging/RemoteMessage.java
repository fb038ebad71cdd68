// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging). Firebase
// Messaging needs Google's servers and the Play services app, which the build and its Robolectric host do not
// have. As in the real class, a message is made from the extras of the delivered intent, and its data map holds
// the string values of that bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        data = Collections.unmodifiableMap(map);
    }

    public Map<String, String> getData() {
        return data;
    }
}
