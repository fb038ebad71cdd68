/*
 * Holds the keyboard's settings page: seven cards, each with a sliding toggle, an icon
 * ToggleButton and a label, above the same bottom bar as the idioms panel. Each setXxxEnabled call
 * stores a flag and animates that card's toggle between two ConstraintSets; card taps are passed
 * by view id to a Listener, which decides what changes. The abc and web search icons return to the
 * letter keyboard after a 400 ms delay, the idiom icon opens the idioms strip and hides this page
 * after 200 ms, and delete is sent through KeyTouchListener. setRedrawService and
 * setKeyboardActionListener must run before the bottom bar is used.
 */
package com.zenrelio.keyboard.inputmethod.views.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.zenrelio.keyboard.LocaleHelper;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.RoundedCornersFrameLayout;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.inputmethod.views.menu.touch.KeyTouchListener;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

public class MenuSettingsPageView extends FrameLayout implements View.OnClickListener {

    /**
     * Last states given through the setters; setKeyboardTheme applies the auto-correct,
     * predictions and emoji prediction states again.
     */
    private boolean autoCorrectEnabled;
    private boolean predictionsEnabled;
    private boolean numbersRowEnabled;
    private boolean emojiPredictionEnabled;
    private boolean arrowsEnabled;

    private KeyboardActionListener keyboardActionListener;
    private Listener listener;
    private RedrawInputMethodService redrawService;
    private View background;
    private CardViewsHolder autoCorrectCard;
    private CardViewsHolder predictionsCard;
    private CardViewsHolder languagesCard;
    private CardViewsHolder emojiPredictionCard;
    private CardViewsHolder moreCard;
    private CardViewsHolder numbersRowCard;
    private CardViewsHolder arrowsCard;

    public MenuSettingsPageView(Context context, AttributeSet attrs) {
        // Child views are inflated and bound during construction, so the cards and icons exist
        // before any setter is called.
        super(context, attrs);
        initViews(context);
    }

    private View bottomBarBackground;
    private ImageView abcIcon;
    private ImageView webSearchIcon;
    private ImageView idiomIcon;
    private ImageView deleteIcon;
    private KeyTouchListener touchListener;

    // Animation constraints
    private ConstraintSet constraintsOn;
    private ConstraintSet constraintsOff;
    private ChangeBounds cardTransition;

    /**
     * Needs initViews to have run, which the constructor does. Only three toggles are animated
     * again here; numbers row and arrows keep their current state.
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        setBackgroundColor(keyboardTheme.colors.menuBackground);
        background.setBackground(keyboardTheme.keyBackground);
        bottomBarBackground.setBackground(keyboardTheme.spaceStyle.background);

        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
                keyboardTheme.spaceStyle.iconColor, PorterDuff.Mode.SRC_ATOP);
        // The icons are tinted with iconColor using SRC_ATOP; icons with no drawable are left
        // unchanged.
        if (abcIcon.getDrawable() != null)
            abcIcon.getDrawable().setColorFilter(colorFilter);
        if (webSearchIcon.getDrawable() != null)
            webSearchIcon.getDrawable().setColorFilter(colorFilter);
        if (idiomIcon.getDrawable() != null)
            idiomIcon.getDrawable().setColorFilter(colorFilter);
        if (deleteIcon.getDrawable() != null)
            deleteIcon.getDrawable().setColorFilter(colorFilter);

        // The more and languages cards hide their toggle; INVISIBLE keeps its space, so the labels
        // stay aligned with the other cards.
        setCardTheme(moreCard);
        setCardTheme(languagesCard);

        updateEmojiPredictionCard();
        updateAutoCorrectCard();
        updatePredictionsCard();
    }

    /**
     * Loads the on and off toggle positions from two layout files. The 280 ms ChangeBounds with
     * tension 1.0 pulls back a little and then overshoots.
     */
    private void createConstraintSets(Context context) {
        constraintsOn = new ConstraintSet();
        constraintsOn.clone(context, R.layout.toggle_button_on);

        constraintsOff = new ConstraintSet();
        constraintsOff.clone(context, R.layout.toggle_button_off);

        cardTransition = new ChangeBounds();
        cardTransition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
        cardTransition.setDuration(280);
    }

