/*
 * Shows the keyboard language list in a settings sub-screen and swaps it for an offline layout
 * when there is no Wi-Fi or mobile connection. While it exists, the fragment is registered in the
 * shared static ConnectionListener list. The retry button broadcasts to every registered listener.
 * On a connected callback the fragment hands itself to LanguageManager through setSettings. Its
 * host must be a SettingsActivity.
 */
package com.zenrelio.keyboard.app.main.settings.languages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.main.settings.SettingsActivity;
import com.zenrelio.keyboard.app.main.store.main.common.ConnectionListener;
import com.zenrelio.keyboard.language.LanguageManager;
import com.zenrelio.keyboard.utils.SystemUtils;

public class LanguagesFragment extends Fragment implements ConnectionListener {

    protected RecyclerView recyclerView;
    private View noNetLayout;
    private Button retryButton;

    public static LanguagesFragment newInstance(String screenRootName) {
        LanguagesFragment fragment = new LanguagesFragment();

        Bundle args = new Bundle();
        args.putString("arg_screen_root", screenRootName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the static list holds the fragment only for its
        // lifetime.
        ConnectionListener.listeners.add(this);
    }

    /**
     * Casts the host to SettingsActivity to flag an open sub-screen; any other host throws
     * ClassCastException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SettingsActivity)getActivity()).setSubScreenOpened((true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_languages, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setHasFixedSize(true);
        // The adapter sorts whatever list getLanguages returns in place.
        recyclerView.setAdapter(new LanguageAdapter(getActivity(), LanguageManager.getInstance().getLanguages()));
        // A one-span GridLayoutManager lays the rows out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        this.noNetLayout = view.findViewById(R.id.layout_no_net);
        if (noNetLayout != null) {
            // Starts hidden but still takes its space; refreshNoNetVisibility later switches
            // between it and the list.
            noNetLayout.setVisibility(View.INVISIBLE);
        }

        this.retryButton = view.findViewById(R.id.button_retry);
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Notifies every registered listener, this fragment included, so each one
                    // re-checks connectivity.
                    for (ConnectionListener l:ConnectionListener.listeners) {
                        l.onConnectionChanged();
                    }
                }
            });
        }

        LanguageManager.getInstance().setSettings(this, false);

        return view;
    }

    @Override
    public void onDestroy() {
        ConnectionListener.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an open event on every resume, not only on first creation.
        trackOpen();
    }

    public void trackOpen() {
        AnalyticsTracker.getInstance().logEvent("main_app_languages",
                "open_keyboard_languages",
                new String[]{"keyboard_languages"});
    }

    @Override
    public void onConnectionChanged() {
        // When online, hands this fragment to LanguageManager again; when offline, shows the
        // offline layout.
        if (SystemUtils.isWifiOrMobileConnected(getContext())) {
            LanguageManager.getInstance().setSettings(this, false);
        } else {
            refreshNoNetVisibility();
        }
    }

    /**
     * Does nothing until onCreateView has found the offline layout; after that it shows one of the
     * offline layout and the list, using GONE so the hidden one takes no space.
     */
    public void refreshNoNetVisibility() {
        if (noNetLayout == null) {
            return;
        }

        if (!SystemUtils.isWifiOrMobileConnected(getContext())) {
            noNetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noNetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
