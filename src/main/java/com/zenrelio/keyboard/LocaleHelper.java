/*
 * Stores a chosen language code in the default shared preferences and applies it to a Context's
 * resources. Each setLocale overload reads the stored code, using its own argument only as the
 * fallback when nothing is stored. updateResources then writes that code back and takes the API
 * 24+ path or the legacy path. Callers should keep the returned Context, because the API 24+ path
 * returns a new one.
 */
package com.zenrelio.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Preference key for the stored language code, used for both reading and writing.
     */
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static Context setLocale(Context context) {
        return updateResources(context, getPersistedLanguage(context, Locale.getDefault().getLanguage()));
    }

    /**
     * A stored value wins over language: if "fr" is stored, setLocale(context, "de") applies "fr"
     * and saves it again; "de" applies only when nothing is stored.
     */
    public static Context setLocale(Context context, String language) {
        return updateResources(context, getPersistedLanguage(context, language));
    }

    /**
     * Returns the stored code, or the current default Locale language when none is stored; after
     * any setLocale call that default is the applied language, since both paths call
     * Locale.setDefault.
     */
    public static String getLanguage2(Context context) {
        String language = getPersistedLanguage(context, Locale.getDefault().getLanguage());
       return language;
    }

    // the method is used to set the language at runtime
    public static Context updateResources(Context context, String language) {
        // Persisting first means a later getPersistedLanguage returns this code even if the
        // returned Context is discarded.
        persistLanguage(context, language);
        if (Build.VERSION.SDK_INT >= 24) {
            return updateResourcesApi24(context, language);
        }
        return updateResourcesLegacy(context, language);
    }

    // the method is used to get the persisted language from the default sharedPreferences
    private static String getPersistedLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String locale = preferences.getString(SELECTED_LANGUAGE,language);
        return locale;
    }

    //the method is used to save the language to the default sharedPreferences
    private static void persistLanguage(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        // apply() commits to the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }


    // the method is used to update the language of application by creating
    // object of inbuilt Locale class and passing language argument to it
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResourcesApi24(Context context, String language) {
        // Locale.setDefault changes the process-wide default, which affects later
        // Locale.getDefault() calls anywhere in the app.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        context.getResources().getConfiguration().updateFrom(configuration);
        context = context.createConfigurationContext(configuration);
        return context;
    }


    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        // Sets the public locale field directly; updateConfiguration then pushes the change into
        // these Resources, and the same context is returned.
        configuration.locale = locale;

        // setLayoutDirection exists only from API 17 (JELLY_BEAN_MR1) on, so older devices keep
        // their current layout direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

}
