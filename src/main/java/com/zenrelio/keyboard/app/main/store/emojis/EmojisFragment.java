/*
 * Builds the emojis screen of the store. It inflates the layout, sets the activity title and
 * refreshes the toolbar, then paints the root view with the current theme's background color.
 */
package com.zenrelio.keyboard.app.main.store.emojis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;

public class EmojisFragment extends Fragment {

    public EmojisFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_emojis, container, false);

        // The host is cast to MainActivity, so attaching this fragment to any other activity
        // throws a ClassCastException here.
        getActivity().setTitle(getString(R.string.toolbar_title_emojis));
        ((MainActivity) getActivity()).updateToolbar();

        initViews(view);
        // applyTheme runs after initViews, so the root view is colored once its views exist. The
        // method is public, so a caller that holds the root view can repaint it.
        applyTheme(view);

        return view;
    }


    public void applyTheme(View rootView) {
        ThemeColors theme = AppThemeRepository.getInstance().getCurrentTheme();
        rootView.setBackgroundColor(theme.backgroundColor);
    }

    private void initViews(View view) {

    }

}
