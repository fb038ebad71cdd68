/*
 * Loads the app's two colour themes from JSON assets and hands out the one that matches the stored
 * dark-mode flag. A single instance holds the list. loadThemes reads asset 0 and then asset 1,
 * each parsed by Jackson into AppThemeModel and converted into a ThemeColors of colour ints.
 * getCurrentTheme loads on first use when the list is null or empty, then picks index 1 in dark
 * mode and 0 otherwise.
 */
package com.zenrelio.keyboard.appthemes;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenrelio.keyboard.RedrawApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppThemeRepository {

    /**
     * Parsed themes in load order, so index 0 comes from 0.json and index 1 from 1.json while both
     * load; null until the first load.
     */
    private List<ThemeColors> themes;

    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static AppThemeRepository instance = new AppThemeRepository();

    private AppThemeRepository() {}

    public static AppThemeRepository getInstance() {
        return instance;
    }

    public void loadThemes() {
        // Replaces any earlier list, so a second call rereads both assets instead of appending
        // duplicates.
        themes = new ArrayList<>();
        // Order matters: getCurrentTheme uses list position as the dark-mode index.
        loadTheme(0);
        loadTheme(1);
    }

    public ThemeColors getCurrentTheme() {
        // Loads lazily for callers that arrive before loadThemes has run; an empty list also
        // triggers a reload.
        if(themes == null || themes.isEmpty()) {
            loadThemes();
        }
        // The flag is read from preferences on every call, so the returned theme follows the
        // setting without reloading assets.
        int position = DarkModePrefs.isDarkMode() ? 1 : 0;
        return themes.get(position);
    }

    private void loadTheme(int themeNumber) {
        try {
            // Assets come from the application context, so no Context has to be passed in.
            Context context = RedrawApplication.getContext();
            AssetManager manager = context.getAssets();
            // For example, theme number 1 opens "appthemes/1.json".
            InputStream inputStream = manager.open("appthemes/" + themeNumber + ".json");
            ObjectMapper mapper = new ObjectMapper();
            AppThemeModel model = mapper.readValue(inputStream, AppThemeModel.class);
            ThemeColors themeColors = new ThemeColors();
            themeColors.id = model.id;
            themeColors.name = model.name;
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on a string it cannot read, which the catch below turns
            // into a skipped theme.
            themeColors.backgroundColor = Color.parseColor(model.backgroundColor);
            themeColors.cardColor = Color.parseColor(model.cardColor);
            themeColors.screenTitleColor = Color.parseColor(model.screenTitleColor);
            themeColors.titleColor = Color.parseColor(model.titleColor);
            themeColors.cardIconColor = Color.parseColor(model.cardIconColor);
            themeColors.bottomBarBackground = Color.parseColor(model.bottomBarBackground);
            themeColors.iconColorOn = Color.parseColor(model.iconColorOn);
            themeColors.iconColorOff = Color.parseColor(model.iconColorOff);
            themeColors.cardActionBackgroundColor = Color.parseColor(model.cardActionBackgroundColor);
            themeColors.cardActionTextColor = Color.parseColor(model.cardActionTextColor);
            themeColors.stickerNameBackground = Color.parseColor(model.stickerNameBackground);
            themeColors.stickerNameTextColor = Color.parseColor(model.stickerNameTextColor);
            themeColors.stickerBorderColor = Color.parseColor(model.stickerBorderColor);
            themeColors.stickerShadowColor = Color.parseColor(model.stickerShadowColor);
            themeColors.filterHeaderColor = Color.parseColor(model.filterHeaderColor);
            themeColors.loginButtonColor = Color.parseColor(model.loginButtonColor);
            themeColors.forgotPasswordColor = Color.parseColor(model.forgotPasswordColor);
            themeColors.registerEditBackground = Color.parseColor(model.registerEditBackground);
            themeColors.settingsItemOff = Color.parseColor(model.settingsItemOff);
            themeColors.shareButtonColor = Color.parseColor(model.shareButtonColor);
            themeColors.shareBackButtonColor = Color.parseColor(model.shareBackButtonColor);
            // the names the screens read, from the JSON colour of the same role
            themeColors.appBarColor = themeColors.bottomBarBackground;
            themeColors.toolbarTextColor = themeColors.screenTitleColor;
            themeColors.tabSelectedColor = themeColors.iconColorOn;
            themeColors.tabDefaultColor = themeColors.iconColorOff;
            themeColors.background = themeColors.backgroundColor;
            themeColors.foregroundColor = themeColors.titleColor;
            // The aliases are copies of ints, so changing a source field afterwards does not
            // change them.
            themeColors.textColor = themeColors.titleColor;
            themeColors.accentColor = themeColors.iconColorOn;
            themeColors.secondaryColor = themeColors.filterHeaderColor;
            themeColors.iconColor = themeColors.cardIconColor;
            themeColors.surfaceColor = themeColors.cardColor;
            themeColors.searchBackground = themeColors.registerEditBackground;
            themeColors.searchBackgroundColor = themeColors.registerEditBackground;
            themeColors.containerBackground = themeColors.cardColor;
            themeColors.itemBackground = themeColors.backgroundColor;
            themeColors.itemTextColor = themeColors.titleColor;
            themeColors.headerTextColor = themeColors.screenTitleColor;
            themeColors.titleTextColor = themeColors.titleColor;
            themeColors.subtitleTextColor = themeColors.filterHeaderColor;
            themeColors.cardBackground = themeColors.cardColor;
            themeColors.cardBackgroundColor = themeColors.cardColor;
            themeColors.cardTextColor = themeColors.titleColor;
            themeColors.labelBackgroundColor = themeColors.stickerNameBackground;
            themeColors.labelTextColor = themeColors.stickerNameTextColor;
            themeColors.badgeBackgroundColor = themeColors.cardActionBackgroundColor;
            // Added only after every colour has parsed, so the list never holds a half-filled
            // theme.
            themes.add(themeColors);
        } catch (Exception e) {
            // Any failure, such as a missing asset, bad JSON or a bad colour string, is logged and
            // that theme is left out of the list.
            Log.d("loadAppThemes", e.toString());
        }
    }


}
