/*
 * Runs the strip above the keyboard and switches it between a row of word suggestions, a one- or
 * two-row toolbar of feature icons, and several search topbars and panels. All of these are
 * stacked in one inflated layout and shown or hidden by visibility. The constructor inflates and
 * binds the views, but the click handlers and panel code read inputService, so setServive must run
 * before the user can tap, and icons get their tint only after setKeyboardTheme supplies a theme.
 * Suggestion updates arrive through a(), which refuses them while any topbar or certain
 * state-controller flags are up; dismissPanels unwinds the first active mode and rebinds input.
 * onInterceptTouchEvent, showMoreSuggestions and onTouchEvent together open a panel of overflow
 * words and turn a drag over it into hover events.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.keyboard.MoreSuggestionsView;
import com.android.inputmethod.keyboard.d;
import com.android.inputmethod.keyboard.emoji.EmojiPalettesTopbarView;
import com.android.inputmethod.keyboard.k;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.latin.t;
import com.android.inputmethod.latin.SuggestedWords;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.googleapi.LocationRetreivedListener;
import com.zenrelio.keyboard.KeyboardResourceIds;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.listeners.AppendLinkListener;
import com.zenrelio.keyboard.inputmethod.views.KeyboardTextSizes;
import com.zenrelio.keyboard.zomato.ZomatoSearchWatcher;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.SystemUtils;
import com.zenrelio.keyboard.utils.ViewUtils;
import com.zenrelio.keyboard.zomato.TextCallback;
import com.zenrelio.keyboard.location.LocationFinder;
import com.zenrelio.keyboard.location.LocationTrackerBase;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.themes.ThemeManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Besides its own toolbar clicks, it is the click listener of each word view made in
 * createSuggestionViews, and it overrides several one-letter hooks of SuggestionStripView to
 * reset, clear or raise its own views.
 */
public class RedrawSuggestionStripView extends SuggestionStripView implements View.OnClickListener {

    /**
     * Number of suggestion slots built up front; createSuggestionViews loops this many times, so
     * mSuggestionScrollViews, mSuggestionViews and the divider list each end with 18 entries.
     */
    private final int MORE_SUGGESTIONS_HINTED_WORDS = 18;


    /**
     * Leftmost button whose image toggles between the app logo and a back arrow through
     * updateBurgerIcon.
     */
    public ImageView burgerMenu;
    /**
     * First toolbar row; hideAllPanels and hideMainIcons hide it with INVISIBLE rather than GONE,
     * so it keeps its layout space.
     */
    LinearLayout mainIcons;
    private View background;
    private ViewGroup suggestionsStrip;
    private StripContainer stripContainer;

    private MoreSuggestionsView moreSuggestionsView;
    private AppendLinkListener appendLinkListener;
    /**
     * Set by setServive; most handlers reach the keyboard holder and its state controller through
     * it, so it must be set before the strip is used.
     */
    private RedrawInputMethodService inputService;


    private ImageView menuTopBarSearch;
    private ImageView menuTopBarStickers;
    private ImageView menuTopBarGif;
    private ImageView menuTopBarZomato;
    private ImageView menuTopBarYoutube;
    private ImageView menuTopBarLocation;
    private ImageView menuTopBarTranslate;
    private ImageView menuTopBarSettings;
    private ImageView menuTopBarThemes;
    private ImageView menuTopBarIdioms;
    ImageView arrowUpDown;
    private ViewGroup gifTopbar;
    private ViewGroup zomatoTopbar;
    private EditText gifSearchField;
    private ImageView gifSearchIcon;
    private ImageView zomatoSearchButton;
    private EditText zomatoSearchField;
    private EmojiPalettesTopbarView emojiSearchToolbar;
    private GoogleCustomSearchStripView searchBoxStrip;
    private IdiomsSearchStripView idiomsSearchStrip;

    /**
     * Second toolbar row; its visibility serves as the expanded state read by the burger and arrow
     * clicks and by a().
     */
    private LinearLayout secondIcons;


    /**
     * Set by showGifTopbar and cleared by restoreAfterSearch, so main icons are restored only
     * after that search topbar was really shown.
     */
    private boolean gifTopbarShown;

    private ArrayList<View> mSuggestionDividers;


    /**
     * Holders for the 18 word views, each wrapping one TextView as its only child; setTypeface and
     * applyTextColors rely on that first-child layout.
     */
    private final ArrayList<HorizontalScrollView> mSuggestionScrollViews = new ArrayList<HorizontalScrollView>();
    /**
     * Small info text views built alongside the word views; clearSuggestionViews detaches them
     * from any parent before each refill.
     */
    private final ArrayList<TextView> mSuggestionViews = new ArrayList<TextView>();

    /**
     * Last list accepted by a(); onClick and showMoreSuggestions index into it, so it has to match
     * what the strip displays.
     */
    private SuggestedWords mCurrentSuggestions = SuggestedWords.e();
    private k.a_2 mMoreSuggestionsController;

    /**
     * Touch tolerance in pixels around the point where the more-suggestions panel opened, read
     * from config_more_suggestions_modal_tolerance.
     */
    private int mMoreSuggestionsSlop;
    /**
     * Index returned by the strip controller in a(); showMoreSuggestions passes it on and refuses
     * to open when the list holds no entries from this index onward.
     */
    private int mStartIndexOfMoreSuggestions;
    /**
     * Last touch position seen by onInterceptTouchEvent while the panel was closed;
     * showMoreSuggestions copies it into mOriginX and mOriginY.
     */
    private int mLastX;
    private int mLastY;
    private int mOriginX;
    private int mOriginY;
    /**
     * Fed by onInterceptTouchEvent only while the more-suggestions panel is closed.
     */
    private GestureDetector gestureDetector;

    /**
     * Tracks whether a drag has entered the panel, so the first in-bounds event becomes
     * HOVER_ENTER and out-of-bounds events before that are swallowed.
     */
    private boolean mMoreSuggestionsHovered;
    /**
     * Set once a touch moves past the slop after the panel opens; until then events reach the
     * panel as plain touches.
     */
    private boolean mMoreSuggestionsDragging;
    private final GestureDetector.OnGestureListener mMoreSuggestionsModalTolerator = new RedrawSuggestionStripViewClosure(this);

    /**
     * Null until setKeyboardTheme runs; code that reads spaceStyle from it needs a theme set, and
     * applyIconsTint is the one place that checks for null.
     */
    KeyboardThemeResources keyboardTheme;
    /**
     * Created anew each time the map-search topbar opens, and null until the first opening.
     */
    private ZomatoSearchWatcher zomatoSearchController;

    /**
     * Static forwarder that lets code outside this class run the private animateArrow.
     */
    static void access$3500(RedrawSuggestionStripView view, int distance, int slices) {
        view.animateArrow(distance, slices);
    }

    /**
     * Static forwarder that lets code outside this class run the private hideAllPanels.
     */
    static void access$3600(RedrawSuggestionStripView view, boolean searchMode) {
        view.hideAllPanels(searchMode);
    }

