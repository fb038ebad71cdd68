package com.zenrelio.keyboard.app.main.store.idioms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.api.SpacingItemDecoration;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.MainViewModel;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;
import com.zenrelio.keyboard.sync.CloudSync;
import com.zenrelio.keyboard.managers.IdiomsRepository;
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.usage.DailyUsageTracker;
import com.zenrelio.keyboard.utils.UiHelper;

public class IdiomCategoriesFragment extends Fragment {
    private RecyclerView recyclerView;
    private View categoryLayout;
    private EditText searchField;
    private TextView randomIdiomText;
    private FragmentNavigator navigator;
    private MainActivity activity;
    private MainViewModel viewModel;

    public IdiomCategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity != null) {
            viewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
        }
        AnalyticsTracker.getInstance().logEvent("main_app", "open_idioms_categories", new String[]{"idioms_categories"});
        IdiomsRepository.getInstance().loadIdioms();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_idioms_category, container, false);

        getActivity().setTitle(getString(R.string.toolbar_title_idioms));
        ((MainActivity) getActivity()).updateToolbar();

        bindViews(view);
        setupItemDecoration();
        setupShareButton();
        setupSearch();
        setupRandomIdiom();
        setupCategories();
        applyTheme(view);

        return view;
    }


    public void applyTheme(View rootView) {
        ThemeColors theme = AppThemeRepository.getInstance().getCurrentTheme();
        rootView.setBackgroundColor(theme.backgroundColor);

        rootView.findViewById(R.id.search_container).setBackgroundColor(theme.surfaceColor);
        ImageView iconSearch = rootView.findViewById(R.id.icon_search);
        iconSearch.setColorFilter(theme.secondaryColor);
        rootView.findViewById(R.id.view5).setBackgroundColor(theme.secondaryColor);
        rootView.findViewById(R.id.cardView).setBackgroundColor(theme.surfaceColor);
        ImageView iconShare = rootView.findViewById(R.id.appCompatImageView4);
        iconShare.setColorFilter(theme.accentColor);
        rootView.findViewById(R.id.idioms_category_layout).setBackgroundColor(theme.cardColor);
        TextView index = rootView.findViewById(R.id.textView);
        index.setTextColor(theme.secondaryColor);
        TextView randomIdiom = rootView.findViewById(R.id.random_idiom);
        randomIdiom.setTextColor(theme.cardTextColor);
        ImageView share = rootView.findViewById(R.id.share_random_idiom);
        share.setColorFilter(theme.accentColor);
        rootView.findViewById(R.id.categories_card).setBackgroundColor(theme.surfaceColor);
        TextView surprise = rootView.findViewById(R.id.textView3);
        surprise.setTextColor(theme.secondaryColor);
    }

    private void setupShareButton() {
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ===== JOURNEY DAY 5 — idiom shared =====
                if (AppPreferences.getInstance().getJourneyCurrentDay() == 4 &&
                        AppPreferences.getInstance().getJourneyUnlockDay() == 5) {
                    AppPreferences.getInstance().setJourneyCurrentDay(5);
                    AnalyticsTracker.getInstance().logJourneyDay(String.valueOf(5));
                    CloudSync.getInstance().saveCompletedDay(5);
                    DayAlarmScheduler scheduler = new DayAlarmScheduler();
                    scheduler.scheduleCongratsAlarm(getContext(), getContext().getString(R.string.journey_day_5_title), getContext().getString(R.string.journey_day_5_text), 6);
                }
                new DailyUsageTracker().recordTap();
                AnalyticsTracker.getInstance().logEvent("main_app", "shared_idiom");
                UiHelper.shareText(randomIdiomText.getText().toString(), getContext());
            }
        });
    }

    /**
     * Binds the views from the given root view.
     *
     * @param rootView The root view containing the idiom category layout.
     */
    private void bindViews(View rootView) {
        searchField = rootView.findViewById(R.id.search_item);
        randomIdiomText = rootView.findViewById(R.id.random_idiom);
        categoryLayout = rootView.findViewById(R.id.idioms_category_layout);
        recyclerView = rootView.findViewById(R.id.recycler_idioms_catergory);
    }

    /**
     * This method sets up the RecyclerView with a custom ItemDecoration to control spacing
     * between the grid items for the different categories.
     * <p>
     * It first removes any existing ItemDecorations to prevent stacking, then applies a new
     * SpacingItemDecoration to set margins for each item in the grid.
     */
    private void setupItemDecoration() {
        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        if (itemDecoration != null) {
            for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
                recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(i));
            }
            recyclerView.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Creates and returns an ItemDecoration to apply spacing between the items in the grid.
     * <p>
     * This method reads the spacing from the dimension resource {@code fragment_idioms_spacing}
     * and returns a SpacingItemDecoration to apply margins to the items.
     *
     * @return The ItemDecoration to apply to the RecyclerView.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        int spacing = (int) getContext().getResources().getDimension(R.dimen.fragment_idioms_spacing);
        return new SpacingItemDecoration(3, spacing, false, 0);
    }

    private void setupSearch() {
        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.searchText("");
                navigator.showFragment(new IdiomSearchFragment(), "fragment_idioms");
            }
        });

    }

    /**
     * Sets up the random idiom display by retrieving the idiom from the application preferences.
     *
     * This method fetches a random idiom from the AppPreferences and sets it to the random idiom text view.
     */
    private void setupRandomIdiom() {
        randomIdiomText.setText(AppPreferences.getInstance().getRandomIdiom());
    }

    /**
     * Sets up the RecyclerView to display a grid of idiom categories.
     *
     * This method configures the RecyclerView with a GridLayoutManager and sets the adapter
     * for idiom categories. The adapter is configured with a listener that responds to category selection.
     */
    private void setupCategories() {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(new IdiomCategoryAdapter(IdiomsRepository.getInstance().getCategories(),
                new IdiomCategoryAdapter.OnCategoryClickListener() {
                    @Override
                    public void onCategoryClick(String category) {
                        viewModel.filterByKey(category);
                        activity.showFragmentNoBackStack(new IdiomSearchFragment(), "fragment_idioms");
                    }
                }));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (MainActivity) context;
        }
        try {
            navigator = (FragmentNavigator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSettingsMainListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.navigator = null;
    }

    public interface FragmentNavigator {
        void showFragment(Fragment f, String tag);
    }
}
