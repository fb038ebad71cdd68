/*
 * Shows the sticker packs of the activity-scoped MainViewModel in a three-column grid, with a
 * search field, pull-to-refresh, and an error text with retry button when offline. updateContent
 * is the entry point: when connected it rebuilds the adapter through setupRecycler and, on the
 * first call or while no packs have arrived, starts observing the view model's home packs. Each
 * emission is filtered by visibility into filteredStickers, which new adapters and the search both
 * read. Typing is debounced by 800 ms on a main-thread handler, after which the packs are matched
 * by title, or by subtitle when the app language is "tr", and an empty query rebuilds the full
 * grid.
 */
package com.zenrelio.keyboard.app.main.store.stickers;

import android.content.Context;
import android.graphics.Rect;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.api.a.ApiHost;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.MainViewModel;
import com.zenrelio.keyboard.app.main.SettingsFragment;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays the sticker packs in a grid, together with a search field.
 */
public class StickersFragment extends SettingsFragment implements TextWatcher, TextView.OnEditorActionListener, SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView recyclerView;
    /**
     * Main-thread handler that runs the debounced search.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The search waiting on the handler; replaced on every text change, so only the latest one
     * runs.
     */
    Runnable searchRunnable;
    private AppCompatEditText searchField;
    private ImageView clearButton;
    private SwipeRefreshLayout swipeRefresh;
    private TextView errorText;
    private Button retryButton;
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.ItemDecoration lastDecoration;
    /**
     * Last lowercased text that was searched; it starts empty, so an empty field triggers no
     * search.
     */
    private String query = "";
    /**
     * Limits the search analytics event to one per fragment instance.
     */
    private boolean hasSearched;
    private MainViewModel viewModel;
    /**
     * Null until the observer first fires; updateContent and the search both check for that.
     */
    private List<StoreSectionDetails> filteredStickers;

    private Observer<List<StoreSectionDetails>> stickersObserver = new Observer<List<StoreSectionDetails>>() {
        @Override
        public void onChanged(@Nullable List<StoreSectionDetails> packs) {
            filterStickers(packs);

        }

        // Builds a new list holding only the packs whose link passes AppUtils.isVisibleOrActive,
        // then hands it to the current adapter if that is a StickersAdapter.
        public void filterStickers(List<StoreSectionDetails> packs) {

            filteredStickers = new ArrayList<>();
            for (final StoreSectionDetails d : packs) {
                if (AppUtils.isVisibleOrActive(d.link)) {
                    filteredStickers.add(d);
                }
            }

            // Looked up on every call because setupRecycler replaces the adapter.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof StickersAdapter) {
                ((StickersAdapter) adapter).submitList(filteredStickers);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Creates the fragment for this category
     */
    public static StickersFragment newInstance() {
        return new StickersFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener.onSettingChanged(false);
        // Marks in Firebase Analytics that the user has opened the stickers screen.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setUserProperty("user_open_stickers", "opened");
        if (getActivity() != null) {
            // Scoped to the activity, so the same view model instance is shared with the activity
            // and its other fragments.
            viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stickers, container, false);

        ((MainActivity) getActivity()).hideEditText();
        recyclerView = view.findViewById(R.id.recycler_view);

        clearButton = view.findViewById(R.id.icon_remove);
        searchField = view.findViewById(R.id.search_item);
        swipeRefresh = view.findViewById(R.id.layout_swipe_refresh);
        errorText = view.findViewById(R.id.connection_error_text);
        retryButton = view.findViewById(R.id.button_retry);

        swipeRefresh.setOnRefreshListener(this);
        setupClearButton();
        setupRetryButton();

        searchField.addTextChangedListener(this);
        searchField.setOnEditorActionListener(this);

        AnalyticsTracker.getInstance().trackEvent("main_app_stickers", "open_stickers", "stickers");
        // Runs after the views are bound and the listeners set, because it touches the refresh
        // layout, error views and recycler.
        updateContent(true);

        // Needs searchField and recyclerView, so it has to follow the lookups above.
        applyTheme(view);

        return view;
    }

    /**
     * Colors the page and grid with the theme background, the search bar with the search
     * background, the search icon and view5 with the accent, and the query with the text color.
     */
    public void applyTheme(View view) {
        ThemeColors currentTheme = AppThemeRepository.getInstance().getCurrentTheme();
        view.setBackgroundColor(currentTheme.background);
        view.findViewById(R.id.search_container).setBackgroundColor(currentTheme.searchBackground);
        ((ImageView) view.findViewById(R.id.icon_search)).setColorFilter(currentTheme.accentColor);
        view.findViewById(R.id.view5).setBackgroundColor(currentTheme.accentColor);
        searchField.setTextColor(currentTheme.textColor);
        recyclerView.setBackgroundColor(currentTheme.background);
    }

    private void setupRetryButton() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Retry does not force a new observation, but updateContent still starts one when
                // no packs have arrived yet.
                updateContent(false);
            }
        });
    }


    /**
     * Every call installs a fresh adapter and layout manager; hasToSync only decides whether the
     * view model is observed again.
     */
    private void setupRecycler(final boolean hasToSync) {
        recyclerView.setAdapter(createAdapter(hasToSync));
        recyclerView.setLayoutManager(createLayoutManager(3));

        itemDecoration = createItemDecoration(3);
        if (itemDecoration != null) {
            if (lastDecoration != null) {
                recyclerView.removeItemDecoration(lastDecoration);
            }
            // Adds the spacing only while no decoration is attached, so repeated calls don't stack
            // the margins.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(itemDecoration);
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting to drag the grid closes the activity's search if it is open.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    if (getActivity() instanceof MainActivity) {
                        MainActivity activity = ((MainActivity) getActivity());
                        if (activity != null && activity.isSearchActive()) {
                            activity.closeSearch();
                        }
                    }
                }
            }
        });
    }

    /**
     * Instantiates and initializes the adapter of this recycler view
     *
     * @param hasToSync whether to observe the packs of the view model instead of reusing the filtered ones
     * @return created and initialized adapter instance
     */
    protected RecyclerView.Adapter createAdapter(final boolean hasToSync) {
        StickersAdapter adapter =
                new StickersAdapter((ApiHost) getActivity(), AppPreferences.getInstance().getAppLanguage());
        if (hasToSync) {
            // Observed with this fragment as lifecycle owner, so LiveData stops delivering once
            // the fragment is destroyed.
            viewModel.getHomePacks().observe(this, stickersObserver);
        }
        if (filteredStickers != null) { // observed while started, the packs reached the former adapter
            adapter.submitList(filteredStickers);
            adapter.notifyDataSetChanged();
        }
        return adapter;
    }

    /**
     * Creates the layout manager for this recycler view
     *
     * @param spanCount number of items per row
     * @return instance for this recycler view
     */
    protected GridLayoutManager createLayoutManager(final int spanCount) {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(final int position) {
                // The type is read from whichever adapter is current, so the lookup still works
                // after adapters are swapped. Example with 3 spans: a normal item takes 1 column,
                // three per row, and type -1 takes all 3.
                int type = recyclerView.getAdapter().getItemViewType(position);
                // the footer takes the whole row
                if (type != -1) {
                    return 1;
                }
                return spanCount;
            }
        });
        return layoutManager;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
        // The clear button is visible only while the field holds text.
        if (charSequence.toString().isEmpty()) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // Cancels the search still pending from the previous keystroke; typing "cat" quickly runs
        // a single search 800 ms after the last letter.
        handler.removeCallbacks(searchRunnable);
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                // Compared in lowercase, so changing only the case, such as "Cat" to "cat", runs
                // no new search.
                if (!query.equals(editable.toString().toLowerCase())) {
                    query = editable.toString().toLowerCase();
                    // The query is stored before filtering, so when no packs have arrived or
                    // another adapter is set, nothing is filtered and typing the same text again
                    // later will not search.
                    if (query.isEmpty()) {
                        // Rebuilds the grid from filteredStickers without observing the view model
                        // again.
                        setupRecycler(false);
                    } else if (filteredStickers != null && recyclerView.getAdapter() instanceof StickersAdapter) {
                        // the packs whose shown name holds the query
                        boolean turkish = AppPreferences.getInstance().getAppLanguage().equals("tr");
                        // Matches a lowercased substring, so "dog" finds "Happy Dogs"; packs with
                        // no name in the chosen field are skipped.
                        List<StoreSectionDetails> found = new ArrayList<>();
                        for (StoreSectionDetails d : filteredStickers) {
                            String name = turkish ? d.subtitle : d.title;
                            if (name != null && name.toLowerCase().contains(query)) {
                                found.add(d);
                            }
                        }
                        ((StickersAdapter) recyclerView.getAdapter()).submitList(found);
                    }

                    if (!hasSearched) {
                        AnalyticsTracker.getInstance().trackEvent("main_app_stickers", "search_sticker");
                        hasSearched = true;
                    }
                }
            }
        };

        handler.postDelayed(searchRunnable, 800);
    }

    @Override
    public boolean onEditorAction(final TextView textView, final int actionId,
                                  final KeyEvent keyEvent) {
        // On the keyboard's search key the keyboard is hidden, and an empty field also restores
        // the full grid at once instead of after the debounce; returning false leaves the default
        // editor handling in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                if (searchField.getText().toString().isEmpty()) {
                    setupRecycler(false);
                }
                inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            }
        }
        return false;
    }

    /**
     * Creates the item decoration for this recycler view
     *
     * @param spanCount number of items per row
     * @return instance of item decoration
     */
    protected RecyclerView.ItemDecoration createItemDecoration(final int spanCount) {
        // The spacing dimension is converted to whole pixels by the cast.
        int margin = (int) getContext().getResources().getDimension(R.dimen.activity_themes_spacing);
        return new SpacingDecoration(margin);
    }

    private void setupClearButton() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Closes the activity's search first if it is open.
                if (getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isSearchActive()) {
                    ((MainActivity) getActivity()).closeSearch();
                }
                clearButton.setVisibility(View.GONE);
                // Clearing also fires the text watcher, whose delayed search, if a query was
                // searched before, resets query to empty and rebuilds the grid once more after 800
                // ms.
                searchField.setText("");
                setupRecycler(false);
            }
        });
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh rebuilds the grid from the packs already held, observing the view model
        // only when none have arrived.
        updateContent(false);
    }


    private void updateContent(final boolean hasToSync) {
        if (SystemUtils.isWifiOrMobileConnected(getContext())) {
            // The spinner is stopped in both branches because the refresh finishes at once either
            // way.
            swipeRefresh.setRefreshing(false);
            errorText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setupRecycler(hasToSync || filteredStickers == null); // offline at first: the packs were never observed
        } else {
            swipeRefresh.setRefreshing(false);
            errorText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            // Offline, nothing is observed, so a first load without a connection waits for a retry
            // or refresh that finds one.
            recyclerView.setVisibility(View.GONE);

        }
    }

    /**
     * Implementation of spacing decoration for grid layout
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public SpacingDecoration(final int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                                   final RecyclerView.State state) {
            // Equal spacing on all four sides puts adjacent cells 2 × spacing apart and the outer
            // cells 1 × spacing from the edge: with 8 px, cells are 16 px apart and 8 px from the
            // edge.
            outRect.bottom = spacing;
            outRect.top = spacing;
            outRect.left = spacing;
            outRect.right = spacing;
        }
    }
}
