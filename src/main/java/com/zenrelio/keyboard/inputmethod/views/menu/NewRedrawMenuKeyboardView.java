/*
 * Builds a two-page menu panel, settings and themes, from an inflated layout. The layout holds a
 * top bar with a back button and a TabLayout, and a ViewPager fed by the inner MenuPagerAdapter.
 * Both page views are created once in init, and the adapter hands out those same instances every
 * time. Page changes travel from the pager listener into currentPagerPosition, the static
 * KeyboardState.menuPage and the optional PageSelectedListener. setKeyboardTheme recolors tabs,
 * pages and bars, and each tab icon swaps between two tinted copies when its tab is selected.
 */
package com.zenrelio.keyboard.inputmethod.views.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.KeyboardState;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;

public class NewRedrawMenuKeyboardView extends FrameLayout {

    private ViewGroup topBar;
    private ImageButton backButton;
    private TabLayout tabLayout;
    private ViewGroup menuBody;
    private MenuSettingsPageView settingsPage;
    private MenuThemesPageView themesPage;
    private MenuPagerAdapter pagerAdapter;
    private ViewPager pager;

    private int currentPagerPosition = 0;
    private PageSelectedListener pageSelectedListener;

    /**
     * Needs init to have run, since it uses the tabs made by setupTabs and the page views. It can
     * be called again to switch themes because every call builds freshly tinted drawables.
     */
    public void setKeyboardTheme(KeyboardThemeResources theme) {
        applyThemeToTabs(theme);
        settingsPage.setKeyboardTheme(theme);
        themesPage.setKeyboardTheme(theme);
        backButton.setImageDrawable(tintDrawable(R.drawable.ic_menu_back, theme.menu.iconColor));
        topBar.setBackgroundColor(theme.menu.topBarColor);
        menuBody.setBackgroundColor(theme.menu.bodyColor);
    }

    /**
     * May stay null, since the pager callback checks for it. The first callback fires inside init,
     * before this can be called, so a listener only hears later page changes.
     */
    public void setPageSelectedListener(PageSelectedListener pageSelectedListener) {
        this.pageSelectedListener = pageSelectedListener;
    }

    public void setBackButtonClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public MenuSettingsPageView getSettingsPage() {
        return settingsPage;
    }

    public MenuThemesPageView getThemesPage() {
        return themesPage;
    }

    public enum Page {
        SETTINGS,
        THEMES
    }

    public interface PageSelectedListener {
        void onPageSelected(Page page);
    }

    public NewRedrawMenuKeyboardView(Context context) {
        super(context);
        init(context);
    }

    public NewRedrawMenuKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Changes the theme of the passed Context itself before inflating, so the inflated views,
        // including the Material TabLayout, resolve their attributes from AppTheme.
        context.setTheme(R.style.AppTheme);
        LayoutInflater.from(context).inflate(R.layout.kbd_menu_input_view, this);

        pagerAdapter = new MenuPagerAdapter();

        topBar = (ViewGroup) findViewById(R.id.top_bar);
        backButton = (ImageButton) topBar.findViewById(R.id.back_button_menu);
        tabLayout = (TabLayout) topBar.findViewById(R.id.tabs_kbd_menu);

        menuBody = (ViewGroup) findViewById(R.id.menu_body);

        // The pages exist before the adapter is attached below, so instantiateItem never hands out
        // a null field.
        settingsPage = new MenuSettingsPageView(context, null);

        themesPage = new MenuThemesPageView(context, null);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // Must follow setAdapter, because setupWithViewPager creates one tab per adapter page.
        setupTabs();


        ViewPager.OnPageChangeListener childPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                currentPagerPosition = position;

                Page page = pagerAdapter.getPageAt(position);
                KeyboardState.menuPage = page;

                if (pageSelectedListener == null) {
                    return;
                }

