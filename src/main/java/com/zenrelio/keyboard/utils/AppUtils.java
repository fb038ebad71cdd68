/*
 * Static helpers shared across the keyboard app: Base64 string round-tripping of Java-serialized
 * objects, locale and language-list loading from resource arrays, small string and set
 * conversions, and persistence of feature-visited flags and known sticker ids in the common
 * SharedPreferences. Most methods are independent. The feature-visited pair share a key scheme,
 * the sticker pair share the "existingStickers" key, and those stickers are stored as strings
 * through toStringSet and toIntegerSet. findCategoryIdForItem reads store data from the
 * activity-scoped MainViewModel, so it only finds items once home packs have been loaded there.
 */
package com.zenrelio.keyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.android.inputmethod.dictionarypack.CommonPreferences;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.RedrawApplication;
import com.zenrelio.keyboard.app.main.MainViewModel;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AppUtils {

    private static final String TAG = "i";

    public static Set<Integer> stickerIds = new HashSet<>();
    public static Set<Integer> pendingStickerIds = new HashSet<>();

    /** The "new feature" marker views of the keyboard toolbar; each one hides once its feature is visited. */
    public static final int[] featureIds = {
            R.id.menu_notification_search_marker,
            R.id.menu_notification_stickers_marker,
            R.id.menu_notification_gif_marker,
            R.id.menu_notification_zomato_marker,
            R.id.menu_notification_youtube_marker,
            R.id.menu_notification_idioms_marker,
            R.id.menu_notification_location_marker,
            R.id.menu_notification_translate_marker,
            R.id.menu_notification_themes_marker,
            R.id.menu_notification_settings_marker
    };

    /**
     * Writes the object with Java serialization into memory, then Base64-encodes those bytes with
     * the DEFAULT flag, which inserts line breaks. Returns null if writing throws an IOException,
     * for example when a nested field is not Serializable.
     */
    public static String serialize(Serializable obj) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            byte[] data = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();

            ByteArrayOutputStream byteArrayOutputStream64 = new ByteArrayOutputStream();
            Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream64, Base64.DEFAULT);
            base64OutputStream.write(data);
            base64OutputStream.close();
            byteArrayOutputStream64.close();

            // Base64 output is ASCII, so decoding the bytes with the platform charset gives the
            // encoded text unchanged.
            return new String(byteArrayOutputStream64.toByteArray());
        } catch (IOException e) {
            Log.e(TAG,"serializing object",e);
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Reverses serialize by Base64-decoding the text and then reading one object. Any exception,
     * including a null argument or malformed input, is swallowed and gives null. Callers must cast
     * the result themselves.
     */
    public static Object deserialize(String object) {

        try {

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(object.getBytes());
            Base64InputStream base64InputStream = new Base64InputStream(byteArrayInputStream, Base64.DEFAULT);
            ObjectInputStream objectInputStream = new ObjectInputStream(base64InputStream);
            return objectInputStream.readObject();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must run before resources are read for the change to be visible. It reads the stored
     * language code, makes it the JVM default locale and pushes it into this context's resource
     * configuration.
     */
    public static void applyLocale(Context context) {
        AppPreferences appPreferences = AppPreferences.getOrCreate(context);

        String language = appPreferences.getAppLanguage();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // A fresh Configuration carries only the locale set below; every other field keeps its
        // default.
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());

    }

    /**
     * Each entry of supported_languages_array must reference a nested array whose item 0 becomes
     * the key and item 1 the value. A duplicate key keeps the last value, and an entry that is not
     * a resource reference throws IllegalStateException.
     */
    public static HashMap<String,String> getSupportedLanguageMap(Context context) {
        TypedArray ta = context.getResources().obtainTypedArray(R.array.supported_languages_array);
        int id;

        int n = ta.length();
        HashMap<String,String> list = new HashMap<String,String>();
        TypedArray ar = null;

        for (int i = 0; i < n; ++i) {
            id = ta.getResourceId(i, -1);

            if (id != -1) {
                ar= context.getResources().obtainTypedArray(id);

                list.put(ar.getString(0),ar.getString(1));

            } else {
                throw new IllegalStateException("R.array.countries_array_of_arrays is not valid");
            }
        }

        if(ar!=null) {
            ar.recycle();
        }
        ta.recycle();
        return list;
    }

    /**
     * Returns item 1 of each nested array in supported_languages_array, keeping the outer array's
     * order, so index i matches entry i of the resource.
     */
    public static String[] getSupportedLanguageNames(Context context) {
        TypedArray ta = context.getResources().obtainTypedArray(R.array.supported_languages_array);
        int id;

        int n = ta.length();
        String[] list = new String[n];
        TypedArray ar = null;

        for (int i = 0; i < n; ++i) {
            id = ta.getResourceId(i, -1);

            if (id != -1) {
                ar= context.getResources().obtainTypedArray(id);
                list[i] = ar.getString(1);

            } else {
                throw new IllegalStateException("R.array.countries_array_of_arrays is not valid");
            }
        }

        if(ar!=null) {
            ar.recycle();
        }
        ta.recycle();
        return list;
    }

    /**
     * Same lookup as getSupportedLanguageNames, but over supported_languages_from_array.
     */
    public static String[] getLanguageFromNames(Context context) {
        TypedArray ta = context.getResources().obtainTypedArray(R.array.supported_languages_from_array);
        int id;

        int n = ta.length();
        String[] list = new String[n];
        TypedArray ar = null;

        for (int i = 0; i < n; ++i) {
            id = ta.getResourceId(i, -1);

            if (id != -1) {
                ar= context.getResources().obtainTypedArray(id);
                list[i] = ar.getString(1);

            } else {
                throw new IllegalStateException("R.array.countries_array_of_arrays is not valid");
            }
        }

        if(ar!=null) {
            ar.recycle();
        }
        ta.recycle();
        return list;
    }


    public static Uri toHttpUri(Uri uri) {
        String uriString = uri.toString().replace("https","http");
        return Uri.parse(uriString);
    }

    public static boolean isVisibleOrActive(String value) {
        // Lower-casing makes the match case-insensitive, so "Visible" and "ACTIVE" both pass. A
        // null value throws NullPointerException.
        String uServer = value.toLowerCase();
        return (uServer.equals("visible") || uServer.equals("active"));
    }

    public static boolean isGifFile(String name) {
        if(name == null) return false;
        // The suffix check is case-sensitive, so "a.GIF" returns false.
        return name.endsWith(".gif");
    }

    /**
     * SharedPreferences stores only string sets, so ids are written as decimal text, for example 7
     * becomes "7".
     */
    public static Set<String> toStringSet(Set<Integer> integerSet) {
        Set<String> stringSet = new HashSet<>();
        Iterator iterator = integerSet.iterator();
        while(iterator.hasNext()) {
            stringSet.add(iterator.next()+"");
        }
        return stringSet;
    }

    public static Set<Integer> toIntegerSet(Set<String> stringSet) {
        Set<Integer> integerSet = new HashSet<>();
        Iterator iterator = stringSet.iterator();
        while(iterator.hasNext()) {
            // Throws NumberFormatException if any stored string is not a decimal integer.
            integerSet.add(Integer.parseInt((String)iterator.next()));
        }
        return integerSet;
    }

    /**
     * The preference key is the id followed by "FeatureVisited", for example 42 gives
     * "42FeatureVisited". apply() writes asynchronously, while the in-memory value updates at
     * once.
     */
    public static void setFeatureVisited(int featureId, boolean visited) {
        String editString = featureId + "FeatureVisited";
        SharedPreferences dictPrefs = CommonPreferences.getCommonPreferences(RedrawApplication.getContext());
        SharedPreferences.Editor editor = dictPrefs.edit();
        editor.putBoolean(editString, visited);
        editor.apply();
    }

    public static boolean isFeatureVisited(int featureId) {
        String variable = featureId + "FeatureVisited";
        SharedPreferences dictPrefs = CommonPreferences.getCommonPreferences(RedrawApplication.getContext());
        // A feature with no stored flag counts as not visited.
        return dictPrefs.getBoolean( variable , false );
    }


    public static Set<Integer> getExistingStickers() {
        SharedPreferences dictPrefs = CommonPreferences.getCommonPreferences(RedrawApplication.getContext());
        // With no stored set, the empty default turns into an empty Integer set.
        Set<String> stickersString = dictPrefs.getStringSet( "existingStickers" , new HashSet<String>() );
        return toIntegerSet(stickersString);
    }

    public static void setExistingStickers(Set<Integer> stickers) {
        SharedPreferences dictPrefs = CommonPreferences.getCommonPreferences(RedrawApplication.getContext());
        SharedPreferences.Editor editor = dictPrefs.edit();
        editor.putStringSet("existingStickers", toStringSet(stickers));
        editor.apply();
    }



    /**
     * Returns the count field of the category holding the item, or -1 when home packs are not
     * loaded or no item matches.
     */
    public static int findCategoryIdForItem(int id, FragmentActivity fragment) {
        MainViewModel mainViewModel = ViewModelProviders.of(fragment).get(MainViewModel.class);
        List<StoreSectionDetails> allCategories = mainViewModel.getHomePacks().getValue();
        if(allCategories == null) return -1;

        int categoryId = -1;
        for(StoreSectionDetails category : allCategories) {
            for(StoreItem item : category.items) {
                if(item.itemId == id) {
                    categoryId = category.count;
                    // The break only leaves the inner loop, so if several categories contain the
                    // id, the last one wins.
                    break;
                }
            }
        }

        return categoryId;
    }
}
