/*
 * Keeps two theme configurations for a custom keyboard: an active one and a preview one, each
 * built from indices into the scheme lists of ColorSchemes and from values persisted in
 * CustomThemeStore. A single instance is created by init and fetched by getInstance; construction
 * runs load, which restores the saved indices once, builds both settings objects and attaches the
 * saved background image when its file exists. The setActive* methods record the chosen index and
 * change the active settings, while the setPreview* methods change only the preview settings.
 * savePreview writes a preview bitmap and packs the current indices into a CustomSlotModel;
 * applyToSettings replays such a model through the setters, and restore then hands it to
 * ThemeManager through activate.
 */
package com.zenrelio.keyboard.themes.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.zenrelio.keyboard.app.customkeyboard.ThemeSettings;
import com.zenrelio.keyboard.app.customkeyboard.background.BackgroundItem;
import com.zenrelio.keyboard.app.customkeyboard.model.colors.ColorItem;
import com.zenrelio.keyboard.app.customkeyboard.model.colors.ThemeColors;
import com.zenrelio.keyboard.app.customkeyboard.model.options.ToggleSettings;
import com.zenrelio.keyboard.room.CustomSlotModel;
import com.zenrelio.keyboard.themes.ThemeBackgroundDrawable;
import com.zenrelio.keyboard.themes.ThemeManager;

import java.io.File;
import java.util.List;

public class CustomThemeManager {
    /**
     * Assigned once by init; getInstance throws IllegalStateException before that, and a second
     * init call throws as well.
     */
    private static CustomThemeManager instance;

    private Context context;
    private ThemeSettings activeSettings;
    /**
     * load and reset give this its own item copies, so preview edits leave the active settings
     * alone; after activate both fields hold the same object, and later setPreview* calls then
     * change the active settings too.
     */
    private ThemeSettings previewSettings;

    /**
     * These indices point into the ColorSchemes lists and are what savePreview writes into the
     * model; backgroundIndex also picks which key colour list loadKeyColors returns, so layout
     * indices only mean something together with it.
     */
    private int backgroundIndex;
    private int colorIndex;
    private int keyboardIndex;
    private int layoutIndex;
    private int symbolIndex;

    /**
     * Starts at 0; savePreview replaces it only when the active background has no image, otherwise
     * it keeps the value from setPreviewId or an earlier call.
     */
    private int previewId;

    /**
     * Both start at -1, and runAndReset sets them to 0 once its runnable has returned.
     */
    int runState = -1;
    int runStage = -1;

    /**
     * Set before any stored value is read, so a load that throws partway is not retried by a later
     * call.
     */
    private boolean loaded = false;

    private CustomThemeManager(Context context) {
        this.context = context.getApplicationContext();

        // An exception from load, such as an index outside a scheme list, is swallowed here, and
        // the settings fields may then stay null until reset runs.
        try {
            load();
        } catch (Exception ignored) {}
    }

    public static void init(Context context) {
        if (instance != null) throw new IllegalStateException();
        instance = new CustomThemeManager(context);
    }

    public static CustomThemeManager getInstance() {
        if (instance == null) throw new IllegalStateException();
        return instance;
    }

    /**
     * The runnable runs first, so it still sees the current settings; if it throws, the counters
     * and settings are left unchanged.
     */
    public void runAndReset(Runnable runnable) {
        runnable.run();

        runState = 0;
        runStage = 0;
        reset();
    }

