/*
 * Supplies the three pages of the setup pager, each a PresentationFragment built from a fixed set
 * of resource ids. Positions 0, 1 and 2 each map to one newInstance call with twelve ids, and
 * getCount keeps the pager to those three positions.
 */
package com.zenrelio.keyboard.app.setup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenrelio.keyboard.R;

public class SetupPagerAdapter extends FragmentPagerAdapter {

    public SetupPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for a position, so each
        // call builds a fresh instance; the case order sets the page order.
        switch (position) {
            case 0:
                // The twelve ids form two groups of six with the same shape: a drawable, two
                // strings, a drawable, then two more drawables.
                return PresentationFragment.newInstance(
                        R.drawable.ic_web_search,
                        R.string.web_search,
                        R.string.setup_web_search_desc,
                        R.drawable.baseline_web,
                        R.drawable.search1, R.drawable.search2,
                        R.drawable.zomato_food,
                        R.string.food_search,
                        R.string.suggest_friends,
                        R.drawable.location3,
                        R.drawable.food1, R.drawable.food2
                );
            case 1:
                return PresentationFragment.newInstance(
                        R.drawable.ic_sticker,
                        R.string.setups_screen_stickers,
                        R.string.setup_stickers_desc,
                        R.drawable.ic_conversation,
                        R.drawable.sticker1, R.drawable.sticker2,
                        R.drawable.ic_home_idioms,
                        R.string.setup_screen_idioms,
                        R.string.your_fav_idioms,
                        R.drawable.icon_send,
                        R.drawable.idioms1, R.drawable.idioms2
                );
            case 2:
                return PresentationFragment.newInstance(
                        R.drawable.location3,
                        R.string.setup_screen_location,
                        R.string.load_stickers_location,
                        R.drawable.ic_conversation,
                        R.drawable.location1, R.drawable.location2,
                        R.drawable.ic_icon_translate,
                        R.string.translate_text,
                        R.string.load_translate_text,
                        R.drawable.ic_conversation2,
                        R.drawable.translate1, R.drawable.translate2
                );
        }
        // Reached only for a position outside 0 to 2, which getCount keeps the pager from
        // requesting.
        return null;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem; a larger count would hand the pager null for
        // the extra positions.
        return 3;
    }
}
