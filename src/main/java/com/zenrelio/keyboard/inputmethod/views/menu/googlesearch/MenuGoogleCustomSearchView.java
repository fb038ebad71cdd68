/*
 * Shows web search results in a panel sized to the keyboard, above a bottom bar of abc, web
 * search, idiom and delete icons tinted by the theme. update runs the search through NetService on
 * a new thread and posts the results, or an empty list on a caught failure, back to the calling
 * thread, swapping the progress wheel for the list. Tapped results and icon clicks go through
 * redrawService, so setRedrawService must run before the first tap. Each time the view becomes
 * visible it recomputes its height from AppPreferences and anchors itself to the bottom of a
 * FrameLayout parent.
 */
package com.zenrelio.keyboard.inputmethod.views.menu.googlesearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.latin.utils.r;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.menu.touch.KeyTouchListener;
import com.zenrelio.keyboard.models.response.BaseResponse;
import com.zenrelio.keyboard.net.NetService;
import com.zenrelio.keyboard.search.SearchResult;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public final class MenuGoogleCustomSearchView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {

    private KeyboardThemeResources keyboardTheme;
    private KeyboardActionListener keyboardListener;
    private RedrawInputMethodService redrawService;
    private final KeyTouchListener keyTouchListener;
    private RecyclerView resultsRecyclerView;
    private SearchResultsAdapter resultsAdapter;
    private final ProgressWheel progressWheel;
    private int keyboardHeight;
    /**
     * Starts as KeyboardActionListener.a and is replaced, together with keyboardListener and the
     * touch listener, by setKeyboardActionListener.
     */
    private KeyboardActionListener actionListener = KeyboardActionListener.a;
    private ImageView abcIcon;
    private ImageView webSearchIcon;
    private ImageView idiomIcon;
    private ImageView deleteIcon;
    private View bottomBarBackground;

    public MenuGoogleCustomSearchView(Context context, AttributeSet attrs) {
        // Uses the mainKeyboardViewStyle attribute as the default style.
        this(context, attrs, R.attr.mainKeyboardViewStyle);
    }

    public MenuGoogleCustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating into this view must come first, since every findViewById below searches the
        // inflated children.
        inflate(context, R.layout.menu_google_custom_search_view, this);

        keyTouchListener = new KeyTouchListener();

        progressWheel = findViewById(R.id.progress_wheel);
        resultsRecyclerView = findViewById(R.id.google_custom_search_recycler_view);
        resultsAdapter = new SearchResultsAdapter();
        // Starts with an empty result list until update delivers results.
        resultsAdapter.setResults(new ArrayList<>());
        // a tapped card's " link title" goes into the editor
        resultsAdapter.setListener(text -> redrawService.getCurrentInputConnection().commitText(text, 1));
        resultsRecyclerView.setAdapter(resultsAdapter);

        abcIcon = findViewById(R.id.idiom_bottom_icon_abc);
        webSearchIcon = findViewById(R.id.idiom_bottom_icon_web_search);
        idiomIcon = findViewById(R.id.idiom_bottom_icon_idiom);
        deleteIcon = findViewById(R.id.idiom_bottom_icon_delete);

        // The delete icon carries its key code as a tag and is handled by keyTouchListener, which
        // receives the action listener in setKeyboardActionListener.
        deleteIcon.setTag(Key.CODE_DELETE);
        deleteIcon.setOnTouchListener(keyTouchListener);

        bottomBarBackground = findViewById(R.id.bottom_bar_background);

        // The abc icon is handled on touch and on click: onTouch sends its code on ACTION_DOWN and
        // returns false, so the click that follows still reaches onClick and handleIconClick.
        abcIcon.setTag(Key.CODE_ALPHA_FROM_EMOJI);
        abcIcon.setOnTouchListener(this);
        abcIcon.setOnClickListener(this);

        idiomIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the search box for the idioms strip and requests the emoji state right
                // away; hiding this view and sending CODE_ALPHA_FROM_EMOJI wait 400 ms on a
                // Handler bound to the clicking thread.
                redrawService.getKeyboardHolder().getSuggestionStripView().getmSearchBoxLayout().setVisibility(View.GONE);
                redrawService.getKeyboardHolder().getSuggestionStripView().getIdiomsSearchBoxLayout().showStrip();
                redrawService.getKeyboardHolder().getStateController().requestEmoji();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        setVisibility(View.GONE);
                        actionListener.a(Key.CODE_ALPHA_FROM_EMOJI, -1, -1, false);
                        actionListener.a(Key.CODE_ALPHA_FROM_EMOJI, false);
                    }
                }, 400L);
            }
        });
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Resources resources = getContext().getResources();

        // The height is read from preferences only while still zero; after that the value cached
        // by the first read or by updateLayoutHeight is reused.
        if (keyboardHeight == 0) {
            keyboardHeight = AppPreferences.getInstance().getTotalKeyboardHeight();
        }

        final int width = r.a(resources);

        final int height = keyboardHeight;
        // Both measure specs are ignored: the size is the width from r.a and the cached height
        // plus padding, e.g. a height of 800 with 10 top and 0 bottom padding measures 810 tall.
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                height + getPaddingTop() + getPaddingBottom());
    }

    private void updateLayoutHeight() {
        Resources resources = getContext().getResources();
        // Overwrites the cached height, so the next onMeasure uses this value too.
        keyboardHeight = AppPreferences.getInstance().getTotalKeyboardHeight();

        // With no numbers row but arrows enabled, the arrows row height is added, e.g. 800 plus
        // 120 gives 920 pixels.
        if (!AppPreferences.getInstance().isNumbersRowEnabled() && AppPreferences.getInstance().isArrowsKeyEnabled()) {
            keyboardHeight += resources.getDimensionPixelSize(R.dimen.keyboard_menu_arrows_height);
        }

        // The cast requires the parent to be a FrameLayout; bottom gravity anchors the panel to
        // the parent's lower edge.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.height = keyboardHeight;
        lp.gravity = Gravity.BOTTOM;
        setLayoutParams(lp);

        // requestLayout makes the new height take effect on the next layout pass.
        invalidate();
        requestLayout();
    }

    public void setRedrawService(RedrawInputMethodService redrawService) {
        this.redrawService = redrawService;

        // Hands the same service to the adapter, so both use one instance.
        if (resultsAdapter != null) {
            resultsAdapter.setRedrawService(redrawService);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Recomputing on each show picks up preference changes made while hidden;
        // onVisibilityChanged also fires when an ancestor's visibility changes.
        if (visibility == VISIBLE) {
            updateLayoutHeight();
        }
    }

    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        this.keyboardTheme = keyboardTheme;
        // keyboardTheme must not be null, because the background, icon color and bottom-bar
        // background all come from it.
        setBackground(keyboardTheme.keyBackground);

        // One SRC_ATOP filter in the space-key icon color is shared by all four icons; an icon
        // with no drawable is skipped.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);

        if (abcIcon.getDrawable() != null) {
            abcIcon.getDrawable().setColorFilter(colorFilter);
        }
        if (webSearchIcon.getDrawable() != null) {
            webSearchIcon.getDrawable().setColorFilter(colorFilter);
        }
        if (idiomIcon.getDrawable() != null) {
            idiomIcon.getDrawable().setColorFilter(colorFilter);
        }
        if (deleteIcon.getDrawable() != null) {
            deleteIcon.getDrawable().setColorFilter(colorFilter);
        }

        bottomBarBackground.setBackground(this.keyboardTheme.spaceStyle.background);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void showProgress() {
        progressWheel.setVisibility(VISIBLE);
        resultsRecyclerView.setVisibility(GONE);
    }

    /** Searches the web for query through the back end and shows the pages found. */
    public void update(final String query) {
        showProgress();
        // The Handler binds to the calling thread's Looper, so update must be called from a thread
        // that has one, and the results are applied back on that thread.
        final Handler handler = new Handler();
        new Thread(() -> {
            List<SearchResult> found = null;
            try {
                BaseResponse<List<SearchResult>> answer = NetService.getApi(NetService.ApiType.DIRECT, getContext())
                        .search(query).execute().body();
                // A null body or null data yields an empty list rather than an error.
                found = answer != null ? answer.getData() : null;
            } catch (IOException | RuntimeException e) {
                Log.w("MenuGoogleCustomSearch", "search failed", e);
            }
            final List<SearchResult> results = found != null ? found : new ArrayList<>();
            handler.post(() -> {
                resultsAdapter.setResults(results);
                progressWheel.setVisibility(GONE);
                resultsRecyclerView.setVisibility(VISIBLE);
            });
        }).start();
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardListener) {
        this.keyboardListener = keyboardListener;
        // Both fields and the touch listener get the same listener, so delete, abc and idiom
        // actions all reach it.
        this.actionListener = keyboardListener;
        keyTouchListener.setActionListener(keyboardListener);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int actionMasked = event.getActionMasked();
        // Acts only on ACTION_DOWN of views tagged with an Integer key code; returning false
        // leaves the event to the view's click handling.
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            return false;
        }
        final Object tag = view.getTag();
        if (!(tag instanceof Integer)) {
            return false;
        }
        final int code = (Integer) tag;

        actionListener.a(code, 0, true);

        return false;
    }

    @Override
    public void onClick(View view) {
        final Object tag = view.getTag();
        // Views without an Integer tag are ignored, which keeps the unboxing cast in
        // handleIconClick from failing.
        if (!(tag instanceof Integer)) {
            return;
        }

        handleIconClick(tag);
    }

    public void handleIconClick(final Object tag) {
        // The tag must be an Integer. The search strip hides at once; after 400 ms this view hides
        // and the code is sent through both overloads of actionListener.a, first with -1, -1,
        // false and then with false.
        redrawService.getKeyboardHolder().getSuggestionStripView().getmSearchBoxLayout().hideSearchStrip();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                int code = (int) tag;
                actionListener.a(code, -1, -1, false);
                actionListener.a(code, false);
            }
        }, 400L);
    }
}
