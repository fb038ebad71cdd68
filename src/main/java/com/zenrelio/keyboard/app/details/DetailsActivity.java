/*
 * Shows one store theme and lets the user download it, cancel the download and apply it, keeping
 * the visible controls in step with the theme's state. onCreate builds the views through
 * attachFabAnimation and then calls loadItem. loadItem either observes a theme looked up by id in
 * the MainViewModel or reads a parcelled item straight from the intent. Once an item is bound,
 * updateButtons chooses the button state from the installed-theme list, the current theme, the
 * subclass download hooks and RewardStore ownership. Subclasses own the ThemeDownloadTask; this
 * class rebinds it to the screen, cancels it, and switches its finish notification off in onPause
 * and back on when an item is bound.
 */
package com.zenrelio.keyboard.app.details;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.api.a.KeyboardPreviewActivity;
import com.zenrelio.keyboard.app.main.MainViewModel;
import com.zenrelio.keyboard.app.main.store.main.KeyboardItem;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.sync.RewardStore;
import com.zenrelio.keyboard.themes.ThemeInfo;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.SystemUtils;
import com.zenrelio.keyboard.utils.UiHelper;

/**
 * Subclasses supply the layout resource id, the download task and the hooks that prepare, stop and
 * clear a download.
 */
public abstract class DetailsActivity extends KeyboardPreviewActivity {

    protected ImageView downloadButton;
    /**
     * Read from the intent only on the parcel path of loadItem, defaulting to 0 when the extra is
     * absent.
     */
    protected int animationPosition;
    public TextView applyButton;
    /**
     * Set by loadItem; on the view-model path it stays null until the lookup delivers, and a null
     * delivery finishes the activity.
     */
    protected StoreItem item;
    /**
     * True from onPause until onResume, and also set by onBackPressed so that a second back press
     * during exit does nothing.
     */
    public boolean isPaused;
    private AppCompatTextView nameText;
    private ProgressBar downloadProgress;
    private String themeTitle;
    private View backgroundTop, backgroundBottom;
    private MainViewModel viewModel;
    /**
     * When true, onBackPressed defers the real back navigation by 200 ms; showAppliedState resets
     * it to false.
     */
    private boolean exitDelayed = false;
    /**
     * Gates downloadListener so that a tap while a download runs does nothing; it is set false
     * when a download starts and back to true by the idle states or a cancel.
     */
    private boolean downloadIdle = true;
    /**
     * Becomes true 1000 ms after onCreate, and until then onBackPressed ignores presses.
     */
    private boolean ready = false;
    /**
     * Sent back as extra_like_changed in the result intent built by onBackPressed.
     */
    private boolean likeChanged = false;
    /**
     * Static reference, replaced on every loadItem call, so it holds the most recently loaded
     * details screen.
     */
    public static DetailsActivity currentActivity;

    private OnClickListener cancelDownloadListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // State is cleared before the null check, so the subclass hook runs even when no task
            // exists.
            clearDownloadState();
            if (getDownloadTask() == null) {
                return;
            }

