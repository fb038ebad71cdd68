/*
 * Shows keyboard themes in a grid through a ThemesAdapter that the view creates itself and that
 * receives this view. Callers load the installed themes, can show extra themes after them, and
 * mark the current theme as selected. On every size change the grid layout is rebuilt, with the
 * column count taken from the screen orientation.
 */
package com.zenrelio.keyboard.inputmethod.views.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeStore;
import com.zenrelio.keyboard.themes.custom.KeyboardSelection;

import java.util.ArrayList;
import java.util.List;

public class MenuThemesPageView extends RecyclerView {

    public interface ThemeSelectionListener {
        void onSelectionCleared();

        void onThemeSelected(ThemeInfo themeInfo);

        void onThemeLongPressed(ThemeInfo themeInfo, int index);

        void onAddThemeClicked();
    }

    final List<ThemeSelectionListener> listeners = new ArrayList<>();

    /**
     * Set only by loadThemes, so loadThemes must run before showThemes, or the addAll call there
     * throws a NullPointerException.
     */
    private ArrayList<ThemeInfo> themes;

    public MenuThemesPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ThemesAdapter adapter = new ThemesAdapter(this);
        setAdapter(adapter);
    }

    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        setBackgroundColor(keyboardTheme.colors.menuBackground);
        getAdapter().setKeyboardTheme(keyboardTheme);
    }

    public void loadThemes() {
        this.themes = new ArrayList<>(ThemeManager.getInstance().getInstalledThemes());
        getAdapter().setThemes(this.themes);
    }

    /**
     * The adapter gets the installed themes first and filteredThemes after them, without removing
     * duplicates.
     */
    public void showThemes(List<ThemeInfo> filteredThemes) {
        List<ThemeInfo> list = new ArrayList<>();
        list.addAll(this.themes);
        list.addAll(filteredThemes);
        getAdapter().resetThemes(list);
    }

    /**
     * If the current theme is a usable theme, its index is used. Otherwise the position is the
     * count of usable themes plus the number of non-reset entries among the first
     * selected-position custom entries. Example: with 5 usable themes, a custom position of 3 and
     * entries [reset, normal, normal], the offset is 2 and the position is 7.
     */
    public void selectCurrentTheme() {
        List<ThemeInfo> staticThemes = new ArrayList<>(ThemeManager.getInstance().getUsableThemes());
        int staticPosition = staticThemes.indexOf(ThemeManager.getInstance().getCurrentTheme());
        if (staticPosition < 0 || staticPosition >= staticThemes.size()) {
            // Custom theme is selected instead; count the entries before it that are not reset
            int customPosition = CustomThemeManager.getInstance().getSelectedPosition();
            List<KeyboardSelection> keyboardSelections = CustomThemeStore.getInstance().getThemeList();
            int offset = 0;
            // Stops after customPosition entries or at the end of the stored list, whichever comes
            // first.
            for (int i = 0; i < keyboardSelections.size() && customPosition > 0; i++) {
                customPosition--;
                if (!keyboardSelections.get(i).isReset()) {
                    offset++;
                }
            }
            staticPosition = staticThemes.size() + offset;
        }

        getAdapter().setSelectedPosition(staticPosition);
    }

    public void addListener(ThemeSelectionListener themeSelectionListener) {
        listeners.add(themeSelectionListener);
    }

    public void clearThemes() {
        getAdapter().setThemes((List) null);
    }

    @Override
    public ThemesAdapter getAdapter() {
        return (ThemesAdapter) super.getAdapter();
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // The layout is rebuilt here so the column count follows the current orientation.
        setLayoutManager(createLayoutManager());
    }

    public void clearSelection() {
        // -1 means no item is selected.
        getAdapter().setSelectedPosition(-1);
    }

    private RecyclerView.LayoutManager createLayoutManager() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        // Three columns in landscape, two in any other orientation.
        int numVisibleItems = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 3 : 2;
        return new GridLayoutManager(getContext(), numVisibleItems);
    }
}
