/*
 * Backs a ViewPager of emoji grids, building one LayoutEmoji per page and exposing tab icons for
 * those pages. The page count is read from RecentEmojiStore on every call, plus one extra page and
 * a second extra page once setFirstPage has supplied a ready-made view. instantiateItem turns a
 * pager position into a group number for LayoutEmoji.loadGroup, shifting it by one or two
 * depending on whether that supplied page is present. Each page is given the shared
 * OnEmojiListener, so emoji picks from any page reach the same callback.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter for emoji keyboard.
 */
public class EmojiAdapter extends PagerAdapter {
    /**
     * Used both for inflating views and for looking up the RecentEmojiStore instance that sizes
     * the pager.
     */
    private Context context;
    /**
     * Read only when hasFirstPage is true; setFirstPage assigns both together, so the flag guards
     * against this being null.
     */
    private @Nullable LayoutEmoji firstPage;

    private OnEmojiListener listener;
    /**
     * The listener is kept and handed to every page as it is created.
     */
    public EmojiAdapter(Context context, RedrawInputMethodService inputMethodService, OnEmojiListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Changes the page count and the position-to-group mapping, so setFirstPage follows it with
     * notifyDataSetChanged.
     */
    private boolean hasFirstPage = false;
    /**
     * Returns the page view itself as the pager's key object, which isViewFromObject relies on;
     * positions at or past the page count yield null and nothing is added to the container.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutEmoji v = null;

        if (hasFirstPage) {
            // The supplied page is reused, not inflated, and gets the listener again each time it
            // is instantiated.
            if (position == 0) {
                firstPage.setListener(listener);
                v = firstPage;
            } else if (position == 1) {
                // Group -1 is the page before the numbered groups; the loadGroup(-1) call below
                // passes it.
                v = (LayoutEmoji) LayoutInflater.from(context)
                        .inflate(R.layout.emoji_recycler, container, false);
                v.setListener(listener);
                v.loadGroup(-1);
            } else if (position < getHeaderPageCount()) {
                v = (LayoutEmoji) LayoutInflater.from(context)
                        .inflate(R.layout.emoji_recycler, container, false);
                v.setListener(listener);
                // With the supplied page at 0 and group -1 at 1, groups start at position 2, so
                // position 4 loads group 2.
                v.loadGroup(position-2);
            }
        } else {
            // Without the supplied page, positions shift by one: position 0 gives group -1 and
            // position 3 gives group 2.
            if (position == 0) {
                v = (LayoutEmoji) LayoutInflater.from(context)
                        .inflate(R.layout.emoji_recycler, container, false);
                v.setListener(listener);
                v.loadGroup(-1);
            }
            if (position < getHeaderPageCount()) {
                v = (LayoutEmoji) LayoutInflater.from(context)
                        .inflate(R.layout.emoji_recycler, container, false);
                v.setListener(listener);
                v.loadGroup(position - 1);
            }
        }

        // Only a real page is attached to the container, so an out-of-range position leaves it
        // unchanged.
        if (v != null) {
            container.addView(v);
        }
        return v;
    }

    /**
     * Views tagged with a StoreItem return POSITION_NONE so the pager drops and rebuilds them
     * after notifyDataSetChanged; every other object gets the base PagerAdapter answer.
     */
    @Override
    public int getItemPosition(@NonNull final Object obj) {

        Object tag =  obj instanceof View ? ((View)obj).getTag() : null;

        if(tag instanceof StoreItem){
            return POSITION_NONE;
        }else
            return super.getItemPosition(obj);
    }

    /**
     * The cast holds because instantiateItem returns the page view as its object.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return getHeaderPageCount();
    }

    /**
     * After this call the count rises by one and every later position maps to a group one further
     * along, so the pager must be notified to rebuild.
     */
    public void setFirstPage(@NonNull LayoutEmoji firstPage) {
        this.firstPage = firstPage;
        hasFirstPage = true;
        notifyDataSetChanged();
    }

    /**
     * Positions below the page count give 0 and any position at or beyond it gives 1.
     */
    public int getPageType(final int position) {
        if (position < getHeaderPageCount())
            return 0;

        return 1;
    }

    /**
     * Positions below the page count come back unchanged; later ones are offset by it, so with 10
     * pages position 12 gives 2.
     */
    public int getCategoryIndex(final int position) {
        if (position <getHeaderPageCount())
            return position;

        return position-getHeaderPageCount();
    }

    /**
     * The category index is returned unchanged as the pager position.
     */
    public int toPosition(final int categoryIndex) {
        return categoryIndex;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * With 8 entries in RecentEmojiStore this gives 10 pages when the supplied first page is set
     * and 9 otherwise.
     */
    private int getHeaderPageCount() {
        if (hasFirstPage)
            return RecentEmojiStore.getInstance(context).getCount()+2;

        return RecentEmojiStore.getInstance(context).getCount()+1;
    }

    /**
     * Builds ten tab icons from the same layout, one per drawable, in a fixed order from recents
     * to emoticons.
     */
    public List<View> createCategoryIcons(final int resId) {
        List<View> list = new ArrayList<>();
        ImageView imageView = null;
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_recents_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_people_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_nature_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_food_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_places_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_activity_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_objects_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_symbols_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_flag_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_emoticons_activated_lxx_light);
        list.add(imageView);
        return list;
    }

    /**
     * Same ten icons as createCategoryIcons, preceded by a search icon, giving eleven in total.
     */
    public List<View> createSearchIcons(final int resId) {
        List<View> list = new ArrayList<>();
        ImageView imageView = null;

        imageView = inflateIcon(resId);
        imageView .setImageResource(R.drawable.baseline_search_black_48);
        list.add(imageView);

        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_recents_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_people_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_nature_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_food_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_places_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_activity_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_objects_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_symbols_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_flag_activated_lxx_light);
        list.add(imageView);
        imageView = inflateIcon(resId);
        imageView.setImageResource(R.drawable.ic_emoji_emoticons_activated_lxx_light);
        list.add(imageView);
        return list;
    }

    /**
     * The layout's root must be an ImageView or the cast fails; inflating with a null parent means
     * the root's layout parameters are not applied.
     */
    private ImageView inflateIcon(final int resId) {

        return (ImageView) LayoutInflater.from(context).inflate(resId, null);
    }

    /**
     * The offset is 0 for every position.
     */
    public int getCategoryOffset(final int position) {

        return 0;
    }


    /**
     * Receives the text of the emoji picked on any page, since every page shares one instance.
     */
    public interface OnEmojiListener {
        void onEmojiSelected(String text);
    }
}
