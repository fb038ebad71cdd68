/*
 * Answers device-state questions from system services: whether this app's own input method is
 * enabled and set as the default, whether a Wi-Fi or mobile network is connected, and the screen's
 * smallest width in dp. It also switches the ConnectivityChangeReceiver component on or off. The
 * input-method checks all go through findInputMethodInfo, which searches either the enabled list
 * or the full installed list by package name.
 */
package com.zenrelio.keyboard.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenrelio.keyboard.app.main.ConnectivityChangeReceiver;

import java.util.List;

public class SystemUtils {

    /*
     * Enabled and default
     */
    public static boolean isKeyboardActive(Context context) {
        return isImeEnabled(context) && isImeDefault(context);
    }

    /*
     * Enabled
     */
    public static boolean isImeEnabled(Context context) {
        // Enabled here means the app's package appears in the list of enabled input methods.
        return isInputMethodListed(context, context.getPackageName());
    }

    /*
     * Default
     */
    public static boolean isImeDefault(Context context) {

        // Searches all installed input methods, not just enabled ones, then compares the found id
        // with the id stored in the secure DEFAULT_INPUT_METHOD setting; a null setting makes
        // equals return false.
        InputMethodInfo imeInfo = findInputMethodInfo(context, context.getPackageName(), false);
        String defaultImeId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return imeInfo != null && imeInfo.getId().equals(defaultImeId);
    }

    public static boolean isInputMethodListed(Context context, String packageName) {
        return findInputMethodInfo(context, packageName, true) != null;
    }

    public static InputMethodInfo findInputMethodInfo(Context context, String packageName, boolean anyEnabledInputMethod) {
        InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imeInfos = anyEnabledInputMethod ? imeManager.getEnabledInputMethodList() : imeManager.getInputMethodList();
        for (InputMethodInfo imeInfo : imeInfos) {
            // The first input method whose package matches is returned, so a package offering
            // several only yields its first; null means none matched.
            if (packageName.equals(imeInfo.getPackageName())) {
                return imeInfo;
            }
        }
        return null;
    }

    /**
     * Internet is active WIFI or MOBILE (3G | 4G)
     */
    public static boolean isWifiOrMobileConnected(Context context) {

        // A null context reports no connection instead of throwing.
        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Network[] networks = connectivityManager.getAllNetworks();
            for (Network inf : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(inf);
                if (networkInfo != null) {
                    String typeName = networkInfo.getTypeName();
                    // Type names are matched case-insensitively and the network must also be
                    // connected; the first match ends the search.
                    if ((typeName.equalsIgnoreCase("WIFI") || typeName.equalsIgnoreCase("MOBILE")) && networkInfo.isConnected())
                        return true;
                }
            }

        } else {

            // Before API 21 the older getAllNetworkInfo list is scanned with the same type-name
            // and connected test.
            NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo networkInfo : networks) {
                if ((networkInfo.getTypeName().equalsIgnoreCase("WIFI") || networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) && networkInfo.isConnected()) {
                    return true;
                }
            }
        }

        return false;
    }

    public static float getSmallestWidthDp(Activity activity) {

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int wPixels = metrics.widthPixels;
        int hPixels = metrics.heightPixels;
        float density = metrics.density;
        // Pixels over density gives dp: 1080 x 1920 at density 3.0 is 360 x 640 dp, so 360 is
        // returned in either orientation.
        float wDp = wPixels / density;
        float hDp = hPixels / density;
        float smallestWidth = Math.min(wDp, hDp);
        return smallestWidth;

    }


    public static void enableConnectivityReceiver(Context context) {

        ComponentName receiver = new ComponentName(context, ConnectivityChangeReceiver.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the app process running when the component state changes; the
        // setting persists until changed again.
        pm.setComponentEnabledSetting(receiver,
                                      PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                                      PackageManager.DONT_KILL_APP);
    }

    public static void disableConnectivityReceiver(Context context) {

        ComponentName receiver = new ComponentName(context, ConnectivityChangeReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                                      PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                      PackageManager.DONT_KILL_APP);
    }
}
