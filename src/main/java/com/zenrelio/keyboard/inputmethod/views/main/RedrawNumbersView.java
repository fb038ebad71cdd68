/*
 * Paints a keyboard's keys straight onto the canvas from theme drawables, colors and text sizes,
 * and sends touches to a dispatcher that shares the key geometry held in keyboardMetrics. Layout
 * parameters and the measured size feed updateKeyboardLayout, which builds a keyboard builder and
 * installs the keyboard chosen by keyboardElementId through setKeyboard, which then refreshes
 * keyboardMetrics for touch handling. Key press and release callbacks update the key, redraw, and
 * show or dismiss a preview in a container added to the window's content view. Theme, typeface and
 * text size setters store their value and invalidate so the next draw uses it.
 */
package com.zenrelio.keyboard.inputmethod.views.main;

import android.content.Context;
import android.content.pm.PackageManager;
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
import com.android.inputmethod.keyboard.KeyboardActionListener;
import com.android.inputmethod.keyboard.g;
import com.android.inputmethod.keyboard.internal.ad;
import com.android.inputmethod.keyboard.internal.ah;
import com.android.inputmethod.keyboard.internal.f;
import com.android.inputmethod.keyboard.internal.p;
import com.android.inputmethod.keyboard.j;
import com.android.inputmethod.keyboard.l;
import com.android.inputmethod.keyboard.m;
import com.android.inputmethod.latin.common.d;
import com.android.inputmethod.latin.o;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.views.KeyboardTextSizes;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

/**
 * Passes itself to the dispatcher and key-drawer helper constructors; the one-letter overrides
 * further down receive their key and tracer callbacks.
 */
public class RedrawNumbersView extends g implements com.android.inputmethod.keyboard.internal.g {
    private KeyboardThemeResources keyboardTheme;
    private KeyboardTextSizes textSizes;
    private Typeface typeface;

    /**
     * Shared by every label and hint draw; each draw sets its own size, color and alignment first,
     * so drawing order between them cannot leak settings, while the typeface changes only in
     * setTypeface.
     */
    private final Paint paint = new Paint();
    /**
     * Filled in place by paint.getFontMetrics before each label position is worked out.
     */
    private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    protected final ad multiTouchHandler;
    protected final ah keyDrawer;
    private final KeyPreviewManager previewController;
    /**
     * Shared with the touch dispatcher and the multi-touch helper, and recomputed on every
     * setKeyboard so touches match the keys being drawn.
     */
    protected final com.android.inputmethod.keyboard.b keyboardMetrics;

    protected m touchDispatcher;
    private final p styleParams;
    /**
     * Null until updateKeyboardLayout runs and cleared whenever layout params change, so
     * setKeyboardElementId never rebuilds from a builder made for older params.
     */
    private com.android.inputmethod.keyboard.d keyboardBuilder;
    private KeyboardLayoutParams keyboardLayoutParams;
    private int keyboardElementId = 27;

    private KeyboardActionListener actionListener;

    public RedrawNumbersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedrawNumbersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every read from this array, including the dispatcher and style params built from it,
        // must happen before the recycle call below.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, o.j.MainKeyboardView, defStyle, R.style.MainKeyboardView);

        keyDrawer = new ah(this, 0, 0);
        // Reads the two dimensions by attribute index, falling back to 0 when the style does not
        // set them.
        final float mostCommonKeyWidth = a.getDimension(35, 0.0f);
        final float mostCommonKeyHeight = a.getDimension(36, 0.0f);
        keyboardMetrics = new com.android.inputmethod.keyboard.b(mostCommonKeyWidth, mostCommonKeyHeight);

        touchDispatcher = new m(a,keyDrawer,this);
        // Devices without distinct multi-touch get a helper that splits the events.
        multiTouchHandler = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
                ?  null : new ad(touchDispatcher);

        previewContainer = new f(context, attrs);
        previewController = new KeyPreviewManager(previewContainer);
        paint.setAntiAlias(true);

        styleParams = new p(a);

        final LayoutInflater inflater = LayoutInflater.from(getContext());

