/*
 * Builds the keyboard-theme screen as one flat list of header rows and theme tiles, fills it in a
 * fixed chain of steps, and keeps it in sync with theme events. Loading starts when the database
 * LiveData delivers custom themes. Custom themes are followed by installed themes, then the
 * built-in themes, then trending packs fetched online or a no-connection notice. Each section
 * keeps only a few tiles in the shared list; the rest wait in separate overflow lists until the
 * section's "show more" row is pressed. A debounced search field swaps the adapter's data for
 * tag-prefix matches until a reload rebuilds the full list.
 */
package com.zenrelio.keyboard.app.main.store.themes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.details.PreviewThemeActivity;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.MainViewModel;
import com.zenrelio.keyboard.app.main.SettingsFragment;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.app.main.store.main.StoreSection;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.app.main.store.main.StoreType;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;
import com.zenrelio.keyboard.room.CustomSlotModel;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.themes.redraw.RedrawThemeInfo;
import com.zenrelio.keyboard.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class ThemesFragment extends SettingsFragment implements SwipeRefreshLayout.OnRefreshListener, ThemeManager.ThemeListener {
    private MainViewModel viewModel;

    private RecyclerView recyclerView;
    private EditText searchField;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView iconRemove;

    private ThemesAdapter adapter;

    /**
     * Set from the ThemeManager on each load; only read while building the list.
     */
    private List<ThemeInfo> installedThemes;
    /**
     * The custom themes from the latest database emission, searched by id when a custom tile is
     * clicked.
     */
    private List<CustomSlotModel> customSlots;

    /**
     * Rows currently shown, in display order: header and button rows mixed with theme tiles, so
     * indexes count headers too.
     */
    private List<StoreItem> items = new ArrayList<>();
    /**
     * Overflow trending items from the seventh onward, spliced into the list by the online "show
     * more" row.
     */
    private List<StoreItem> onlineItems = new ArrayList<>();
    /**
     * Overflow for the first section, from the sixth custom or installed theme on; also gets the
     * tile pushed out by an active theme.
     */
    private List<StoreItem> installedItems = new ArrayList<>();
    /**
     * Overflow for the built-in section, from its seventh theme on.
     */
    private List<StoreItem> zenrelioItems = new ArrayList<>();

    /**
     * Installed themes of the mode-0 redraw kind, split off during the installed pass and shown
     * under the built-in header.
     */
    private List<ThemeInfo> defaultThemes = new ArrayList<>();
    /**
     * Becomes true only once online trending data has arrived; until then pull-to-refresh rebuilds
     * everything.
     */
    private boolean trendingLoaded = false;

    /**
     * Lowercased at assignment so the tag match is case-insensitive.
     */
    private String searchQuery = "";

    /**
     * Makes the search analytics event fire once per fragment instance; nothing here resets it.
     */
    private boolean searchActive;
    /**
     * True while the adapter shows search results instead of the full list; reloadThemes clears
     * it.
     */
    private boolean searchShown = false;

    // Replaces a section's "show more" button with the items hidden behind it.
    private ThemesAdapter.SectionListener sectionListener = new ThemesAdapter.SectionListener() {
        @Override
        public void onShowMoreInstalled() {
            // The button row is found by type and slug, removed, and the hidden items are inserted
            // at its index, so they appear where the button was.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).slug != null && items.get(i).type.equals("theme_item_more_button") && items.get(i).slug.equals("installed_themes")) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                    items.addAll(i, installedItems);
                    adapter.insertItems(items, i, installedItems.size() - 1);
                    break;
                }
            }
        }

        @Override
        public void onShowMoreZenrelio() {
            // Same splice as the installed case, keyed on the built-in section's button slug.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).slug != null && items.get(i).type.equals("theme_item_more_button") && items.get(i).slug.equals("zenrelio_themes")) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                    items.addAll(i, zenrelioItems);
                    adapter.insertItems(items, i, zenrelioItems.size() - 1);
                    break;
                }
            }
        }

        @Override
        public void onShowMoreOnline() {
            // Unlike the other two handlers, this one matches on the slug alone.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).slug != null && items.get(i).slug.equals("online_themes")) {
                    items.remove(i);
                    adapter.notifyItemRemoved(i);
                    items.addAll(i, onlineItems);

                    adapter.insertItems(items, i, onlineItems.size() - 1);
                    break;
                }
            }
        }
    };

    /**
     * Routes tile clicks and reload requests from the adapter back to this fragment.
     */
    private ThemeItemListener themeItemListener = new ThemeItemListener() {
        @Override
        public void onCustomThemeClick(int id, int section, int position) {
            // Looks up the full model by id so it can be sent as a Parcelable; an id with no match
            // starts nothing.
            for (CustomSlotModel customSlotModel : customSlots) {
                if (customSlotModel.id == id) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_item", customSlotModel);
                    Intent detailsIntent = new Intent(getContext(), PreviewThemeActivity.class);
                    detailsIntent.putExtra("item_bundle", bundle);
                    detailsIntent.putExtra("theme_type", "custom_list");
                    detailsIntent.setFlags(65536);
                    // Started from the host activity, so that activity's onActivityResult gets
                    // request code 90.
                    getActivity().startActivityForResult(detailsIntent, 90);
                    break;
                }
            }
        }

        @Override
        public void onReloadRequested() {
            reloadThemes();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener comes from the SettingsFragment base class.
        listener.onSettingChanged(false);
        AnalyticsTracker.getInstance().logEvent("main_app_themes", "open_themes", new String[]{"themes"});
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        // Paired with removeListener in onDestroy so ThemeManager stops calling into a destroyed
        // fragment.
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_themes, viewGroup, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_swipe_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_theme);
        searchField = (EditText) view.findViewById(R.id.search_item);
        iconRemove = (ImageView) view.findViewById(R.id.icon_remove);
        swipeRefresh.setOnRefreshListener(this);

        // The adapter does not exist yet at this point. LiveData only delivers to an observer once
        // the owner is started, so the chain this begins runs after the adapter is set up.
        loadCustomThemes();
        setupSearchField();
        setupClearButton();
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        // The 3 here must match the grid's span count so full-width rows take the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 takes a single column, everything else spans the full row.
                if (recyclerView.getAdapter().getItemViewType(position) != 1) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Closes the soft keyboard as soon as the user starts dragging the list.
                if(RecyclerView.SCROLL_STATE_DRAGGING == newState){
                    if (getActivity() instanceof MainActivity) {
                        MainActivity mainActivity = ((MainActivity) getActivity());
                        if (mainActivity != null) {
                            if (mainActivity.isKeyboardShown()) {
                                mainActivity.hideKeyboard();
                            }
                        }
                    }
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThemesAdapter(getActivity(), sectionListener, themeItemListener);
        recyclerView.setAdapter(adapter);

        applyColors(view);

        return view;
    }

    /**
     * Colours come from the app theme current at view creation; nothing here repaints them on a
     * later theme change.
     */
    public void applyColors(View view) {
        ThemeColors themeColors = AppThemeRepository.getInstance().getCurrentTheme();
        swipeRefresh.setBackgroundColor(themeColors.backgroundColor);
        view.findViewById(R.id.search_container).setBackgroundColor(themeColors.searchBackgroundColor);
        ((ImageView) view.findViewById(R.id.icon_search)).setColorFilter(themeColors.iconColor);
        view.findViewById(R.id.divider).setBackgroundColor(themeColors.iconColor);
        searchField.setTextColor(themeColors.textColor);
    }

    private void setupClearButton() {
        iconRemove.setOnClickListener(this::onClearClick);
    }

    /**
     * Emptying the field also fires the text watcher, which schedules a second reload after the
     * debounce delay.
     */
    private void onClearClick(View v) {
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                if (((MainActivity) getActivity()).isKeyboardShown()) {
                    ((MainActivity) getActivity()).hideKeyboard();
                }
            }
        }
        iconRemove.setVisibility(View.GONE);
        searchField.setText("");

        reloadThemes();
    }

    private void setupSearchField() {
        searchField.addTextChangedListener(new TextWatcher() {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable pendingSearch;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Debounce typing so the search only runs once the user pauses.
                handler.removeCallbacks(pendingSearch);
                pendingSearch = () -> applySearch(editable);
                handler.postDelayed(pendingSearch, 800);
            }

            private void applySearch(final Editable editable) {
                // An empty field restores the full list; any other text filters the list in place,
                // with no toast and no scroll to top.
                if (editable.toString().isEmpty()) {
                    iconRemove.setVisibility(View.GONE);
                    reloadThemes();
                } else {
                    searchQuery = editable.toString().toLowerCase();
                    iconRemove.setVisibility(View.VISIBLE);
                    filterThemes(false, false);
                }
                if (!searchActive) {
                    AnalyticsTracker.getInstance().logEvent("main_app_themes", "search_theme");
                    searchActive = true;
                }
            }

        });
        searchField.setOnEditorActionListener(this::onEditorAction);
    }

    /**
     * Returns true for every action id, so the editor action never falls through to default
     * handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            MainActivity mainActivity = ((MainActivity) getActivity());
            if (mainActivity != null) {
                if (mainActivity.isKeyboardShown()) {
                    mainActivity.hideKeyboard();
                }
            }
            if (!searchField.getText().toString().isEmpty()) {
                searchQuery = searchField.getText().toString().toLowerCase();
                // An explicit search submit asks for the no-results toast and scrolls the results
                // to the top.
                filterThemes(true, true);
            }
        }
        return true;
    }

    /**
     * A query must be at least three characters. A shorter one yields no matches, so the shown
     * list stays as it is. For example, "ne" only gives a toast when submitted from the keyboard.
     */
    private void filterThemes(boolean showNoResultsFound, boolean scrollToTop) {
        List<StoreItem> themes = new ArrayList<>();
        if (searchQuery.length() > 2) {
            // Searches the shown rows, including any spliced in by "show more", plus the online
            // overflow; header rows are skipped through their null tags.
            for (StoreItem item : items) {
                if (item.tags != null) {
                    for (String tag : item.tags) {
                        // Matches on a tag prefix, so "neo" matches the tag "Neon" but not "Retro
                        // neon".
                        if (tag.toLowerCase().startsWith(searchQuery)) {
                            themes.add(item);
                        }
                    }
                }
            }

            for (StoreItem item : onlineItems) {
                for (String tag : item.tags) {
                    if (tag.toLowerCase().startsWith(searchQuery)) {
                        themes.add(item);
                    }
                }
            }
        }
        // With no matches the previous list stays on screen, so an unmatched query never leaves
        // the list empty.
        if (themes.isEmpty()) {
            if (showNoResultsFound) {
                Toast.makeText(getContext(), getContext().getString(R.string.no_results_found), Toast.LENGTH_SHORT).show();
            }
        } else {
            // An item whose tags match more than once was added once per match; the LinkedHashSet
            // drops those duplicates and keeps first-match order.
            HashSet hashSet = new LinkedHashSet<>(themes);
            searchShown = true;
            adapter.setItems(new ArrayList<>(hashSet), scrollToTop);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().removeListener(this);
    }

    /**
     * Start of the build chain: custom themes, then installed (loadInstalledThemes), built-in
     * (loadZenrelioThemes), and trending (loadTrendingThemes). Each appends to items in that
     * order.
     */
    private void loadCustomThemes() {
        viewModel.getDatabaseItems().observe(this, new Observer<List<CustomSlotModel>>() {
            @Override
            public void onChanged(List<CustomSlotModel> customSlotModels) {
                populateCustomThemes(customSlotModels);
            }

            public void populateCustomThemes(List<CustomSlotModel> list) {
                // Starts each database emission from fresh lists so rows from a previous build are
                // not appended twice.
                resetLists();
                // Indexes 0 and 1 are these two rows, so index 2 is the first tile slot of the
                // section.
                items.add(createHeader("theme_item_title", "theme_item_title", getString(R.string.themes_chip_your_themes)));
                items.add(createHeader("create_theme", "create_theme", getString(R.string.themes_chip_diy)));
                customSlots = list;
                // Only the first five themes are shown; the rest go behind a "show more" button.
                int i = 1;
                for (CustomSlotModel customSlotModel : list) {
                    StoreItem item = new StoreItem();
                    item.lowResPreview = Uri.parse(customSlotModel.getThumbnailUri());
                    item.imagePreview = Uri.parse(customSlotModel.getThumbnailUri());
                    item.type = "theme_item";
                    item.storeType = StoreType.THEME_CUSTOM;
                    item.itemId = customSlotModel.id;
                    item.slug = "custom_list";
                    if (i < 6) {
                        boolean activeItemPresent = false;
                        // With no current theme the resources call's result is discarded and the
                        // item is simply appended.
                        if (ThemeManager.getInstance().getCurrentTheme() == null) {
                            ThemeManager.getInstance().getCurrentResources();
                        } else {
                            if (customSlotModel.id == ThemeManager.getInstance().getCurrentTheme().id) {
                                // The active theme is inserted at index 2 so it leads the section,
                                // shifting the other tiles down.
                                items.add(2, item);
                                activeItemPresent = true;
                            }
                        }
                        if (!activeItemPresent) {
                            items.add(item);
                        }
                    } else {
                        // When the active theme falls past the fifth slot, the tile at index 6
                        // (the last visible one) moves to the front of the overflow and the active
                        // theme takes index 2. The section keeps five visible tiles.
                        if (customSlotModel.id == ThemeManager.getInstance().getCurrentTheme().id) {
                            StoreItem storeItem = items.remove(6);
                            installedItems.add(0, storeItem);
                            items.add(2, item);
                        } else {
                            item.enabled = false;
                            installedItems.add(item);
                        }
                        // The button row is added only once, when the sixth theme is reached, so
                        // it sits at index 7 right after the five visible tiles.
                        if (i == 6) {
                            items.add(createHeader("theme_item_more_button", "installed_themes", getString(R.string.show_more_themes)));
                        }
                    }
                    i++;
                }
                // The next free count is passed on, so custom and installed themes share one
                // budget of five visible tiles.
                loadInstalledThemes(i);

            }
        });
    }

    /**
     * Continues the counter from the custom pass. With two custom themes, i arrives as 3, so only
     * three installed themes stay visible before the overflow begins.
     */
    private void loadInstalledThemes(int i) {
        installedThemes = ThemeManager.getInstance().getInstalledThemes();
        for (ThemeInfo themeInfo: installedThemes) {
            // Mode-0 redraw themes skip the counter entirely; they are kept for the built-in
            // section.
            if (themeInfo instanceof RedrawThemeInfo && ((RedrawThemeInfo) themeInfo).mode == 0) {
                defaultThemes.add(themeInfo);
            } else {
                StoreItem item = toInstalledItem(themeInfo, StoreType.THEME_INSTALLED);
                if (i < 6) {
                    boolean activeItemPresent = false;
                    if (ThemeManager.getInstance().getCurrentTheme() == null) {
                        ThemeManager.getInstance().getCurrentResources();
                    } else {
                        if (themeInfo.id == ThemeManager.getInstance().getCurrentTheme().id) {
                            items.add(2, item);
                            activeItemPresent = true;
                        }
                    }
                    if (!activeItemPresent) {
                        items.add(item);
                    }
                } else {
                    // Same displacement as the custom pass: index 6 is still the fifth visible
                    // tile of the first section.
                    if (themeInfo.id == ThemeManager.getInstance().getCurrentTheme().id) {
                        StoreItem storeItem = items.remove(6);
                        installedItems.add(0, storeItem);
                        items.add(2, item);
                    } else {
                        item.enabled = false;
                        installedItems.add(item);
                    }
                    if (i == 6) {
                        items.add(createHeader("theme_item_more_button", "installed_themes", getString(R.string.show_more_themes)));
                    }
                }
                i++;
            }
        }
        loadZenrelioThemes();
    }

    private void loadZenrelioThemes() {
        items.add(createHeader("theme_item_title", "theme_item_title", getString(R.string.themes_chip_zenrelio_themes)));
        // Computed after the section header is appended, and used only when an active built-in
        // theme sits in the overflow.
        int position = items.size() + 1;
        // This counter starts at 0, so six built-in tiles stay visible before the overflow.
        int i = 0;
        for (ThemeInfo defaultTheme : defaultThemes) {
            StoreItem item = toZenrelioItem(defaultTheme, StoreType.THEME_ZENRELIO);
            if (i < 6) {
                boolean activeItemPresent = false;
                if (ThemeManager.getInstance().getCurrentTheme() == null) {
                    ThemeManager.getInstance().getCurrentResources();
                } else {
                    // The active built-in theme is appended in its normal order rather than moved
                    // to the front.
                    if (defaultTheme.id == ThemeManager.getInstance().getCurrentTheme().id) {
                        items.add(item);
                        activeItemPresent = true;
                    }
                }
                if (!activeItemPresent) {
                    items.add(item);
                }
            } else {
                if (defaultTheme.id == ThemeManager.getInstance().getCurrentTheme().id) {
                    // Moves the row at position + 4 into the front of the overflow and puts the
                    // active theme at position.
                    StoreItem storeItem = items.remove(position + 4);
                    zenrelioItems.add(0, storeItem);
                    items.add(position, item);
                } else {
                    zenrelioItems.add(item);
                }
                // Unlike the first section, overflow items here keep enabled at its default.
                if (i == 6) {
                    items.add(createHeader("theme_item_more_button", "zenrelio_themes", getString(R.string.show_more_themes)));
                }
            }
            i++;
        }
        loadTrendingThemes();
    }

    private void loadTrendingThemes() {
        // The adapter only receives the rebuilt list at the end of either branch. While trending
        // data is pending, the screen keeps whatever the adapter last held.
        if (SystemUtils.isWifiOrMobileConnected(getContext())) {
            viewModel.getTrendingPacks().removeObservers(this); // a reload's observer stands for an earlier one still waiting
            viewModel.getTrendingPacks().observe(this, new Observer<List<StoreSectionDetails>>() {
                @Override
                public void onChanged(List<StoreSectionDetails> storeSectionList) {
                    populateTrending(storeSectionList);
                }

                public void populateTrending(List<? extends StoreSection> storeSectionList) {
                    addTrendingItems(storeSectionList);
                    // Passes the list itself to the adapter, so later splices into items are made
                    // on the same list object.
                    adapter.setItems(items, true);
                    swipeRefresh.setRefreshing(false);
                    // Only the online path sets this flag; the offline rows leave it false, so the
                    // next pull-to-refresh retries the whole build.
                    trendingLoaded = true;
                }
            });
        } else {
            // Offline, the section becomes a header, a notice row and a button row, all carrying
            // the title slug.
            items.add(createHeader("theme_item_title", "theme_item_title", getString(R.string.themes_chip_trending)));
            items.add(createHeader("no_internet_text", "theme_item_title", null));
            items.add(createHeader("no_internet_btn", "theme_item_title", null));
            adapter.setItems(items, true);
            swipeRefresh.setRefreshing(false);
        }
    }

    private void addTrendingItems(List<? extends StoreSection> storeSectionList) {
        items.add(createHeader("theme_item_title", "theme_item_title", getString(R.string.themes_chip_trending)));
        int i = 0;
        // Only the first section of the response is used; six items stay visible and the rest go
        // to the online overflow.
        for (StoreItem item : storeSectionList.get(0).items) {
            if (i < 6) {
                items.add(item);
            } else {
                // Added just before the seventh item goes to the overflow, so the button follows
                // the six visible tiles.
                if (i == 6) {
                    items.add(createHeader("theme_item_more_button", "online_themes", getString(R.string.show_more_themes)));
                }
                onlineItems.add(item);
            }
            i++;
        }
    }

    /**
     * Header-style rows carry only type, name and slug; the type picks the row kind and the slug
     * ties a "show more" button to its section.
     */
    private StoreItem createHeader(String type, String newSection, String sectionName) {
        StoreItem storeItem = new StoreItem();
        storeItem.type = type;
        storeItem.name = sectionName;
        storeItem.slug = newSection;
        return storeItem;
    }

    /**
     * The slug matches the installed "show more" button, tying the tile to that section.
     */
    private StoreItem toInstalledItem(ThemeInfo themeInfo, StoreType storeType) {
        StoreItem item = new StoreItem();
        item.name = themeInfo.name;
        item.lowResPreview = themeInfo.getUri();
        item.imagePreview = themeInfo.getUri();
        item.type = "theme_item";
        item.storeType = storeType;
        item.itemId = themeInfo.id;
        item.slug = "installed_themes";
        return item;
    }

    /**
     * Identical to toInstalledItem except for the slug, which ties the tile to the built-in
     * section.
     */
    private StoreItem toZenrelioItem(ThemeInfo themeInfo, StoreType storeType) {
        StoreItem item = new StoreItem();
        item.name = themeInfo.name;
        item.lowResPreview = themeInfo.getUri();
        item.imagePreview = themeInfo.getUri();
        item.type = "theme_item";
        item.storeType = storeType;
        item.itemId = themeInfo.id;
        item.slug = "zenrelio_themes";
        return item;
    }

    @Override
    public void onThemesChanged(List<ThemeInfo> themeInfoList) {
        // Builds the new row from the current theme; the theme list passed in is not read.
        StoreItem item = toInstalledItem(ThemeManager.getInstance().getCurrentTheme(), StoreType.THEME_INSTALLED);
        if (!searchShown) {
            // Index 7 holds the button only when the first section is full (rows 0 and 1, tiles at
            // 2 to 6). In that case the tile at 6 goes to the end of the overflow to make room.
            // During a search the shown list belongs to the results, so nothing is moved.
            if (items.get(7).type.equals("theme_item_more_button")) {
                installedItems.add(items.remove(6));
                adapter.notifyItemRemoved(6);
            }
        }
        adapter.addItem(item);
    }

    @Override
    public void onThemeRemoved(ThemeInfo themeInfo) {
        // Removes only the first row with a matching id and only from the shown list, then breaks,
        // so the loop never goes on over a modified list.
        for (StoreItem item : items) {
            if (item.itemId == themeInfo.id) {
                items.remove(item);
                break;
            }
        }
        // Refreshes without scrolling, so the user keeps their place after a removal.
        adapter.setItems(items, false);
    }

    @Override
    public void onThemeApplied(ThemeInfo themeInfo) {
        // Only the highlighting can change here, so the whole list is just redrawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        if (!trendingLoaded) {
            reloadThemes();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Leaving search mode first lets onThemesChanged adjust the rebuilt list again.
     */
    private void reloadThemes() {
        searchShown = false;
        if (resetLists()) {
            loadCustomThemes();
        }
    }

    private boolean resetLists() {
        // Before onCreateView has run there is no view or adapter to fill, so a reload is skipped
        // and the caller is told so.
        if (recyclerView == null) {
            return false;
        }
        if (adapter == null) {
            return false;
        }
        // The lists are replaced with new objects rather than cleared, so a list the adapter
        // already holds keeps its contents until the next setItems.
        items = new ArrayList<>();
        installedThemes = new ArrayList<>();
        defaultThemes = new ArrayList<>();
        customSlots = new ArrayList<>();
        onlineItems = new ArrayList<>();
        installedItems = new ArrayList<>();
        zenrelioItems = new ArrayList<>();
        return true;
    }
}
