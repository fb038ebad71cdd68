/*
 * Turns an EditText in the keyboard panel into a restaurant search box. attach hands the field's
 * input connection and a fixed EditorInfo to the service, registers this watcher and switches
 * autocorrect off, and detach undoes each step. startLocationLookup must have delivered a location
 * first, because searchRestaurants does nothing without one. Each text change restarts a 1400 ms
 * timer on the main thread. When the timer fires, the query runs on a background thread and the
 * results are posted back to the main thread into the keyboard's input view.
 */
package com.zenrelio.keyboard.zomato;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.inputmethod.RedrawInputMethodService;
import com.zenrelio.keyboard.location.LocationFinder;
import com.zenrelio.keyboard.location.LocationTrackerBase;
import com.zenrelio.keyboard.models.response.BaseResponse;
import com.zenrelio.keyboard.net.Api;
import com.zenrelio.keyboard.net.NetService;
import com.zenrelio.keyboard.places.model.RestaurantResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ZomatoSearchWatcher implements TextWatcher {

    private final RedrawInputMethodService inputService;
    /**
     * Describes the search field to the service: suggestions off, search as the action, and the
     * keyboard's own package name.
     */
    private final EditorInfo editorInfo;
    private Api api;
    /**
     * Written by the location callback and sent as the search coordinates, while location holds
     * the same fix for the results panel.
     */
    private double latitude;
    private double longitude;
    private Location location;
    private LocationFinder locationFinder;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The pending debounced search, replaced on every text change.
     */
    private Runnable searchRunnable;

    public ZomatoSearchWatcher(RedrawInputMethodService inputService) {
        this.inputService = inputService;

        editorInfo = new EditorInfo();
        editorInfo.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        editorInfo.actionId = EditorInfo.IME_ACTION_SEARCH;
        editorInfo.packageName = "com.zenrelio.keyboard";
        api = NetService.getApi(NetService.ApiType.ZOMATO, inputService.getApplicationContext());
    }


    /**
     * Creates the finder only on the first call and reuses it afterwards, while start runs on
     * every call.
     */
    public void startLocationLookup() {
        if (locationFinder == null) {
            locationFinder = new LocationFinder(inputService,
                    new LocationTrackerBase.LocationListener() {
                        @Override
                        public void onLocation(Location location) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();

                            ZomatoSearchWatcher.this.location = location;
                        }

                        @Override
                        public void onUnavailable() {

                            // show a single empty entry so the "no restaurant" layout is displayed
                            List<RestaurantResponse> results = new ArrayList<>();
                            results.add(new RestaurantResponse());
                            inputService.getKeyboardHolder().getInputView().setTrendingResults(results, location, 0);
                            Toast.makeText(inputService, inputService.getResources().getString(R.string.toast_location_error), Toast.LENGTH_LONG).show();
                        }
                    });
        }
        locationFinder.start();
    }

    public void detach(EditText editText) {

        // Undoes attach in order: the input binding and focus first, then the watcher.
        inputService.bindInput(null, null);
        inputService.getKeyboardHolder().getSuggestionStripView().releaseZomatoFocus();
        editText.removeTextChangedListener(this);
        // Autocorrect is turned back on only when attach turned it off, as recorded by the
        // temporary flag. If the user had it off, it stays off.
        if (AppPreferences.getInstance().isAutoCorrectTemporarilyDisabled()) {
            AppPreferences.getInstance().setAutoCorrectTemporarilyDisabled(false);
            AppPreferences.getInstance().setAutoCorrect(true);
        }
    }

    public void attach(EditText editText) {
        // Nothing is bound unless the state controller's g is set, and a null field is also
        // ignored.
        if (!inputService.getKeyboardHolder().getStateController().g) {
            return;
        }

        if (editText == null) {
            return;
        }

        editText.requestFocus();
        editText.setHint(R.string.zomato_search_field_hint);
        // The field's own input connection and the fixed EditorInfo go to the service's bindInput,
        // which detach later clears with nulls.
        BaseInputConnection input = (BaseInputConnection) editText.onCreateInputConnection(editorInfo);
        input.beginBatchEdit();
        inputService.bindInput(input, editorInfo);
        addWatcher(editText);
        listenForSearchAction(editText);
        // Turns autocorrect off only when it was on, and marks it as temporarily disabled so
        // detach knows to restore it.
        if (AppPreferences.getInstance().isAutoCorrectEnabled()) {
            AppPreferences.getInstance().setAutoCorrectTemporarilyDisabled(true);
            AppPreferences.getInstance().setAutoCorrect(false);
        }
    }

    private void listenForSearchAction(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Consumes the search action and only records it, since the search itself is
                // triggered by the text watcher. Other actions return false and keep their default
                // handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    AnalyticsTracker.getInstance().trackEvent("keyboard_zomato_tab", "start_zomato_search");
                    return true;
                }
                return false;
            }
        });
    }

    private void addWatcher(EditText editText) {
        editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable text) {

        // debounce: only the last change within the delay is reported
        handler.removeCallbacks(searchRunnable);
        // The runnable reads the Editable when it runs, not when it is scheduled. Example: typing
        // "piz" then "pizza" within 1400 ms cancels the first runnable, so only "pizza" is
        // searched, 1400 ms after the last change. Empty text starts no search and leaves the
        // panel as it is.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                if (!(String.valueOf(text).isEmpty())) {
                    AnalyticsTracker.getInstance().trackEvent("keyboard_zomato_tab", "start_zomato_search");
                    searchRestaurants(String.valueOf(text));
                }
            }
        };
        handler.postDelayed(searchRunnable, 1400L);
    }

    /** Asks the restaurant search for query near the location found and shows the restaurants in the panel. */
    private void searchRestaurants(final String query) {
        // Takes one snapshot of the location field for the panel, and drops the query when there
        // is no fix yet.
        final Location near = location;
        if (near == null) {
            return;
        }
        new Thread(() -> {
            List<RestaurantResponse> found = new ArrayList<>();
            try {
                // The call blocks this thread. A null answer or null data leaves the list empty.
                BaseResponse<List<RestaurantResponse>> answer = api.searchRestaurants(query, latitude, longitude).execute().body();
                if (answer != null && answer.getData() != null) {
                    found = answer.getData();
                }
            } catch (IOException | RuntimeException e) {
                // Network and runtime failures are only logged, so the panel receives an empty
                // list, just as for an empty answer.
                Log.w("ZomatoSearchWatcher", "restaurant search failed", e);
            }
            final List<RestaurantResponse> results = found;
            // The view is updated on the main looper through the handler, with type 1 and the
            // snapshotted location.
            handler.post(() -> inputService.getKeyboardHolder().getInputView().setTrendingResults(results, near, 1));
        }).start();
    }

    /**
     * Both callbacks are empty because only the settled text in afterTextChanged matters.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


}
