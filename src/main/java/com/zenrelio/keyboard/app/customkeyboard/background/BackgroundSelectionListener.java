package com.zenrelio.keyboard.app.customkeyboard.background;

/**
 * Hilt's injector for {@link WallpapersBottomSheetFragment}; the activity component
 * (HiltComponents.ActivityComponent) implements it.
 */
public interface BackgroundSelectionListener {
    void onBackgroundSelected(WallpapersBottomSheetFragment fragment);
}