    public void load() {
        if (loaded) return;

        loaded = true;
        // restore saved selections
        this.backgroundIndex = CustomThemeStore.getInstance().getBackgroundIndex();
        this.colorIndex = CustomThemeStore.getInstance().getColorIndex();
        this.keyboardIndex = CustomThemeStore.getInstance().getKeyIndex();
        this.layoutIndex = CustomThemeStore.getInstance().getLayoutIndex();
        this.symbolIndex = CustomThemeStore.getInstance().getSymbolIndex();
        // The same stored opacity becomes the progress value of both settings objects.
        int opacity = CustomThemeStore.getInstance().getOpacity();

        this.activeSettings = new ThemeSettings();

        // load with saved index
        this.activeSettings.background = new BackgroundItem(ColorSchemes.loadBackgroundSchemes(context).get(backgroundIndex));
        this.activeSettings.palette = new ThemeColors(ColorSchemes.loadLabelKeyColors(context).get(keyboardIndex));
        // The key colour list depends on backgroundIndex, so layoutIndex is looked up in the list
        // for the saved background.
        this.activeSettings.mode = new ColorItem(ColorSchemes.loadKeyColors(context, backgroundIndex).get(layoutIndex));
        this.activeSettings.settings = new ToggleSettings(ColorSchemes.getDefaultKeyStyles().get(symbolIndex));
        this.activeSettings.progress = opacity;

        // duplicate current settings
        this.previewSettings = new ThemeSettings();
        this.previewSettings.background = new BackgroundItem(ColorSchemes.loadBackgroundSchemes(context).get(backgroundIndex));
        this.previewSettings.palette = new ThemeColors(ColorSchemes.loadLabelKeyColors(context).get(keyboardIndex));
        this.previewSettings.mode = new ColorItem(ColorSchemes.loadKeyColors(context, backgroundIndex).get(layoutIndex));
        this.previewSettings.settings = new ToggleSettings(ColorSchemes.getDefaultKeyStyles().get(symbolIndex));
        this.previewSettings.progress = opacity;
        // the keys draw their labels in the colour of the saved label palette
        this.activeSettings.mode.backgroundColor = this.activeSettings.palette.accent;
        this.previewSettings.mode.backgroundColor = this.previewSettings.palette.accent;

        // The image step runs only when a current selection exists and the file at the files
        // directory plus the stored image path exists; if createFromPath cannot decode it and
        // returns null, both backgrounds are left without an image.
        if (CustomThemeStore.getInstance().getCurrent() != null && hasBackgroundFile()) {
            Drawable drawable = Drawable.createFromPath(context.getFilesDir() + CustomThemeStore.getInstance().getImagePath());
            if (drawable != null) {
                // One decoded Drawable is passed twice and is shared by both wrappers.
                this.activeSettings.background.setDrawable(new ThemeBackgroundDrawable(context, drawable, drawable, ThemeBackgroundDrawable.ScaleMode.FILL_HEIGHT_STRETCH_WIDTH));
                this.previewSettings.background.setDrawable(new ThemeBackgroundDrawable(context, drawable, drawable, ThemeBackgroundDrawable.ScaleMode.FILL_HEIGHT_STRETCH_WIDTH));
                // the saved selection has the custom background switched off: drop the image again
                if (!CustomThemeStore.getInstance().getCurrent().useCustomBackground) {
                    this.activeSettings.background.clearDrawable();
                    this.previewSettings.background.clearDrawable();
                }
            }
        }
    }

    /**
     * Restores defaults: index 0 for each list except symbolIndex 1, opacity 50 and no image;
     * unlike load it reads nothing from CustomThemeStore and writes nothing back.
     */
    public void reset() {
        this.backgroundIndex = 0;
        this.colorIndex = 0;
        this.keyboardIndex = 0;
        this.layoutIndex = 0;
        this.symbolIndex = 1;

        this.activeSettings = new ThemeSettings();
        this.activeSettings.background = new BackgroundItem(ColorSchemes.loadBackgroundSchemes(context).get(backgroundIndex));

        this.activeSettings.palette = new ThemeColors(ColorSchemes.loadLabelKeyColors(context).get(keyboardIndex));

        this.activeSettings.mode = new ColorItem(ColorSchemes.loadKeyColors(context, backgroundIndex).get(layoutIndex));
        this.activeSettings.settings = new ToggleSettings(ColorSchemes.getDefaultKeyStyles().get(symbolIndex));
        this.activeSettings.progress = 50;

        // duplicate current settings
        this.previewSettings = new ThemeSettings();
        this.previewSettings.background = new BackgroundItem(ColorSchemes.loadBackgroundSchemes(context).get(backgroundIndex));
        this.previewSettings.palette = new ThemeColors(ColorSchemes.loadLabelKeyColors(context).get(keyboardIndex));
        this.previewSettings.mode = new ColorItem(ColorSchemes.loadKeyColors(context, backgroundIndex).get(layoutIndex));
        this.previewSettings.settings = new ToggleSettings(ColorSchemes.getDefaultKeyStyles().get(symbolIndex));
        this.previewSettings.progress = 50;

        // Neither settings object carries an image after a reset.
        this.activeSettings.background.clearDrawable();
        this.previewSettings.background.clearDrawable();
    }

    public ThemeSettings getActiveSettings() {
        return activeSettings;
    }

    public ThemeSettings getPreviewSettings() {
        return previewSettings;
    }

