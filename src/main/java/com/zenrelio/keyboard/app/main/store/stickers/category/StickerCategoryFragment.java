/*
 * Shows the store items of one sticker pack in a three-column grid. newInstance puts the pack
 * index, title and subtitle into the fragment's arguments. onCreateView builds the RecyclerView
 * with an empty adapter and keeps that adapter in a field. onViewCreated then observes the
 * activity's home packs, keeps those that pass AppUtils.isVisibleOrActive on their link, and
 * chooses one pack whose items replace the adapter's contents. The observer uses the adapter
 * field, so it relies on onCreateView having run first, which the fragment lifecycle ensures.
 */
package com.zenrelio.keyboard.app.main.store.stickers.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.app.main.MainViewModel;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.app.main.store.search.results.SearchAdapter2;
import com.zenrelio.keyboard.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Contents of one sticker pack: the pack index, its title and subtitle.
 */
public class StickerCategoryFragment extends Fragment {

    public static final String ARG_INDEX = "arg_index";
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_SUBTITLE = "arg_subtitle";

    private SearchAdapter2 adapter;

    /**
     * The values go into the arguments Bundle rather than fields because Android restores a
     * fragment's arguments when it re-creates the fragment.
     */
    public static StickerCategoryFragment newInstance(int index, String title, String subtitle) {
        StickerCategoryFragment fragment = new StickerCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives null both when the fragment has no arguments and when the title key is absent.
     * onViewCreated treats null as "match by index only".
     */
    public String getTitle() {
        return getArguments() != null ? getArguments().getString(ARG_TITLE) : null;
    }

    public String getSubtitle() {
        return getArguments() != null ? getArguments().getString(ARG_SUBTITLE) : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        adapter = new SearchAdapter2(getActivity(), new ArrayList<StoreItem>());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the index falls back to 0, so the first shown pack is used.
        final int index = getArguments() != null ? getArguments().getInt(ARG_INDEX) : 0;
        if (getTitle() != null) {
            requireActivity().setTitle(getTitle());
        }
        // The ViewModel is scoped to the activity, so this fragment reads the same pack list as
        // the activity's other fragments.
        MainViewModel viewModel = ViewModelProviders.of(requireActivity()).get(MainViewModel.class);
        // the sticker packs as the Stickers tab lists them (visible or active); the title names the pack
        viewModel.getHomePacks().observe(getViewLifecycleOwner(), new Observer<List<StoreSectionDetails>>() {
            @Override
            public void onChanged(List<StoreSectionDetails> packs) {
                // Filtering happens before the index is applied, so the index counts only the
                // shown packs and not every pack the ViewModel holds.
                List<StoreSectionDetails> shown = new ArrayList<>();
                for (StoreSectionDetails pack : packs) {
                    if (AppUtils.isVisibleOrActive(pack.link)) {
                        shown.add(pack);
                    }
                }
                // The index gives a first guess, and a title match in the next loop overrides it.
                // Each match overwrites the last, so the last matching pack wins. For example,
                // with 3 shown packs, an index of 5 gives null, but if pack 1's subtitle equals
                // the title, pack 1 is shown.
                StoreSectionDetails found = index >= 0 && index < shown.size() ? shown.get(index) : null;
                for (StoreSectionDetails pack : shown) {
                    if (getTitle() != null && (getTitle().equals(pack.title) || getTitle().equals(pack.subtitle))) {
                        found = pack;
                    }
                }
                // When neither the index nor the title finds a pack, an empty list clears the
                // grid, so the adapter is never given null.
                adapter.setItems(found != null ? found.items : new ArrayList<StoreItem>());
            }
        });
    }
}