                pageSelectedListener.onPageSelected(page);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // do nothing
            }
        };

        pager.addOnPageChangeListener(childPageChangeListener);
        // Adding the listener does not report the page already shown, so the callback is invoked
        // by hand to start currentPagerPosition at 0 and KeyboardState.menuPage at SETTINGS.
        childPageChangeListener.onPageSelected(0);
    }

    private void applyThemeToTabs(KeyboardThemeResources theme) {
        tabLayout.setSelectedTabIndicatorColor(theme.menu.accentColor);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            // Uses the same RGB as iconColor at half its alpha with integer division, so an opaque
            // 255 becomes 127 for unselected icons.
            int unselectedColor = Color.argb(Color.alpha(theme.menu.iconColor) / 2,
                    Color.red(theme.menu.iconColor), Color.green(theme.menu.iconColor), Color.blue(theme.menu.iconColor));
            int selectedColor = theme.menu.accentColor;
            setTabIcon(tab, pagerAdapter.getIconResource(i), unselectedColor, selectedColor);
        }
    }

    public int getmCurrentPagerPosition() {
        return currentPagerPosition;
    }

    /**
     * cat is a pager position as mapped by getPageAt: 0 for settings, 1 for themes.
     */
    public void setLastCategoryState(int cat) {
        pager.setCurrentItem(cat);
    }

    public TabLayout getEntireTabLayout() {
        return tabLayout;
    }

    public void selectPage(Page page) {
        pager.setCurrentItem(pagerAdapter.getPositionOf(page));
    }

    /**
     * Does nothing for a tab without a custom view; otherwise it relies on kbd_menu_tab_view
     * holding a notification_marker view. INVISIBLE keeps the marker's space, so the tab contents
     * do not shift.
     */
    public void setNotificationMarker(Page page, boolean show) {
        TabLayout.Tab tab = tabLayout.getTabAt(pagerAdapter.getPositionOf(page));
        if (tab == null || tab.getCustomView() == null) {
            return;
        }
        View marker = tab.getCustomView().findViewById(R.id.notification_marker);
        marker.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void setupTabs() {
        tabLayout.setupWithViewPager(pager);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // The custom view's selected flag is copied from the tab TabLayout reports as
            // selected, so only that tab's view starts selected.
            tab.setCustomView(R.layout.kbd_menu_tab_view);
            tab.getCustomView().setSelected(i == tabLayout.getSelectedTabPosition());
        }
    }

    /**
     * Above API 19 a StateListDrawable is used, with the selected entry added first:
     * StateListDrawable picks the first matching entry, and the empty state set matches any state.
     * On API 19 and below, StateTabDrawable makes the same switch by hand.
     */
    private void setTabIcon(TabLayout.Tab tab, int icon, int unselectedColor, int selectedColor) {
        Drawable iconDrawable;
        if (Build.VERSION.SDK_INT > 19) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_selected},
                    tintDrawable(icon, selectedColor));
            states.addState(new int[]{},
                    tintDrawable(icon, unselectedColor));
            iconDrawable = states;
        } else {
            iconDrawable = new StateTabDrawable(icon, unselectedColor, selectedColor);
        }
        tab.setIcon(iconDrawable);
    }

    private Drawable tintDrawable(int drawable, int color) {
        // mutate gives this drawable its own state, so the color filter does not recolor other
        // drawables loaded from the same resource. MULTIPLY scales each icon pixel by color, so a
        // white icon takes the color exactly.
        Drawable d = androidx.core.content.ContextCompat.getDrawable(getContext(), drawable).mutate();
        d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return d;
    }

    /**
     * Draws one of two tinted copies of the same icon, chosen by whether state_selected is in the
     * current state; both copies share bounds and alpha.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private class StateTabDrawable extends Drawable {

        public final Drawable unselectedDrawable;
        public final Drawable selectedDrawable;

        public StateTabDrawable(int drawable, int unselectedColor, int selectedColor) {
            unselectedDrawable = tintDrawable(drawable, unselectedColor);
            selectedDrawable = tintDrawable(drawable, selectedColor);
        }

        @Override
        public void draw(Canvas canvas) {
            (isStateSelected() ? selectedDrawable : unselectedDrawable).draw(canvas);
        }

        @Override
        public int getIntrinsicWidth() {
            return unselectedDrawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return unselectedDrawable.getIntrinsicHeight();
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            unselectedDrawable.setBounds(left, top, right, bottom);
            selectedDrawable.setBounds(left, top, right, bottom);
        }

        @Override
        public void setAlpha(int alpha) {
            unselectedDrawable.setAlpha(alpha);
            selectedDrawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getOpacity() {
            return resolveOpacity(unselectedDrawable.getOpacity(), selectedDrawable.getOpacity());
        }

        @Override
        public boolean isStateful() {
            return true;
        }

        /**
         * Returning true reports that the appearance changed, so the owning view redraws and draw
         * picks the other copy.
         */
        @Override
        protected boolean onStateChange(int[] state) {
            return true;
        }

        private boolean isStateSelected() {
            for (int i : getState()) {
                if (i == android.R.attr.state_selected) {
                    return true;
                }
            }
            return false;
        }
    }

    private class MenuPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup pageView;
            switch (getPageAt(position)) {
                case SETTINGS:
                    pageView = settingsPage;
                    break;
                case THEMES:
                    pageView = themesPage;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            // The page itself is the returned key, which isViewFromObject matches by identity.
            // destroyItem only detaches it, and the field keeps it for the next instantiateItem.
            container.addView(pageView, 0);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public int getIconResource(int position) {
            switch (getPageAt(position)) {
                case SETTINGS:
                    return R.drawable.ic_settings;
                case THEMES:
                    return R.drawable.ic_themes;
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * The single place that maps positions to pages; any other position throws, and
         * getIconResource, instantiateItem and getPositionOf all go through it.
         */
        public Page getPageAt(int position) {
            switch (position) {
                case 0:
                    return Page.SETTINGS;
                case 1:
                    return Page.THEMES;

                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Both Page values map to a position, so only a null page reaches the throw.
         */
        public int getPositionOf(Page page) {
            for (int i = 0; i < getCount(); i++) {
                if (getPageAt(i) == page) {
                    return i;
                }
            }
            throw new IllegalArgumentException();
        }
    }
}