        a.recycle();
        actionListener = KeyboardActionListener.a;
        // Must come after previewController is created, because setTypeface forwards the typeface
        // to it.
        setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        keyDrawer.d();
        super.setKeyboard(keyboard);
        // Passes negated padding so view coordinates map onto keyboard coordinates; paddingLeft 8,
        // paddingTop 4 and a vertical correction of 2 give offsets -8 and -2.
        keyboardMetrics.a(keyboard, -getPaddingLeft(),-getPaddingTop() + getVerticalCorrection());
        if (touchDispatcher != null) {
            touchDispatcher.a(keyboardMetrics);
        }
    }

    /**
     * Resets the builder and element id for the new params; while either measured dimension is 0
     * the build waits for onSizeChanged.
     */
    public void setKeyboardLayoutParams(KeyboardLayoutParams params) {
        this.keyboardLayoutParams = params;
        this.keyboardBuilder = null;
        keyboardElementId = 27;
        if (!isNotMeasured()){
            updateKeyboardLayout();
        }
    }


    @Override
    public void setHardwareAcceleratedDrawingEnabled(final boolean enabled) {
        super.setHardwareAcceleratedDrawingEnabled(enabled);
        previewContainer.setHardwareAcceleratedDrawingEnabled(enabled);
    }

    public void setKeyboardTheme(KeyboardThemeResources theme) {
        this.keyboardTheme = theme;
        previewController.setKeyboardTheme(theme);
        invalidate();
    }

    public void setTypeface(Typeface newTypeface) {
        this.typeface = newTypeface;
        paint.setTypeface(newTypeface);
        previewController.setTypeface(newTypeface);
        invalidate();
    }

    public void setKeyboardTextSizes(KeyboardTextSizes newTextSizes) {
        this.textSizes = newTextSizes;
        previewController.setLabelTextSize(newTextSizes.getPreviewTextSize());
        invalidate();
    }

    /**
     * Without a builder the id is only stored and is used by the next updateKeyboardLayout.
     */
    public void setKeyboardElementId(int newKeyboardElementId){
        keyboardElementId = newKeyboardElementId;
        if (keyboardBuilder!=null){
            setKeyboard(keyboardBuilder.a(keyboardElementId));
        }
    }

    @Override
    public void a(Key key) {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (getKeyboard() == null) {
            return false;
        }
        if (multiTouchHandler != null) {
            if (me.getPointerCount()>1 && keyDrawer.b()){
                keyDrawer.a();
            }
            multiTouchHandler.a(me,keyboardMetrics);
            return true;
        }
        return onSinglePointerEvent(me);
    }

    /**
     * Passes the acting pointer's id to the dispatcher and hands the event with the shared metrics
     * to the object it returns.
     */
    public boolean onSinglePointerEvent(MotionEvent me) {
        final int pointerIndex=me.getActionIndex();
        final int pointerId = me.getPointerId(pointerIndex);
        if (touchDispatcher==null) return false;
        touchDispatcher.a(pointerId).a(me, keyboardMetrics);
        return true;
    }

    /**
     * The delay is only used by animateKeyPreview when drawing is not hardware accelerated.
     */
    public void setKeyPreview(boolean isEnabled, int delay) {
        keyPreviewEnabled = isEnabled;
        keyPreviewDelay = delay;
    }

    /**
     * Attaches the key preview container to the window's content view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachToContent();
    }

    /**
     * Removes all key previews from the preview container.
     */
    @Override
    protected void onDetachedFromWindow() {
        previewContainer.removeAllViews();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout editor previews skip keyboard building and draw a solid fill in onDraw instead.
        if (isInEditMode()) return;
        updateKeyboardLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            canvas.drawColor(0xFFE55525);
            return;
        }
        // Extras are drawn first so the keys paint over them.
        drawExtras(canvas);
        drawKeys(canvas);
    }

    @SuppressWarnings("unused")
    private void drawExtras(Canvas canvas) {
    }

    @Override
    public j a(Key key, l tracer) {
        return null;
    }

    @Override
    public void a(int keyCode) {

    }

    @Override
    public void a(l tracer) {

    }

    @Override
    public void a(l tracer, boolean isOldestTracer) {

    }

    @Override
    public void b() {

    }

    private long keyPreviewDelay =70;
    private boolean keyPreviewEnabled =true;
    /**
     * Reused buffer that getLocationInWindow fills with the view's window x and y.
     */
    private final int[] keyboardLocation = d.a();
    private final f previewContainer;

    /**
     * Reads the window position on each call because the view may have moved since the last
     * preview.
     */
    protected void showKeyPreview(Key keyToShow) {
        if (keyPreviewEnabled) {
            getLocationInWindow(keyboardLocation);
            previewContainer.a(keyboardLocation, getWidth(), getHeight());
            previewController.showPreview(keyToShow, keyboardLocation, getWidth(), true);
        }
    }

    protected void dismissKeyPreview(Key keyToDismiss) {
        previewController.dismissPreview(keyToDismiss, false);
    }

    /**
     * Hardware-accelerated views dismiss through the controller with animation; otherwise the key
     * drawer is given the key and keyPreviewDelay.
     */
    protected void animateKeyPreview(Key key) {
        if (isHardwareAccelerated()) {
            previewController.dismissPreview(key, true);
        } else {
            keyDrawer.a(key, keyPreviewDelay);
        }
    }

    /**
     * Each key is drawn in its own space: translate to the key origin plus padding, paint
     * background, icon, label and hint so later layers sit on top, then translate back so the next
     * key starts from the view origin. Keys whose f() is true are skipped.
     */
    private void drawKeys(Canvas canvas) {
        Keyboard currentKeyboard = getKeyboard();
        if (currentKeyboard == null) {
            return;
        }
        for (Key key : currentKeyboard.b()) {
            if (key.f()) {
                continue;
            }
            final int keyX = key.I() + getPaddingLeft();
            final int keyY = key.J() + getPaddingTop();
            canvas.translate(keyX, keyY);
            drawKeyBackground(canvas, key);
            drawKeyIcon(canvas,key);
            drawKeyLabel(canvas,key);
            drawHintLabel(canvas,key);

            canvas.translate(-keyX, -keyY);
        }
    }

    /**
     * Counts as plain text when there are no params or editor info, or the input class is TEXT or
     * NULL; TYPE_CLASS_NUMBER, for example, yields false and switches the theme lookups.
     */
    private boolean isPlainTextInput(){
        KeyboardLayoutParams params = this.keyboardLayoutParams;
        boolean plainText = true;
        if (params != null && params.getEditorInfo() != null) {
            int inputClass = keyboardLayoutParams.getEditorInfo().inputType & InputType.TYPE_MASK_CLASS;
            if (inputClass != InputType.TYPE_CLASS_TEXT && inputClass != InputType.TYPE_NULL) {
                plainText = false;
            }
        }
        return plainText;
    }

    private boolean isNotPlainTextInput(){
        return !isPlainTextInput();
    }

    private void drawKeyBackground(Canvas canvas, Key key) {
        Drawable drawable = KeyThemeUtils.getKeyDrawable(key, keyboardTheme,isNotPlainTextInput());
        drawKeyDrawable(canvas, key, drawable);
    }

    /**
     * Uses the drawable's intrinsic size unless its current state is a nine-patch or reports -1,
     * then falls back to the key size; the result is centered, so a 40-wide icon on a 100-wide key
     * gets bounds 30 to 70, and a drawable larger than the key gets a negative start.
     */
    private void drawKeyDrawable(Canvas canvas, Key key, Drawable drawable) {
        //if we have a 9 patch drawable then consider it scales correctly otherwise draw it as is
        final int width;
        if (!(drawable.getCurrent() instanceof NinePatchDrawable) && drawable.getIntrinsicWidth() != -1) {
            width = drawable.getIntrinsicWidth();
        } else {
            width = key.G();
        }
        //if we have a 9 patch drawable then consider it scales correctly otherwise draw it as is
        final int height;
        if (!(drawable.getCurrent() instanceof NinePatchDrawable) && drawable.getIntrinsicHeight() != -1) {
            height = drawable.getIntrinsicHeight();
        } else {
            height = key.H();
        }
        int startX = (key.G() - width) / 2;
        int startY = (key.H() - height) / 2;
        drawable.setBounds(startX, startY, startX + width, startY + height);
        drawable.draw(canvas);
    }

    /**
     * Right-aligns the hint at 85% of the key width and places its baseline one ascent below an 8%
     * top margin; a 100x80 key with ascent -10 gives x 85 and baseline 16.4.
     */
    private void drawHintLabel(Canvas canvas, Key key) {
        if (!TextUtils.isEmpty(key.d())) {
            final float horizontalPadding = key.G() * 0.15f;
            final float verticalPadding = key.H() * 0.08f;
            paint.setTextSize(textSizes.getHintTextSize());
            paint.getFontMetrics(fontMetrics);
            final float bound = key.G() - horizontalPadding;
            float startY = verticalPadding - fontMetrics.ascent;
            paint.setColor(KeyThemeUtils.getKeyLabelColor(key, keyboardTheme,isNotPlainTextInput()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(key.d(), 0, key.d().length(), bound, startY, paint);
        }
    }

    private void drawKeyLabel(Canvas canvas, Key key) {
        if (!TextUtils.isEmpty(key.c())) {
            drawCenteredLabel(canvas, key, key.c());
        }
    }

    private void drawCenteredLabel(Canvas canvas, Key key, String label) {
        paint.setTextSize(KeyThemeUtils.getKeyTextSize(key, textSizes));
        paint.getFontMetrics(fontMetrics);
        final float startX = key.G() * 0.5f;
        // Centers the text vertically from the font's top and descent; key height 80, top -30 and
        // descent 6 give (80 + 30) / 2 - 6 = 49.
        final float startY = (key.H() - fontMetrics.top) *0.5f-  paint.descent();
        paint.setColor(KeyThemeUtils.getKeyTextColor(key, keyboardTheme,isNotPlainTextInput()));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, 0, label.length(), startX, startY, paint);
    }

    private void drawKeyIcon(Canvas canvas, Key key) {
        // A null icon draws nothing; the state is set before sizing so getCurrent in
        // drawKeyDrawable sees the variant for this key's state.
        Drawable drawable = KeyThemeUtils.getActionKeyIcon(getContext(),getKeyboard(), key, keyboardTheme);
        if (drawable != null) {
            drawable.setState(KeyThemeUtils.getKeyState(key));
            drawKeyDrawable(canvas, key, drawable);
        }
    }


    public KeyboardActionListener getKeyboardActionListener() {
        return actionListener;
    }

    /**
     * Also hands the listener to the dispatcher so key actions reach the new listener.
     */
    public void setKeyboardActionListener(KeyboardActionListener actionListener) {
        this.actionListener = actionListener;
        if (touchDispatcher != null) {
            touchDispatcher.a(actionListener);
        }
    }

    @Override
    public void a(Key key, boolean withPreviewPopup) {
        key.M();
        a(key);
        if (!withPreviewPopup||key.j()) return;
        showKeyPreview(key);

    }

    @Override
    public void b(Key key, boolean withAnimation) {
        key.N();
        a(key);
        if (key.j()) return;
        if (withAnimation){
            animateKeyPreview(key);
        }else {
            dismissKeyPreview(key);
        }
    }

    /**
     * Builds for the size inside the padding, so a 1080-wide view with 16 padding on each side
     * lays out 1048; nothing happens until layout params are set.
     */
    private void updateKeyboardLayout() {
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();


        final int displayWidth = getWidth();
        final int width = displayWidth -paddingLeft - paddingRight;

        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        final int height = getHeight() - paddingTop - paddingBottom;

        if (keyboardLayoutParams==null){
            return;
        }
        keyboardBuilder= new com.android.inputmethod.keyboard.d.a_2(getContext(), keyboardLayoutParams.getEditorInfo())
                .a(width, height)
                .a(keyboardLayoutParams.getLayoutSpec())
                .c(keyboardLayoutParams.isVoiceEnabled())
                .b(keyboardLayoutParams.isInputEnabled())
                .a(keyboardLayoutParams.isAllowsCandidates()).a();

        // Installs the keyboard for the current element id, which also refreshes the touch metrics
        // through setKeyboard.
        setKeyboard(keyboardBuilder.a(keyboardElementId));
    }

    /**
     * Does nothing when the root view or its content view cannot be found, leaving the previews
     * unattached.
     */
    private void attachToContent() {
        final View rootView = getRootView();
        if (rootView == null) return;
        final ViewGroup contentView = (ViewGroup) rootView.findViewById(android.R.id.content);
        if (contentView == null) return;

        // Detach the preview container from any previous parent before adding it.
        if (previewContainer != null) {
            ViewGroup viewGroup = (ViewGroup) previewContainer.getParent();
            if (viewGroup != null && viewGroup.getChildCount() > 0) {
                viewGroup.removeView(previewContainer);
            }
        }

        contentView.addView(previewContainer);
    }

    private boolean isNotMeasured(){
        return getMeasuredWidth() == 0 || getMeasuredHeight() == 0;
    }

}
