/*
 * Searches the store catalogue held by the activity's MainViewModel. Each call gathers the theme
 * packs and the current home packs and filters their items with matches. Duplicates are dropped,
 * and the result replaces the adapter's list. The view is inflated with its adapter first.
 * onViewCreated then runs the argument query, and each later edit of the search field runs search
 * again with the full text.
 */
package com.zenrelio.keyboard.app.main.store.search.results;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainViewModel;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Global store search: the catalogue's themes and stickers whose name or tags hold the query typed in
 * its search field (or given as argument {@link #ARG_QUERY}), shown with {@link SearchAdapter2}.
 */
public class SearchGlobalFragment extends Fragment {

    public static final String ARG_QUERY = "arg_query";

    private RecyclerView recyclerView;
    private SearchAdapter2 adapter;

    public static SearchGlobalFragment newInstance(String query) {
        SearchGlobalFragment fragment = new SearchGlobalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_global, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Results are shown in three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        adapter = new SearchAdapter2(getActivity(), new ArrayList<StoreItem>());
        recyclerView.setAdapter(adapter);
        EditText searchField = view.findViewById(R.id.search_item);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit with the whole field text, so each keystroke rebuilds the
                // full result list.
                search(editable.toString());
            }
        });
        applyTheme(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The argument query is searched, but it is not put into the search field. An empty or
        // absent argument lists every item.
        String query = getArguments() != null ? getArguments().getString(ARG_QUERY, "") : "";
        search(query);
    }

    /** Shows the store items matching the query. */
    public void search(String query) {
        // The query is trimmed and lowercased with Locale.ROOT, so the same text matches on every
        // device locale. A null query counts as empty.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<StoreItem> results = new ArrayList<>();
        // Needs the fragment attached to an activity and the adapter from onCreateView. Calling
        // search before the view exists would fail.
        MainViewModel viewModel = ViewModelProviders.of(requireActivity()).get(MainViewModel.class);
        List<StoreSectionDetails> packs = new ArrayList<>();
        if (viewModel.themePacks != null) packs.addAll(viewModel.themePacks);
        // Packs are read again on every search, so the results follow the packs' latest values.
        // Packs that are not loaded yet are skipped.
        if (viewModel.getHomePacks().getValue() != null) packs.addAll(viewModel.getHomePacks().getValue());
        {
            for (StoreSectionDetails pack : packs) {
                if (pack.items == null) continue;
                for (StoreItem item : pack.items) {
                    // List.contains judges duplicates with StoreItem's equals, so an item in both
                    // a theme pack and a home pack is listed once, at its first position.
                    if (matches(item, needle) && !results.contains(item)) {
                        results.add(item);
                    }
                }
            }
        }
        adapter.setItems(results);
    }

    private static boolean matches(StoreItem item, String needle) {
        // An empty query matches everything. Otherwise, a match needs the query inside the
        // lowercased name or inside any tag. For example, "cat" matches the tag "Cats". Null names
        // and null tags are skipped.
        if (needle.isEmpty()) return true;
        if (item.name != null && item.name.toLowerCase(Locale.ROOT).contains(needle)) return true;
        if (item.tags != null) {
            for (String tag : item.tags) {
                if (tag != null && tag.toLowerCase(Locale.ROOT).contains(needle)) return true;
            }
        }
        return false;
    }

    /** Paints the screen in the current app theme. */
    public void applyTheme(View view) {
        // A null view is ignored. Otherwise, the background takes the current theme's background
        // color.
        if (view != null) {
            view.setBackgroundColor(AppThemeRepository.getInstance().getCurrentTheme().backgroundColor);
        }
    }
}
