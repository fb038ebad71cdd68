// Stand-in for the LatinIME engine that this keyboard extends (written from this project's callers).
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.inputmethod.keyboard.internal.KeyDrawParams;
import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.zenrelio.keyboard.language.Language;

import java.util.ArrayList;
import java.util.List;

/** A view that shows a {@link Keyboard}; it draws plain keys unless a subclass draws them. */
public class g extends View {
    private Keyboard keyboard;
    private final KeyVisualAttributes keyVisualAttributes = new KeyVisualAttributes();
    private final KeyDrawParams keyDrawParams = new KeyDrawParams();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int verticalCorrection;
    private final List<Language> languages = new ArrayList<>();
    private int selectedLanguage;

    public g(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public g(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        if (keyboard != null) {
            keyDrawParams.updateParams(keyboard.mostCommonKeyHeight, keyVisualAttributes);
        }
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /** Vertical offset added to touch points. */
    public int getVerticalCorrection() {
        // This stub never assigns verticalCorrection, so the value is always 0; LatinIME's
        // keyboard view reads it from the view's styled attributes.
        return verticalCorrection;
    }

    public KeyVisualAttributes getKeyVisualAttribute() {
        return keyVisualAttributes;
    }

    public KeyDrawParams getKeyDrawParams() {
        return keyDrawParams;
    }

    /** The keyboard languages and the selected one (shown on the space key). */
    public void a(List<Language> languageList, int selected) {
        languages.clear();
        if (languageList != null) {
            languages.addAll(languageList);
        }
        selectedLanguage = selected;
        invalidate();
    }

    /** The selected language's name, or null. */
    public String getLanguageName() {
        return selectedLanguage >= 0 && selectedLanguage < languages.size()
                ? languages.get(selectedLanguage).getDisplayName() : null;
    }

    /** Redraws a key. */
    public void a(Key key) {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Keyboard kb = keyboard;
        if (kb == null || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(kb.width + getPaddingLeft() + getPaddingRight(),
                kb.height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Keyboard kb = keyboard;
        if (kb == null) {
            return;
        }
        for (Key key : kb.b()) {
            if (key.f()) {
                continue;
            }
            int left = key.I() + getPaddingLeft();
            int top = key.J() + getPaddingTop();
            paint.setColor(key.isPressed() ? 0xFFBDBDBD : (key.isFunctional() ? 0xFFE0E0E0 : 0xFFFFFFFF));
            canvas.drawRect(left + 2, top + 2, left + key.G() - 2, top + key.H() - 2, paint);
            // A key without a label draws its icon's name as text here, or an empty string when
            // the icon id is out of range. LatinIME's keyboard view draws the icon drawable and a
            // key background instead of a flat rectangle.
            String text = key.c() != null ? key.c() : KeyboardIconsSet.getIconName(key.F());
            if (key.b() == Key.CODE_SPACE && getLanguageName() != null) {
                text = getLanguageName();
            }
            paint.setColor(key.c(keyDrawParams));
            paint.setTypeface(key.a(keyDrawParams));
            paint.setTextSize(Math.max(key.b(keyDrawParams), 1));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, left + key.G() / 2f, top + (key.H() + paint.getTextSize() * 0.7f) / 2f, paint);
        }
    }
}
