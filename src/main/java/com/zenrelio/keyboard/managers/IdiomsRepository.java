/*
 * Loads idioms from the bundled asset content/idioms.json into a map from category to strings,
 * plus a list of category names, held by a singleton. The JSON needs a top-level "data" object
 * whose keys are categories and whose values are arrays of strings. init or getOrCreate creates
 * the instance and loads it at once. The listener form of loadIdioms parses again and reports the
 * map synchronously on the calling thread.
 */
package com.zenrelio.keyboard.managers;

import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdiomsRepository {
    private static IdiomsRepository instance;
    /**
     * Null until a load reaches the parsing loop. The getters hand out these live collections, not
     * copies.
     */
    private HashMap<String, List<String>> idiomsByCategory;
    /**
     * Keeps categories in the order in which the JSON object's keys iterate.
     */
    private List<String> categories;
    private Context context;

    private IdiomsRepository(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Unlike getOrCreate, init rejects a second call, and getInstance throws until one of them
        // has run.
        if (instance != null) throw new IllegalStateException();
        instance = new IdiomsRepository(context);
        instance.loadIdioms();
    }

    public interface IdiomsListener {
        void onIdiomsLoaded(HashMap<String, List<String>> map);
    }

    public static IdiomsRepository getInstance() {
        if (instance == null) throw new IllegalStateException();
        return instance;
    }

    public static IdiomsRepository getOrCreate(Application application) {
        if (instance == null) {
            // Creates the instance lazily, with the Application as its context, and does not throw
            // on repeat calls.
            instance = new IdiomsRepository(application);
            instance.loadIdioms();
        }

        return instance;
    }

    public void loadIdioms() {
        String jsonString;
        try {
            InputStream is = context.getAssets().open("content/idioms.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonString = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // On a read failure the method returns early, and the earlier map and list stay as
            // they were, or stay null on a first load.
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject json2 = json.getJSONObject("data");

            // The new collections replace the old ones before parsing, so a JSON error part-way
            // through leaves only the categories read so far. A missing "data" object throws first
            // and keeps the previous data.
            idiomsByCategory = new HashMap<>();
            categories = new ArrayList<>();
            Iterator<String> keysItr = json2.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                // Example: {"data":{"greetings":["hi","hello"]}} yields categories ["greetings"]
                // and a map from "greetings" to ["hi", "hello"].
                categories.add(key);

                JSONArray array = json2.getJSONArray(key);
                List<String> stringList = new ArrayList<>();
                if (array != null) {
                    for (int i=0;i<array.length();i++){
                        stringList.add(array.getString(i));
                    }
                }

                idiomsByCategory.put(key, stringList);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void loadIdioms(IdiomsListener listener) {
        String jsonString;
        try {
            InputStream is = context.getAssets().open("content/idioms.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonString = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject json2 = json.getJSONObject("data");

            idiomsByCategory = new HashMap<>();
            categories = new ArrayList<>();
            Iterator<String> keysItr = json2.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                categories.add(key);

                JSONArray array = json2.getJSONArray(key);
                List<String> stringList = new ArrayList<>();
                if (array != null) {
                    for (int i=0;i<array.length();i++){
                        stringList.add(array.getString(i));
                    }
                }

                idiomsByCategory.put(key, stringList);
            }

            // The listener is called only after the whole parse succeeds; after an IO or JSON
            // error it is never called.
            listener.onIdiomsLoaded(idiomsByCategory);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public HashMap<String, List<String>> getIdiomsByCategory() {
        return idiomsByCategory;
    }

    public List<String> getCategories() {
        return categories;
    }
}
