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
import com.zenrelio.keyboard.app.main.store.search.results.SearchAdapter2;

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

    public static StickerCategoryFragment newInstance(int index, String title, String subtitle) {
        StickerCategoryFragment fragment = new StickerCategoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitle);
        fragment.setArguments(args);
        return fragment;
    }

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
        int index = getArguments() != null ? getArguments().getInt(ARG_INDEX) : 0;
        MainViewModel viewModel = ViewModelProviders.of(requireActivity()).get(MainViewModel.class);
        viewModel.loadPackItems(index).observe(getViewLifecycleOwner(), new Observer<List<StoreItem>>() {
            @Override
            public void onChanged(List<StoreItem> items) {
                adapter.setItems(items != null ? items : new ArrayList<StoreItem>());
            }
        });
    }
}
