/*
 * Draws a keyboard key by key with themed backgrounds, icons, hint text and a language label on
 * the space key, and hosts the language and email-extension popups, key previews and more-keys
 * panels. Layout parameters are stored first, and the keyboard is built from them only once the
 * view has a size, either right away or from onSizeChanged; element ids then select which keyboard
 * the builder returns. Touches go to whichever popup is showing before the base class sees them.
 * Previews and panels are shown in a container added to the window's content view on attach, and
 * more-keys keyboards are cached per key until the keyboard is replaced.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.MoreKeysKeyboard;
import com.android.inputmethod.keyboard.MoreKeysKeyboardView;
import com.android.inputmethod.keyboard.h;
import com.android.inputmethod.keyboard.internal.ac;
import com.android.inputmethod.keyboard.internal.f;
import com.android.inputmethod.keyboard.internal.p;
import com.android.inputmethod.keyboard.j;
import com.android.inputmethod.keyboard.l;
import com.android.inputmethod.latin.common.d;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.KeyboardResourceIds;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.inputmethod.views.KeyboardTextSizes;
import com.zenrelio.keyboard.inputmethod.views.SelectEmailExtensionPopup;
import com.zenrelio.keyboard.inputmethod.views.SelectLanguagePopup;
import com.zenrelio.keyboard.language.Language;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * A view that is dedicated to drawing the keyboard.
 */
public class RedrawKeyboardView extends h {

    /**
     * Paint used to draw key labels and hints.
     */
    private final Paint keyPaint = new Paint();
    /**
     * Reused by every text draw and refilled by getFontMetrics, so no metrics object is allocated
     * per key.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * We use this merely to inflate {@link MoreKeysKeyboardView} from XML.
     */
    private final View moreKeysKeyboardHost;
    /**
     * A container view for key previews and the more keys panel, attached to the window's
     * content view ({@code android.R.id.content}).
     */
    private final f containerView;
    private final int[] locationInWindow = d.a();
    private final KeyPreviewManager keyPreviewController;
    /**
     * Weak keys let an entry go once its Key is no longer strongly referenced; the whole map is
     * also cleared by setKeyboard, because each entry was built against the keyboard that was
     * current at the time.
     */
    private final WeakHashMap<Key, Keyboard> moreKeysKeyboardCache =
            new WeakHashMap<>();
    private final SelectLanguagePopup languagePopup;
    private final SelectEmailExtensionPopup emailExtensionPopup;
    private final p keyDrawParams;
    private final boolean moreKeysCentered;
    /**
     * Holds its own copy of the elements passed to setLanguages; empty until then, which keeps
     * drawKeys from drawing the language label.
     */
    private final List<Language> languages = new ArrayList<>();
    private Typeface keyTypeface;
    private int selectedLanguageIndex;

    /**
     * The panel that is showing now. This is controlled by
     * {@link RedrawKeyboardView#a(Key, l)} and
     * {@link RedrawKeyboardView#a(j)}.
     */
    private j moreKeysPanel;
    /**
     * Set through a(boolean, int); read only by b(Key), the method that shows a preview.
     */
    private boolean keyPreviewEnabled = true;
    /**
     * Passed to h.a when the view is not hardware accelerated; 70 until a(boolean, int) changes
     * it.
     */
    private long keyPreviewDelay = 70;
    private com.android.inputmethod.keyboard.d keyboardBuilder;
    private KeyboardLayoutParams keyboardLayoutParams;
    private KeyboardThemeResources keyboardTheme;
    private KeyboardTextSizes keyboardTextSizes;
    /**
     * The element id that was requested and that rebuildKeyboard builds; currentElementId may
     * differ once a keyboard exists, and it is what isMainElement checks.
     */
    private int keyboardElementId = 0;
    private int currentElementId = 0;
    private boolean voiceEnabled = true;

    public RedrawKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedrawKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        containerView = new f(context, attrs);

        keyPreviewController = new KeyPreviewManager(containerView);

