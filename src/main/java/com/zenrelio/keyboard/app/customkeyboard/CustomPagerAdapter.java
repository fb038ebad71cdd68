/*
 * Supplies the editor's two pages: the background color page at 0 and the font-color page at 1.
 * When the font-color fragment is created it is registered as the activity's EditPageListener, so
 * page selection reaches it.
 */
package com.zenrelio.keyboard.app.customkeyboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrelio.keyboard.app.customkeyboard.background.BackgroundColorFragment;
import com.zenrelio.keyboard.app.customkeyboard.fontcolor.FontColorFragment;

public class CustomPagerAdapter extends FragmentPagerAdapter {

    private final CustomActivity activity;

    public CustomPagerAdapter(FragmentManager fm, CustomActivity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return BackgroundColorFragment.newInstance();
            case 1:
                FontColorFragment fragment = new FontColorFragment();
                // FragmentPagerAdapter calls getItem only when it does not already hold the
                // fragment, so registration happens when the fragment is created.
                activity.setPageSelectedListener(fragment);
                return fragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
