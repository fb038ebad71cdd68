/*
 * Base fragment for store screens that show a grid list: subclasses supply the adapter, grid
 * layout manager and title, and may swap the layout resource. onCreateView inflates the layout and
 * sets up the list, then onViewCreated attaches the subclass adapter and layout manager once the
 * view exists.
 */
package com.zenrelio.keyboard.app.main.store.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.MainActivity;

public abstract class BaseStoreFragment extends androidx.fragment.app.Fragment {
    protected RecyclerView recyclerView;
    /**
     * Set only when the hosting activity is a MainActivity; the scroll listener uses it to close
     * the search bar.
     */
    private MainActivity mainActivity;

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract GridLayoutManager createLayoutManager();

    protected abstract String getTitle();

    protected int getLayoutId() {
        return R.layout.fragment_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }

        recyclerView = view.findViewById(R.id.recycler_view);
        // Tells the list its own size does not depend on adapter contents, so item changes need no
        // relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                /**
                 * Hide the searchbar if it's open and the user starts dragging the list
                 */
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    if (mainActivity.isSearchVisible())
                        mainActivity.hideSearch();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so recyclerView is already found here; each call builds a fresh
        // adapter and layout manager from the subclass.
        recyclerView.setAdapter(createAdapter());
        recyclerView.setLayoutManager(createLayoutManager());
    }
}
