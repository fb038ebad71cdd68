/*
 * Builds keyboard drawables for the custom theme: key backgrounds, the key popup and the more-keys
 * panel, all taken from the "custom" asset folder. Each name is first tried as a color string.
 * When it is not one, it is decoded as an image from assets/custom/<name> at xxxhigh source
 * density. When colored is false, each file name gets a "grey" prefix. The static alpha from
 * setAlpha is applied to decoded key and popup images but not to more-panel images. The public
 * loadCustom methods wrap any failure in ThemeLoadException.
 */
package com.zenrelio.keyboard.themes.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zenrelio.keyboard.themes.KeyboardThemeResources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ThemeDrawables {

    /**
     * When false, every image name is prefixed with "grey", for example "greykbd_key_popup.9.png".
     */
    private boolean colored;
    private final Context context;
    /**
     * Static, so one setAlpha call affects every instance. Until setAlpha runs, it is 0, and
     * images decoded by loadImage get Drawable alpha 0, which is fully transparent.
     */
    private static int alpha;

    public ThemeDrawables(Context context, boolean colored) {
        this.context = context;
        this.colored = colored;
    }

    /**
     * Turns a transparency percentage into 0–255 opacity with integer math: 0 gives 255, 100 gives
     * 0, and 30 gives 70*255/100 = 178.
     */
    public static void setAlpha(int transparencyValue) {
        alpha = (100 - transparencyValue) * 255 / 100;
    }

    public KeyboardThemeResources.IconStyle loadCustomPopup() {
        try {
            // Both a missing image (a RuntimeException from loadImage) and any other failure reach
            // the caller as ThemeLoadException.
            return loadPopup(new AssetThemeSource(context, "custom"));
        } catch (Exception e) {
            throw new ThemeLoadException(e);
        }
    }

    public KeyboardThemeResources.KeyDrawables loadCustomKeys() {
        try {
            return loadKeys(new AssetThemeSource(context, "custom"));
        } catch (Exception e) {
            throw new ThemeLoadException(e);
        }
    }

    public KeyboardThemeResources.ButtonStyle loadCustomMore() {
        try {
            return loadMore(new AssetThemeSource(context, "custom"));
        } catch (Exception e) {
            throw new ThemeLoadException(e);
        }
    }

    private KeyboardThemeResources.KeyDrawables loadKeys(ThemeSource source) {
        KeyboardThemeResources.KeyDrawables result = new KeyboardThemeResources.KeyDrawables();
        // keyPressedBackground and keyShadow use the same file pair but get separate
        // StateListDrawable instances, so changing one leaves the other unchanged.
        result.keyBackground = createKeyStateDrawable(source, "kbd_key_normal_default.9.png", "kbd_key_normal_pressed.9.png");
        result.keyPressedBackground = createKeyStateDrawable(source, "kbd_key_nopreview_default.9.png", "kbd_key_nopreview_pressed.9.png");
        result.keyShadow = createKeyStateDrawable(source, "kbd_key_nopreview_default.9.png", "kbd_key_nopreview_pressed.9.png");
        return result;
    }

    public KeyboardThemeResources.IconStyle loadPopup(ThemeSource source) {
        KeyboardThemeResources.IconStyle result = new KeyboardThemeResources.IconStyle();
        String defaultDrawable = "kbd_key_popup.9.png";
        // The popup is a single drawable with no pressed state, and it still goes through the
        // color-or-image check.
        result.background = loadColorOrImage(source, colored ? defaultDrawable : "grey" + defaultDrawable);
        return result;
    }

    private StateListDrawable createKeyStateDrawable(ThemeSource source, String defaultDrawable, String pressedDrawable) {
        StateListDrawable keyDrawable = new StateListDrawable();
        String newDefaultDrawable = !colored ? "grey" + defaultDrawable : defaultDrawable;
        String newPressedDrawable = !colored ? "grey" + pressedDrawable : pressedDrawable;
        Drawable pressedDrawableObject = loadColorOrImage(source, newPressedDrawable);
        // The pressed state must be added before the empty state set. StateListDrawable uses the
        // first matching entry, and an empty set matches every state, so reversing the order would
        // never show the pressed image.
        keyDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawableObject);
        keyDrawable.addState(new int[0], loadColorOrImage(source, newDefaultDrawable));
        return keyDrawable;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings such as file names, and that is
     * how image names reach loadImage. A color like "#FF0000" becomes a ColorDrawable with no
     * alpha applied.
     */
    private Drawable loadColorOrImage(ThemeSource source, String colorOrDrawable) {
        try {
            return new ColorDrawable(Color.parseColor(colorOrDrawable));
        } catch (IllegalArgumentException e) {
            return loadImage(source, colorOrDrawable);
        }
    }

    private Drawable loadImage(ThemeSource source, String drawable) {
        String drawablePath = new File(drawable).getPath();
        try {
            Drawable result = decodeDrawable(source, drawablePath, DisplayMetrics.DENSITY_XXXHIGH);
            // This is the only place the shared alpha is applied.
            result.setAlpha(alpha);
            return result;
        } catch (IOException e) {
            throw new RuntimeException("Missing " + source.resolveUri(drawable));
        }
    }

    /**
     * The more panel uses loadColorOrAsset, so its images keep full opacity whatever setAlpha was
     * given.
     */
    private KeyboardThemeResources.ButtonStyle loadMore(ThemeSource source) {
        KeyboardThemeResources.ButtonStyle result = new KeyboardThemeResources.ButtonStyle();
        String name = "key_more_bg.9.png";
        result.background = loadColorOrAsset(source, name);
        String defaultDrawable = "kbd_key_accented_default.9.png";
        String pressedDrawable = "kbd_key_accented_pressed.9.png";
        result.accentedKeyBackground = createAccentedStateDrawable(source, defaultDrawable, pressedDrawable);
        return result;
    }

    private StateListDrawable createAccentedStateDrawable(ThemeSource source, String defaultDrawable, String pressedDrawable) {
        StateListDrawable keyDrawable = new StateListDrawable();
        String newDefaultDrawable = !colored ? "grey" + defaultDrawable : defaultDrawable;
        String newPressedDrawable = !colored ? "grey" + pressedDrawable : pressedDrawable;
        Drawable pressedDrawableObject = loadColorOrAsset(source, newPressedDrawable);
        keyDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawableObject);
        keyDrawable.addState(new int[0], loadColorOrAsset(source, newDefaultDrawable));
        return keyDrawable;
    }

    /**
     * Same color-first check as loadColorOrImage, but images are returned without the shared
     * alpha.
     */
    private Drawable loadColorOrAsset(ThemeSource source, String colorOrDrawable) {
        try {
            return new ColorDrawable(Color.parseColor(colorOrDrawable));
        } catch (IllegalArgumentException ignored) {
            return loadAssetImage(source, colorOrDrawable);
        }
    }

    private Drawable loadAssetImage(ThemeSource source, String drawable) {
        String drawablePath = new File(drawable).getPath();
        try {
            return decodeDrawable(source, drawablePath, DisplayMetrics.DENSITY_XXXHIGH);
        } catch (IOException e) {
            throw new RuntimeException("Missing " + source.resolveUri(drawable));
        }
    }

    /**
     * The TypedValue density tells createFromResourceStream that the source is xxxhigh, so images
     * are scaled to the device's density. The stream is closed in finally even when decoding
     * throws.
     */
    private Drawable decodeDrawable(ThemeSource source, String drawablePath, int density) throws java.io.IOException {
        Drawable result;
        InputStream stream = null;
        try {
            stream = source.openStream(drawablePath);
            TypedValue value = new TypedValue();
            value.density = density;
            result = Drawable.createFromResourceStream(context.getResources(), value, stream, null);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return result;
    }

    private static class ThemeLoadException extends RuntimeException {
        public ThemeLoadException(Exception cause) {
            super(cause);
        }
    }

    private static class AssetThemeSource extends ThemeSource {
        private final Context context;

        public AssetThemeSource(Context context, String name) {
            super(name);
            this.context = context;
        }

        @Override
        public InputStream openStream(String relativePath) throws java.io.IOException {
            // Opens assets/<name>/<relativePath>, for example "custom/kbd_key_popup.9.png".
            return context.getAssets().open(new File(getName(), relativePath).getPath());
        }

        @Override
        public Uri resolveUri(String relativePath) {
            return Uri.parse("file:///android_asset/").buildUpon()
                    .appendEncodedPath(getName()).appendEncodedPath("custom").build();
        }
    }

    /**
     * Decouples the image loaders from where the image streams come from, keyed by a folder name.
     */
    private abstract static class ThemeSource {
        private final String name;

        public ThemeSource(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public abstract InputStream openStream(String relativePath) throws java.io.IOException;
        public abstract Uri resolveUri(String relativePath);
    }
}
