package com.zenrelio.keyboard.app.main.store.idioms;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.usage.DailyUsageTracker;
import com.zenrelio.keyboard.utils.UiHelper;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdiomSearchFragment extends Fragment {
    private RecyclerView recyclerView;
    private AppCompatEditText searchField;
    private ImageView clearIcon;
    private MainActivity activity;
    private MainViewModel viewModel;
    private List<String> allIdioms;
    private String normalizedQuery;
    private IdiomAdapter adapter;
    private boolean hasLoggedSearch = false; // Flag to track if search has been logged
    private String lastQuery = ""; // Variable to track the last search query

    public IdiomSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity != null) {
            viewModel = ViewModelProviders.of(activity).get(MainViewModel.class);
        }
        AnalyticsTracker.getInstance().logEvent("main_app", "open_idioms_selected_category", new String[]{"idioms"});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_idioms, container, false);
        ((MainActivity) getActivity()).updateToolbar();

        bindViews(view);
        setupItemDecoration();
        setupClearButton();
        observeIdioms();
        setupSearch();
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
        searchField.setTextColor(theme.textColor);
    }

    /**
     * Binds the views for the fragment.
     *
     * This method initializes the view components by finding them in the provided root view.
     *
     * @param rootView The root view containing the fragment's layout.
     */
    private void bindViews(View rootView) {
        clearIcon = rootView.findViewById(R.id.icon_remove);
        searchField = rootView.findViewById(R.id.search_item);
        recyclerView = rootView.findViewById(R.id.idioms_recyclerview);
    }

    /**
     * Sets up the item decoration for the RecyclerView.
     *
     * This method applies a spacing item decoration to the RecyclerView, ensuring consistent spacing
     * between items. It removes any existing item decorations before adding the new one.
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
     * Creates a new `ItemDecoration` for the RecyclerView.
     *
     * This method creates a `SpacingItemDecoration` with a vertical spacing value
     * defined by the resource dimension `activity_themes_spacing`.
     *
     * @return The configured `ItemDecoration` instance.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        int spacing = (int) getContext().getResources().getDimension(R.dimen.activity_themes_spacing);
        return new SpacingItemDecoration(1, spacing, true, 0);
    }

    /**
     * Observes the list of idioms and updates the RecyclerView adapter accordingly.
     *
     * This method creates an observer for the `LiveData` that holds the list of idioms.
     * When the list is updated, it initializes and sets up the `IdiomAdapter` with the new data.
     * It also adds a scroll listener to hide the keyboard when the user scrolls the RecyclerView.
     */
    private void observeIdioms() {
        viewModel.getSearchResults().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> stringList) {
                allIdioms = stringList;
                adapter = new IdiomAdapter(getContext(), allIdioms, new IdiomAdapter.IdiomClickListener() {
                    @Override
                    public void onIdiomClick(String idiom) {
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
                        UiHelper.shareText(idiom, getContext());
                    }
                });
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && activity.isKeyboardShown()) {
                            activity.hideKeyboard();
                        }
                    }
                });
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
            }
        });

    }

    /**
     * Sets up the search functionality for filtering the list of idioms.
     *
     * This method configures the search field to filter the list of idioms based on user input.
     * It includes a TextWatcher to handle text changes and an OnEditorActionListener to handle
     * the search IME action. It also logs search interactions and manages the visibility
     * of the clear icon based on the input text.
     */
    private void setupSearch() {
        if (searchField == null) {
            return;
        }

        searchField.requestFocus();
        searchField.addTextChangedListener(new TextWatcher() {
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().isEmpty()) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                handler.removeCallbacks(runnable);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Filter the list of idioms
                        RecyclerView.Adapter<?> idiomAdapter = recyclerView.getAdapter();
                        if (editable.toString().isEmpty()) {
                            if (idiomAdapter instanceof IdiomAdapter) {
                                ((IdiomAdapter) recyclerView.getAdapter()).setItems(allIdioms);
                            }
                        } else {
                            lastQuery = editable.toString().toLowerCase();
                            // Build the regex pattern, matching the typed text literally
                            String patternString = "\\b" + Pattern.quote(editable.toString().toLowerCase()) + "\\b";
                            Pattern pattern = Pattern.compile(patternString);

                            // Create a list to hold the filtered results
                            List<String> filteredIdioms = new ArrayList<>();

                            // Filter the list of idioms using regex pattern
                            for (String idiom : allIdioms) {
                                // Perform a case-insensitive match with whole-word matching.
                                Matcher matcher = pattern
                                        .matcher(idiom.toLowerCase());
                                if (matcher.find()) {
                                    filteredIdioms.add(idiom);
                                }
                            }

                            if (idiomAdapter instanceof IdiomAdapter) {
                                ((IdiomAdapter) recyclerView.getAdapter()).setItems(filteredIdioms);
                            }

                            // Track the first search only
                            if (!hasLoggedSearch) {
                                AnalyticsTracker.getInstance().logEvent("main_app_idioms", "search_idioms");
                                hasLoggedSearch = true; // Set flag to true after logging
                            }
                        }
                    }
                };
                handler.postDelayed(runnable, 300); // delay for 300ms
            }
        });

        // Handle the search button press
        searchField
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // Hide the keyboard
                            InputMethodManager imm = (InputMethodManager) v.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }

                            // Show every idiom again when the field is empty
                            RecyclerView.Adapter<?> idiomAdapter = recyclerView.getAdapter();
                            String query = searchField.getText().toString();
                            if (query == null || query.isEmpty()) {
                                if (idiomAdapter instanceof IdiomAdapter) {
                                    ((IdiomAdapter) recyclerView.getAdapter()).setItems(allIdioms);
                                }
                                return false;
                            }


                            if (lastQuery == null) {
                                int finalLength = searchField.getText().length() < 3 ? searchField.getText().length() : 3;
                                lastQuery = searchField.toString().substring(0, finalLength);
                            }

                            if (!searchField.getText().toString().isEmpty()) {
                                // Recompute the normalized prefix only when it changed
                                if (!lastQuery.equals(searchField.getText().toString().toLowerCase()
                                        .substring(0,
                                                searchField.getText().length() < 3
                                                        ? searchField.getText().length()
                                                        : 3))) {
                                    lastQuery = searchField.getText().toString().toLowerCase().substring(0,
                                            searchField.getText().length() < 3 ? searchField.getText().length() : 3);
                                    normalizedQuery = Normalizer.normalize(lastQuery, Normalizer.Form.NFD);
                                    normalizedQuery = normalizedQuery.replaceAll("\\p{InCombiningDiacriticalMarks}+",
                                            "");
                                }
                                List<String> filteredIdioms = new ArrayList<>();

                                // Filter the list of idioms
                                for (String idiom : allIdioms) {
                                    if (idiom.toLowerCase().contains(query.toLowerCase())) {
                                        filteredIdioms.add(idiom);
                                    }
                                }

                                if (idiomAdapter instanceof IdiomAdapter) {
                                    IdiomAdapter themeAdapter = (IdiomAdapter) recyclerView.getAdapter();
                                    if (filteredIdioms.isEmpty()) {
                                        themeAdapter.setItems(allIdioms);
                                    } else {
                                        themeAdapter.setItems(filteredIdioms);
                                    }
                                }

                                // Track the first search only
                                if (!hasLoggedSearch) {
                                    AnalyticsTracker.getInstance().logEvent("main_app_idioms", "search_idioms");
                                    hasLoggedSearch = true; // Set flag to true after logging
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
    }

    /**
     * Sets up the clear button functionality for clearing the search input and list of idioms.
     *
     * This method configures the clear icon to handle clicks by clearing the text in the search field
     * and resetting the list of idioms to display all available idioms. It also hides the clear icon
     * when clicked.
     *
     */
    private void setupClearButton() {
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearIcon.setVisibility(View.GONE);
                searchField.setText("");

                viewModel.getSearchResults().observe(IdiomSearchFragment.this, new Observer<List<String>>() {
                    @Override
                    public void onChanged(List<String> stringList) {
                        allIdioms = stringList;
                        if (recyclerView.getAdapter() instanceof IdiomAdapter) {
                            ((IdiomAdapter) recyclerView.getAdapter()).setItems(allIdioms);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (MainActivity) context;
        }
    }
}
