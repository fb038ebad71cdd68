package com.zenrelio.keyboard.appthemes;

/**
 * The app-UI colour palette (light or dark), one per assets/appthemes/N.json.
 * Not the keyboard's colours: those are KeyboardThemeResources.ThemeColors.
 */
public class ThemeColors {

    // Filled by AppThemeRepository.loadTheme from AppThemeModel (colours parsed with Color.parseColor).

    public int id;

    public String name;

    public int backgroundColor;

    public int cardColor;

    public int screenTitleColor;

    public int titleColor;

    public int cardIconColor;

    public int bottomBarBackground;

    public int iconColorOn;

    public int iconColorOff;

    public int cardActionBackgroundColor;

    public int cardActionTextColor;

    public int stickerNameBackground;

    public int stickerNameTextColor;

    public int stickerBorderColor;

    public int stickerShadowColor;

    public int filterHeaderColor;

    public int loginButtonColor;

    public int forgotPasswordColor;

    public int registerEditBackground;

    public int settingsItemOff;

    public int shareButtonColor;

    public int shareBackButtonColor;

    // Read by the screens under their own names; AppThemeRepository fills them from the JSON colour of the same role.

    public int appBarColor;

    public int toolbarTextColor;

    public int tabSelectedColor;

    public int tabDefaultColor;

    public int background;

    public int foregroundColor;

    public int textColor;

    public int accentColor;

    public int secondaryColor;

    public int iconColor;

    public int surfaceColor;

    public int searchBackground;

    public int searchBackgroundColor;

    public int containerBackground;

    public int itemBackground;

    public int itemTextColor;

    public int headerTextColor;

    public int titleTextColor;

    public int subtitleTextColor;

    public int cardBackground;

    public int cardBackgroundColor;

    public int cardTextColor;

    public int labelBackgroundColor;

    public int labelTextColor;

    public int badgeBackgroundColor;
}
