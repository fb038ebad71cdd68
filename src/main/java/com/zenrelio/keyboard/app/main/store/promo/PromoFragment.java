/*
 * Settings screen that promotes another app. Creating it reports a setting change and logs an
 * analytics event, and the download button in its view opens that app's store listing.
 */
package com.zenrelio.keyboard.app.main.store.promo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.main.SettingsFragment;

public class PromoFragment extends SettingsFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // There is no null check here, so listener must already be set by the time onCreate runs.
        listener.onSettingChanged(true);

        // Logged once per fragment creation, under category main_app and action open_promo.
        AnalyticsTracker.getInstance().trackEvent("main_app", "open_promo", new String[]{"promo"});

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo_one_gb, container, false);

        view.findViewById(R.id.download_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A market URI needs an installed store app to handle it; if none can,
                // startActivity throws ActivityNotFoundException.
                final Uri uri = Uri.parse("market://details?id=com.example.promo");
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        return view;
    }

}
