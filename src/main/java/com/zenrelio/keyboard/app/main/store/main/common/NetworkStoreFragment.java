/*
 * Store fragment that makes its content depend on a network check. Retry taps and pull-to-refresh
 * both run checkConnection, which pings once on a background thread and then calls showContent or
 * showError on the main thread. showContent starts a cloud sync if signed in and asks the subclass
 * to loadItems. The fragment stays in the shared ConnectionListener list from onCreate to
 * onDestroy, and onPause cancels a check still in flight.
 */
package com.zenrelio.keyboard.app.main.store.main.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.app.main.store.main.BaseStoreFragment;
import com.zenrelio.keyboard.managers.CloudSyncManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

public abstract class NetworkStoreFragment extends BaseStoreFragment implements ConnectionListener {
    protected View noNetView;
    protected Button retryButton;
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * Weakly holds the latest connection check so onPause can cancel it; it starts empty, so
     * pausing before any check does nothing.
     */
    protected WeakReference<AsyncTask> loadTask = new WeakReference<AsyncTask>(null);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listeners.add(this);
    }

    @Override
    public void onDestroy() {
        listeners.remove(this);
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The no-network, retry and swipe views are optional in the layout, so each is
        // null-checked before use.
        noNetView = view.findViewById(R.id.layout_no_net);
        if (noNetView != null) {
            noNetView.setVisibility(View.INVISIBLE);
        }

        retryButton = view.findViewById(R.id.button_retry);
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkConnection();
                }
            });
        }

        swipeRefresh = view.findViewById(R.id.layout_swipe_refresh);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    checkConnection();
                }
            });
        }

        // Starts the subclass load with forceRefresh false, tagged with the screen title.
        refresh(false);

        return view;
    }

    protected abstract void loadContent(final boolean forceRefresh, final String tag);

    public void refresh(final boolean forceRefresh) {
        loadContent(forceRefresh, getTitle());
    }

    public abstract void loadItems();

    /**
     * Unlike showError, this expects the layout to contain the no-network view.
     */
    public void showContent() {
        noNetView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        CloudSyncManager.getInstance().syncIfSignedIn();

        loadItems();
    }

    /**
     * Returns early when the fragment has no activity or it is finishing, so a late result shows
     * no toast on a closing screen.
     */
    public void showError() {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        Toast.makeText(getContext(), R.string.generic_no_internet_connection, Toast.LENGTH_SHORT).show();
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

        if (noNetView != null)
            noNetView.setVisibility(View.VISIBLE);

        if (recyclerView != null)
            recyclerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        // cancel(true) may interrupt the ping wait; a cancelled task skips onPostExecute, so
        // neither content nor error is shown.
        final AsyncTask loadTask = this.loadTask.get();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onPause();
    }

    public void checkConnection() {
        final AsyncTask loadTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... voids) {
                final Runtime runtime = Runtime.getRuntime();
                try {
                    // Sends a single ping and counts exit code 0 as connected; any IO or interrupt
                    // error counts as offline.
                    final Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
                    return ipProcess.waitFor() == 0;
                } catch (final IOException e) {
                    e.printStackTrace();
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean o) {
                onConnectionResult(o);
            }

            protected void onConnectionResult(Boolean connected) {
                if (connected)
                    showContent();
                else
                    showError();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Only the newest task is kept; an earlier check still running can no longer be reached
        // from onPause.
        this.loadTask = new WeakReference<AsyncTask>(loadTask);
    }
}
