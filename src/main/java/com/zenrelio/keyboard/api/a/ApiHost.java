package com.zenrelio.keyboard.api.a;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base activity of the app screens: the host that store adapters and
 * fragments talk to (search screen, soft keyboard, navigation drawer).
 */
public abstract class ApiHost extends AppCompatActivity {

    /** Tag under which the global search screen is shown. */
    public static final String SEARCH_FRAGMENT_TAG = "fragment_search_global";

    /** Closes this screen; returns true when it was handled. */
    public boolean onClose() {
        finish();
        return true;
    }

    /** Navigation drawer item selected; subclasses handle their own items. */
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    /** Hides the soft keyboard if it is shown for this window. */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        if (focused == null) {
            focused = getWindow().getDecorView().getRootView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        focused.clearFocus();
    }

    private Fragment findSearchFragment() {
        return getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_TAG);
    }

    /** True while the global search screen is added and visible. */
    public boolean isSearchVisible() {
        Fragment search = findSearchFragment();
        return search != null && search.isVisible();
    }

    /** True while the global search screen is added (shown or on the back stack). */
    public boolean isSearchActive() {
        Fragment search = findSearchFragment();
        return search != null && search.isAdded();
    }

    /** Leaves the global search screen. */
    public void hideSearch() {
        hideKeyboard();
        if (isSearchVisible()) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /** Leaves the global search screen, wherever it is on the back stack. */
    public void closeSearch() {
        hideKeyboard();
        Fragment search = findSearchFragment();
        if (search != null) {
            getSupportFragmentManager().beginTransaction().remove(search).commitAllowingStateLoss();
        }
    }
}
