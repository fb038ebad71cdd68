/*
 * Settings entry that holds the app language code. The constructor reads the current code from
 * AppPreferences, and setLanguage both stores the code in the field and persists it. The dialog
 * body comes from select_app_language_dialog. Initial-value setup runs after construction, so the
 * code read in the constructor is the one restored, and binding restyles the title row of the
 * shared custom_preference layout.
 */
package com.zenrelio.keyboard.app.main.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.utils.ViewUtils;

public class LanguageAppDialogPreference extends DialogPreference {

    /**
     * Current language code, set in the constructor and replaced by each setLanguage call.
     */
    private String                  language;
    private final Context           context;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LanguageAppDialogPreference(Context context) {
        this(context, null);
    }

    public LanguageAppDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.dialogPreferenceStyle);
    }

    public LanguageAppDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, defStyleAttr);
    }

    /**
     * Every shorter constructor funnels into this one, so the layout and the initial language are
     * set once on each creation path.
     */
    public LanguageAppDialogPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        setLayoutResource(R.layout.custom_preference);

        // Any exception from AppPreferences is caught, so construction does not fail on it and
        // language ends up as the fixed fallback code instead.
        try {
            language = AppPreferences.getInstance().getAppLanguage();
        } catch (Exception e) {
            language = "tr";
        }
    }

    @Override
    public int getDialogLayoutResource() {
        return R.layout.select_app_language_dialog;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValueObj) {
        String defaultValue = (String) defaultValueObj;
        setLanguage(restorePersistedValue ? language : defaultValue);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
        persistString(language);
    }

    /* (non-Javadoc)
     * @see androidx.preference.Preference#onBindViewHolder(androidx.preference.PreferenceViewHolder)
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        TextView title = view.itemView.findViewById(android.R.id.title);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setTextColor(ViewUtils.getColor(context, R.color.text_black));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The cast assumes custom_preference places the title inside a RelativeLayout; any other
        // parent would throw ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)title.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        title.setLayoutParams(params);
        title.setPadding(0, 0, 0, 0);
    }
}