        languagePopup = new SelectLanguagePopup(context.getApplicationContext(), this);
        emailExtensionPopup = new SelectEmailExtensionPopup(context.getApplicationContext(), this);

        keyPaint.setAntiAlias(true);

        TypedArray mainKeyboardViewAttr = context.obtainStyledAttributes(attrs,
                KeyboardResourceIds.KeyboardStyleables.MainKeyboardView, defStyle,
                R.style.MainKeyboardView);
        // Indices 0 and 1 below are read from the same styleable array, so they must be read
        // before recycle.
        keyDrawParams = new p(mainKeyboardViewAttr);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final int moreKeysKeyboardLayoutId = mainKeyboardViewAttr.getResourceId(0, 0);
        moreKeysCentered = mainKeyboardViewAttr.getBoolean(1, false);
        // Inflated without a parent; only its more_keys_keyboard_view child is used, and a(Key, l)
        // measures and reuses it for every panel.
        moreKeysKeyboardHost = inflater.inflate(moreKeysKeyboardLayoutId, null);
        mainKeyboardViewAttr.recycle();

        // Must come after the popups and moreKeysKeyboardHost exist, because setTypeface pushes
        // the typeface into each of them.
        setTypeface(Typeface.DEFAULT);
    }

    public void setLanguages(List<Language> languages, int selectedLanguageIndex) {
        // Rejects null or empty lists and any index outside 0..size-1, so for 3 languages an index
        // of 3 or -1 throws; drawLanguageLabel relies on the index being valid.
        if (languages == null || languages.size() < 1 || selectedLanguageIndex < 0 || selectedLanguageIndex >= languages.size()) {
            throw new IllegalArgumentException();
        }
        this.languages.clear();
        this.languages.addAll(languages);
        this.selectedLanguageIndex = selectedLanguageIndex;
        this.languagePopup.setLanguages(languages, selectedLanguageIndex);
        invalidate();
    }

    /** Sets the layout parameters and rebuilds the keyboard once the view has been measured. */
    public void setKeyboardLayoutParams(KeyboardLayoutParams params) {
        keyboardLayoutParams = params;
        // Discards the old builder so setKeyboardElementId cannot switch to a keyboard built from
        // the previous parameters; if the view is not measured yet, onSizeChanged builds the
        // keyboard later.
        keyboardBuilder = null;
        keyboardElementId = currentElementId = 0;
        if (!isNotMeasured())
            rebuildKeyboard();
    }

    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        this.keyboardTheme = keyboardTheme;
        keyPreviewController.setKeyboardTheme(keyboardTheme);
        languagePopup.applyTheme(keyboardTheme);
        getGestureTrailsDrawingPreview().d().a = keyboardTheme.navigationBarColor;
        ((MoreKeysKeyboardView) moreKeysKeyboardHost.findViewById(R.id.more_keys_keyboard_view)).setKeyboardTheme(keyboardTheme);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        keyTypeface = typeface;
        keyPaint.setTypeface(keyTypeface);
        keyPreviewController.setTypeface(keyTypeface);
        languagePopup.setTypeface(keyTypeface);
        emailExtensionPopup.setTypeface(keyTypeface);
        ((MoreKeysKeyboardView) moreKeysKeyboardHost.findViewById(R.id.more_keys_keyboard_view)).setTypeface(keyTypeface);
        invalidate();
    }

    public void setKeyboardTextSizes(KeyboardTextSizes textSizes) {
        keyboardTextSizes = textSizes;
        keyPreviewController.setLabelTextSize(textSizes.getPreviewTextSize());
        ((MoreKeysKeyboardView) moreKeysKeyboardHost.findViewById(R.id.more_keys_keyboard_view)).setKeyboardTextSizes(textSizes);
        invalidate();
    }

    public void setKeyboardElementId(int elementId) {
        // currentElementId is overwritten below with a value read from the new keyboard, so it may
        // differ from the requested id, while keyboardElementId keeps the request for later
        // rebuilds.
        keyboardElementId = currentElementId = elementId;
        if (keyboardBuilder != null) {
            final Keyboard newKeyboard = keyboardBuilder.a(elementId);
            setKeyboard(newKeyboard);
            if (newKeyboard != null) {
                currentElementId = newKeyboard.a.e;
            }
        }
    }

    public void setLanguageListener(SelectLanguagePopup.Listener listener) {
        languagePopup.setListener(listener);
    }

    public void setEmailExtensionListener(SelectEmailExtensionPopup.Listener listener) {
        emailExtensionPopup.setListener(listener);
    }

    public void showLanguagePopup() {
        // 32 is the space key code
        languagePopup.showForKey(getKeyboard().b(32));
        AnalyticsTracker.getInstance().trackEvent("keyboard_languages", "open_keyboard_languages");
    }

    public void showEmailExtensionPopup() {
        // Positions the popup from the key with code 64 in the current keyboard, which must be
        // set.
        emailExtensionPopup.showForKey(getKeyboard().b(64));
    }

    public void setVoiceEnabled(boolean voiceEnabled) {
        this.voiceEnabled = voiceEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a keyboard the event is not consumed, so it is not handled here.
        if (getKeyboard() == null) {
            return false;
        }
        // The language popup is checked first; while either popup shows, it takes every touch and
        // the base class never sees the event.
        if (languagePopup.isShowing()) {
            languagePopup.handleTouch(event);
            return true;
        }
        if (emailExtensionPopup.isShowing()) {
            emailExtensionPopup.handleTouch(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void a(final boolean previewEnabled, final int delay) {
        keyPreviewEnabled = previewEnabled;
        keyPreviewDelay = delay;
    }

    @Override
    public void a(final Key key) {
        invalidate();
    }

    @Override
    public j a(final Key parentKey,
            final l parentView) {
        // A key without more keys gets no panel and null is returned.
        final ac[] moreKeys = parentKey.e();
        if (moreKeys == null) {
            return null;
        }

        // Get from the cache
        Keyboard moreKeysKeyboard = moreKeysKeyboardCache.get(parentKey);
        if (moreKeysKeyboard == null) {
            // Computed from the draw params and the key, not from the keyPreviewEnabled field set
            // through a(boolean, int).
            final boolean keyPreviewEnabled = keyDrawParams.d()
                    && !parentKey.j();
            final boolean isSingleMoreKeyWithPreview = keyPreviewEnabled
                    && moreKeys.length == 1 && keyDrawParams.b() > 0;
            final Paint moreKeyPaint = createMoreKeyPaint(parentKey);
            final MoreKeysKeyboard.a_2 moreKeysKeyboardBuilder =
                    new MoreKeysKeyboard.a_2(
                            getContext(), parentKey, getKeyboard(), isSingleMoreKeyWithPreview,
                            keyDrawParams.b(), keyDrawParams.c(),
                            moreKeyPaint);
            moreKeysKeyboard = moreKeysKeyboardBuilder.a();
            // Cached per parent key, so pressing the same key again reuses the built keyboard
            // until setKeyboard clears the map.
            moreKeysKeyboardCache.put(parentKey, moreKeysKeyboard);
        }

        final View container = moreKeysKeyboardHost;
        final MoreKeysKeyboardView moreKeysKeyboardView =
                (MoreKeysKeyboardView) container.findViewById(R.id.more_keys_keyboard_view);
        moreKeysKeyboardView.setKeyboard(moreKeysKeyboard);
        moreKeysKeyboardView.setKeyboard(moreKeysKeyboard);
        // Measured before positioning so the panel knows its size when placed at pointX and
        // pointY.
        container.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The coordinates of panel's left-top corner in parentView's coordinate system.
        final int[] windowOffset = d.a();
        parentView.a(windowOffset);

        final boolean keyPreviewEnabled = keyDrawParams.d()
                && !parentKey.j();
        // The x point is either the value d.a derives from the window offset, when panels are
        // centered and previews are off, or the key's middle, for example I() 40 and G() 60 give
        // 40 + 30 = 70.
        final int pointX = moreKeysCentered && !keyPreviewEnabled
                ? d.a(windowOffset)
                : parentKey.I() + parentKey.G() / 2;
        final int pointY = parentKey.J()
                + keyDrawParams.a();
        // This view is passed twice, along with the current action listener, and the same shared
        // view is returned as the panel.
        moreKeysKeyboardView.a(this, this, pointX, pointY, getKeyboardActionListener());
        return moreKeysKeyboardView;
    }

    @Override
    public void a(final j panel) {
        a();
        // Dismisses any panel already showing before the new one is attached, so moreKeysPanel
        // refers to one panel at a time.
        b_();
        if (j_2 != null) {
            j_2.d();
        }
        // The panel is added to the window-level container, not to this view.
        panel.a(containerView);
        moreKeysPanel = panel;
    }

    @Override
    public boolean d() {
        // True only when a panel is stored and that panel itself reports true.
        return moreKeysPanel != null && moreKeysPanel.d();
    }

    @Override
    public void b_() {
        // If a panel is stored but reports false, nothing is dismissed and the field keeps the
        // panel.
        if (d()) {
            moreKeysPanel.c();
            moreKeysPanel = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Adds the preview and panel container to the window's content view so previews can draw
        // outside this view's bounds.
        attachToContentView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes any previews or panels still in the container before the view leaves the window.
        containerView.removeAllViews();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This is where a keyboard deferred by setKeyboardLayoutParams is first built, and it is
        // rebuilt whenever the size changes.
        if (!isInEditMode()) {
            rebuildKeyboard();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (isInEditMode()) {
            // In the layout editor a solid fill is drawn instead of keys, because no keyboard is
            // built there.
            canvas.drawColor(-1747675);
            return;
        }
        drawKeys(canvas);
    }

    @Override
    protected void b(final Key key) {
        if (keyPreviewEnabled) {
            // Refreshes the window position and gives the container this view's size before each
            // preview, since the view may have moved since the last one.
            getLocationInWindow(locationInWindow);
            containerView.a(locationInWindow, getWidth(), getHeight());
            keyPreviewController.showPreview(key, locationInWindow, getWidth(), true);
        }
    }

    @Override
    protected void c(final Key key) {
        keyPreviewController.dismissPreview(key, false);
    }

    @Override
    protected void d(final Key key) {
        // With hardware acceleration the preview is dismissed at once; otherwise the key and
        // keyPreviewDelay are handed to h.a.
        if (isHardwareAccelerated()) {
            keyPreviewController.dismissPreview(key, true);
        } else {
            h.a(key, keyPreviewDelay);
        }
    }

    private void drawKeys(final Canvas canvas) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }

        final boolean hasLanguages = languages != null && !languages.isEmpty();

        // Keys for which f() returns true are skipped entirely, background included.
        for (final Key key : keyboard.b()) {
            if (key.f()) {
                continue;
            }
            final int keyX = key.I() + getPaddingLeft();
            final int keyY = key.J() + getPaddingTop();
            // Moves the origin to the key's corner plus padding so every draw helper works in
            // key-local coordinates; the matching translate below restores it, and skipping it
            // would offset every later key.
            canvas.translate(keyX, keyY);
            drawKeyBackground(canvas, key);
            // The space key shows the language label only on a main element in a plain text field
            // with languages set; otherwise it gets just its icon, and never a hint or label.
            if (KeyThemeUtils.isSpaceKey(key)) {
                if (isTextKeyboardShown() && hasLanguages) {
                    drawLanguageLabel(canvas, key);
                } else {
                    drawKeyBase(canvas, key);
                }
            } else {
                drawKeyBase(canvas, key);
                drawKeyHint(canvas, key);
                drawKeyLabel(canvas, key);
            }
            canvas.translate(-keyX, -keyY);
        }
    }

    public boolean isMainElement() {
        // Alphabet element ids
        return currentElementId == 0
                || currentElementId == 2
                || currentElementId == 1
                || currentElementId == 4
                || currentElementId == 3;
    }

    private boolean isPlainTextInput() {
        if (keyboardLayoutParams != null && keyboardLayoutParams.getEditorInfo() != null) {
            // Only the class bits are compared, so flags such as a password variation do not
            // matter; a number field gives TYPE_CLASS_NUMBER and returns false.
            int type = keyboardLayoutParams.getEditorInfo().inputType & InputType.TYPE_MASK_CLASS;
            return (type == InputType.TYPE_CLASS_TEXT) || (type == InputType.TYPE_NULL);
        }
        // With no layout params or editor info, input is treated as plain text.
        return true;
    }

    private boolean isNotPlainTextInput() {
        return !isPlainTextInput();
    }

    public boolean isTextKeyboardShown() {
        return isMainElement() && isPlainTextInput();
    }

    private void drawKeyBackground(final Canvas canvas, final Key key) {
        drawKeyDrawable(canvas, key, KeyThemeUtils.getKeyDrawable(key, keyboardTheme, isNotPlainTextInput()));
    }

    private void drawKeyDrawable(final Canvas canvas, final Key key, final Drawable drawable) {
        final Drawable current = drawable.getCurrent();
        final boolean hasNinePatch = current instanceof NinePatchDrawable;
        // A nine-patch, or a drawable that reports -1 for its size, is stretched to the key's G()
        // by H(); any other drawable keeps its intrinsic size.
        final int intrinsicWidth = hasNinePatch || drawable.getIntrinsicWidth() == -1 ? key.G() : drawable.getIntrinsicWidth();
        final int intrinsicHeight = hasNinePatch || drawable.getIntrinsicHeight() == -1 ? key.H() : drawable.getIntrinsicHeight();
        // Centers the drawable in the key: G() 100 with an intrinsic width of 60 gives x from 20
        // to 80.
        final int drawableX = (key.G() - intrinsicWidth) / 2;
        final int drawableY = (key.H() - intrinsicHeight) / 2;
        drawable.setBounds(drawableX, drawableY, drawableX + intrinsicWidth, drawableY + intrinsicHeight);
        drawable.draw(canvas);
    }

    private void drawLanguageLabel(final Canvas canvas, final Key key) {
        // The selected name is wrapped as "<  name  >", with two spaces on each side.
        drawKeyText(canvas, key, "<  " + languages.get(selectedLanguageIndex).getDisplayName() + "  >");
    }

    private void drawKeyLabel(final Canvas canvas, final Key key) {
        // The voice icon replaces the text of d() only when the key answers true to m() and voice
        // is enabled.
        if (key.m() && voiceEnabled) {
            final float ratio = 0.11f;
            final float marginH = key.G() * ratio;
            final float marginV = key.H() * 0.15f;
            final Drawable drawable = keyboardTheme.getVoiceHintDrawable(getContext());
            final float length = keyboardTextSizes.getHintTextSize();
            final float widthDrawable = length * drawable.getIntrinsicWidth() / drawable.getIntrinsicWidth();
            // The icon's right edge sits 11% of G() in from the right, for example 11 for G() 100,
            // and its top sits 15% of H() down, with a height equal to the hint text size.
            final float leftDrawable = key.G() - widthDrawable - marginH;
            drawable.setBounds((int) leftDrawable, (int) marginV, (int) (leftDrawable + widthDrawable), (int) (marginV + length));
            drawable.draw(canvas);
        } else if (!TextUtils.isEmpty(key.d())) {
            final float marginHRatio = 0.22f;
            final float marginVRatio = 0.08f;
            final float marginH = key.G() * marginHRatio;
            final float marginV = key.H() * marginVRatio;
            keyPaint.setTextSize(keyboardTextSizes.getHintTextSize());
            keyPaint.getFontMetrics(fontMetrics);
            final float x = key.G() - marginH;
            // The ascent is negative, so subtracting it moves the baseline down until the text's
            // top sits near marginV: H() 100 and ascent -20 give y = 8 + 20 = 28.
            final float y = marginV - fontMetrics.ascent;
            keyPaint.setColor(KeyThemeUtils.getKeyLabelColor(key, keyboardTheme, isNotPlainTextInput()));
            // Right alignment makes x the text's right end, 22% of G() in from the key's right
            // side.
            keyPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(key.d(), 0, key.d().length(), x, y, keyPaint);
        }
    }

    private void drawKeyHint(final Canvas canvas, final Key key) {
        // Draws the text of c() in the key's center, using the same path as the language label.
        if (!TextUtils.isEmpty(key.c())) {
            drawKeyText(canvas, key, key.c());
        }
    }

    private void drawKeyText(final Canvas canvas, final Key key, final String text) {
        keyPaint.setTextSize(KeyThemeUtils.getKeyTextSize(key, keyboardTextSizes));
        keyPaint.getFontMetrics(fontMetrics);
        final float baseline = key.H() * 0.5f;
        // Centers the text vertically using the font's top and descent.
        final float moveTextBaseline = 0.5f;
        // With H() 100, top -40 and descent 10, y = 50 + 20 - 10 = 60.
        final float y = baseline - fontMetrics.top * moveTextBaseline - keyPaint.descent();
        final float x = key.G() * 0.5f;
        keyPaint.setColor(KeyThemeUtils.getKeyTextColor(key, keyboardTheme, isNotPlainTextInput()));
        keyPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 0, text.length(), x, y, keyPaint);
    }

    private void drawKeyBase(final Canvas canvas, final Key key) {
        final Drawable base = KeyThemeUtils.getActionKeyIcon(getContext(), getKeyboard(), key, keyboardTheme);
        if (base != null) {
            // The state is set before drawKeyDrawable calls getCurrent, so a state-dependent
            // drawable resolves to the right image.
            base.setState(KeyThemeUtils.getKeyState(key));
            drawKeyDrawable(canvas, key, base);
        }
    }

    private void rebuildKeyboard() {
        // The keyboard is sized to the space inside the padding, matching the padding offset
        // drawKeys adds to each key.
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without layout params nothing is built and any existing keyboard stays.
        if (keyboardLayoutParams != null) {
            keyboardBuilder = new com.android.inputmethod.keyboard.d.a_2(getContext(), keyboardLayoutParams.getEditorInfo())
                    .a(width, height)
                    .a(keyboardLayoutParams.getLayoutSpec())
                    .c(keyboardLayoutParams.isVoiceEnabled())
                    .b(keyboardLayoutParams.isInputEnabled())
                    .a(keyboardLayoutParams.isAllowsCandidates())
                    .a();
            // Builds the keyboard for the requested element id.
            final Keyboard keyboard = keyboardBuilder.a(keyboardElementId);
            super.setKeyboard(keyboard);
        }
    }

    private void attachToContentView() {
        final View rootView = getRootView();
        // If there is no root or content view the container is not attached, and previews and
        // panels are shown in a container that is not in the window.
        if (rootView == null) {
            return;
        }
        final ViewGroup windowContentView = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (windowContentView == null) {
            return;
        }
        windowContentView.addView(containerView);
    }

    private boolean isNotMeasured() {
        // Either dimension being zero counts as not measured.
        return getMeasuredWidth() == 0 || getMeasuredHeight() == 0;
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
        // Cached more-keys keyboards were built against the previous keyboard, so they are dropped
        // whenever a new one is set.
        moreKeysKeyboardCache.clear();
    }

    private Paint createMoreKeyPaint(final Key key) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // a(Key, l) always passes a non-null key, since it has already called parentKey.e(), so
        // the key branch is the one it uses.
        if (key == null) {
            paint.setTypeface(keyTypeface);
            paint.setTextSize(getKeyDrawParams().c);
        } else {
            paint.setColor(key.c(getKeyDrawParams()));
            paint.setTypeface(key.a(getKeyDrawParams()));
            paint.setTextSize(key.b(getKeyDrawParams()));
        }
        return paint;
    }
}