    /**
     * The existing BackgroundItem is kept and only its name and colour fields are overwritten, so
     * other state on it is left as it was; changing backgroundIndex switches the list that
     * getLayoutList and both layout setters read, but does not rebuild the current mode.
     */
    public void setActiveBackground(int index) {
        BackgroundItem item = (BackgroundItem) ColorSchemes.loadBackgroundSchemes(context).get(index);
        backgroundIndex = index;
        this.activeSettings.background.name = item.name;
        this.activeSettings.background.backgroundColor = item.backgroundColor;
        this.activeSettings.background.keyColor = item.keyColor;
        this.activeSettings.background.borderColor = item.borderColor;
        this.activeSettings.background.accentColor = item.accentColor;
        this.activeSettings.background.iconColor = item.iconColor;
        this.activeSettings.background.shadowColor = item.shadowColor;
    }

    /**
     * backgroundIndex stays unchanged here, so layout lists keep following the active background.
     */
    public void setPreviewBackground(int index) {
        BackgroundItem item = (BackgroundItem) ColorSchemes.loadBackgroundSchemes(context).get(index);
        this.previewSettings.background.name = item.name;
        this.previewSettings.background.backgroundColor = item.backgroundColor;
        this.previewSettings.background.keyColor = item.keyColor;
        this.previewSettings.background.borderColor = item.borderColor;
        this.previewSettings.background.accentColor = item.accentColor;
        this.previewSettings.background.iconColor = item.iconColor;
        this.previewSettings.background.shadowColor = item.shadowColor;
    }

    public void setActiveKeyboard(int index) {
        ThemeColors item = (ThemeColors) ColorSchemes.loadLabelKeyColors(context).get(index);
        keyboardIndex = index;
        this.activeSettings.palette = new ThemeColors(item);
    }

    /**
     * The index is looked up in the key colour list for the current backgroundIndex, so set the
     * background first. The palette is replaced as well: a dark item selects label palette 0 and
     * any other selects 1, overriding an earlier setActiveKeyboard choice.
     */
    public void setActiveLayout(int index) {
        ColorItem item = (ColorItem) ColorSchemes.loadKeyColors(context, backgroundIndex).get(index);
        layoutIndex = index;
        this.activeSettings.mode = new ColorItem(item);
        // auto change keyboard
        ThemeColors palette = (ThemeColors) ColorSchemes.loadLabelKeyColors(context).get(item.dark ? 0 : 1);
        keyboardIndex = item.dark ? 0 : 1;
        this.activeSettings.palette = new ThemeColors(palette);
    }

    public void setPreviewKeyboard(int index) {
        ThemeColors item = (ThemeColors) ColorSchemes.loadLabelKeyColors(context).get(index);
        this.previewSettings.palette = new ThemeColors(item);
    }

    /**
     * Unlike setActiveLayout, the preview palette is not touched here.
     */
    public void setPreviewLayout(int index) {
        ColorItem item = (ColorItem) ColorSchemes.loadKeyColors(context, backgroundIndex).get(index);
        this.previewSettings.mode = new ColorItem(item);
    }

    public List<BackgroundItem> getBackgroundList() {
        return ColorSchemes.loadBackgroundSchemes(context);
    }

    public List<ColorItem> getLayoutList() {
        return ColorSchemes.loadKeyColors(context, backgroundIndex);
    }

    public void setActiveSymbol(int index) {
        ToggleSettings item = (ToggleSettings) ColorSchemes.getDefaultKeyStyles().get(index);
        symbolIndex = index;
        this.activeSettings.settings = new ToggleSettings(item);
    }

    public void setPreviewSymbol(int index) {
        ToggleSettings item = (ToggleSettings) ColorSchemes.getDefaultKeyStyles().get(index);
        this.previewSettings.settings = new ToggleSettings(item);
    }

    public void setActiveOpacity(int opacity) {
        this.activeSettings.progress = opacity;
    }

    public void setPreviewOpacity(int opacity) {
        this.previewSettings.progress = opacity;
    }

    /**
     * Asking for the image when no file exists clears it, the same as passing false.
     */
    public void setActiveBackgroundEnabled(boolean enabled) {
        if (enabled && hasBackgroundFile()) {
            Drawable drawable = loadBackgroundDrawable();
            this.activeSettings.background.setDrawable(new ThemeBackgroundDrawable(context, drawable, drawable, ThemeBackgroundDrawable.ScaleMode.FILL_HEIGHT_STRETCH_WIDTH));
        }
        else {
            this.activeSettings.background.clearDrawable();
        }
    }

    public void setPreviewBackgroundEnabled(boolean enabled) {
        if (enabled && hasBackgroundFile()) {
            Drawable drawable = loadBackgroundDrawable();
            this.previewSettings.background.setDrawable(new ThemeBackgroundDrawable(context, drawable, drawable, ThemeBackgroundDrawable.ScaleMode.FILL_HEIGHT_STRETCH_WIDTH));
        }
        else {
            this.previewSettings.background.clearDrawable();
        }
    }

