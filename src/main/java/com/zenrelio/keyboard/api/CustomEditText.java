package com.zenrelio.keyboard.api;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text of the keyboard demo field (preview and journey screens).
 */
public class CustomEditText extends AppCompatEditText {

    /**
     * The three constructors match View's, so the layout inflater can build this field from XML,
     * with or without a default style.
     */
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
