/*
 * Finds keyboard themes in two places, the "themes" folder of the app assets and a "themes" folder
 * under the app's files directory, and builds a KeyboardThemeResources from a chosen theme's
 * resources.json. Each theme is a folder holding description.json, resources.json and images kept
 * in density folders such as "xhdpi". A ThemeSource hides whether that folder is an asset path or
 * a file path. getThemes tags each RedrawThemeInfo with mode 0 (asset) or 1 (user file), and
 * getResources uses that mode to rebuild the matching source. Image lookups walk density folders
 * in an order computed once in the constructor, and many JSON entries fall back to values loaded
 * earlier, so loadResources must fill its fields in the order shown.
 */
package com.zenrelio.keyboard.themes.redraw;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.TypedValue;

import com.android.inputmethod.keyboard.o;
import com.android.inputmethod.latin.common.FileUtils;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.themes.ThemeBackgroundDrawable;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeLoader;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RedrawThemeLoader extends ThemeLoader {
  private final Context context;
  /**
   * Candidate dpi values sorted by DensityComparator; every image and preview lookup tries their
   * folders in this order and takes the first hit.
   */
  private final List<Integer> densities;

  public RedrawThemeLoader(Context context) {
    // The application context is kept rather than the one passed in, so the loader does not hold a
    // shorter-lived context.
    this.context = context.getApplicationContext();
    this.densities = getDensityList();
  }

  @Override
  public List<ThemeInfo> getThemes() {
    List<ThemeInfo> themes = new ArrayList<>();
    // Asset themes come first and are strict: an empty assets folder or any broken bundled theme
    // throws ThemeLoadException. User themes that fail to load are skipped silently.
    loadAssetThemes(themes);
    loadUserThemes(themes);
    return themes;
  }

  @Override
  public KeyboardThemeResources getResources(ThemeInfo theme) {
    // Throws IllegalArgumentException for any ThemeInfo that was not produced by this loader.
    RedrawThemeInfo themeInfo = toRedrawTheme(theme);
    // Failures are handled differently by mode: asset themes wrap the error in ThemeLoadException,
    // user themes print it and return null, so callers must handle null. Any other mode throws.
    if (themeInfo.mode == 0) {
      try {
        // For asset themes themeName is the asset-relative root, such as "themes/<folder>", as set
        // by createThemeInfo.
        ThemeSource source = new AssetThemeSource(context, themeInfo.themeName);
        return loadResources(source);
      } catch (Exception e){
        throw new ThemeLoadException(e);
      }
    } else if (themeInfo.mode == 1) {
      try {
        // For user themes themeName is the directory path taken from File.getPath during
        // discovery.
        return loadResources(new FileThemeSource(themeInfo.themeName));
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    } else {
      throw new RuntimeException();
    }
  }

  @Override
  public void deleteTheme(ThemeInfo theme) {
    RedrawThemeInfo redrawTheme = toRedrawTheme(theme);
    // Only themes reporting isEditable are removed; themeName is the theme folder, so the folder
    // and everything under it are deleted before start is called on the ThemeManager singleton.
    if (redrawTheme.isEditable()) {
      FileUtils.deleteRecursively(new File(redrawTheme.themeName));
      ThemeManager.getInstance().start();
    }
  }

  /**
   * read the themes directory in the app's files folder and find themes.
   */
  private void loadUserThemes(List<ThemeInfo> list) {
    // listFiles returns null when this folder does not exist or cannot be read, in which case no
    // user themes are added.
    final String destination = context.getFilesDir().toString() + "/themes/";
    File themesFolder = new File(destination);
    File[] files = themesFolder.listFiles();
    if (files == null) return;
    for (File file : files) {
      // Each subdirectory is treated as one theme; plain files are ignored.
      if (file.isDirectory()) {
        FileThemeSource fileThemeSource = new FileThemeSource(file.getPath());
        try {
          // A folder lacking a readable description.json, a required key or a preview image throws
          // here and is skipped.
          RedrawThemeInfo themeInfo = createThemeInfo(fileThemeSource, 1);
          list.add(themeInfo);
        } catch (Exception e) {
          // ignore
        }
      }
    }
  }

  /**
   * read the themes directory in the assets and find themes.
   *
   * @throws ThemeLoadException
   */
  private void loadAssetThemes(List<ThemeInfo> themes) {
    AssetManager assets = context.getAssets();
    String[] files;
    try {
      // AssetManager.list returns bare entry names, so each is joined with "themes" below to form
      // the asset root.
      files = assets.list("themes");
    } catch (Exception e) {
      throw new ThemeLoadException(e);
    }
    if (files == null || files.length == 0) throw new ThemeLoadException();
    for (String file : files) {
      // theme path in assets folder
      String path = new File("themes", file).getPath();
      ThemeSource source = new AssetThemeSource(context, path);
      try {
        themes.add(createThemeInfo(source, 0));
      } catch (Exception e) {
        // A single bundled theme that fails aborts the whole list.
        throw new ThemeLoadException(e);
      }
    }
  }

  /**
   * description.json must hold "preview", "name" and "id"; the "id" integer is passed as the
   * version argument, and a missing key throws JSONException.
   */
  private RedrawThemeInfo createThemeInfo(ThemeSource source, int mode) throws JSONException {
    JSONObject description = readJsonObject(source, "description.json");
    String previewName = description.getString("preview");
    // Throws RuntimeException when the preview image is in none of the density folders.
    Uri preview = resolvePreviewUri(source, previewName);
    String name = description.getString("name");
    int version = description.getInt("id");
    // The source root is stored as themeName so getResources and deleteTheme can locate the folder
    // again.
    String themeName = source.getPath2();
    return new RedrawThemeInfo(preview, name, version, mode, themeName);
  }

  private RedrawThemeInfo toRedrawTheme(ThemeInfo theme) {
    if (!(theme instanceof RedrawThemeInfo))
      throw new IllegalArgumentException();
    return (RedrawThemeInfo) theme;
  }

  /**
   * Only checks for existence and returns the URI of the first density folder holding the image,
   * without decoding it.
   */
  private Uri resolvePreviewUri(ThemeSource source, String drawableName) {
    for (int density : densities) {
      String directoryName = densityName(density);
      String imageAddress = new File(directoryName, drawableName).getPath();
      if (source.exists2(imageAddress)) return source.toUri(imageAddress);
    }
    throw new RuntimeException("Missing " + source.toUri(drawableName));
  }

  /**
   * Keys read with getJSONObject or getString are required and a missing one aborts the load.
   * keyDrawables and keyColors must be set before loadBackgroundStyle and loadEmojiDrawable, which
   * derive fallbacks from them, and fillColorGroups runs last, after every field is set.
   */
  private KeyboardThemeResources loadResources(ThemeSource source) throws Exception {
    JSONObject resources = readJsonObject(source, "resources.json");
    KeyboardThemeResources result = new KeyboardThemeResources();
    result.keyBackground = loadKeyboardBackground(source, resources);
    result.keyDrawables = loadKeyStyles(source, resources.getJSONObject("key_background"));
    result.keyColors = loadKeyLabelColors(resources.getJSONObject("key_label_color"));
    result.iconStyle = loadKeyPreview(source, resources.getJSONObject("key_preview"));
    result.toolbarDrawables = loadSymbolShift(source, resources.getJSONObject("symbol_shift"));
    result.panelBackground = loadStateDrawable(source, resources, "symbol_delete");
    result.popupBackground = loadStateDrawable(source, resources, "symbol_space");
    result.buttonStyle = loadBackgroundStyle(result, source, resources.getJSONObject("more_keys"));
    result.spaceStyle = loadTopBar(source, resources.getJSONObject("topbar"));
    // Color.parseColor throws IllegalArgumentException for an unrecognised color string, which
    // also aborts the load.
    result.navigationBarColor = Color.parseColor(resources.getString("swipe_trail_color"));
    result.candidateBackground = loadEmojiDrawable(source, resources, "symbol_emoji", result.keyColors.keyTextColors.getDefaultColor());
    result.popupDrawables = loadActionDrawables(source, resources, "symbol_action");
    result.fillColorGroups();
    return result;
  }

  /**
   * Accepts either one image name used for all six action icons or an object with a separate entry
   * per action.
   */
  private KeyboardThemeResources.PopupDrawables loadActionDrawables(ThemeSource source, JSONObject json, String key) throws JSONException {
    KeyboardThemeResources.PopupDrawables popupDrawables = new KeyboardThemeResources.PopupDrawables();
    try {
      Drawable icon = findDrawable(source, json.getString(key));
      // Each field gets its own newDrawable from the shared constant state, so the six icons are
      // distinct Drawable instances.
      popupDrawables.doneIcon = icon.getConstantState().newDrawable();
      popupDrawables.goIcon = icon.getConstantState().newDrawable();
      popupDrawables.enterIcon = icon.getConstantState().newDrawable();
      popupDrawables.nextIcon = icon.getConstantState().newDrawable();
      popupDrawables.searchIcon = icon.getConstantState().newDrawable();
      popupDrawables.sendIcon = icon.getConstantState().newDrawable();
    } catch (Exception e) {
      // Reached when the value is not a loadable single image; the object must then have done, go,
      // enter, next, search and send, each a name or a default/pressed object.
      JSONObject jsonObject = json.getJSONObject(key);
      popupDrawables.doneIcon = loadStateDrawable(source, jsonObject, "done");
      popupDrawables.goIcon = loadStateDrawable(source, jsonObject, "go");
      popupDrawables.enterIcon = loadStateDrawable(source, jsonObject, "enter");
      popupDrawables.nextIcon = loadStateDrawable(source, jsonObject, "next");
      popupDrawables.searchIcon = loadStateDrawable(source, jsonObject, "search");
      popupDrawables.sendIcon = loadStateDrawable(source, jsonObject, "send");
    }
    return popupDrawables;
  }

  /**
   * Fallbacks come from the already loaded main key background and label colors: the pressed and
   * normal layers are read out of keyBackground and copied. "background" is required, while
   * "key_background" and "key_label_color" only override the states they provide.
   */
  private KeyboardThemeResources.ButtonStyle loadBackgroundStyle(KeyboardThemeResources resources, ThemeSource source, JSONObject json) throws JSONException, IOException {
    Drawable pressedKey = getStateDrawable(resources.keyDrawables.keyBackground, new int[]{ android.R.attr.state_pressed }).getConstantState().newDrawable();
    Drawable normalKey = getStateDrawable(resources.keyDrawables.keyBackground, new int[0]).getConstantState().newDrawable();
    int normalText = resources.keyColors.keyTextColors.getColorForState(new int[0], resources.keyColors.keyTextColors.getDefaultColor());
    int pressedText = resources.keyColors.keyTextColors.getColorForState(new int[]{ android.R.attr.state_pressed }, resources.keyColors.keyTextColors.getDefaultColor());

    KeyboardThemeResources.ButtonStyle buttonStyle = new KeyboardThemeResources.ButtonStyle();
    buttonStyle.background = loadBackgroundDrawable(source, json.getString("background"));
    buttonStyle.accentedKeyBackground = loadPressedStateDrawable(source, json, "key_background", normalKey, pressedKey);
    buttonStyle.textColors = loadColorState(json, "key_label_color", normalText, pressedText);
    return buttonStyle;
  }

  private Drawable loadKeyboardBackground(ThemeSource source, JSONObject json) throws JSONException, IOException {
    Drawable portraitDrawable = loadBackgroundDrawable(source, json.getString("keyboard_background"));
    // The landscape image is optional; a missing key or a JSON null yields null and only the
    // portrait drawable is supplied.
    String landscapeResourceName = json.has("keyboard_background_landscape") && !json.isNull("keyboard_background_landscape") ? json.getString("keyboard_background_landscape") : null;
    Drawable landscapeDrawable = landscapeResourceName != null ? loadBackgroundDrawable(source, landscapeResourceName) : null;
    ThemeBackgroundDrawable.ScaleMode scaleMode = ThemeBackgroundDrawable.ScaleMode.FILL_HEIGHT_STRETCH_WIDTH;
    return new ThemeBackgroundDrawable(context, portraitDrawable, landscapeDrawable, scaleMode);
  }

  /**
   * "normal" and "nopreview" are required objects with both "pressed" and "default". The other
   * four are optional and fall back in order, so keyShadow must be set before keyHint, which falls
   * back to it.
   */
  private KeyboardThemeResources.KeyDrawables loadKeyStyles(ThemeSource source, JSONObject basic) throws JSONException, IOException {
    KeyboardThemeResources.KeyDrawables keyDrawables = new KeyboardThemeResources.KeyDrawables();
    // state list drawables
    keyDrawables.keyBackground = buildPressedState(source, basic.getJSONObject("normal"));
    keyDrawables.keyPressedBackground = buildPressedState(source, basic.getJSONObject("nopreview"));
    // optional drawables
    keyDrawables.keyShadow = loadOptionalDrawable(source, basic, "space", keyDrawables.keyPressedBackground);
    keyDrawables.keySpecialBackground = loadOptionalDrawable(source, basic, "big_normal", keyDrawables.keyBackground);
    keyDrawables.keySpecialPressedBackground= loadOptionalDrawable(source, basic, "big_nopreview", keyDrawables.keyPressedBackground);
    keyDrawables.keyHint = loadOptionalDrawable(source, basic, "big_space", keyDrawables.keyShadow);
    return keyDrawables;
  }

  /**
   * Any failure, whether a missing key, a missing image or a bad value, returns a new drawable
   * from the fallback's constant state, so two fields never share one instance.
   */
  private Drawable loadOptionalDrawable(ThemeSource source, JSONObject json, String key, Drawable fallback) {
    try {
      return buildPressedState(source, json.getJSONObject(key));
    } catch (Exception e) {
      return fallback.getConstantState().newDrawable();
    }
  }

  /**
   * "normal" and "nopreview" are required; the optional lists reuse the fallback instance itself
   * when absent or unparsable.
   */
  private KeyboardThemeResources.KeyColors loadKeyLabelColors(JSONObject json) throws JSONException {
    KeyboardThemeResources.KeyColors keyColors = new KeyboardThemeResources.KeyColors();
    // required color states
    keyColors.keyTextColors = parseColorState(json.getJSONObject("normal"));
    keyColors.specialKeyTextColors = parseColorState(json.getJSONObject("nopreview"));
    // optional colors
    keyColors.hintTextColors = getColorStateOr(json, "space", keyColors.specialKeyTextColors);
    keyColors.keyPressedColors = getColorStateOr(json, "big_normal", keyColors.keyTextColors);
    keyColors.keyShadowColors = getColorStateOr(json, "big_nopreview", keyColors.specialKeyTextColors);
    return keyColors;
  }

  private ColorStateList getColorStateOr(JSONObject json, String key, ColorStateList fallback) {
    try {
      return parseColorState(json.getJSONObject(key));
    } catch (Exception e) {
      return fallback;
    }
  }

  /**
   * "background" may be a color or an image name; "label_color" is required and must be a color
   * string.
   */
  private KeyboardThemeResources.IconStyle loadKeyPreview(ThemeSource source, JSONObject json) throws JSONException, IOException {
    KeyboardThemeResources.IconStyle iconStyle = new KeyboardThemeResources.IconStyle();
    iconStyle.background = loadBackgroundDrawable(source, json.getString("background"));
    iconStyle.textColor = Color.parseColor(json.getString("label_color"));
    return iconStyle;
  }

  private KeyboardThemeResources.SpaceStyle loadTopBar(ThemeSource source, JSONObject json) {
    KeyboardThemeResources.SpaceStyle spaceStyle = new KeyboardThemeResources.SpaceStyle();
    // If any of the three values fails, all three are replaced with the white background and black
    // colors below, including values that had loaded.
    try {
      spaceStyle.background = loadBackgroundDrawable(source, json.getString("background"));
      spaceStyle.iconColor = Color.parseColor(json.getString("functions_color"));
      spaceStyle.textColor = Color.parseColor(json.getString("label_color"));
    } catch (Exception e) {
      spaceStyle.background = new ColorDrawable(Color.WHITE);
      spaceStyle.iconColor = Color.BLACK;
      spaceStyle.textColor = Color.BLACK;
    }
    // backgroundColor is always derived from whichever background ended up set.
    spaceStyle.backgroundColor = KeyboardThemeResources.colorOf(spaceStyle.background);
    return spaceStyle;
  }

  private KeyboardThemeResources.ToolbarDrawables loadSymbolShift(ThemeSource source, JSONObject json) throws JSONException, IOException {
    KeyboardThemeResources.ToolbarDrawables toolbarDrawables = new KeyboardThemeResources.ToolbarDrawables();
    // Each of the three entries may be a plain image name or a default/pressed object; see
    // loadStateDrawable.
    toolbarDrawables.shiftIcon = loadStateDrawable(source, json, "default");
    toolbarDrawables.shiftedIcon = loadStateDrawable(source, json, "pressed");
    toolbarDrawables.capsLockIcon = loadStateDrawable(source, json, "locked");
    return toolbarDrawables;
  }

  /**
   * Anything Color.parseColor accepts, such as "#FF202020", becomes a ColorDrawable; any other
   * string is treated as an image name. findDrawable reports a missing image with
   * RuntimeException, not IOException.
   */
  private Drawable loadBackgroundDrawable(ThemeSource source, String nameOrColor) throws IOException {
    try {
      int color = Color.parseColor(nameOrColor);
      return new ColorDrawable(color);
    } catch (IllegalArgumentException e) {
      return findDrawable(source, nameOrColor);
    }
  }

  /**
   * Load a drawable by name, or a normal and optional pressed state drawable
   * @param source theme source
   * @param json object holding either a drawable name or :
   *             {
   *                default: name
   *                pressed: name
   *             }
   * @param defaultKey key of the entry in json
   * @return loaded drawable
   */
  private Drawable loadStateDrawable(ThemeSource source, JSONObject json, String defaultKey) throws JSONException {
    // If the value is not a plain image name that loads, the catch reads it as an object with a
    // required "default" and an optional "pressed".
    try {
      String name = json.getString(defaultKey);
      return findDrawable(source, name);
    } catch (Exception e) {
      JSONObject states = json.getJSONObject(defaultKey);
      String stateDefault = states.getString("default");
      Drawable defaultBack = findDrawable(source, stateDefault);
      // A missing or JSON-null "pressed" returns the default image alone, with no state list.
      boolean shouldBuildState = states.has("pressed") && !states.isNull("pressed");
      if (shouldBuildState) {
        String pressedName = states.getString("pressed");
        Drawable pressedBack = findDrawable(source, pressedName);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed entry is added before the empty state set, because a StateListDrawable uses
        // the first matching set and the empty set matches every state.
        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressedBack);
        stateListDrawable.addState(new int[0], defaultBack);
        return stateListDrawable;
      } else {
        return defaultBack;
      }
    }
  }

  /**
   * Starts from the given fallbacks and replaces "default" and "pressed" each independently, only
   * when present and loadable; all errors are ignored, so the result is always a two-state list.
   */
  private StateListDrawable loadPressedStateDrawable(ThemeSource source, JSONObject json, String key, Drawable fallback, Drawable fallbackPressed) {
    JSONObject states = null;
    try {
      states = json.getJSONObject(key);
    } catch (JSONException ignore) {
    }
    if (states != null) {
      try {
        String stateDefault = states.getString("default");
        fallback = loadBackgroundDrawable(source, stateDefault);
      } catch (Exception ignore) {
      }
      try {
        String pressedName = states.getString("pressed");
        fallbackPressed = loadBackgroundDrawable(source, pressedName);
      } catch (Exception ignore) {
      }
    }

    StateListDrawable stateListDrawable = new StateListDrawable();
    stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, fallbackPressed);
    stateListDrawable.addState(new int[0], fallback);
    return stateListDrawable;
  }

  /**
   * Both "pressed" and "default" are required, and each may be a color or an image name.
   */
  private StateListDrawable buildPressedState(ThemeSource source, JSONObject json) throws JSONException, IOException {
    StateListDrawable stateListDrawable = new StateListDrawable();
    Drawable pressed = loadBackgroundDrawable(source, json.getString("pressed"));
    Drawable normal = loadBackgroundDrawable(source, json.getString("default"));
    stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressed);
    stateListDrawable.addState(new int[0], normal);
    return stateListDrawable;
  }

  /**
   * Only missing keys are ignored. A present but malformed color string makes Color.parseColor
   * throw IllegalArgumentException, which is not caught here.
   */
  private ColorStateList loadColorState(JSONObject json, String key, int normalColor, int pressedColor) {
    JSONObject states = null;
    try {
      states = json.getJSONObject(key);
    } catch (JSONException ignore) {
    }
    if (states != null) {
      try {
        normalColor = Color.parseColor(states.getString("default"));
      } catch (JSONException ignore) {
      }
      try {
        pressedColor = Color.parseColor(states.getString("pressed"));
      } catch (JSONException ignore) {
      }
    }
    // Pressed comes before the catch-all empty state, as in the drawable state lists.
    return new ColorStateList(new int[][]{ new int[]{ android.R.attr.state_pressed }, new int[0] }, new int[] {
        pressedColor, normalColor
    });
  }

  /**
   * Both colors are required; a missing key throws JSONException and a bad string throws
   * IllegalArgumentException.
   */
  private ColorStateList parseColorState(JSONObject json) throws JSONException {
    return new ColorStateList(new int[][]{ new int[]{ android.R.attr.state_pressed }, new int[0] }, new int[] {
            Color.parseColor(json.getString("pressed")),
            Color.parseColor(json.getString("default"))
    });
  }

  /**
   * Three outcomes: a missing or non-object entry gives the built-in emoji icon unchanged; an
   * entry whose "default" is JSON null gives that icon passed through o.a with fallbackColor for
   * both states; otherwise the entry is tried as images and then as colors.
   */
  private Drawable loadEmojiDrawable(ThemeSource source, JSONObject json, String key, int fallbackColor) {
    try {
      JSONObject jsonObject = json.getJSONObject(key);
      String defaultState = jsonObject.optString("default");
      if (defaultState != null && !defaultState.equals("null")) {
        try {
          // The whole entry is handed to loadStateDrawable so a plain name or an image
          // default/pressed pair is tried first.
          return loadStateDrawable(source, json, key);
        } catch (Exception e) {
          // If images fail, "default" and "pressed" are read as colors, each falling back to the
          // key label color.
          ColorStateList stateList = loadColorState(json, key, fallbackColor, fallbackColor);
          StateListDrawable stateListDrawable = new StateListDrawable();
          int normalColor = stateList.getColorForState(new int[0], fallbackColor);
          // mutate gives each built-in icon copy its own state before it is passed to o.a with its
          // color.
          Drawable normal = o.a(ViewUtils.getDrawable(context, R.drawable.kbd_sym_emoji).
                  mutate(), normalColor);
          int pressedColor = stateList.getColorForState(new int[]{ android.R.attr.state_pressed }, fallbackColor);
          Drawable pressed = o.a(ViewUtils.getDrawable(context, R.drawable.kbd_sym_emoji).
                  mutate(), pressedColor);
          stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressed);
          stateListDrawable.addState(new int[0], normal);
          return stateListDrawable;
        }
      } else {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable all = o.a(ViewUtils.getDrawable(context, R.drawable.kbd_sym_emoji).
              mutate(), fallbackColor);
        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, all);
        stateListDrawable.addState(new int[0], all);
        return stateListDrawable;
      }
    } catch (JSONException e) {
      // No emoji entry, or an entry that is not an object, leaves the built-in icon without any
      // color applied.
      return ViewUtils.getDrawable(context, R.drawable.kbd_sym_emoji).
              mutate();
    }
  }

  private Drawable findDrawable(ThemeSource source, String name) {
    // Tries each density folder in preference order; an IOException, such as a missing file, moves
    // on to the next folder.
    for (int density : densities) {
      try {
        String directoryName = densityName(density);
        String address = new File(directoryName, name).getPath();
        return loadDrawableFromStream(source, address, density);
      } catch (IOException e) {
        // ignore
      }
    }
    // Reached only when no density folder yielded the image; the message carries the URI of the
    // bare name.
    throw new RuntimeException("Missing " + source.toUri(name));
  }

  private Drawable loadDrawableFromStream(ThemeSource source, String name, int density) throws IOException {
    InputStream stream = null;
    try {
      stream = source.open2(name);

      TypedValue value = new TypedValue();
      // Setting the density of the folder the image came from lets createFromResourceStream scale
      // it for the device's screen.
      value.density =  density;
      return Drawable.createFromResourceStream(context.getResources(), value,
              stream, null);
    } finally {
      // The stream is closed even when decoding throws.
      if (stream != null) {
        stream.close();
      }
    }
  }

  private List<Integer> getDensityList() {
    // The six standard density buckets; densityName has a folder name for each and rejects
    // anything else.
    List<Integer> densities = new ArrayList<>(Arrays.asList(120, 160, 240, 320, 480, 640));
    Collections.sort(densities, new DensityComparator(context));
    return densities;
  }

  private String densityName(int density) {
    switch (density) {
      case 120:
        return "ldpi";
      case 160:
        return "mdpi";
      case 240:
        return "hdpi";
      case 320:
        return "xhdpi";
      case 480:
        return "xxhdpi";
      case 640:
        return "xxxhdpi";
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Raw Comparator whose compare casts both arguments to Integer, so only Integer lists may be
   * sorted with it.
   */
  private static class DensityComparator implements Comparator {
    private final int deviceDensity;

    @Override
    public int compare(Object a, Object b) {
      return compareDensity((Integer) a, (Integer) b);
    }

    public DensityComparator(Context context) {
      // Device density is read once, when the comparator is created.
      this.deviceDensity = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Orders an exact match first, then densities above the device from nearest up, then those
     * below from nearest down. For a 420 dpi device the order is 480, 640, 320, 240, 160, 120; for
     * 320 dpi it is 320, 480, 640, 240, 160, 120.
     */
    public int compareDensity(Integer a, Integer b) {
      if (a.equals(b)) return 0;
      // we prefer larger images
      int da = a - deviceDensity;
      int db = b - deviceDensity;
      if (da == 0) return -1;
      if (db == 0) return 1;
      // Same side of the device density: the one farther away sorts later, so 480 comes before 640
      // on a 420 dpi device.
      if (Math.signum(da) == Math.signum(db)) return Math.abs(da) >= Math.abs(db) ? 1 : -1;
      else return da <= db ? 1 : -1;
    }
  }

  private JSONObject readJsonObject(ThemeSource source, String path) throws JSONException {
    if (path == null) return null;
    String content = readTextFile(source, path);
    final JSONObject object = new JSONObject(content);
    return object;
  }

  private String readTextFile(ThemeSource source, String path) {
    InputStream stream = null;
    byte[] buffer = null;
    try {
      // Reads the whole file in one read sized by available(). A short read returns null, and an
      // IOException is printed and returns null when it happens before the buffer exists.
      stream = source.open2(path);
      int available = stream.available();
      buffer = new byte[available];
      int read = stream.read(buffer);
      if (read != available) return null;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    if (buffer == null) return null;
    // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
    return new String(buffer);
  }


  /**
   * Get the drawable shown for a state, leaving the parent's state unchanged
   * @param drawable parent
   * @param state selected state
   * @return current drawable for the state
   */
  private Drawable getStateDrawable(Drawable drawable, final int[] state) {
    // The state is switched only to read the matching layer and then restored, so the shared key
    // background's displayed state is unchanged.
    int[] oldState = drawable.getState();
    drawable.setState(state);
    Drawable current = drawable.getCurrent();
    drawable.setState(oldState);
    return current;
  }

  /**
   * Root folder of one theme; every operation takes a path relative to this root, such as
   * "xhdpi/key.png".
   */
  private abstract static class ThemeSource {
    private final String path;

    public ThemeSource(String path) {
      this.path = path;
    }

    public String getPath2() {
      return path;
    }

    public abstract InputStream open2(String path) throws IOException;

    public abstract boolean exists2(String path);

    public abstract Uri toUri(String path);
  }

  /**
   * Theme rooted at an asset-relative path such as "themes/<folder>".
   */
  private static class AssetThemeSource extends ThemeSource {
    private final Context context;

    public AssetThemeSource(Context context, String path) {
      super(path);
      this.context = context;
    }

    @Override
    public boolean exists2(String path) {
      // Existence is tested by opening and immediately closing the asset; any failure counts as
      // missing.
      try {
        open2(path).close();
        return true;
      } catch (Exception e) {
        return false;
      }
    }

    @Override
    public InputStream open2(String path) throws IOException {
      return context.getAssets().open(new File(getPath2(), path).getPath());
    }

    @Override
    public Uri toUri(String path) {
     return Uri.parse("file:///android_asset/")
              .buildUpon()
              .appendEncodedPath(getPath2())
              .appendEncodedPath(path).build();
    }
  }

  /**
   * Theme rooted at a directory path on the file system.
   */
  private static class FileThemeSource extends ThemeSource {
    public FileThemeSource(String path) {
      super(path);
    }

    @Override
    public boolean exists2(String path) {
      return new File(getPath2(), path).exists();
    }

    @Override
    public InputStream open2(String path) throws IOException {
      return new FileInputStream(new File(getPath2(), path));
    }

    @Override
    public Uri toUri(String path) {
      return Uri.parse("file://")
              .buildUpon()
              .appendEncodedPath(getPath2())
              .appendEncodedPath(path).build();
    }
  }

  /**
   * Unchecked, so it passes through the overridden loader methods without being declared; the
   * no-argument form is used when the assets theme folder is empty or missing.
   */
  private static class ThemeLoadException extends RuntimeException {
    public ThemeLoadException() {
    }

    public ThemeLoadException(Exception e) {
      super(e);
    }
  }
}