            // Marks the screen idle before cancelling, so the download listener accepts the next
            // tap, and then lets the subclass stop the download.
            downloadIdle = true;
            getDownloadTask().cancel(true);
            stopDownload();
        }
    };

    // Returns false and asks for the storage permission when it is not granted yet
     boolean hideEditText() {

        // Request code 101 identifies this request in the permission result; the tap is dropped
        // here, so after granting, the user has to tap again.
        if (ContextCompat.checkSelfPermission(DetailsActivity.this, WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(DetailsActivity.this, new String[]{
                    WRITE_EXTERNAL_STORAGE
            }, 101);

            return false;
        }
        return true;
    }

    private OnClickListener downloadListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (downloadIdle) {

                // The permission check comes first, and without the permission neither the
                // connectivity check nor any state change happens.
                if (!hideEditText())
                    return;


                if (!SystemUtils.isWifiOrMobileConnected(DetailsActivity.this)) {
                    UiHelper.showNetworkErrorDialog(DetailsActivity.this);
                    return;
                }

                // The idle flag drops before the progress UI appears so that repeated taps are
                // ignored, and prepareDownload runs before getDownloadTask is executed below.
                downloadIdle = false;
                showDownloadProgress();
                prepareDownload();

                Uri downloadUri = Uri.parse(item.path);

                // On Lollipop and later the item path is passed as parsed, while older releases
                // get it through AppUtils.toHttpUri first; both run on AsyncTask's shared thread
                // pool rather than the serial default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadUri.toString());
                } else {
                    getDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppUtils.toHttpUri(downloadUri).toString());
                }

            }
        }
    };

    private OnClickListener backListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        // Back presses are ignored for the first second through the ready flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, 1000);

        // Below API 26 the screen is locked to portrait, and this is requested before
        // super.onCreate.
        if (android.os.Build.VERSION.SDK_INT < 26) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        // The view model must exist before loadItem, which uses it on the item_id path.
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);

        // Window features must be requested before attachFabAnimation calls setContentView,
        // because the platform rejects requestWindowFeature once content is set.
        setupWindowFeatures();
        attachFabAnimation();
        loadItem();
        AnalyticsTracker.getInstance().logEvent("main_app_themes","open_preview_theme",new String[]{"preview_theme"});
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the stored one before loadItem runs, because loadItem reads
        // getIntent().
        setIntent(intent);
        reset();
        loadItem();
    }

    protected void onStart() {
        super.onStart();
        hideOverlay();
    }

    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    protected void onPause() {
        super.onPause();
        overridePendingTransition(0,0);
        isPaused = true;
        // Turns off the task's finish notification while paused; only bindItem in loadItem turns
        // it back on.
        clearDownloadState();
        if (getDownloadTask() != null) {
            getDownloadTask().setNotifyOnFinish(false);
        }
    }

    private void setupWindowFeatures() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }
    }

    protected void attachFabAnimation() {
        // The subclass returns the layout resource id, and every view looked up below must exist
        // in that layout.
        setContentView(detachFabAnimation());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The enter transition does not run until startPostponedEnterTransition is called.
            postponeEnterTransition();
        }

        nameText = (AppCompatTextView) findViewById(R.id.text_name);
        downloadButton = (ImageView) findViewById(R.id.button_download);
        backgroundTop = findViewById(R.id.background_top);
        backgroundBottom = findViewById(R.id.background_bottom);
        applyButton = (TextView) findViewById(R.id.apply_btn);
        downloadProgress = (ProgressBar) findViewById(R.id.downloadProgressBar);
        // Taps on either background area act as back.
        backgroundTop.setOnClickListener(backListener);
        backgroundBottom.setOnClickListener(backListener);
    }

    private void measureDisplay() {
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
    }

    protected void loadItem() {
        currentActivity = this;
        Intent intentWithItem = getIntent();

        // Only a DetailsActivityThemes with an item_id extra looks the theme up through the view
        // model, with the id defaulting to 0; every other case expects a parcelled StoreItem under
        // extra_item inside item_bundle.
        if (this instanceof DetailsActivityThemes && intentWithItem.hasExtra("item_id")) {


            int itemId = intentWithItem.getIntExtra("item_id", 0);

            try {
                // The observer is tied to this activity's lifecycle and can fire more than once,
                // rebinding the item and its listeners each time.
                viewModel.findThemeItem(itemId).observe(this, new Observer() {
                    @Override
                    public void onChanged(Object sticker) {
                        bindItem((StoreItem) sticker);
                    }

                    public void bindItem(StoreItem stickerItemEntity) {
                        item = stickerItemEntity;
                        // A null item closes the screen before any view is touched.
                        if (item == null) {
                            finish();
                            return;
                        }
                        showName();
                        onItemLoaded();
                        applyButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Searches the installed themes for the item's id; on a match it
                                // shows the applied icon in place of the apply button, then
                                // selects the theme and notifies listeners.
                                for (ThemeInfo themeInfo : ThemeManager.getInstance().getInstalledThemes()) {
                                    if (themeInfo.id == item.itemId) {

                                        AnalyticsTracker.getInstance().logEvent("main_app_themes","apply_theme_id",themeInfo.name);
                                        applyButton.setVisibility(View.GONE);
                                        downloadButton.setVisibility(View.VISIBLE);
                                        downloadButton.setImageResource(R.drawable.ic_theme_applied);
                                        downloadButton.setScaleType(ScaleType.FIT_END);
                                        ThemeManager.getInstance().selectTheme(themeInfo);
                                        ThemeManager.getInstance().postNotifyListeners();
                                    }
                                }

                            }
                        });
                        updateButtons();
                        measureDisplay();

                        // Clear any existing download state and reset anything
                        clearDownloadState();
                        // Turns back on the finish notification that onPause turns off.
                        if (getDownloadTask() != null) {

                            getDownloadTask().setNotifyOnFinish(true);
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while starting the lookup closes the screen.
                finish();
            }

        } else {

            // On this path no observer is set, and item is assigned directly from the intent.
            animationPosition = intentWithItem.getIntExtra("current_position_animation", 0);
            item = (StoreItem) intentWithItem.getBundleExtra("item_bundle").getParcelable("extra_item");
        }
    }

    protected void showName() {
        nameText.setText(item.name);
    }

    protected void onItemLoaded() {

    }

    public void updateButtons() {
        // For example, an item whose id is installed but differs from the current theme's id ends
        // in showApplyButton. An item that is not installed, not downloaded and has no task ends
        // in one of the two download-idle states, chosen by RewardStore ownership.
        if (isThemeInstalled()) {
            if (isCurrentTheme()) {
                applyButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setImageResource(R.drawable.ic_theme_applied);
                downloadButton.setScaleType(ScaleType.FIT_END);
            } else {
                showApplyButton();
            }
        } else {
            applyButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            if (isDownloaded()) {
                showAppliedState(false);
            } else if (beginDownload()) {
                showDownloadProgress();
            } else {
                if (isPurchased()) {
                    showDownloadIdle();
                } else {
                    showDownloadButton();
                }
            }
        }
    }

    private void showApplyButton() {
        applyButton.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
    }

    public void showDownloadButton() {
        downloadIdle = true;
        downloadProgress.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setImageResource(R.drawable.ic_download_theme);
        downloadButton.setOnClickListener(downloadListener);
    }

    public void showDownloadIdle() {
        downloadIdle = true;
        downloadProgress.setVisibility(View.GONE);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setImageResource(R.drawable.ic_download_theme);
        downloadButton.setOnClickListener(downloadListener);
    }

    private void showDownloadProgress() {
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setImageResource(R.drawable.ic_stop_download);
        downloadButton.setScaleType(ScaleType.FIT_END);
        // While a download runs, the same button cancels it.
        downloadButton.setOnClickListener(cancelDownloadListener);

        downloadProgress.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(0);

        // Clear any existing download state and reset anything
        clearDownloadState();
        // Rebinding attaches the running task to this activity and the current item, and it is
        // skipped while item is null.
        if (getDownloadTask() != null && item != null) {
            getDownloadTask().rebind(this, item);
        }
    }

    protected void showAppliedState(boolean animate) {
        // Stops any download before showing the applied icon, and clears exitDelayed so that back
        // is immediate.
        stopDownload();
        downloadButton.setImageResource(R.drawable.ic_theme_applied);
        downloadButton.setScaleType(ScaleType.FIT_END);
        exitDelayed = false;
    }

    public void showNetworkError() {

        showDownloadIdle();
        // Retry reuses downloadListener, so the permission and connectivity checks run again.
        UiHelper.showSnackbarWithAction(this, "Network error. Try again", "Retry", downloadListener);
    }

    public void applyTheme() {
        // The button switches to applied before the null check, so a null item still changes the
        // UI but saves nothing.
        showAppliedState(true);

        if (getItem() == null) return;

        // Saves slug, name and id as the keyboard item in preferences, then logs the applied theme
        // by name.
        KeyboardItem keyboardItem = new KeyboardItem(getItem().slug, getItem().name, getItem().itemId);

        AppPreferences.getInstance().saveKeyboardItem(keyboardItem);

        AnalyticsTracker.getInstance().logThemeApplied(getItem().name);
    }

    public void resetDownloadState() {
        showDownloadIdle();
    }

    private boolean isPurchased() {
        if (item == null) {
            return false;
        }
        // An item counts as purchased only when RewardStore owns its id, and a null item counts as
        // not purchased.
        return RewardStore.getInstance().owns(item.itemId);
    }

    protected abstract boolean isDownloaded();

    protected abstract void prepareDownload();

    private boolean beginDownload() {
        // Clear any existing download state and reset anything
        clearDownloadState();
        // Returns false when the subclass has no task, which updateButtons reads as no download
        // running.
        if (getDownloadTask() == null) {
            return false;
        }

        getDownloadTask().rebind(this, item);
        return true;
    }

    protected abstract ThemeDownloadTask getDownloadTask();

    protected abstract void stopDownload();

    protected abstract void clearDownloadState();

    public void updateProgress(Object progress) {
        if (progress == null)
            return;
        // Only Integer values are applied, as a percent; null and other types are ignored.
        if (progress instanceof Integer) {
            int progressPercent = (Integer) progress;
            downloadProgress.setProgress(progressPercent);
        }
    }

    protected abstract int detachFabAnimation();

    public void onBackPressed() {
        // Presses are ignored during the first second after onCreate and while paused, and setting
        // isPaused below makes any further presses do nothing.
        if (!ready)
            return;
        if (isPaused)
            return;
        isPaused = true;

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        // With exitDelayed set, the real back navigation runs 200 ms later on the main thread.
        if (exitDelayed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DetailsActivity.super.onBackPressed();
                }
            }, 200);
        } else {
            super.onBackPressed();
        }
        // Builds the result with code 88, carrying the extra_like_changed flag.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("extra_like_changed", likeChanged);
        setResult(88, resultIntent);
    }


    public StoreItem getItem() {
        return item;
    }

    public void setThemeTitle(String themeTitle) {
        this.themeTitle = themeTitle;
    }

    public boolean isThemeInstalled() {
        // A linear scan of the installed themes by id, and item must be non-null.
        for (ThemeInfo themeInfo : ThemeManager.getInstance().getInstalledThemes()) {
            if (themeInfo.id == item.itemId) {
                return true;
            }
        }
        return false;
    }

    public boolean isCurrentTheme() {
        // Compares the current theme's id with the item's id, and both the item and the current
        // theme must be non-null.
        return ThemeManager.getInstance().getCurrentTheme().id == item.itemId;
    }
}
