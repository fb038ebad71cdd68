/*
 * Shows the about-develop settings page. It inflates the page layout and colours its single text
 * view with the foreground colour of the app theme that is current when the view is created.
 */
package com.zenrelio.keyboard.app.main.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;

public class AboutDevelopFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_about_develop, container, false);
        TextView textView=(TextView)rootView.findViewById(R.id.text_view);
        // The theme is read once here, so the text keeps this colour until the fragment's view is
        // created again.
        ThemeColors colors = AppThemeRepository.getInstance().getCurrentTheme();
        textView.setTextColor(colors.foregroundColor);

        return rootView;
    }
}
