/*
 * Stand-in for the Firebase Remote Config client (its server can't be had here): the values are the in-app
 * defaults read from the app's XML defaults resource; a fetch finds only the values a test's own call set with
 * setServerValue (none otherwise), and activate makes them current.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private static Context appContext;

    private final Map<String, String> values = new HashMap<>();
    private static final Map<String, String> serverValues = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();

    /** What the Remote Config server answers for a key from now on (a test's call). */
    public static void setServerValue(String key, String value) {
        serverValues.put(key, value);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The app's context, from which setDefaults reads its resource. */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setDefaults(int resourceId) {
        if (appContext == null) {
            // The provider has not run (a host that skips the manifest's providers): the process's application.
            try {
                initialize((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try (XmlResourceParser parser = appContext.getResources().getXml(resourceId)) {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    values.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable remote config defaults", e);
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        fetched.putAll(serverValues);
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        boolean changed = !fetched.isEmpty();
        values.putAll(fetched);
        fetched.clear();
        return Tasks.forResult(changed);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.get(key));
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        String value = values.get(key);
        return value == null ? 0L : Long.parseLong(value);
    }
}