    private void setCardTheme(CardViewsHolder cardViews) {
        cardViews.toggleContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * The sets are rebuilt on every toggle. beginDelayedTransition must come before applyTo, or
     * the new constraints jump into place without animation.
     */
    private void animateCardToggle(CardViewsHolder cardViews, boolean turnOn) {
        createConstraintSets(getContext());
        TransitionManager.beginDelayedTransition(cardViews.toggleContainer, cardTransition);

        ConstraintSet constraintSet = turnOn ? constraintsOn : constraintsOff;
        constraintSet.applyTo(cardViews.toggleContainer);
        // The selected state and the checked ToggleButton follow the same flag, so drawables that
        // depend on state match the knob position.
        cardViews.toggleContainer.setSelected(turnOn);
        cardViews.icon.setChecked(turnOn);
    }

    private void updateEmojiPredictionCard() {
        animateCardToggle(emojiPredictionCard, emojiPredictionEnabled);
    }

    private void updateAutoCorrectCard() {
        animateCardToggle(autoCorrectCard, autoCorrectEnabled);
    }

    private void updatePredictionsCard() {
        animateCardToggle(predictionsCard, predictionsEnabled);
    }

    private void updateNumbersRowCard() {
        animateCardToggle(numbersRowCard, numbersRowEnabled);
    }

    private void updateArrowsCard() {
        animateCardToggle(arrowsCard, arrowsEnabled);
    }

    public void setEmojiPredictionEnabled(boolean enabled) {
        emojiPredictionEnabled = enabled;
        updateEmojiPredictionCard();
    }

    public void setAutoCorrectEnabled(boolean enabled) {
        autoCorrectEnabled = enabled;
        updateAutoCorrectCard();
    }

    public void setPredictionsEnabled(boolean enabled) {
        predictionsEnabled = enabled;
        updatePredictionsCard();
    }

    public void setNumbersRowEnabled(boolean enabled) {
        numbersRowEnabled = enabled;
        updateNumbersRowCard();
    }

    public void setArrowsEnabled(boolean enabled) {
        arrowsEnabled = enabled;
        updateArrowsCard();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored rather than dropped into the switch.
        if (listener == null) {
            return;
        }

        // Only the seven card roots get this click listener through createCard, and every one of
        // their ids has a case; any other view reaching here throws.
        switch (v.getId()) {
            case R.id.auto_correct_button:
                listener.onAutoCorrectClicked();
                break;

            case R.id.more_button:
                listener.onMoreClicked();
                break;

            case R.id.predictions_button:
                listener.onPredictionsClicked();
                break;

            case R.id.languages_button:
                listener.onLanguagesClicked();
                break;

            case R.id.emoji_prediction:
                listener.onEmojiPredictionClicked();
                break;

            case R.id.numbers_row_button:
                listener.onNumbersRowClicked();
                break;

            case R.id.arrows_button:
                listener.onArrowsClicked();
                break;

            default:
                throw new RuntimeException();
        }
    }

    private void initViews(Context context) {
        // Inflated into this view itself, so findViewById on this and on the returned view search
        // the same tree.
        View view = LayoutInflater.from(context).inflate(R.layout.kbd_menu_page_settings, this);
        touchListener = new KeyTouchListener();
        background = view.findViewById(R.id.background);
        abcIcon = view.findViewById(R.id.idiom_bottom_icon_abc);
        webSearchIcon = findViewById(R.id.idiom_bottom_icon_web_search);
        idiomIcon = findViewById(R.id.idiom_bottom_icon_idiom);
        deleteIcon = findViewById(R.id.idiom_bottom_icon_delete);
        bottomBarBackground = findViewById(R.id.bottom_bar_background);

        // Key codes carried by the bottom bar icons
        deleteIcon.setTag(Key.CODE_DELETE);
        deleteIcon.setOnTouchListener(touchListener);

        abcIcon.setTag(Key.CODE_ALPHA_FROM_EMOJI);
        abcIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndSendKey();
            }
        });
        webSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndSendKey();
                redrawService.getKeyboardHolder().getSuggestionStripView().showGoogleSearch();
            }
        });
        idiomIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening idioms resets all keyboards, hides the main search box, shows the idioms
                // strip and asks the state controller for emoji before hiding this page after 200
                // ms.
                redrawService.getKeyboardHolder().getStateController().resetAllKeyboards();
                redrawService.getKeyboardHolder().getSuggestionStripView().getmSearchBoxLayout().setVisibility(GONE);
                redrawService.getKeyboardHolder().getSuggestionStripView().getIdiomsSearchBoxLayout().showStrip();
                redrawService.getKeyboardHolder().getStateController().requestEmoji();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(View.GONE);
                    }
                }, 200);
            }
        });

        loadCardViews(context);
    }

    /**
     * Clears shiftLocked and shows the main strip icons at once; after 400 ms it hides this page
     * and sends CODE_ALPHA_FROM_EMOJI through both listener calls. new Handler() uses the calling
     * thread's looper.
     */
    private void dismissAndSendKey() {
        redrawService.getKeyboardHolder().getStateController().shiftLocked = false;
        redrawService.getKeyboardHolder().getSuggestionStripView().showMainIcons();
        redrawService.getKeyboardHolder().d();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                keyboardActionListener.a(Key.CODE_ALPHA_FROM_EMOJI, -1, -1, false);
                keyboardActionListener.a(Key.CODE_ALPHA_FROM_EMOJI, false);
            }
        }, 400);
    }

    public void loadCardViews(Context context) {
        // Labels are read from a Context whose resources are updated to the language code from
        // LocaleHelper.getLanguage2, not from the Context that was passed in.
        final String currentLanguageCode = LocaleHelper.getLanguage2(context);
        Context modifiedContext = LocaleHelper.updateResources(context,  currentLanguageCode);
        Resources r = modifiedContext.getResources();

        autoCorrectCard = createCard(R.id.auto_correct_button, r.getString(R.string.kbd_menu_auto_correct));
        predictionsCard = createCard(R.id.predictions_button, r.getString(R.string.kbd_menu_predictions));
        languagesCard = createCard(R.id.languages_button, r.getString(R.string.kbd_menu_languages));
        emojiPredictionCard = createCard(R.id.emoji_prediction, r.getString(R.string.kbd_menu_emoji_prediction));
        moreCard = createCard(R.id.more_button, r.getString(R.string.kbd_menu_more));
        numbersRowCard = createCard(R.id.numbers_row_button, r.getString(R.string.kbd_menu_numbers_row));
        arrowsCard = createCard(R.id.arrows_button, r.getString(R.string.kbd_menu_arrows));
    }

    /**
     * Binds a card by its root id and makes this view its click handler; a null label keeps
     * whatever text the layout gives.
     */
    private CardViewsHolder createCard(int cardId, String label) {
        CardViewsHolder holder = CardViewsHolder.forView(this, cardId);
        holder.root.setOnClickListener(this);
        if (label != null) {
            holder.label.setText(label);
        }

        return holder;
    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
        touchListener.setActionListener(keyboardActionListener);
    }

    public void setRedrawService(RedrawInputMethodService redrawService) {
        this.redrawService = redrawService;
    }

    /**
     * Caches one card's root, toggle container, icon and label, looked up by fixed child ids
     * inside that root, so each card layout must hold all three ids.
     */
    private static class CardViewsHolder {
        public final RoundedCornersFrameLayout root;
        public final ToggleButton icon;
        public final TextView label;
        public final ConstraintLayout toggleContainer;

        public CardViewsHolder(RoundedCornersFrameLayout root) {
            this.root = root;
            toggleContainer = root.findViewById(R.id.toggle_container);
            icon = root.findViewById(R.id.icon);
            label = root.findViewById(R.id.label);
        }

        public static CardViewsHolder forView(MenuSettingsPageView parent, int id) {
            RoundedCornersFrameLayout root = parent.findViewById(id);
            return new CardViewsHolder(root);
        }
    }

    /**
     * Each callback matches exactly one card; onClick calls it, and the implementation then
     * reports the new state back through the matching setter.
     */
    public interface Listener {
        void onAutoCorrectClicked();
        void onPredictionsClicked();
        void onLanguagesClicked();
        void onMoreClicked();

        void onNumbersRowClicked();

        void onEmojiPredictionClicked();

        void onArrowsClicked();
    }

}
