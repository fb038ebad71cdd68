/*
 * Implements a suggestion-strip view that shows a row of top tabs and a search field, and switches
 * between a collapsed bar and an expanded search bar. The switch is animated by applying
 * ConstraintSets cloned from two layouts. While search is active, the field's own input connection
 * is bound to the input method service, so keystrokes go into the search field. Pressing the
 * search action passes the text to the SearchClickListener and unbinds the field. The click
 * handler and resetSearch share the toggle state through the icon's tag, and setService must be
 * called before any click, resetSearch or showStrip, since those paths use the service without a
 * null check.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;

import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

public class IdiomsSearchStripView extends SuggestionStripView {

    /**
     * Receives the field's text when the user presses the search action.
     */
    public interface SearchClickListener {

        void onSearchSubmitted(String idiom);

    }

    private final ImageView searchIcon;
    private final EditText searchEditText;
    /**
     * The same EditorInfo is passed to the field's onCreateInputConnection and to the service's
     * bindInput, so both see one configuration.
     */
    private final EditorInfo editorInfo = new EditorInfo();
    private SearchClickListener searchClickListener;
    private RedrawInputMethodService service;
    private KeyboardThemeResources keyboardTheme;
    /**
     * This field and the two ConstraintSets below are rebuilt by setupTransitions on every
     * setSearchActive call.
     */
    private ChangeBounds transition;
    private ConstraintSet expandedConstraints;
    private ConstraintSet collapsedConstraints;
    private LinearLayout topTabs;
    private final ConstraintLayout topBar;

    public IdiomsSearchStripView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.suggestionStripViewStyle);
    }

    public IdiomsSearchStripView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These values describe the search field to the service: no suggestions, with a search
        // action.
        editorInfo.inputType =  InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        editorInfo.actionId = EditorInfo.IME_ACTION_SEARCH;
        editorInfo.packageName = "com.zenrelio.keyboard";
        // Inflating with this view as the root attaches the collapsed layout as children, so the
        // findViewById lookups below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.kb_idioms_topbar_collpased, this);
        topTabs = findViewById(R.id.idioms_toptabs);
        topBar = findViewById(R.id.idioms_topbar);
        searchIcon = findViewById(R.id.search_icon);
        searchEditText = findViewById(R.id.idioms_search_edit_text);
        // Tag 1: search icon shown, tag 0: cancel icon shown
        searchIcon.setTag(1);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 0 means the cancel icon is showing, so this branch leaves search: it clears
                // the field, restores the icon, collapses the bar, unbinds the field and shows the
                // idioms view again.
                if ((Integer) v.getTag() == 0) {
                    searchEditText.clearFocus();
                    searchEditText.setText("");
                    searchEditText.setHint(R.string.search);
                    searchIcon.setImageResource(R.drawable.ic_search_white_36dp);
                    searchIcon.setTag(1);
                    setSearchActive(false);
                    resetInputConnection();
                    service.getKeyboardHolder().getInputView().getIdiomsView().setVisibility(VISIBLE);
                } else {
                    searchIcon.setImageResource(R.drawable.ic_cancel);
                    searchIcon.setTag(0);
                    setSearchActive(true);
                    beginSearchInput();
                    service.getKeyboardHolder().getInputView().getIdiomsView().setVisibility(GONE);
                }
                // setImageResource gives a fresh, untinted drawable, so the theme tint has to be
                // applied again after each toggle.
                if (keyboardTheme != null) {
                    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
                            keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);
                    searchIcon.getDrawable().setColorFilter(colorFilter);
                }
            }
        });
        // Tapping the field rebinds its connection (for example after a submit unbound it) without
        // changing the expanded or collapsed state.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdiomsSearchStripView.this.beginSearchInput();
                service.getKeyboardHolder().getInputView().getIdiomsView().setVisibility(GONE);
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action submits; returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AnalyticsTracker.getInstance().logEvent("keyboard_idioms_tab", "start_idiom_search");
                    service.getKeyboardHolder().getInputView().getIdiomsView().setVisibility(VISIBLE);
                    // The text is read before the connection is unbound, and the bar stays
                    // expanded with the text still in the field.
                    searchClickListener.onSearchSubmitted(searchEditText.getText().toString());
                    resetInputConnection();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * When expanding, the tabs are hidden at once; when collapsing, they come back only in the
     * transition's end callback. beginDelayedTransition must run before applyTo so the
     * ChangeBounds records the starting bounds and animates the change.
     */
    private void setSearchActive(final boolean active) {
        setupTransitions(getContext(), active);
        if (active)
            topTabs.setVisibility(GONE);
        TransitionManager.beginDelayedTransition(topBar, transition);
        (active ? expandedConstraints : collapsedConstraints).applyTo(topBar);
        topBar.setSelected(active);
    }

    /**
     * Each call builds new sets and a new ChangeBounds, so the end listener captures this call's
     * searchActive value. The 280 ms duration matches the delay used in resetSearch.
     */
    private void setupTransitions(Context context, final boolean searchActive) {
        expandedConstraints = new ConstraintSet();
        expandedConstraints.clone(context, R.layout.kb_idioms_topbar_expanded);
        collapsedConstraints = new ConstraintSet();
        collapsedConstraints.clone(context, R.layout.kb_idioms_topbar_collpased);
        transition = new ChangeBounds();
        transition.setInterpolator(new AnticipateOvershootInterpolator(1f));
        transition.setDuration(280L);
        transition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                // Showing the tabs is deferred to the end of the collapse so they don't appear
                // inside the shrinking bar.
                if (!searchActive)
                    topTabs.setVisibility(VISIBLE);
            }

            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    /**
     * The bar collapses and the search icon returns immediately. Hiding the strip, clearing the
     * text and unbinding wait 280 ms, the transition length, so the collapse animation plays while
     * the strip is still visible.
     */
    public void resetSearch() {
        searchEditText.clearFocus();
        searchEditText.setHint(R.string.search);
        searchIcon.setImageResource(R.drawable.ic_search_white_36dp);
        searchIcon.setTag(1);
        setSearchActive(false);
        // The no-argument Handler uses the calling thread's Looper, so this method must be called
        // from a thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IdiomsSearchStripView.this.setVisibility(GONE);
                searchEditText.setText("");
                // Sets the state controller's h to false, the reverse of enableRedraw.
                service.getKeyboardHolder().getStateController().h = false;
                service.getKeyboardHolder().d();
                resetInputConnection();
            }
        }, 280L);
    }

    /**
     * Passing null for both the connection and the EditorInfo detaches the field from the service;
     * nothing happens if no service has been set.
     */
    private void resetInputConnection() {
        if (service != null) {
            service.bindInput(null, null);
            service.getKeyboardHolder().d();
        }
    }

    /**
     * The field gets focus before its connection is created. The cast requires the EditText to
     * return a BaseInputConnection, and the connection is bound only when a service is present.
     */
    void beginSearchInput() {
        searchEditText.requestFocus();
        BaseInputConnection connection = (BaseInputConnection) searchEditText.onCreateInputConnection(editorInfo);
        connection.beginBatchEdit();
        connection.performEditorAction(EditorInfo.IME_ACTION_GO);
        if (service != null) {
            service.bindInput(connection, editorInfo);
        }
    }

    public void setService(RedrawInputMethodService service) {
        this.service = service;
    }

    /**
     * This tints the drawable that is current now; the click handler applies the tint again to
     * each new icon. The theme must not be null.
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        this.keyboardTheme = keyboardTheme;
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
                this.keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);
        searchIcon.getDrawable().setColorFilter(colorFilter);
        searchEditText.setTextColor(keyboardTheme.spaceStyle.textColor);
        invalidate();
    }

    public void setSearchClickListener(SearchClickListener searchClickListener) {
        this.searchClickListener = searchClickListener;
    }

    /**
     * Does nothing if the strip is already hidden; otherwise it clears the text before hiding.
     */
    public void hideStrip() {
        if (getVisibility() != VISIBLE)
            return;
        searchEditText.getText().clear();
        setVisibility(GONE);
    }

    public void showStrip() {
        setVisibility(VISIBLE);
        enableRedraw();
    }

    /**
     * Sets the state controller's h to true, the reverse of the delayed step in resetSearch.
     */
    public void enableRedraw() {
        service.getKeyboardHolder().getStateController().h = true;
    }

    public void removeTopTabs() {
        topTabs.removeAllViews();
    }

    /**
     * The position must be between 0 and the current tab count, or -1 to append.
     */
    public void addTopTab(TextView tv, int position) {
        topTabs.addView(tv, position);
    }

    public ViewParent getTopTabsParent() {
        return topTabs.getParent();
    }
}