    /**
     * Uses suggestionStripViewStyle as the default style attribute.
     */
    public RedrawSuggestionStripView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.suggestionStripViewStyle);
    }

    /**
     * The order matters: the layout must be inflated before bindViews looks up children,
     * burgerMenu must be bound before bindBurgerClick, and the tab fields must exist before
     * initListeners tints them. inputService and keyboardTheme are still null at this point, so no
     * step here may use them; applyIconsTint skips its work for that reason.
     */
    public RedrawSuggestionStripView(final Context context, final AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.suggestions_strip, this);

        bindViews();
        initSuggestionViews(context, attrs, defStyle, inflater);
        bindBurgerClick();
        showBurgerMenu();
        initMoreSuggestions(context, inflater);
        initListeners();
        this.gifTopbarShown = false;
    }

    /**
     * Unwinds at most one open mode. It checks state-controller flags in a fixed priority order
     * and acts only on the first one set, so a flag lower in the chain stays set until a later
     * call. Whatever branch ran, input is rebound at the end.
     */
    private void dismissPanels() {
        if (inputService.getKeyboardHolder().getStateController().f ||
                inputService.getKeyboardHolder().getStateController().e) {

            inputService.getKeyboardHolder().getStateController().resetAllKeyboards();
            // Empties the search text so the next opening starts blank.
            gifSearchField.getText().clear();
            inputService.getKeyboardHolder().d();
            // Restores main icons only if the search topbar had been shown.
            restoreAfterSearch();

            // Undoes the temporary switch-off made by showGifTopbar; autocorrect is turned back on
            // only when it was disabled there.
            if(AppPreferences.getInstance().isAutoCorrectTemporarilyDisabled()) {
                AppPreferences.getInstance().setAutoCorrectTemporarilyDisabled(false);
                AppPreferences.getInstance().setAutoCorrect(true);
            }

        } else if (inputService.getKeyboardHolder().getStateController().g){
            // The watcher is created only when the panel opens, so it may be null here; it is
            // detached before hideZomatoTopbar empties the field.
            if(zomatoSearchController != null)zomatoSearchController.detach(zomatoSearchField);
            hideZomatoTopbar();
            inputService.getKeyboardHolder().getStateController().g = false;
            inputService.getKeyboardHolder().getInputView().setTopContentListVisibillity(View.GONE);
        } else if(inputService.getKeyboardHolder().getStateController().h) {
            // Resets the idiom search before clearing its flag.
            idiomsSearchStrip.resetSearch();
            inputService.getKeyboardHolder().getStateController().h = false;
        } else if(inputService.getKeyboardHolder().getStateController().shiftActive) {
            exitTopbarMode();
        }  else if(inputService.getKeyboardHolder().getStateController().shiftLocked) {
            inputService.getKeyboardHolder().d();
        } else if(inputService.getKeyboardHolder().getStateController().d_4 ||
                inputService.getKeyboardHolder().getStateController().c_3) {
            // Either of these two flags closes the search strip; neither flag is cleared here.
            searchBoxStrip.hideSearchStrip();
        } else if(inputService.getKeyboardHolder().getStateController().capsLocked) {
            inputService.getKeyboardHolder().getStateController().capsLocked = false;
            inputService.getKeyboardHolder().d();
        } else if(inputService.getKeyboardHolder().getStateController().i) {
            inputService.getKeyboardHolder().getStateController().i = false;
            inputService.getKeyboardHolder().d();
        } else if(inputService.getKeyboardHolder().getStateController().b) {
            inputService.getKeyboardHolder().getStateController().b = false;
            Log.d("### resetLayouts", "-------");
            Log.d("### mIsEmojiMode", "FALSE");
            inputService.getKeyboardHolder().d();
        }
        // Runs on every path, even when no flag matched.
        rebindInput();
    }

    /**
     * Rebinds the service with a null InputConnection and the service's current EditorInfo; when
     * d.a_2.a returns 5 for that editor, the numbers view is shown afterwards.
     */
    public void rebindInput() {
        EditorInfo editorInfo = inputService.getSuperEditorInfo();
        inputService.bindInput((InputConnection)null, editorInfo);

        if(d.a_2.a(editorInfo) == 5) {
            inputService.getKeyboardHolder().showNumbersView();
        }
    }


    /**
     * Read by a(), which collapses the strip when this is true and shouldKeepExpanded returns
     * false.
     */
    private boolean wasExpanded = false;

    /**
     * Shared by the burger button and the arrow; the switch picks the action by the clicked view's
     * id.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {

                // There are three cases. If the toolbar is hidden, it opens after any panel is
                // dismissed. If the toolbar shows two rows, it collapses to one and the arrow
                // stays. If it shows one row, the toolbar and arrow are hidden and the suggestions
                // come back.
                case R.id.burger_menu:
                    updateBurgerIcon(false, burgerMenu);
                    if (mainIcons.getVisibility() != VISIBLE) {
                        dismissPanels();
                        hideAllPanels(false);
                        mainIcons.setVisibility(VISIBLE);
                        arrowUpDown.setVisibility(View.VISIBLE);
                        AnalyticsTracker.getInstance().logEvent("keyboard_toolbar", "open_toolbar");
                    } else {
                        if (secondIcons.getVisibility() == VISIBLE) {
                            collapseStrip();
                            arrowUpDown.setVisibility(View.VISIBLE);
                        } else {
                            hideArrowAndPanels(false);
                            suggestionsStrip.setVisibility(VISIBLE);
                        }
                    }
                    break;

                // Toggles between one and two rows, using secondIcons' visibility as the current
                // state.
                case R.id.arrow_up_down:
                    if (secondIcons.getVisibility() == VISIBLE) {
                        collapseStrip();
                    } else {
                        expandStrip();
                    }
                    break;
            }
        }
    };

    /**
     * With arrow false it shows the logo, using the dark variant when the current theme id is
     * -999. With arrow true it shows a back arrow, a vector image from Lollipop on, and tints it
     * with the theme icon color because setImageResource installs an untinted drawable. That
     * branch reads keyboardTheme, so setKeyboardTheme must have run first.
     */
    private void updateBurgerIcon(boolean arrow, ImageView buger) {
        if (!arrow) {
            buger.setImageResource(ThemeManager.getInstance().getCurrentTheme().id == -999?
                    R.drawable.zenrelio_logo_dark : R.drawable.zenrelio_logo);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                buger.setImageResource(R.drawable.ic_back_vector_left);
            } else {
                buger.setImageResource(R.drawable.ic_arrow_back_rounded);
            }
            if (burgerMenu.getDrawable() != null) {

                final PorterDuffColorFilter iconFilter = new PorterDuffColorFilter(keyboardTheme.spaceStyle.iconColor,
                        PorterDuff.Mode.SRC_ATOP);
                buger.getDrawable().setColorFilter(iconFilter);
            }
        }
    }

    /**
     * Same as hideAllPanels(true); showMainIcons re-shows the first row right after.
     */
    private void collapseAllPanels() {
        hideAllPanels(true);

    }

    /**
     * Hides every strip and panel in the area, including the suggestions, both toolbar rows and
     * the input view's emoji view, and passes searchMode on to the emoji search toolbar's
     * resetSearch. Callers re-show whatever they need afterwards.
     */
    private void hideAllPanels(boolean searchMode) {
        suggestionsStrip.setVisibility(View.GONE);
        mainIcons.setVisibility(View.INVISIBLE);
        secondIcons.setVisibility(View.GONE);
        gifTopbar.setVisibility(View.GONE);
        zomatoTopbar.setVisibility(View.GONE);
        idiomsSearchStrip.hideStrip();
        searchBoxStrip.setVisibility(View.GONE);
			emojiSearchToolbar.setVisibility(View.GONE);
			emojiSearchToolbar.resetSearch(searchMode);
        inputService.getKeyboardHolder().getInputView().getEmojiView().setVisibility(View.GONE);
    }

    private void hideToolbarAnimated() {
        hideArrowAndPanels(true);
    }

    /**
     * Resets the arrow to its upward, unrotated image before hiding it, so the next showing starts
     * from the collapsed look; the tint is reapplied because the new image comes untinted.
     */
    private void hideArrowAndPanels(boolean toolbarModeChange) {
        arrowUpDown.setImageResource(R.drawable.ic_arrow_up);
        arrowUpDown.setRotation(0);
        PorterDuffColorFilter arrowIconFilter = new PorterDuffColorFilter(keyboardTheme.spaceStyle.iconColor,
                PorterDuff.Mode.SRC_ATOP);
        if (arrowUpDown.getDrawable() != null) {
            arrowUpDown.getDrawable().setColorFilter(arrowIconFilter);
        }
        arrowUpDown.setVisibility(View.GONE);
        // toolbarModeChange becomes the searchMode flag of hideAllPanels.
        hideAllPanels(toolbarModeChange);
    }



    /**
     * Looks up the strip's children once after inflation; StripContainer wraps the suggestions
     * strip so that a() can set its accessibility importance and hide the icons through it.
     */
    private void bindViews() {

        background = findViewById(R.id.background);
        burgerMenu= findViewById(R.id.burger_menu);
        suggestionsStrip = findViewById(R.id.suggestions_strip);
        arrowUpDown = findViewById(R.id.arrow_up_down);
        mainIcons = findViewById(R.id.main_icons);
        secondIcons = findViewById(R.id.second_icons);
        stripContainer = new StripContainer(suggestionsStrip);
        zomatoTopbar = findViewById(R.id.zomato_topbar);
        zomatoSearchField = findViewById(R.id.zomato_search_field);
        zomatoSearchButton = findViewById(R.id.zomato_search_button);
			searchBoxStrip = findViewById(R.id.search_box_strip);
			idiomsSearchStrip = findViewById(R.id.idioms_search_box_strip);
        gifTopbar = findViewById(R.id.gif_topbar);
        gifSearchField = findViewById(R.id.gif_search_field);
        gifSearchIcon = findViewById(R.id.gif_search_icon);
			emojiSearchToolbar = findViewById(R.id.emoji_search_toolbar);
    }

    /**
     * Builds the word views and hands all three lists to the strip controller, which a() later
     * calls with the suggestions strip and this view.
     */
    private void initSuggestionViews(Context context, AttributeSet attrs, int defStyle, LayoutInflater inflater) {
        mSuggestionDividers = createSuggestionViews(context, inflater);
        context.obtainStyledAttributes(attrs, KeyboardResourceIds.KeyboardStyleables.Keyboard, defStyle,
                R.style.SuggestionStripView).recycle();
        mSuggestionsStripController = new com.android.inputmethod.latin.suggestions.a_2(context, attrs, defStyle,
                mSuggestionScrollViews, mSuggestionDividers, mSuggestionViews);


    }

    /**
     * Each of the 18 passes makes a centered, selected word TextView with this view as its click
     * listener and wraps it in a viewport-filling HorizontalScrollView. The same pass inflates one
     * divider and makes a small info text view. The divider list is returned, while the other two
     * lists are filled as fields.
     */
    private ArrayList<View> createSuggestionViews(Context context, LayoutInflater inflater) {
        final ArrayList<View> dividers = new ArrayList<View>();
        for (int i = 0; i < MORE_SUGGESTIONS_HINTED_WORDS; i++) {
            final TextView wordView = new TextView(context, null, R.attr.suggestionWordStyle);
            wordView.setOnClickListener(this);
            wordView.setSelected(true);
            wordView.setGravity(Gravity.CENTER);
            final HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
            scrollView.addView(wordView);
            scrollView.setFillViewport(true);
            mSuggestionScrollViews.add(scrollView);
            final View divider = inflater.inflate(R.layout.suggestion_divider, null);
            dividers.add(divider);
            final TextView infoView = new TextView(context, null, R.attr.suggestionWordStyle);
            // Info text is white at 6 dip.
            infoView.setTextColor(0xFFffffff);
            infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
            mSuggestionViews.add(infoView);
        }
        return dividers;
    }

    public void bindBurgerClick() {
        burgerMenu.setOnClickListener(toolbarClickListener);
    }

    /**
     * The more-suggestions layout is inflated without a parent and only its MoreSuggestionsView is
     * kept for showMoreSuggestions to show over this strip. The gesture detector feeds
     * mMoreSuggestionsModalTolerator, which onInterceptTouchEvent consults while the panel is
     * closed.
     */
    private void initMoreSuggestions(Context context, LayoutInflater inflater) {
        final View moreSuggestionView = inflater.inflate(R.layout.more_suggestions, null);
        final MoreSuggestionsView moreSuggestionsView = (MoreSuggestionsView) moreSuggestionView
                .findViewById(R.id.more_suggestions_view);
        this.moreSuggestionsView = moreSuggestionsView;
        this.mMoreSuggestionsController = new k.a_2(context, moreSuggestionsView);

        final Resources res = context.getResources();
        this.mMoreSuggestionsSlop = res.getDimensionPixelOffset(R.dimen.config_more_suggestions_modal_tolerance);
        this.gestureDetector = new GestureDetector(context, this.mMoreSuggestionsModalTolerator);
    }

    /**
     * The tab fields must be bound before applyIconsTint dereferences them; the arrow reuses the
     * listener the burger uses.
     */
    public void initListeners() {

        bindFirstTopBarTabs();
        bindSecondTopBarTabs();
        applyIconsTint();
        applyHiddenIcons();

        arrowUpDown.setOnClickListener(toolbarClickListener);
    }

    /**
     * Each handler in this row follows one sequence: hide the settings page where the tab does,
     * switch the burger to a back arrow, hide the toolbar, reset the strip to one row, open the
     * feature, log an event and clear the tab's new-feature marker.
     */
    private void bindFirstTopBarTabs() {
        menuTopBarSearch = findViewById(R.id.menu_top_bar_search);
        menuTopBarStickers = findViewById(R.id.menu_top_bar_stickers);
        menuTopBarGif = findViewById(R.id.menu_top_bar_gif);
        menuTopBarZomato = findViewById(R.id.menu_top_bar_zomato);
        menuTopBarYoutube = findViewById(R.id.menu_top_bar_youtube);

			menuTopBarSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					inputService.getKeyboardHolder().getInputView().getSettingsPageView().setVisibility(View.GONE);
					updateBurgerIcon(true, burgerMenu);
					hideToolbarAnimated();
					setStripHeightUnits(1);
					showGoogleSearch();
					AnalyticsTracker.getInstance().logEvent("keyboard_google_search_tab", "open_toolbar_google_search", new String[]{"toolbar_google_search"});
					updateMarker(R.id.menu_notification_search_marker);
				}
			});
			menuTopBarStickers.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					inputService.getKeyboardHolder().getInputView().getSettingsPageView().setVisibility(View.GONE);
					updateBurgerIcon(true, burgerMenu);
					hideToolbarAnimated();
					setStripHeightUnits(1);
					openStickersPanel();
					AnalyticsTracker.getInstance().logEvent("keyboard_sticker_tab", "open_toolbar_stickers", new String[]{"toolbar_stickers"});
					updateMarker(R.id.menu_notification_stickers_marker);
				}
			});

        menuTopBarGif.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputService.getKeyboardHolder().getInputView().getSettingsPageView().setVisibility(View.GONE);
                updateBurgerIcon(true, burgerMenu);
                hideToolbarAnimated();
                setStripHeightUnits(1);
                openGifsPanel();
                AnalyticsTracker.getInstance().logEvent("keyboard_gif_tab", "open_toolbar_giphy", new String[]{"toolbar_gifs"});
                updateMarker(R.id.menu_notification_gif_marker);
            }
        });
        menuTopBarZomato.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputService.getKeyboardHolder().getInputView().getSettingsPageView().setVisibility(View.GONE);
                updateBurgerIcon(true, burgerMenu);
                hideToolbarAnimated();
                setStripHeightUnits(1);
                openZomatoPanel();
                AnalyticsTracker.getInstance().logEvent("keyboard_zomato_tab", "open_toolbar_zomato", new String[]{"toolbar_zomato"});
                updateMarker(R.id.menu_notification_zomato_marker);
            }
        });
        menuTopBarYoutube.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateBurgerIcon(true, burgerMenu);
                hideToolbarAnimated();
                setStripHeightUnits(1);
                openVoiceType();
                AnalyticsTracker.getInstance().logEvent("keybaord_voice_type_tab", "open_toolbar_voice_type", new String[]{"toolbar_voice_type"});
                updateMarker(R.id.menu_notification_youtube_marker);
            }
        });
    }

    /**
     * Follows the same sequence as the first row, except that the location tab leaves the burger
     * icon as it is and the translate tab also clears the state controller's shiftLocked flag
     * first.
     */
    private void bindSecondTopBarTabs() {
        menuTopBarIdioms = findViewById(R.id.menu_top_bar_idioms);
        menuTopBarLocation = findViewById(R.id.menu_top_bar_location);
        menuTopBarTranslate = findViewById(R.id.menu_top_bar_translate);
        menuTopBarSettings = findViewById(R.id.menu_top_bar_settings);
        menuTopBarThemes = findViewById(R.id.menu_top_bar_themes);

        menuTopBarIdioms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateBurgerIcon(true, burgerMenu);
                hideToolbarAnimated();
                setStripHeightUnits(1);
                openIdioms();
                AnalyticsTracker.getInstance().logEvent("keyboard_idioms_tab", "open_toolbar_user_idioms", new String[]{"toolbar_idioms"});
                updateMarker(R.id.menu_notification_idioms_marker);
            }
        });

        menuTopBarLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideToolbarAnimated();
                setStripHeightUnits(1);
                requestLocationSuggestion();
                AnalyticsTracker.getInstance().logEvent("keyboard_toolbar", "open_toolbar_location");
                updateMarker(R.id.menu_notification_location_marker);
            }
        });
        menuTopBarTranslate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputService.getKeyboardHolder().getInputView().getSettingsPageView().setVisibility(View.GONE);
                inputService.getKeyboardHolder().getStateController().shiftLocked = false;
                updateBurgerIcon(true, burgerMenu);
                hideToolbarAnimated();
                setStripHeightUnits(1);
                // For translate, opening is a keyboard-layout change guarded by a connectivity
                // check; offline it only shows a toast.
                openGiphyPanel();
                AnalyticsTracker.getInstance().logEvent("keyboard_toolbar", "open_toolbar_translate");
                updateMarker(R.id.menu_notification_translate_marker);
            }
        });
        menuTopBarThemes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateBurgerIcon(true, burgerMenu);
                hideToolbarAnimated();
                setStripHeightUnits(1);
                openThemes();
                AnalyticsTracker.getInstance().logEvent("keyboard_themes_tab", "open_toolbar_themes", new String[]{"toolbar_themes"});
                updateMarker(R.id.menu_notification_themes_marker);
            }
        });
        menuTopBarSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateBurgerIcon(true, burgerMenu);
                hideToolbarAnimated();
                setStripHeightUnits(1);
                openSettingsPanel();
                AnalyticsTracker.getInstance().logEvent("keybaord_settings_tab", "open_toolbar_settings", new String[]{"toolbar_settings"});
                updateMarker(R.id.menu_notification_settings_marker);
            }
        });
    }

    /**
     * Hides the marker of each id in AppUtils.featureIds that is recorded as visited and shows the
     * rest; every listed id must exist in this layout, since the result of findViewById is used
     * without a check.
     */
    private void applyHiddenIcons() {
        for(int featureId : AppUtils.featureIds) {
            View markerView = findViewById(featureId);
            markerView.setVisibility(AppUtils.isFeatureVisited(featureId) ? GONE : VISIBLE);
        }
    }

    /**
     * Hides the tab's marker and records it as visited. The exception is the stickers marker while
     * AppUtils.pendingStickerIds is non-empty: it stays visible and is stored as not visited, so
     * applyHiddenIcons shows it again.
     */
    private void updateMarker(int featureId) {
        View markerView = findViewById(featureId);
        boolean isNotification = true;
        // The stickers marker stays visible while stickers are still pending
        if(featureId == R.id.menu_notification_stickers_marker && AppUtils.pendingStickerIds.size() != 0) {
            isNotification = false;
        }
        markerView.setVisibility(isNotification ? GONE : VISIBLE);
        AppUtils.setFeatureVisited(featureId, isNotification);
    }

    /**
     * collapseAllPanels hides mainIcons as well, so they are shown again straight after; the strip
     * is forced to one row and the arrow is reset to its upward image, then tinted.
     */
    public void showMainIcons() {

        collapseAllPanels();
        mainIcons.setVisibility(VISIBLE);
        setStripHeightUnits(1);
        arrowUpDown.setImageResource(R.drawable.ic_arrow_up);
        arrowUpDown.setRotation(0);
        PorterDuffColorFilter arrowIconFilter = new PorterDuffColorFilter(keyboardTheme.spaceStyle.iconColor,
                PorterDuff.Mode.SRC_ATOP);
        if (arrowUpDown.getDrawable() != null) {
            arrowUpDown.getDrawable().setColorFilter(arrowIconFilter);
        }
    }

    /**
     * Animates the height from two rows to one and turns the arrow back to 0 degrees; both run for
     * 250 ms, so they finish together.
     */
    public void collapseStrip() {
        animateStripHeight(true);
        arrowUpDown.animate().rotation(0).setDuration(250);
    }

    /**
     * Clears every panel, shows both rows, then grows the strip from one row to two while turning
     * the arrow to 180 degrees.
     */
    private void expandStrip() {
        AnalyticsTracker.getInstance().logEvent("keyboard_toolbar", "expand_toolbar");
        hideAllPanels(false);
        mainIcons.setVisibility(VISIBLE);
        secondIcons.setVisibility(VISIBLE);
        PorterDuffColorFilter arrowIconFilter = new PorterDuffColorFilter(keyboardTheme.spaceStyle.iconColor,
                PorterDuff.Mode.SRC_ATOP);
        if (arrowUpDown.getDrawable() != null) {
            arrowUpDown.getDrawable().setColorFilter(arrowIconFilter);
        }
        animateStripHeight(false);
        arrowUpDown.animate().rotation(180).setDuration(250);
    }

    /**
     * Interpolates the layout height in pixels between one and two strip-height units. With a
     * strip height of 40 px, toSmall true runs from 80 to 40 and false from 40 to 80, over 250 ms.
     * Each frame writes the height into the current layout params and requests layout, and the end
     * listener is attached only when shrinking.
     */
    private void animateStripHeight(boolean toSmall) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt((toSmall ? 2 : 1) * getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height),
                (toSmall ? 1 : 2) * getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height));
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                getLayoutParams().height = value;
                requestLayout();
            }
        });
        if(toSmall) {
            valueAnimator.addListener(new RedrawSuggestionStripViewClosure7(this));
        }
        valueAnimator.start();
    }

    /**
     * Moves the arrow up by keyboard_arrow_movement pixels, as a negative translation, and passes
     * 3 slices to the end listener.
     */
    public void raiseArrow() {
        animateArrow((int) -getContext().getResources().getDimension(R.dimen.keyboard_arrow_movement), 3);

    }

    /**
     * Animates translationY to distance over 250 ms; the listener object receives both slices and
     * distance.
     */
    private void animateArrow(int distance, int slices) {
        arrowUpDown.animate().translationY(distance).setDuration(250).setListener(new RedrawSuggestionStripViewClosure8(this, slices, distance));
    }

    /**
     * Gives empty start, cancel and repeat callbacks, so a subclass only has to supply
     * onAnimationEnd.
     */
    abstract class BaseAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Sets the height without animation to units times config_suggestions_strip_height; 1 gives
     * the single-row strip and 2 the expanded one used by animateStripHeight.
     */
    private void setStripHeightUnits(int units) {
        getLayoutParams().height = units * getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);
        requestLayout();
    }

    /**
     * Does nothing until a theme is set, which is the case during construction.
     */
    private void applyIconsTint() {
            if(keyboardTheme != null) setIconsColorFilter(new PorterDuffColorFilter(keyboardTheme.spaceStyle.iconColor,
                PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Hides the translate strip and clears shiftActive before calling the keyboard holder's d().
     */
    public void exitTopbarMode() {
			inputService.getKeyboardHolder().getInputView().hideTranslateStrip();
			inputService.getKeyboardHolder().getStateController().shiftActive = false;
			inputService.getKeyboardHolder().d();
    }

    /**
     * Offline it only shows a long toast; online it calls onKeyboardLayoutChanged on the keyboard
     * holder.
     */
    public void openGiphyPanel() {
        if(SystemUtils.isWifiOrMobileConnected(getContext())) {
            inputService.getKeyboardHolder().onKeyboardLayoutChanged();
        } else {
            showToast(R.string.giphy_no_internet_error, Toast.LENGTH_LONG);
        }
    }

    /**
     * Starts a LocationFinder with the service as context. A missing location shows a long toast,
     * while a found one is turned into address text and a map link for the service's location
     * listener.
     */
    private void requestLocationSuggestion() {
        new LocationFinder(inputService, new LocationTrackerBase.LocationListener() {

            @Override
            public void onUnavailable() {
                Toast.makeText(inputService,
                        inputService.getResources().getString(R.string.toast_location_error), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onLocation(Location location) {
                // Geocodes with the default locale and asks for at most one result.
                Geocoder geocoder = new Geocoder(inputService, Locale.getDefault());
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                try {
                    List<android.location.Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    // With no result, nothing is sent and no message is shown.
                    if (addresses != null && addresses.size() > 0) {
                        android.location.Address address = addresses.get(0);
                        ArrayList<String> addressFragments = new ArrayList<String>();
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                        String sentLocationText = TextUtils.join(System.getProperty("line.separator"),
                                addressFragments);
                        // For latitude 10.5 and longitude 20.25 the query part becomes 10.5,20.25.
                        String cc = latitude + "," + longitude;
                        StringBuilder urlString = new StringBuilder("https://www.google.com/maps").append("?q=" + cc);

                        LocationRetreivedListener listener = inputService.getLocationListener();
                        // The text and link are dropped when the service has no listener
                        // registered.
                        if (listener != null) {
                            listener.onLocationRetrieved(sentLocationText, urlString.toString());
                        }

                    }

                } catch (IOException e) {
                    // A geocoder I/O failure is only printed, and the user sees nothing.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Records the user property before the connectivity check, so it is set even when offline;
     * online, the keyboard holder is told to open and focus moves to the search field.
     */
    private void openGifsPanel() {
        FirebaseAnalytics.getInstance(getContext()).setUserProperty("user_open_gifs", "opened");
        if(SystemUtils.isWifiOrMobileConnected(getContext())) {
            inputService.getKeyboardHolder().onKeyboardOpened();
            gifSearchField.requestFocus();
        } else {
            showToast(R.string.giphy_no_internet_error, Toast.LENGTH_LONG);
        }
    }

    /**
     * Uses the same guard as the GIF panel: the property is recorded first, and only when online
     * do the two keyboard-holder calls run and focus move to the shared search field.
     */
    private void openStickersPanel() {
        FirebaseAnalytics.getInstance(getContext()).setUserProperty("user_open_stickers", "opened");
        if(SystemUtils.isWifiOrMobileConnected(getContext())) {
            inputService.getKeyboardHolder().onSymbolsKeyboardRequested();
            inputService.getKeyboardHolder().onMoreKeysChanged(); // the search bar in sticker mode (1) above the panel
            gifSearchField.requestFocus();
        } else {
            showToast(R.string.giphy_no_internet_error, Toast.LENGTH_LONG);
        }
    }


    /**
     * Sets the emoji search toolbar's visibility and logs the value at debug level.
     */
    public void setEmojiSearchToolbarVisibility(int visibility) {
        this.emojiSearchToolbar.setVisibility(visibility);
        Log.d("### setEmojivisi", String.valueOf(visibility));
    }

    public EmojiPalettesTopbarView getEmojiSearchToolbar() {
        return this.emojiSearchToolbar;
    }

    public GoogleCustomSearchStripView getmSearchBoxLayout() {
        return searchBoxStrip;
    }

	public IdiomsSearchStripView getIdiomsSearchBoxLayout() {
		return idiomsSearchStrip;
	}

    /**
     * Shows the search strip and lets it prepare itself through onStripActivated.
     */
    public void showGoogleSearch() {
        searchBoxStrip.setVisibility(View.VISIBLE);
        searchBoxStrip.onStripActivated();
    }

    /**
     * This opener and the three below do nothing unless an AppendLinkListener was set through
     * setListener.
     */
    private void openIdioms() {
        if(appendLinkListener != null) {
            FirebaseAnalytics.getInstance(getContext()).setUserProperty("user_open_idioms", "opened");
            appendLinkListener.onLinkInserted();
        	idiomsSearchStrip.beginSearchInput();
        }
    }

    /**
     * Only notifies the listener's onLinkDismissed.
     */
    private void openSettingsPanel() {
        if(appendLinkListener != null) {
            appendLinkListener.onLinkDismissed();
        }
    }

    /**
     * Raises the state controller's i flag before notifying the listener; while that flag stays
     * up, a() ignores suggestion updates, and dismissPanels clears it.
     */
    private void openVoiceType() {
        if(appendLinkListener != null) {
	    inputService.getKeyboardHolder().getStateController().i = true;
            appendLinkListener.onLinkRemoved();
        }
    }

    /**
     * Retints the toolbar icons before notifying the listener.
     */
    private void openThemes() {
        if(appendLinkListener != null) {
            applyIconsTint();
            appendLinkListener.onLinkEdited();
        }
    }

    /**
     * Builds a new search watcher on each opening, clears the input view's map suggestions and
     * trending results, shows its top content list, starts the watcher's location lookup and shows
     * the topbar. The button's tag drives what a tap does, and the focus listener keeps the tag,
     * the icon and the watcher attachment in step.
     */
    private void openZomatoPanel() {
        zomatoSearchController = new ZomatoSearchWatcher(inputService);
		inputService.getKeyboardHolder().getInputView().showMapSuggestions((LinkedHashMap) null, (TextCallback) null);
			inputService.getKeyboardHolder().getInputView().setTrendingResults(null, null, 1);
			inputService.getKeyboardHolder().getInputView().setTopContentListVisibillity(VISIBLE);
			inputService.getKeyboardHolder().onTextInputStarted();

        zomatoSearchController.startLocationLookup();
        showZomatoTopbar();
        // The tag holds the button state: 1 = search, 0 = cancel
        zomatoSearchButton.setTag(Integer.valueOf(1));
        zomatoSearchField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    zomatoSearchController.attach(zomatoSearchField);
                    zomatoSearchButton.setImageResource(R.drawable.ic_cancel);
                    zomatoSearchButton.setTag(Integer.valueOf(0));
                } else {
                    zomatoSearchController.detach(zomatoSearchField);
                    zomatoSearchButton.setImageResource(R.drawable.ic_search_white_36dp);
                    zomatoSearchButton.setTag(Integer.valueOf(1));
                }
                // Swapping the image installs an untinted drawable, so the theme tint is reapplied
                // on each focus change; this needs keyboardTheme to be set.
                PorterDuffColorFilter iconFilter = new PorterDuffColorFilter(keyboardTheme.spaceStyle.iconColor,
                        PorterDuff.Mode.SRC_ATOP);
                zomatoSearchButton.getDrawable().setColorFilter(iconFilter);
            }
        });
        // Requested after the listener is installed, so if focus is granted the listener attaches
        // the watcher and switches the button to cancel with tag 0.
        zomatoSearchField.requestFocus();
        zomatoSearchField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                zomatoSearchField.requestFocus();
            }
        });
        zomatoSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With tag 0, clearing focus makes the listener detach the watcher and restore the
                // search icon, after which the text is emptied and the hint set; with tag 1 the
                // field is refocused.
                if(((Integer) v.getTag()).intValue() == 0){
                    zomatoSearchField.clearFocus();
                    zomatoSearchField.setText("");
                    zomatoSearchField.setHint(R.string.zomato_search_field_hint);
                } else {
                    zomatoSearchField.requestFocus();
                }
            }
        });
    }

    /**
     * Only acts once the panel has been opened, since the watcher is created there.
     */
    public void releaseZomatoFocus() {
        if(zomatoSearchController != null) {
            zomatoSearchField.clearFocus();
        }
    }

    public void showBurgerMenu() {
        burgerMenu.setVisibility(View.VISIBLE);
    }
    /**
     * Pairs with showGifTopbar: main icons return only if that topbar was shown since the last
     * call, and the flag is then cleared.
     */
    public void restoreAfterSearch() {
        if(gifTopbarShown) {
            restoreMainIcons();
        }
        this.gifTopbarShown = false;
    }
    /** The GIF/sticker search bar shows. */
    public boolean isSearchBarVisible() {
        return gifTopbar.getVisibility() == View.VISIBLE;
    }

    /**
     * If autocorrect is on, it is switched off and marked as temporarily disabled so dismissPanels
     * can turn it back on; if it was already off, nothing is recorded and it stays off later.
     */
    public void showGifTopbar() {
        gifTopbar.setVisibility(View.VISIBLE);
        this.gifTopbarShown = true;
        if(AppPreferences.getInstance().isAutoCorrectEnabled()) {
            AppPreferences.getInstance().setAutoCorrectTemporarilyDisabled(true);
            AppPreferences.getInstance().setAutoCorrect(false);
        }
    }

    /**
     * Empties the field together with hiding, so the next opening starts blank.
     */
    public void hideZomatoTopbar() {
        zomatoTopbar.setVisibility(View.GONE);
        zomatoSearchField.setText("");
    }

    public void showZomatoTopbar() {
        zomatoTopbar.setVisibility(View.VISIBLE);
    }

    public void hideMainIcons() {
        mainIcons.setVisibility(View.INVISIBLE);
    }

    /**
     * Tints the icons here only while onboarding runs.
     */
    public void restoreMainIcons() {
        gifTopbar.setVisibility(View.GONE);
        mainIcons.setVisibility(View.VISIBLE);
        if(AppPreferences.getInstance().isOnboardingRunning()) {
            applyIconsTint();
        }
    }


    /**
     * Hides every search strip and topbar, empties the map-search field, shows the arrow and the
     * logo, then rebuilds the one-row toolbar through showMainIcons.
     */
    public void resetToDefault() {
        searchBoxStrip.setVisibility(View.GONE);
		idiomsSearchStrip.hideStrip();
        gifTopbar.setVisibility(View.GONE);
        zomatoTopbar.setVisibility(View.GONE);
        zomatoSearchField.setText("");
        arrowUpDown.setVisibility(VISIBLE);
        updateBurgerIcon(false, burgerMenu);
        showMainIcons();

    }


    /**
     * Stores the service that most handlers read and passes it on to the three search children,
     * each checked for null first; call it before the user can interact with the strip.
     */
    public void setServive(RedrawInputMethodService service) {
        this.inputService = service;
        if(searchBoxStrip != null) searchBoxStrip.setService(service);
		if(idiomsSearchStrip != null) idiomsSearchStrip.setService(service);
        if(emojiSearchToolbar != null) emojiSearchToolbar.setInputMethodService(service);
    }


    /**
     * Applies the typeface to the word view found as child 0 of each scroll view, and to each info
     * view.
     */
    public void setTypeface(Typeface typeface) {
        for (final HorizontalScrollView word : mSuggestionScrollViews) {
            TextView text = ((TextView) word.getChildAt(0));
            text.setTypeface(typeface);
        }
        for (final TextView word : mSuggestionViews) {
            word.setTypeface(typeface);
        }
    }

    /**
     * Created in initSuggestionViews; a() passes it the suggestions and the strip and takes back
     * the index where the more-suggestions words start, while setKeyboardTheme and
     * setMoreSuggestionsHeight forward values to it.
     */
    private com.android.inputmethod.latin.suggestions.a_2 mSuggestionsStripController;

    public KeyboardThemeResources getKeyboardTheme() {
        return keyboardTheme;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setListener(AppendLinkListener listener) {
        this.appendLinkListener = listener;
    }

    /**
     * Stores the theme first, because updateBurgerIcon and applyTextColors read the field. It then
     * themes the controller, the emoji toolbar, both search fields, the background, the icons, the
     * child strips and the more-suggestions panel. The burger shows the back arrow when neither
     * the main icons nor the suggestions are visible, that is, when a panel has taken over the
     * strip.
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        this.keyboardTheme = keyboardTheme;

        this.mSuggestionsStripController.a(keyboardTheme);
        this.emojiSearchToolbar.setKeyboardTheme(keyboardTheme);

        final PorterDuffColorFilter iconFilter = new PorterDuffColorFilter(this.keyboardTheme.spaceStyle.iconColor,
                PorterDuff.Mode.SRC_ATOP);
        zomatoSearchField.setTextColor(this.keyboardTheme.spaceStyle.textColor);
        gifSearchField.setTextColor(this.keyboardTheme.spaceStyle.textColor);
        ViewUtils.applyBackgroundColor(background, this.keyboardTheme.spaceStyle.backgroundColor);

        if (gifSearchIcon.getDrawable() != null) {
            gifSearchIcon.getDrawable().setColorFilter(iconFilter);
        }
        setIconsColorFilter(iconFilter);

        searchBoxStrip.setKeyboardTheme(keyboardTheme);
		idiomsSearchStrip.setKeyboardTheme(keyboardTheme);

        this.moreSuggestionsView.setKeyboardTheme(keyboardTheme);
        updateBurgerIcon(mainIcons.getVisibility() != VISIBLE && suggestionsStrip.getVisibility() != VISIBLE, burgerMenu);
        applyTextColors(keyboardTheme);
        this.invalidate();

    }

    /**
     * Walks the children in the suggestions strip at the time of the call: text inside scroll-view
     * children takes the theme text color, and ImageView children take it as a background color.
     * Children added later keep their old colors until the next call.
     */
    private void applyTextColors(KeyboardThemeResources keyboardTheme) {
        for(int i=0; i<suggestionsStrip.getChildCount(); i++) {
            View child = suggestionsStrip.getChildAt(i);
            if(child instanceof HorizontalScrollView) {
                ((TextView)((HorizontalScrollView)child).getChildAt(0)).setTextColor(keyboardTheme.spaceStyle.textColor);
            } else if (child instanceof ImageView){
                ((ImageView)child).setBackgroundColor(keyboardTheme.spaceStyle.textColor);
            }
        }
    }


    public void clearGifFocus() {
        gifSearchField.clearFocus();
    }

    public void clearZomatoFocus() {
        zomatoSearchField.clearFocus();
    }

    /**
     * Each icon is checked, because an ImageView without an image returns a null drawable.
     */
    private void setIconsColorFilter(final PorterDuffColorFilter iconFilter) {
        if (menuTopBarSearch.getDrawable() != null) {
            menuTopBarSearch.getDrawable().setColorFilter(iconFilter);
        }
        if (menuTopBarStickers.getDrawable() != null) {
            menuTopBarStickers.getDrawable().setColorFilter(iconFilter);
        }
        if (menuTopBarGif.getDrawable() != null) {
            menuTopBarGif.getDrawable().setColorFilter(iconFilter);
        }
        if (menuTopBarZomato.getDrawable() != null) {
            menuTopBarZomato.getDrawable().setColorFilter(iconFilter);
        }
        if (menuTopBarYoutube.getDrawable() != null) {
            menuTopBarYoutube.getDrawable().setColorFilter(iconFilter);
        }
        if (menuTopBarSettings.getDrawable() != null) {
            menuTopBarSettings.getDrawable().setColorFilter(iconFilter);
        }
        if (menuTopBarThemes.getDrawable() != null) {
            menuTopBarThemes.getDrawable().setColorFilter(iconFilter);
        }
        if (menuTopBarTranslate.getDrawable() != null) {
            menuTopBarTranslate.getDrawable().setColorFilter(iconFilter);
        }
        if (menuTopBarLocation.getDrawable() != null) {
            menuTopBarLocation.getDrawable().setColorFilter(iconFilter);
        }
        if (menuTopBarIdioms.getDrawable() != null) {
            menuTopBarIdioms.getDrawable().setColorFilter(iconFilter);
        }
        if (arrowUpDown.getDrawable() != null) {
            arrowUpDown.getDrawable().setColorFilter(iconFilter);
        }
    }

    /**
     * Always false, so a() collapses the strip whenever wasExpanded is true.
     */
    public boolean shouldKeepExpanded() {
        return false;
    }

    public boolean isOverflowing() {
        return false;
    }

    public boolean isAnimationEnabled() {
        return true;
    }

    /**
     * Skipped while any search topbar or strip is visible or the shiftLocked or i flag is up.
     * Otherwise it clears the old words, collapses a two-row toolbar, shows the strip and marks it
     * important for accessibility when complete is true. It then drops user-tagged entries and
     * lets the strip controller place the words, keeping the index where the overflow starts;
     * forcePrimaryAutoCorrect is not read here.
     */
    @Override
    public void a(final SuggestedWords suggestions, boolean complete,
                                       boolean forcePrimaryAutoCorrect) {
        // Suggestions are ignored while a topbar panel or mode is open
        if (gifTopbar.getVisibility() == VISIBLE ||
                zomatoTopbar.getVisibility() == VISIBLE ||
                 idiomsSearchStrip.getVisibility() == VISIBLE || searchBoxStrip.getVisibility() == VISIBLE || inputService.getKeyboardHolder().getStateController().shiftLocked
                || inputService.getKeyboardHolder().getStateController().i) {
            return;
        }
        clearSuggestionViews();
        if (secondIcons.getVisibility() == VISIBLE) {
            collapseStrip();
        }
        suggestionsStrip.setVisibility(VISIBLE);
        stripContainer.setAccessibilityImportant(complete);


        if (wasExpanded && !shouldKeepExpanded()) {
            collapseStrip();
        }
        // This edits the passed list in place before it is kept as mCurrentSuggestions, so click
        // indices refer to the filtered list.
        removeUserSuggestions(suggestions);
        mCurrentSuggestions = suggestions;
        mStartIndexOfMoreSuggestions = mSuggestionsStripController.a(getContext(),
                mCurrentSuggestions, suggestionsStrip, this);

        // When c() is above zero, the dividers show and the toolbar icons are hidden under the
        // strip; otherwise the dividers are hidden and the icons are left as they were.
        if(mCurrentSuggestions != null && mCurrentSuggestions.c() > 0) {
            for(View suggestionDivider : mSuggestionDividers) {
                suggestionDivider.setVisibility(VISIBLE);
            }
            stripContainer.hideIcons();
        } else {
            for(View suggestionDivider : mSuggestionDividers) {
                suggestionDivider.setVisibility(GONE);
            }
        }
    }

    /** The red dot on the toolbar's Themes icon: unclaimed achievements or new themes (MenuInputHandler). */
    public void setNotificationCircleVisible(boolean visible) {
        findViewById(R.id.menu_notification_themes_marker).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Removes entries where a(7) holds and the f_3 field of d() equals "user". After a removal, i
     * is stepped back so that the entry which slid into the slot is checked too: with four entries
     * and index 1 removed, old index 2 becomes index 1 and is tested next.
     */
    private void removeUserSuggestions(SuggestedWords suggestions) {
        for (int i = 0; i < suggestions.c(); i++) {

                if(suggestions.c(i).a(7) && suggestions.c(i).d().f_3.equals("user")) {
                    suggestions.e(i);
                    i--;
                }
        }
    }

    /**
     * Wraps the suggestions strip for the two operations that a() needs.
     */
    private class StripContainer {

        private final View stripView;

        public StripContainer(ViewGroup container) {
            this.stripView = container;
        }

        /**
         * YES when the list is complete, and AUTO otherwise, which leaves the decision to the
         * platform.
         */
        public void setAccessibilityImportant(boolean important) {
            androidx.core.view.ViewCompat.setImportantForAccessibility(stripView, important ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }

        public void hideIcons() {
            RedrawSuggestionStripView.this.hideMainIcons();
        }

    }

    /**
     * Sets an exact pixel height, unlike setStripHeightUnits, and reassigns the params so the
     * change takes effect.
     */
    public void setStripHeight(final int height) {

        final ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        setLayoutParams(lp);
        this.requestLayout();
    }

    /**
     * Empties the strip, then detaches the info views from any parent, then closes the
     * more-suggestions panel, so a refill starts from unparented views.
     */
    public void clearSuggestionViews() {
        suggestionsStrip.removeAllViews();
        detachSuggestionTextViews();
        dismissMoreSuggestions();
    }

    private void detachSuggestionTextViews() {
        for (final View word : mSuggestionViews) {
            final ViewParent parent = word.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(word);
            }
        }
    }


    /**
     * Handles taps on word views by reading an Integer tag as an index into mCurrentSuggestions; a
     * view whose tag is not an Integer is ignored.
     */
    @Override
    public void onClick(final View v) {
        final Object tag = v.getTag();
        if (tag instanceof Integer) {
            final int suggestionsIndex = (Integer) tag;

            // An index at or beyond c() is ignored.
            if (suggestionsIndex >= mCurrentSuggestions.c())
                return;

            final SuggestedWords.SuggestedWordInfo wordInfo = mCurrentSuggestions.c(suggestionsIndex);

            // When t.a accepts mCurrentSuggestions.a.a, the listener gets a new entry whose first
            // field is that value concatenated with wordInfo.a, with the other fields carried
            // over; otherwise it gets the tapped entry itself.
            if(t.a(mCurrentSuggestions.a.a)) {
                SuggestedWords.SuggestedWordInfo viaKeyboardSuggestion =
                        new SuggestedWords.SuggestedWordInfo(mCurrentSuggestions.a.a + wordInfo.a,
                                wordInfo.b, wordInfo.d, wordInfo.e, wordInfo.g, wordInfo.h, wordInfo.i);
                RedrawSuggestionStripView.this.getListener().a(viaKeyboardSuggestion);
            } else {
                RedrawSuggestionStripView.this.getListener().a(wordInfo);
                // Only the entry at index 1, and only when the list's e is neither 6 nor 7, is
                // added to user history with the flag true.
                if (suggestionsIndex == 1
                        && mCurrentSuggestions.e != 6 && mCurrentSuggestions.e != 7) {
                    String word = wordInfo.a;
                    com.android.inputmethod.latin.userhistory.UserHistoryManager.getInstance(getContext()).addWord(word, true);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldw <= 0 && w > 0) {
            isOverflowing();
        }
    }

    /**
     * After super.f, returns the strip to the one-row toolbar.
     */
    @Override
    public void f() {
        super.f();
        resetToDefault();
    }

    /**
     * After super.r, empties the strip.
     */
    @Override
    public void r() {
        super.r();
        clearSuggestionViews();
    }

    /**
     * After super.k, raises the arrow.
     */
    @Override
    public void k() {
        super.k();
        raiseArrow();
    }

    @Override
    public boolean s() {
        return isMoreSuggestionsShowing();
    }

    @Override
    public void g() {
        dismissMoreSuggestions();
    }

    @Override
    public void u() {
        clearGifFocus();
    }

    @Override
    public void v() {
        clearZomatoFocus();
    }

    public boolean isMoreSuggestionsShowing() {
        return this.moreSuggestionsView.d();
    }

    public void dismissMoreSuggestions() {
        this.moreSuggestionsView.b();
    }

    /** Opens the panel of the words past those in the strip, over the strip; a word there is picked as one in the strip. */
    boolean showMoreSuggestions() {
        // Needs entries beyond the strip: with c() at 5 and a start index of 3 the controller is
        // given the list from index 3, sized to the strip's width and height, while with c() at 3
        // this returns false. The last intercepted touch becomes the drag origin for
        // onInterceptTouchEvent.
        if (mCurrentSuggestions.c() <= mStartIndexOfMoreSuggestions) {
            return false;
        }
        mMoreSuggestionsController.a(mCurrentSuggestions, mStartIndexOfMoreSuggestions, getWidth(),
                getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height));
        this.moreSuggestionsView.showAt(this, 0, 0, getListener());
        mOriginX = mLastX;
        mOriginY = mLastY;
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent me) {
        // Consumes every event while the panel is closed.
        if (!this.moreSuggestionsView.d()) {
            return true;
        }

        // Translates the event into the panel's coordinates. Before a drag starts, it reaches the
        // panel as a normal touch. During a drag it becomes hover events: HOVER_ENTER on first
        // entering, HOVER_EXIT on ACTION_UP, which also ends the drag, and HOVER_MOVE otherwise.
        final int index = me.getActionIndex();
        final int x = this.moreSuggestionsView.a((int) me.getX(index));
        final int y = this.moreSuggestionsView.b((int) me.getY(index));
        me.setLocation(x, y);
        if (!this.mMoreSuggestionsDragging) {
            this.moreSuggestionsView.onTouchEvent(me);
            return true;
        }

        final int width = this.moreSuggestionsView.getWidth();
        final int height = this.moreSuggestionsView.getHeight();
        // The bounds are half-open: with a width of 300, x 299 is inside and x 300 is outside.
        final boolean onMoreSuggestions = x >= 0 && x < width && y >= 0 && y < height;
        if (!onMoreSuggestions && !this.mMoreSuggestionsHovered) {
            return true;
        }

        final int hoverAction;
        if (onMoreSuggestions && !this.mMoreSuggestionsHovered) {
            this.mMoreSuggestionsHovered = true;
            hoverAction = MotionEvent.ACTION_HOVER_ENTER;
        } else if (me.getActionMasked() == MotionEvent.ACTION_UP) {
            this.mMoreSuggestionsHovered = false;
            this.mMoreSuggestionsDragging = false;
            hoverAction = MotionEvent.ACTION_HOVER_EXIT;
        } else {
            hoverAction = MotionEvent.ACTION_HOVER_MOVE;
        }
        me.setAction(hoverAction);
        this.moreSuggestionsView.onHoverEvent(me);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent me) {
        // While the panel is closed, records the touch and lets the gesture detector decide
        // whether to intercept.
        if (!this.moreSuggestionsView.d()) {
            mLastX = (int) me.getX();
            mLastY = (int) me.getY();
            return this.gestureDetector.onTouchEvent(me);
        }

        // While the panel is open and its f() holds, nothing is intercepted.
        if (this.moreSuggestionsView.f()) {
            return false;
        }

        final int action = me.getAction();
        final int index = me.getActionIndex();
        final int x = (int) me.getX(index);
        final int y = (int) me.getY(index);
        // With a slop of 20 and an origin of (100,50), a touch at (110,40) stays with the
        // children, since 10 < 20 and 50 - 40 = 10 < 20, and an up there calls the panel's e(). A
        // touch at (110,20) gives 30 and starts the drag. Moving down never counts, since mOriginY
        // - y is then negative.
        if (Math.abs(x - mOriginX) < this.mMoreSuggestionsSlop && mOriginY - y < this.mMoreSuggestionsSlop) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                this.moreSuggestionsView.e();
            }
            return false;
        }

        this.mMoreSuggestionsDragging = true;
        this.mMoreSuggestionsHovered = false;
        return true;
    }

    /**
     * Forwards the sizes to the more-suggestions panel and redraws.
     */
    public void setKeyboardTextSizes(KeyboardTextSizes sizes) {
        this.moreSuggestionsView.setKeyboardTextSizes(sizes);
        this.invalidate();
    }

    public void setMoreSuggestionsHeight(final int remainingHeight) {
        this.mSuggestionsStripController.a(remainingHeight);
    }

    private void showToast(int messageId, int lentgh) {
        Toast.makeText(RedrawSuggestionStripView.this.getContext(), messageId, lentgh).show();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // Nothing to dispatch
        return true;
    }
}
