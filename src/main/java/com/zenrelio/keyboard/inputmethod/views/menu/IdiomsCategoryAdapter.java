/*
 * Builds one swipeable page per idiom category, optionally preceded by a search-results page, and
 * the matching tab labels. setHeader turns the header page on, and getCount then recomputes
 * headerCount so that pager positions map to category indexes. Each page is a freshly inflated
 * LayoutIdioms that gets the click listener, its content and the current theme. Returning
 * POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which is how theme and header
 * changes reach pages already on screen.
 */
package com.zenrelio.keyboard.inputmethod.views.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.managers.IdiomsRepository;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

import java.util.ArrayList;
import java.util.List;

public class IdiomsCategoryAdapter extends PagerAdapter {

    private Context context;
    private KeyboardThemeResources keyboardTheme;
    private OnIdiomsClickListener listener;
    private String headerText;
    private boolean hasHeader;
    /**
     * Offset between pager position and category index; it is recomputed only in getCount, so
     * instantiateItem depends on getCount having run after the last setHeader.
     */
    private int headerCount;

    public IdiomsCategoryAdapter(Context context, KeyboardThemeResources keyboardTheme, OnIdiomsClickListener clickListener) {
        this.context = context;
        this.keyboardTheme = keyboardTheme;
        this.listener = clickListener;
    }


    /**
     * All pages are recreated with the new theme, because getItemPosition reports every page as
     * gone.
     */
    public void setKeyboardTheme(KeyboardThemeResources keyboardTheme) {
        this.keyboardTheme = keyboardTheme;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutIdioms page = (LayoutIdioms) LayoutInflater.from(context).inflate(R.layout.idioms_recycler_view, container, false);
        page.setListener(listener);
        // The header page filters the first category's idioms by headerText rather than showing a
        // category.
        if (hasHeader && position == 0) {
            page.showSearchResults(IdiomsRepository.getInstance().getCategories().get(0), headerText);
        } else {
            // With a header and 5 categories, getCount is 6 and position 3 maps to category index
            // 2.
            page.showCategory(IdiomsRepository.getInstance().getCategories().get(position - headerCount));
        }
        // The theme is applied after the content call because LayoutIdioms.setKeyboardTheme
        // notifies the adapter that showCategory or showSearchResults creates.
        page.setKeyboardTheme(keyboardTheme);
        if (page != null) {
            container.addView(page);
        }

        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        headerCount = hasHeader ? 1 : 0;
        return IdiomsRepository.getInstance().getCategories().size() + headerCount;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public int getTabPosition(int position) {
        return position;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * One tab per category only, so with a header there is one tab fewer than there are pages.
     */
    public List<TextView> createTabViews(int tabLayoutResource) {
        List<TextView> tabs = new ArrayList<>();
        for (int i = 0; i < IdiomsRepository.getInstance().getCategories().size(); i++) {
            TextView tabView = inflateTab(tabLayoutResource);
            tabView.setText(IdiomsRepository.getInstance().getCategories().get(i));
            tabs.add(tabView);
        }
        return tabs;
    }

    private TextView inflateTab(int tabLayoutResource) {
        return (TextView) LayoutInflater.from(context).inflate(tabLayoutResource, null);
    }

    /**
     * The header stays on once set; later calls only replace the search text.
     */
    public void setHeader(String text) {
        this.headerText = text;
        this.hasHeader = true;
        notifyDataSetChanged();
    }

    public interface OnIdiomsClickListener {
        void onIdiomClick(String idiom);
    }
}