    /**
     * Builds the theme entry from the model's thumbnail URI, name and id; nothing is persisted
     * here, since applyToSettings is what saves the model.
     */
    public void activate(CustomSlotModel model) {
        UriThemeEntry info = new UriThemeEntry(Uri.parse(model.getThumbnailUri()), model.getName(), model.id);
        // preview now shares the active settings object
        this.previewSettings = this.activeSettings;

        ThemeManager.getInstance().selectTheme(info);
    }

    /**
     * A new id is the current time in milliseconds cast to int, keeping only the low 32 bits, so
     * it can be negative. For id 42 the bitmap goes to "/custom/42/preview.jpg" and the model gets
     * that file's URI; the model is returned, not stored.
     */
    public CustomSlotModel savePreview(Bitmap bitmap, String name) {
        if (!this.activeSettings.background.hasDrawable()) {
            previewId = (int) System.currentTimeMillis();
        }

        PreviewFiles.savePreviewImage(context, bitmap, previewPath(previewId));
        File file = PreviewFiles.getPreviewFile(context, previewPath(previewId));

        // Arguments in order: id, background index, whether the active background has an image,
        // colorIndex, keyboardIndex, layoutIndex, symbolIndex, opacity, false, preview URI and
        // name.
        CustomSlotModel model = new CustomSlotModel(previewId, backgroundIndex, activeSettings.background.hasDrawable(),
                colorIndex, keyboardIndex, layoutIndex, symbolIndex, activeSettings.progress, false, Uri.fromFile(file).toString(), name);

        return model;
    }

    public String previewPath(int id) {
        return "/custom/" + id + "/preview.jpg";
    }

    public void restore(CustomSlotModel model) {
        applyToSettings(model);
        activate(model);
    }

    /**
     * The model is saved to the store first, so the image-file checks at the end run against the
     * store holding this model. Background comes before layout because the layout list depends on
     * backgroundIndex, and keyboard comes after layout so the model's palette replaces the one
     * setActiveLayout picked.
     */
    public void applyToSettings(CustomSlotModel model) {
        CustomThemeStore.getInstance().save(model);
        this.setActiveBackground(model.getIndexBackground());
        this.setPreviewBackground(model.getIndexBackground());
        this.setActiveLayout(model.getIndexKeyLabelColor());
        this.setPreviewLayout(model.getIndexKeyLabelColor());
        this.setActiveKeyboard(model.getIndexKeyColor());
        this.setPreviewKeyboard(model.getIndexKeyColor());
        // Only the active mode takes the palette accent here; the preview mode keeps the colour
        // from its list item.
        this.activeSettings.mode.backgroundColor = this.activeSettings.palette.accent;
        this.setActiveSymbol(model.getIndexKeyShape());
        this.setPreviewSymbol(model.getIndexKeyShape());
        this.setActiveOpacity(model.getTransparency());
        this.setPreviewOpacity(model.getTransparency());
        this.setActiveBackgroundEnabled(model.isHasImage());
        this.setPreviewBackgroundEnabled(model.isHasImage());
    }

    /**
     * Returns the path of a new image file under the files directory, not a directory, after
     * creating its parent folders; the result of mkdirs is not checked.
     */
    public File getCustomDir() {
        File customImageFile = new File(context.getFilesDir() + CustomThemeStore.getInstance().newImagePath());

        // Ensure parent directory exists
        customImageFile.getParentFile().mkdirs();

        return customImageFile;
    }

    public Drawable loadBackgroundDrawable() {
        return Drawable.createFromPath(context.getFilesDir() + CustomThemeStore.getInstance().getImagePath());
    }

    /**
     * The stored path is appended to getFilesDir() by string concatenation, so it has to begin
     * with a separator to land inside that directory.
     */
    public boolean hasBackgroundFile() {
        File customImageFile = new File(context.getFilesDir() + CustomThemeStore.getInstance().getImagePath());
        return customImageFile.exists();
    }

    public int getThemeIndex() {
        return CustomThemeStore.getInstance().getSelectedIndex();
    }

    /**
     * indexOf compares with equals and gives -1 when the current selection is not in the theme
     * list.
     */
    public int getSelectedPosition() {
        KeyboardSelection selection = CustomThemeStore.getInstance().getCurrent();
        return CustomThemeStore.getInstance().getThemeList().indexOf(selection);
    }

    public void setPreviewId(int id) {
        this.previewId = id;
    }
}
