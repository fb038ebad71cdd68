/*
 * A keyboard top bar that shows emoji category tabs and a search field. It follows a ViewPager
 * through onPageSelected: currentCategory is updated, the tab row is rebuilt when the adapter's
 * page type changes, and the matching tab is highlighted and scrolled to the centre. Tapping the
 * search icon switches between a search state and a cancel state. It does so by swapping two
 * ConstraintSets with an animated transition and binding the search field's input connection to
 * the input method service. Choosing an emoji sends it to the action listener, adds it to the
 * recent emojis and logs analytics.
 */
package com.android.inputmethod.keyboard.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.d;
import com.android.inputmethod.latin.utils.r;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.KeyboardResourceIds;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.usage.DailyUsageTracker;
import com.zenrelio.keyboard.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public final class EmojiPalettesTopbarView extends LinearLayout
        implements ViewPager.OnPageChangeListener,
        View.OnTouchListener, View.OnClickListener {
    /**
     * Container for the tab views; showEmojiTabs and showSearchTabs clear and refill it.
     */
    private LinearLayout topTabs;
    private View background;
    /**
     * Stays null until setKeyboardTheme runs, so tabs fall back to the white_transparent colour
     * with SRC_IN.
     */
    private PorterDuffColorFilter tintFilter;
    /**
     * Position of the current pager page, kept up to date by onPageSelected; showEmojiTabs and the
     * data observer read it to decide which tab to highlight.
     */
    private int currentCategory = 0;
    private EmojiAdapter emojiAdapter;
    /**
     * Starts as KeyboardActionListener.a and is replaced when setInputMethodService is called.
     */
    private KeyboardActionListener actionListener = KeyboardActionListener.a;
    /**
     * Always holds the views currently in topTabs, so indices passed to selectTab match the tab
     * order.
     */
    private List<View> tabViews = new ArrayList<>();
    private KeyboardThemeResources theme;
    private RedrawInputMethodService inputMethodService;
    private ImageView searchIcon;
    private EditText searchEditText;
    /**
     * Attributes used when the search field creates its input connection; the same object is
     * passed to the service in beginSearchInput.
     */
    private EditorInfo editorInfo = new EditorInfo();
    private ConstraintLayout topBarLayout;
    /**
     * Rebuilt on every setSearchMode call, so its end listener captures the mode of that call.
     */
    private ChangeBounds transition;
    private ConstraintSet expandedConstraints;
    private ConstraintSet collapsedConstraints;

    public EmojiPalettesTopbarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);

    }


    /**
     * Sets up the search EditorInfo before inflation finishes, because beginSearchInput later
     * relies on it.
     */
    public EmojiPalettesTopbarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        editorInfo.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        editorInfo.actionId = 3;

        editorInfo.packageName = "com.example.keyboard";

        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(
                attrs, KeyboardResourceIds.KeyboardStyleables.KeyboardView, defStyle, R.style.KeyboardView);
        keyboardViewAttr.recycle();

        final d.a_2 keyboardViewOptions =
                new d.a_2(context, null);
        final Resources res = context.getResources();
        keyboardViewOptions.a((com.android.inputmethod.latin.s) null);
        final int width = r.a(res);

        keyboardViewOptions.a(width, AppPreferences.getInstance().getTotalKeyboardHeight());
        final TypedArray emojiPalettesViewAttr = context.obtainStyledAttributes(
                attrs, KeyboardResourceIds.KeyboardStyleables.EmojiPalettesView, defStyle, R.style.EmojiPalettesView);
        emojiPalettesViewAttr.recycle();
    }

    /**
     * Keeps the width measured by super only until it is overridden here: the width becomes
     * r.a(res) plus horizontal padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final Resources res = getContext().getResources();

        final int width = r.a(res) + getPaddingLeft() + getPaddingRight();

        final int suggestionStripHeight = res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        // The menu arrows row adds to the height when it is shown
        int emojiTopBar = !AppPreferences.getInstance().isMenuArrowsHidden()
                && AppPreferences.getInstance().isMenuArrowsEnabled()
                ? suggestionStripHeight + res.getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height)
                : suggestionStripHeight;
        setMeasuredDimension(width, emojiTopBar);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the canvas white before the children draw.
        canvas.drawColor(Color.WHITE);
        super.onDraw(canvas);
    }

    /**
     * The same object serves as both the service and the action listener, so later key and emoji
     * output goes to it.
     */
    public void setInputMethodService(RedrawInputMethodService inputMethodService) {
        this.inputMethodService = inputMethodService;
        this.actionListener = inputMethodService;
    }

    /**
     * Runs once the children are inflated. The adapter must exist before showEmojiTabs, which
     * builds tabs from it.
     */
    @Override
    protected void onFinishInflate() {

        createAdapter();

        topTabs = findViewById(R.id.emoji_toptabs);
        background = findViewById(R.id.background);
        searchIcon = findViewById(R.id.search_icon);

        searchEditText = (EditText) findViewById(R.id.idioms_search_edit_text);
        topBarLayout = findViewById(R.id.top_bar_layout);

        searchEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focuses the field and routes typing into it, then hides the emoji grid. Unlike
                // the icon, it leaves the icon tag and layout mode unchanged.
                beginSearchInput();
                inputMethodService.getKeyboardHolder().getInputView().getEmojiView().setVisibility(View.GONE);
            }
        });
        // The tag encodes the icon state: 1 shows the search icon (tap to enter search), 0 shows
        // the cancel icon (tap to leave search).
        searchIcon.setTag(1);
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                int tag = (int)view.getTag();
                // Cancel path: empties the field, restores the search icon, collapses the layout,
                // unbinds the search input via refreshKeyboard and shows the emoji grid again.
                if(tag == 0){
                    //cancel icon state
                    searchEditText.clearFocus();
                    searchEditText.setText("");
                    searchEditText.setHint(R.string.search);
                    ((ImageView)searchIcon).setImageResource(R.drawable.ic_search_white_36dp);
                    searchIcon.setTag(1);
                    setSearchMode(false);
                    refreshKeyboard();
                    inputMethodService.getKeyboardHolder().getInputView().getEmojiView().setVisibility(View.VISIBLE);

                }else{
                    ((ImageView)searchIcon).setImageResource(R.drawable.ic_cancel);
                    searchIcon.setTag(0);
                    setSearchMode(true);
                    beginSearchInput();
                    inputMethodService.getKeyboardHolder().getInputView().getEmojiView().setVisibility(View.GONE);
                }
                // setImageResource loads a fresh drawable, so the theme tint has to be applied
                // again after each swap.
                if(theme != null){
                    PorterDuffColorFilter kSFilter = new PorterDuffColorFilter(theme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);
                    ((ImageView)searchIcon).getDrawable().setColorFilter(kSFilter);
                }

            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the matching action id the bar collapses, runs the emoji search with the
                // typed text and rebinds the keyboard. It returns true to consume the action;
                // other ids return false and fall through to default handling.
                if(actionId == 3){
                    AnalyticsTracker.getInstance().logEvent("keyboard_idioms_tab", "start_emoji_search");

                    ((ImageView)searchIcon).setImageResource(R.drawable.ic_search_white_36dp);
                    searchIcon.setTag(1);
                    setSearchMode(false);
                    inputMethodService.getKeyboardHolder().getInputView().getEmojiView().search(searchEditText.getText().toString());
                    refreshKeyboard();
                    return true;
                }
                return false;
            }
        });


        // Draws the category tabs for page type 0, then highlights the tab that matches pager
        // position 1.
        setCurrentCategory(currentCategory);
        showEmojiTabs(0);

        setCurrentSubcategory(1);

    }

    /**
     * Tabs are hidden at once when entering search, but restored only in onTransitionEnd when
     * leaving, so they do not overlap the field while it shrinks.
     */
    private void setSearchMode(boolean searchMode) {
        setupTransition(getContext(), searchMode);

        if(searchMode)
            topTabs.setVisibility(View.GONE);

        // The delayed transition must start before applyTo so that ChangeBounds animates the
        // constraint change rather than jumping.
        TransitionManager.beginDelayedTransition(topBarLayout, transition);
        if (searchMode) {
            expandedConstraints.applyTo(topBarLayout);
        } else {
            collapsedConstraints.applyTo(topBarLayout);
        }
        topBarLayout.setSelected(searchMode);

    }

    /**
     * Both constraint sets are cloned from their layout files on each call; expanded is applied
     * for search mode and collapsed otherwise.
     */
    private void setupTransition(final Context context, final boolean searchMode) {
        expandedConstraints = new ConstraintSet();
        expandedConstraints.clone(context, R.layout.emoji_prediction_strip_expanded);
        collapsedConstraints = new ConstraintSet();
        collapsedConstraints.clone(context, R.layout.emoji_prediction_strip_collapsed);

        transition = new ChangeBounds();
        transition.setInterpolator(new AnticipateOvershootInterpolator(1f));
        transition.setDuration(280L);
        transition.addListener(new TransitionListenerAdapter() {

            @Override
            public void onTransitionEnd(Transition transition) {
                if(!searchMode)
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
     * Does nothing until setInputMethodService has been called. bindInput(null, null) detaches the
     * search field's connection before the keyboard holder is called.
     */
    private void refreshKeyboard() {

        if (inputMethodService != null) {
            inputMethodService.bindInput(null, null);
            inputMethodService.getKeyboardHolder().d();
        }
    }

    /**
     * Creates a connection from the search field using editorInfo and fires IME_ACTION_GO inside a
     * batch edit. It then binds that connection to the service so keyboard input goes into the
     * field. The cast assumes the EditText returns a BaseInputConnection.
     */
    private void beginSearchInput() {
        searchEditText.requestFocus();
        BaseInputConnection connection = (BaseInputConnection) searchEditText.onCreateInputConnection(editorInfo);
        connection.beginBatchEdit();
        connection.performEditorAction(EditorInfo.IME_ACTION_GO);
        connection.endBatchEdit();

        if (inputMethodService != null) {
            inputMethodService.bindInput(connection, editorInfo);
        }
    }

    public void clearSearch(){

        resetSearch(true);
    }

    /**
     * Puts the field and icon back in the search state and collapses the layout. Callers pass
     * false to skip the keyboard rebinding.
     */
    public void resetSearch(boolean refreshKeyboard){
        searchEditText.clearFocus();
        searchEditText.setText("");
        searchEditText.setHint(R.string.search);
        searchIcon.setImageResource(R.drawable.ic_search_white_36dp);
        searchIcon.setTag(1);
        setSearchMode(false);
        if(refreshKeyboard)
            refreshKeyboard();

    }


    /**
     * Emojis whose text is null are ignored. A non-null pick records daily usage, is sent to the
     * action listener, is saved as recent and is logged.
     */
    public void createAdapter() {

        emojiAdapter = new EmojiAdapter(getContext(),  inputMethodService, new EmojiAdapter.OnEmojiListener() {
            @Override
            public void onEmojiSelected(String text) {
                if (text != null) {
                    (new DailyUsageTracker()).recordUsage();
                    actionListener.a(text);
                    RecentEmojiStore.getInstance(getContext()).addEmoji(text);
                    AnalyticsTracker.getInstance().logEvent("keyboard_emoji_tab", "emoji_send");

                }
            }
        });

        // When the adapter's data changes while the current page has page type 1, the tab row is
        // rebuilt for that type.
        emojiAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (emojiAdapter.getPageType(currentCategory) == 1)
                    showEmojiTabs(1);
            }
        });
    }

    private void setCurrentCategory(final int category) {
        if ( emojiAdapter != null) {
            emojiAdapter.getCategoryOffset(category);
        }
    }

    /**
     * Rebuilds the tab row only when the page type differs between the old and new positions, then
     * always updates the highlight.
     */
    private void updateSelectedTab(int oldPosition, int newPosition) {
        final int oldPageType = emojiAdapter.getPageType(oldPosition);
        final int newPageType = emojiAdapter.getPageType(newPosition);

        if (oldPageType != newPageType) {
            showEmojiTabs(newPageType);
        }

        setCurrentSubcategory(newPosition);
    }


    /**
     * Page type 0 uses selectTab, which throws when the index has no tab; type 1 uses
     * selectTabSafely, which ignores that case. Any other type leaves the highlight unchanged.
     */
    private void setCurrentSubcategory(final int position) {
        int pageType = emojiAdapter.getPageType(position);
        if (pageType == 0)
            selectTab(emojiAdapter.getCategoryIndex(position));
        else if (pageType == 1)
            selectTabSafely(emojiAdapter.getCategoryIndex(position));
    }



    /**
     * Each tab's click moves the emoji view to that tab's index, captured in finalTabIndex because
     * the loop variable changes. The highlight is redrawn only when the current page's type equals
     * pageType.
     */
    public void showEmojiTabs(int pageType) {
        topTabs.removeAllViews();
        tabViews = emojiAdapter.createCategoryIcons(R.layout.emoji_keyboard_tab_icon);
        int size = tabViews.size();
        for (int tabIndex = 0; tabIndex < size; tabIndex++) {
            topTabs.addView(tabViews.get(tabIndex));

            final int finalTabIndex = tabIndex;
            tabViews.get(tabIndex).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputMethodService.getKeyboardHolder().getInputView().getEmojiView().setCurrentTab(finalTabIndex);
                }
            });
        }
        if (emojiAdapter.getPageType(currentCategory) == pageType)
            setCurrentSubcategory(currentCategory);
    }

    /**
     * Same as showEmojiTabs but fills the row with the adapter's search icons.
     */
    public void showSearchTabs(int pageType) {
        topTabs.removeAllViews();
        tabViews = emojiAdapter.createSearchIcons(R.layout.emoji_keyboard_tab_icon);
        int size = tabViews.size();
        for (int tabIndex = 0; tabIndex < size; tabIndex++) {
            topTabs.addView(tabViews.get(tabIndex));
            final int finalTabIndex = tabIndex;
            tabViews.get(tabIndex).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    inputMethodService.getKeyboardHolder().getInputView().getEmojiView().setCurrentTab(finalTabIndex);
                }
            });
        }
        if (emojiAdapter.getPageType(currentCategory) == pageType)
            setCurrentSubcategory(currentCategory);
    }

    /**
     * First dims every tab: image tabs get the tint and 0.4 alpha, and text tabs turn dark grey.
     * Then it marks the chosen one with full alpha or red text.
     */
    public void selectTab(final int tabIndex) {

        for (View view :tabViews) {
            if(view instanceof ImageView){
                if(tintFilter != null)
                    ((ImageView) view).setColorFilter(tintFilter);
                else
                    ((ImageView) view).setColorFilter(ContextCompat.getColor(getContext(), R.color.white_transparent), PorterDuff.Mode.SRC_IN);

                view.setAlpha(0.4f);
            }else if(view instanceof  TextView){
                ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.text_dark_grey));
            }
        }
        //select current
        View viewToSelect =tabViews.get(tabIndex);
        if(viewToSelect instanceof ImageView){
            if(tintFilter != null)
                ((ImageView) viewToSelect).setColorFilter(tintFilter);
            else
                ((ImageView) viewToSelect).setColorFilter(ContextCompat.getColor(getContext(), R.color.white_transparent), PorterDuff.Mode.SRC_IN);
            viewToSelect.setAlpha(1f);
        }else if(viewToSelect instanceof  TextView){
            ((TextView) viewToSelect).setTextColor(ContextCompat.getColor(getContext(), R.color.tt_red_color));
        }

        // Scrolls so that the tab's centre sits in the middle of the scroll view. For example,
        // left 900, right 1000 and width 600 give 950 - 300 = 650.
        if(topTabs.getParent() instanceof HorizontalScrollView){
            HorizontalScrollView scrollView = ((HorizontalScrollView)topTabs.getParent());
            int leftPos = viewToSelect.getLeft();
            int rightPos = viewToSelect.getRight();
            int width = scrollView.getWidth();
            int finalPos = leftPos + ((rightPos - leftPos) / 2) - (width / 2);
            scrollView.smoothScrollTo(finalPos, 0);
        }

    }


    /**
     * Works like selectTab, but unselected text tabs turn white, and an index past the end of
     * tabViews leaves all tabs dimmed without failing.
     */
    public void selectTabSafely(final int tabIndex) {

        for (View view :tabViews) {
            if(view instanceof ImageView){
                if(tintFilter != null)
                    ((ImageView) view).setColorFilter(tintFilter);
                else
                    ((ImageView) view).setColorFilter(ContextCompat.getColor(getContext(), R.color.white_transparent), PorterDuff.Mode.SRC_IN);

                view.setAlpha(0.4f);
            }else if(view instanceof  TextView){
                ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        }
        //select current
        try {

        View viewToSelect =tabViews.get(tabIndex);
        if(viewToSelect instanceof ImageView){
            if(tintFilter != null)
                ((ImageView) viewToSelect).setColorFilter(tintFilter);
            else
                ((ImageView) viewToSelect).setColorFilter(ContextCompat.getColor(getContext(), R.color.white_transparent), PorterDuff.Mode.SRC_IN);
            viewToSelect.setAlpha(1f);
        }else if(viewToSelect instanceof  TextView){
            ((TextView) viewToSelect).setTextColor(ContextCompat.getColor(getContext(), R.color.tt_red_color));
        }
        if(topTabs.getParent() instanceof HorizontalScrollView){
            HorizontalScrollView scrollView = ((HorizontalScrollView)topTabs.getParent());
            int leftPos = viewToSelect.getLeft();
            int rightPos = viewToSelect.getRight();
            int width = scrollView.getWidth();
            int finalPos = leftPos + ((rightPos - leftPos) / 2) - (width / 2);
            scrollView.smoothScrollTo(finalPos, 0);
            }
        }catch (IndexOutOfBoundsException outOfBoundsException){

        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * currentCategory is updated before updateSelectedTab, because showEmojiTabs reads it while
     * rebuilding tabs.
     */
    @Override
    public void onPageSelected(int position) {

        int oldPosition = currentCategory;
        this.currentCategory = position;
        updateSelectedTab(oldPosition, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reacts only to ACTION_DOWN on views tagged with an Integer code. It always returns false, so
     * the view's own click handling still runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final int action = motionEvent.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        final Object tag = view.getTag();
        if (!(tag instanceof Integer)) {
            return false;
        }
        int primaryCode = (int) tag;
        actionListener.a(primaryCode, 0, true);
        return false;
    }

    /**
     * Views tagged with an Integer code send it to the listener through two calls. The alphabet
     * buttons also switch the suggestion strip back to its main icons.
     */
    @Override
    public void onClick(View view) {
        final Object tag = view.getTag();
        if (!(tag instanceof Integer)) {
            return;
        }
        int primaryCode = (int) tag;
        actionListener.a(primaryCode, -1, -1, false);
        actionListener.a(primaryCode, false);
        final int viewId = view.getId();
        if (viewId == R.id.category_alphabet || viewId == R.id.emoji_keyboard_alphabet_left) {
            inputMethodService.getKeyboardHolder().getInputView().getSuggestionStripView().showMainIcons();
        }
    }

    /**
     * The new tint is only used the next time a tab is selected or the search icon is tapped; tabs
     * already drawn keep their old filter.
     */
    public void setKeyboardTheme(KeyboardThemeResources theme) {

        this.theme = theme;

        ViewUtils.applyBackground(background, theme.spaceStyle.background);
        tintFilter = new PorterDuffColorFilter(theme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);
    }


}
