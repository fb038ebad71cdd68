/*
 * Shows idioms as pages of a ViewPager fed by IdiomsCategoryAdapter, with the category tabs placed
 * in the suggestion strip's idioms search box and a bottom bar of icons that leave the panel. When
 * a page is selected, currentCategory is stored and the matching tab is bolded and scrolled into
 * the middle. Tapping an idiom logs usage, may advance the journey from day 4 to 5, and sends the
 * text through keyboardActionListener. Anything that touches tabs or the strip reads
 * redrawService, so setRedrawService must run first, and setKeyboardTheme needs onFinishInflate to
 * have built the adapter and found the icons.
 */
package com.zenrelio.keyboard.inputmethod.views.menu;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.d;
import com.android.inputmethod.keyboard.emoji.EmojiKeyboardBuilder;
import com.android.inputmethod.keyboard.internal.KeyDrawParams;
import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.latin.utils.r;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.KeyboardResourceIds;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.menu.touch.KeyTouchListener;
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.sync.CloudSync;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.usage.DailyUsageTracker;

import java.util.ArrayList;
import java.util.List;

public final class MenuIdiomsView extends LinearLayout implements View.OnClickListener,
        View.OnTouchListener, ViewPager.OnPageChangeListener
{

    /**
     * Index of the last selected pager page, which refreshKeyboard uses to return to the same
     * category after the adapter is rebuilt.
     */
    private int currentCategory = 0;
    private KeyboardActionListener keyboardActionListener = KeyboardActionListener.a;

    private IdiomsCategoryAdapter adapter;
    /**
     * Replaced as a whole by rebuildTabs; when search results are shown, index 0 holds the extra
     * search tab, so tab indexes are not always adapter categories.
     */
    private List<TextView> tabViews = new ArrayList<>();
    /**
     * Panel height in pixels, recomputed from AppPreferences by updateLayoutHeight and used by
     * onMeasure.
     */
    public int height;
    private RedrawInputMethodService redrawService;
    private ViewPager pager;
    private KeyboardThemeResources keyboardTheme;

    private ImageView abcIcon;
    private ImageView webSearchIcon;
    private ImageView idiomIcon;
    private ImageView deleteIcon;
    private View bottomBarBackground;
    private final EmojiKeyboardBuilder emojiController;
    private final KeyTouchListener touchListener;

    public MenuIdiomsView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    /**
     * The styled attribute arrays are obtained and recycled here without keeping values, and
     * height is first taken from the stored total keyboard height.
     */
    public MenuIdiomsView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs,
                KeyboardResourceIds.KeyboardStyleables.KeyboardView, defStyle, R.style.KeyboardView);
        keyboardViewAttr.recycle();

        final TypedArray emojiPalettesViewAttr = context.obtainStyledAttributes(attrs,
                KeyboardResourceIds.KeyboardStyleables.EmojiPalettesView, defStyle, R.style.EmojiPalettesView);

        final d.a_2 options = new d.a_2(context, null);

        final Resources res = context.getResources();

        this.emojiController = new EmojiKeyboardBuilder(res);

        height = AppPreferences.getInstance().getTotalKeyboardHeight();

        emojiPalettesViewAttr.recycle();
        this.touchListener = new KeyTouchListener();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Resources res = getContext().getResources();

        // A height of 0 means no preference value was read yet, so it is fetched again before
        // measuring.
        if (height == 0)
            height = AppPreferences.getInstance().getTotalKeyboardHeight();

        // The width is r.a(res) plus the horizontal padding, and the height is the height field
        // plus the vertical padding, whatever the parent's measure specs allow.
        setMeasuredDimension(
                r.a(res) + getPaddingLeft() + getPaddingRight(),
                height + getPaddingTop() + getPaddingBottom());

        // Refreshes height and the layout params during measuring, so that a preference change
        // reaches the next layout pass.
        updateLayoutHeight();
    }

    /**
     * Derives the panel height from preferences and pins the panel to the bottom of its parent.
     * The cast expects the parent to be a FrameLayout.
     */
    private void updateLayoutHeight() {
        final Resources res = getContext().getResources();
        this.height = AppPreferences.getInstance().getTotalKeyboardHeight();
        // Extra room is added only when the numbers row is off and arrows are on. For example,
        // with a total of 800 px and an arrows dimension of 120 px, the result is 920 px; with the
        // numbers row on, it stays 800.
        if (!AppPreferences.getInstance().isNumbersRowEnabled() && AppPreferences.getInstance().isArrowsKeyEnabled())
            this.height += res.getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.height = this.height;
        lp.gravity = Gravity.BOTTOM;
        setLayoutParams(lp);
        invalidate();
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        // The adapter must exist before the pager is given it; keyboardTheme may still be null
        // here, and it reaches the adapter later through setKeyboardTheme.
        createAdapter();
        this.pager = findViewById(R.id.idioms_keyboard_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        pager.setOffscreenPageLimit(0);
        pager.setPersistentDrawingCache(0);
        emojiController.setPager(pager);

        abcIcon = findViewById(R.id.idiom_bottom_icon_abc);
        webSearchIcon = findViewById(R.id.idiom_bottom_icon_web_search);
        idiomIcon = findViewById(R.id.idiom_bottom_icon_idiom);
        deleteIcon = findViewById(R.id.idiom_bottom_icon_delete);
        // Key codes carried by the bottom bar icons
        deleteIcon.setTag(Key.CODE_DELETE);
        deleteIcon.setOnTouchListener(touchListener);
        bottomBarBackground = findViewById(R.id.bottom_bar_background);

        abcIcon.setTag(Key.CODE_ALPHA_FROM_EMOJI);
        // The abc icon registers this view for both events: onTouch reports the press on
        // ACTION_DOWN, and onClick hides the panel and sends the key.
        abcIcon.setOnTouchListener(this);
        abcIcon.setOnClickListener(this);
        webSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Web search first leaves the panel the way the abc key does, then opens the
                // search in the suggestion strip.
                hideAndSendKey(Key.CODE_ALPHA_FROM_EMOJI);
                redrawService.getKeyboardHolder().getSuggestionStripView().showGoogleSearch();
            }
        });
        pager.setCurrentItem(0);
        updateLayoutHeight();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE)
            updateLayoutHeight();
    }

    public void createAdapter() {
        // Each call makes a new adapter with the current keyboardTheme. Callers must then set it
        // on the pager themselves.
        adapter = new IdiomsCategoryAdapter(getContext(), keyboardTheme, new IdiomsCategoryAdapter.OnIdiomsClickListener() {
            @Override
            public void onIdiomClick(String idiom) {
                // The journey advances only when the current day is 4 and day 5 is unlocked; it
                // then stores day 5, logs it, saves it to the cloud and schedules the
                // congratulation alarm, passing 6.
                if (AppPreferences.getInstance().getJourneyCurrentDay() == 4 && AppPreferences.getInstance().getJourneyUnlockDay() == 5) {
                    AppPreferences.getInstance().setJourneyCurrentDay(5);
                    AnalyticsTracker.getInstance().logJourneyDay(String.valueOf(5));
                    CloudSync.getInstance().saveCompletedDay(5);
                    new DayAlarmScheduler().scheduleCongratsAlarm(getContext(), getContext().getString(R.string.journey_day_5_title), getContext().getString(R.string.journey_day_5_text), 6);
                }
                AnalyticsTracker.getInstance().logEvent("keyboard_idioms_tab", "shared_idiom");
                new DailyUsageTracker().recordTap();
                if (redrawService.getCurrentInputConnection() != redrawService.getSuperInputConnection())
                    redrawService.bindInput(null, null); // the panel's search box holds the input since it opened: the idiom goes to the app's field
                // The idiom text is passed to the action listener after any input rebinding, so it
                // reaches the rebound connection.
                keyboardActionListener.a(idiom);
            }
        });
    }

    /**
     * Hides the idioms strip at once and clears the state controller's h flag; after 400 ms it
     * hides this view and passes the tag, which must be an Integer, to both listener calls. new
     * Handler() binds to the calling thread's looper, so this must run on a looper thread such as
     * the UI thread.
     */
    public void hideAndSendKey(Object tag) {
        redrawService.getKeyboardHolder().getSuggestionStripView().getIdiomsSearchBoxLayout().hideStrip();
        redrawService.getKeyboardHolder().getStateController().h = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                // Unboxing a tag that is not an Integer throws ClassCastException; onClick filters
                // such tags out, but the webSearchIcon handler passes a literal code.
                int tg = (int) tag;

                keyboardActionListener.a(tg, -1, -1, false);
                keyboardActionListener.a(tg, false);
            }
        }, 400);
    }

    /**
     * Relies on onFinishInflate having created the adapter and found the bottom views, since all
     * of them are used without null checks.
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        this.keyboardTheme = keyboardTheme;
        adapter.setKeyboardTheme(keyboardTheme);
        setBackground(keyboardTheme.keyBackground);
        updateTabHighlight(currentCategory);
        bottomBarBackground.setBackground(keyboardTheme.spaceStyle.background);
        // SRC_ATOP tints only the icon's opaque pixels with iconColor; icons without a drawable
        // are skipped.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);
        if (abcIcon.getDrawable() != null)
            abcIcon.getDrawable().setColorFilter(colorFilter);
        if (webSearchIcon.getDrawable() != null)
            webSearchIcon.getDrawable().setColorFilter(colorFilter);
        if (idiomIcon.getDrawable() != null)
            idiomIcon.getDrawable().setColorFilter(colorFilter);
        if (deleteIcon.getDrawable() != null)
            deleteIcon.getDrawable().setColorFilter(colorFilter);
        invalidate();
    }

    private void setCurrentCategory(int pos) {
        int position = pos;
        updateTabHighlight(position);
    }

    /**
     * Both selected and unselected tabs use iconColor, so only the bold typeface marks the
     * selection.
     */
    private void updateTabHighlight(int position) {
        for (TextView tab : tabViews) {
            tab.setTextColor(keyboardTheme.spaceStyle.iconColor);
            tab.setTypeface(null, Typeface.NORMAL);
        }

        // A position outside tabViews, such as one before any tabs exist, throws
        // IndexOutOfBoundsException; it is caught, which leaves every tab in normal weight and the
        // strip unscrolled.
        try {
            TextView selected = tabViews.get(position);
            selected.setTextColor(keyboardTheme.spaceStyle.iconColor);
            selected.setTypeface(null, Typeface.BOLD);

            // Auto-scroll the tab strip to keep the selected tab visible
            ViewParent parent = redrawService.getKeyboardHolder().getSuggestionStripView().getIdiomsSearchBoxLayout().getTopTabsParent();
            if (parent instanceof HorizontalScrollView) {
                HorizontalScrollView scrollView = (HorizontalScrollView) parent;
                int tabLeft = selected.getLeft();
                int tabRight = selected.getRight();
                int scrollViewWidth = scrollView.getWidth();
                // Centres the tab in the strip. For example, a tab from 300 to 420 in a 360 px
                // wide strip gives 300 + 60 - 180 = 180; HorizontalScrollView keeps the target
                // within its scroll range, so negative values stop at the start.
                int scrollX = tabLeft + (tabRight - tabLeft) / 2 - scrollViewWidth / 2;
                scrollView.smoothScrollTo(scrollX, 0);
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored before highlighting, so that refreshKeyboard can later return to this page.
        this.currentCategory = position;
        setCurrentCategory(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only ACTION_DOWN on a view with an Integer tag sends the press code. It always returns
     * false, so the click listener still receives the tap.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        final Object tag = view.getTag();
        if (!(tag instanceof Integer)) {
            return false;
        }
        int tg = (int) tag;
        keyboardActionListener.a(tg, 0, true);
        return false;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without an Integer tag are ignored, which keeps the cast in hideAndSendKey valid.
        if (!(tag instanceof Integer))
            return;
        hideAndSendKey(tag);
    }

    /**
     * Removes the old tabs from the search box layout and adds new ones at indexes 0 to count-1.
     * This needs redrawService, because the tab row belongs to the service's suggestion strip.
     */
    private void rebuildTabs(boolean hasSearchResults) {
        redrawService.getKeyboardHolder().getSuggestionStripView().getIdiomsSearchBoxLayout().removeTopTabs();
        tabViews = adapter.createTabViews(R.layout.idioms_keyboard_tab_view);

        // The search tab is put in front of the category tabs, and it is highlighted only if a
        // theme is already set, since updateTabHighlight reads keyboardTheme.
        if (hasSearchResults) {
            TextView tabView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.idioms_keyboard_tab_view, null);
            tabView.setText(R.string.searched_stickers_categ);
            tabViews.add(0, tabView);
            if (keyboardTheme != null) {
                updateTabHighlight(0);
            }
        }

        int count = tabViews.size();

        for (int i = 0; i < count; i++) {
            final int tabIndex = i;
            redrawService.getKeyboardHolder().getSuggestionStripView().getIdiomsSearchBoxLayout().addTopTab(tabViews.get(i), i);
            tabViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.getInstance().logEvent("keyboard_idioms_tab", "open_idioms_selected_category");
                    // The tab index, which counts the search tab when there is one, is turned into
                    // a pager page by adapter.getTabPosition.
                    pager.setCurrentItem(adapter.getTabPosition(tabIndex));
                }
            });
        }
    }

    /**
     * Rebuilds and sets a fresh adapter so that every page is made again, then returns the pager
     * to the stored currentCategory.
     */
    public void refreshKeyboard(KeyVisualAttributes visualAttributes) {
        new KeyDrawParams().updateParams(emojiController.getKeyHeight(), visualAttributes);
        createAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentCategory);
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        // The same listener is also given to touchListener, so delete presses from the bottom bar
        // reach it.
        this.keyboardActionListener = keyboardActionListener;
        touchListener.setActionListener(keyboardActionListener);
    }

    /**
     * Resets the adapter and tabs, then highlights and selects lastCategory; the highlight runs
     * before setCurrentItem, which may also call onPageSelected.
     */
    public void setLastCategoryState(int lastCategory) {
        createAdapter();
        pager.setAdapter(adapter);
        rebuildTabs(false);
        updateTabHighlight(lastCategory);
        pager.setCurrentItem(lastCategory);
    }

    /**
     * The tabs are built here because they live in this service's suggestion strip and cannot be
     * placed before it is known.
     */
    public void setRedrawService(RedrawInputMethodService redrawService) {
        this.redrawService = redrawService;
        rebuildTabs(false);
    }

    public void showSearchResults(String results) {
        // Reads the first tab, so tabs must already exist. The tabs are rebuilt only if the first
        // one is not yet the search tab, so repeated searches do not add more search tabs.
        if (tabViews != null && !tabViews.get(0).getText().toString().equals(getContext().getString(R.string.searched_stickers_categ)))
            rebuildTabs(true);
        // The results go to the adapter header, and page 0 is shown to bring them into view.
        adapter.setHeader(results);
        pager.setCurrentItem(0);
    }

}
