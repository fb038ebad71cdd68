/*
 * Plain holder that Jackson fills from a theme JSON asset; each colour is kept as the raw string
 * and is turned into a colour int later by AppThemeRepository.
 */
package com.zenrelio.keyboard.appthemes;

/**
 * Jackson maps JSON keys onto these public fields by name, and with a default ObjectMapper a key
 * that has no matching field makes the read fail.
 */
public class AppThemeModel {

    public int id;

    public String name;

    public String backgroundColor;

    public String cardColor;

    public String screenTitleColor;

    public String titleColor;

    public String cardIconColor;

    public String bottomBarBackground;

    public String iconColorOn;

    public String iconColorOff;

    public String cardActionBackgroundColor;

    public String cardActionTextColor;

    public String stickerNameBackground;

    public String stickerNameTextColor;

    public String stickerBorderColor;

    public String stickerShadowColor;

    public String filterHeaderColor;

    public String loginButtonColor;

    public String forgotPasswordColor;

    public String registerEditBackground;

    public String settingsItemOff;

    public String shareButtonColor;

    public String shareBackButtonColor;
}
