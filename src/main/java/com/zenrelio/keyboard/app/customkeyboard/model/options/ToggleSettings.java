package com.zenrelio.keyboard.app.customkeyboard.model.options;

/**
 * One key style of the custom-theme creator (ColorSchemes.getDefaultKeyStyles). CustomActivity
 * switches {@link #visible} on and off for the dark mode.
 */
public class ToggleSettings {
    /** Key backgrounds are drawn with the chosen opacity (otherwise fully transparent). */
    public boolean visible;
    /** Picks the light (true) or dark (false) text colours of the palette. */
    public boolean enabled;
    /**
     * The key shape that PreviewDrawableFactory draws: corner type 1 rounded, 2 fully rounded,
     * otherwise square; {@link #visible} fills the key and {@link #enabled} outlines it, and
     * invertColors swaps the fill and outline colours.
     */
    public int cornerType;
    public boolean invertColors;

    public ToggleSettings(boolean visible, boolean enabled, int cornerType, boolean invertColors) {
        this.visible = visible;
        this.enabled = enabled;
        this.cornerType = cornerType;
        this.invertColors = invertColors;
    }

    public ToggleSettings(ToggleSettings other) {
        this(other.visible, other.enabled, other.cornerType, other.invertColors);
    }
}
