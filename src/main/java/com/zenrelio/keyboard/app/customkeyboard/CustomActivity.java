/*
 * Runs the two-step custom keyboard theme editor: a ViewPager moves between a background page and
 * a font-color page. A live keyboard preview is redrawn from CustomThemeManager's active settings
 * whenever fragments, dialogs or the cropper change them. Picked images go to the UCrop cropper,
 * whose result (request 92) installs the background and jumps to page 1. Next advances pages and,
 * on the last page, captures the preview and offers a save dialog that stores the theme and
 * finishes. currentStep mirrors the pager so Cancel can either go back or ask to exit.
 */
package com.zenrelio.keyboard.app.customkeyboard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.s;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.api.ThemeSaveDialog;
import com.zenrelio.keyboard.app.customkeyboard.background.BackgroundColorFragment;
import com.zenrelio.keyboard.app.customkeyboard.background.WallpapersBottomSheetFragment;
import com.zenrelio.keyboard.app.main.MainViewModel;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;
import com.zenrelio.keyboard.inputmethod.handlers.TranslateInputHandler;
import com.zenrelio.keyboard.inputmethod.views.KeyboardTextSizes;
import com.zenrelio.keyboard.inputmethod.views.main.KeyboardLayoutParams;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyboardContainer;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyboardView;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawNumbersView;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawSuggestionStripView;
import com.zenrelio.keyboard.journey.DayAlarmScheduler;
import com.zenrelio.keyboard.language.Language;
import com.zenrelio.keyboard.language.LanguageManager;
import com.zenrelio.keyboard.room.CustomSlotModel;
import com.zenrelio.keyboard.themes.KeyboardThemeResources;
import com.zenrelio.keyboard.themes.ThemeBackgroundDrawable;
import com.zenrelio.keyboard.themes.ThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeManager;
import com.zenrelio.keyboard.themes.custom.CustomThemeProvider;
import com.zenrelio.keyboard.themes.custom.CustomThemeStore;
import com.zenrelio.keyboard.themes.custom.ThemeDrawables;
import com.zenrelio.keyboard.utils.BitmapUtils;
import com.zenrelio.keyboard.utils.SdkCompat;
import com.zenrelio.keyboard.utils.UiHelper;
import com.zenrelio.keyboard.utils.ViewUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

/**
 * Listens to its own pager, the background fragment's wallpaper request, the image dialog's cancel
 * and the fragments' theme callbacks.
 */
public class CustomActivity extends BaseHiltActivity implements ViewPager.OnPageChangeListener, BackgroundColorFragment.WallpaperPickListener, ImageDisplayDialog.ImageDialogListener, BackgroundCallbacks {

    private RedrawKeyboardContainer keyboardContainer;
    private RedrawKeyboardView keyboardView;
    private RedrawSuggestionStripView suggestionStripView;
    private RedrawNumbersView numbersView;

    private ViewPager viewPager;

    private Toolbar toolbar;
    private TextView nextButton;
    private TextView cancelButton;
    private ImageView backIcon;

    /**
     * Index of the page last shown, kept by updateButtons; 0 is the background page and 1 the
     * font-color page.
     */
    private int currentStep;
    private CustomPagerAdapter pagerAdapter;

    /**
     * Kept so back presses and a finished crop can dismiss the wallpaper sheet. It stays set after
     * dismissal.
     */
    private WallpapersBottomSheetFragment wallpaperDialog;

    private MainViewModel mainViewModel;

    /**
     * Told when the font-color page is selected; CustomPagerAdapter registers the
     * FontColorFragment it builds.
     */
    public interface EditPageListener {
        void onEditPageShown();
    }

    private EditPageListener editPageListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs injection first, so injected members are ready for the setup below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        SdkCompat.setStatusBarColor(getWindow(), ViewUtils.getColor(this, R.color.colorPrimaryDark));
        toolbar = findViewById(R.id.toolbar);
        backIcon = findViewById(R.id.icon_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.text_title);
        toolbarTitle.setText(getString(R.string.custom_activity_action_bar_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AnalyticsTracker.getInstance().logEvent("main_app_themes", "open_create_theme", new String[]{"create_theme"});

        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);

        setupViewPager();
        setupCancelButton();
        setupNextButton();
        // The preview views must be looked up before applyKeyboardTheme, which dereferences them.
        setupKeyboardPreview();
        applyKeyboardTheme();

        applyThemeColors();
    }

    /**
     * Colors the app bar, page background, back icon and title from the app-wide theme, not from
     * the keyboard theme being edited.
     */
    private void applyThemeColors() {
        ThemeColors colors = AppThemeRepository.getInstance().getCurrentTheme();

        // App bar.
        View toolbar = findViewById(R.id.app_bar);
        toolbar.setBackgroundColor(colors.appBarColor);

        View rootLayout = findViewById(R.id.background);
        rootLayout.setBackgroundColor(colors.backgroundColor);

        // Back icon.
        backIcon.setColorFilter(colors.accentColor);

        // Title.
        TextView title = findViewById(R.id.text_title);

        title.setTextColor(colors.accentColor);
    }

    /**
     * Next button: on the last page (1) it opens the save dialog; on page 0 it moves one page
     * forward.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewPosition = viewPager.getCurrentItem();
            if (viewPosition == 1) {
                // The bitmap is taken when Next is tapped, so the saved image shows the keyboard
                // as it looked at that moment, over the active background color.
                Bitmap preview = BitmapUtils.captureView(keyboardContainer,  CustomThemeManager.getInstance().getActiveSettings().background.backgroundColor);
                final ThemeSaveDialog dialog = new ThemeSaveDialog(CustomActivity.this, preview);
                dialog.show();

                dialog.saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Journey day 6 is completed by saving a custom theme
                        if (AppPreferences.getInstance().getJourneyCurrentDay() == 5 &&
                                AppPreferences.getInstance().getJourneyUnlockDay() == 6) {
                            // Completes journey day 6, schedules day 7 to unlock at midnight and
                            // shows the day 6 notification.
                            DayAlarmScheduler scheduler = new DayAlarmScheduler();
                            scheduler.markDayCompleted(6);
                            scheduler.scheduleMidnightUnlock(CustomActivity.this, 7);
                            UiHelper.showJourneyNotification(CustomActivity.this,
                                    getString(R.string.journey_day_6_title),
                                    getString(R.string.journey_day_6_text));
                        }

                        // Stores the preview with an empty name. It then reloads
                        // CustomThemeManager and restores the returned settings before the main
                        // view model is updated and the activity closes.
                        CustomSlotModel settings = CustomThemeManager.getInstance().savePreview(preview, "");
                        CustomThemeManager.getInstance().load();
                        CustomThemeManager.getInstance().restore(settings);
                        mainViewModel.updateEntry(settings);
                        AnalyticsTracker.getInstance().logEvent("main_app_themes", "save_created_theme");
                        finish();
                        dialog.dismiss();
                    }
                });

                dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            } else {
                viewPager.setCurrentItem(viewPosition + 1);
            }
            // On page 1 the dialog does not change the page, so this just re-applies the page-1
            // labels.
            updateButtons(viewPager.getCurrentItem());
        }
    };

    /**
     * Sets currentStep and the labels: Previous/Save on page 1, Cancel/Next otherwise.
     */
    private void updateButtons(int position) {
        currentStep = position;
        if (position == 1) {
            cancelButton.setText(getString(R.string.previous));
            nextButton.setText(getString(R.string.save_custom_theme));
        } else {
            cancelButton.setText(getString(R.string.cancel_upper_case));
            nextButton.setText(getString(R.string.next));
        }
    }

    private void setupNextButton() {
        nextButton = findViewById(R.id.next_step);
        nextButton.setOnClickListener(nextClickListener);
    }

    private void setupCancelButton() {
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step 0 asks to leave. Step 1 returns to the background page, whose selection
                // callback then clears any image background.
                if (currentStep == 0) {
                    onBackPressed();
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
        });
    }

    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
    }

    private void setupKeyboardPreview() {
        suggestionStripView = findViewById(R.id.suggestion_strip_view);
        keyboardContainer = findViewById(R.id.keyboard_container);
        numbersView = findViewById(R.id.kbd_numbers_view);

        keyboardView = findViewById(R.id.keyboard);
        KeyboardLayoutParams params = new KeyboardLayoutParams.Builder()
                .setEditorInfo(null)
                .setLayoutSpec(new s(TranslateInputHandler.createInputSubtype(this)))
                .setInputEnabled(false)
                .setAllowsCandidates(false)
                .setVoiceEnabled(false)
                .build();
        keyboardView.setKeyboardLayoutParams(params);

        KeyboardTextSizes sizes = new KeyboardTextSizes(
                AppPreferences.getInstance().getCharKeyFontSize(),
                AppPreferences.getInstance().getLabelKeyFontSize(),
                AppPreferences.getInstance().getHalfCharKeyFontSize(),
                AppPreferences.getInstance().getPreviewFontSize());
        keyboardView.setKeyboardTextSizes(sizes);
        // Only the keyboard itself is shown; the number row and suggestion strip are hidden.
        numbersView.setVisibility(View.GONE);
        suggestionStripView.setVisibility(View.GONE);

        List<Language> languages = LanguageManager.getInstance().getAvailableLanguages();
        // If the selected language is not in the available list, indexOf gives -1 and that index
        // is passed on.
        int current = languages.indexOf(LanguageManager.getInstance().getSelectedLanguage());
        keyboardView.setLanguages(languages, current);
        // All four views first get the installed theme. The three visible ones are then overridden
        // with resources built from the edited settings, while the hidden number row keeps the
        // installed theme.
        keyboardContainer.setKeyboardTheme(ThemeManager.getInstance().getCurrentResources());
        keyboardView.setKeyboardTheme(ThemeManager.getInstance().getCurrentResources());
        suggestionStripView.setKeyboardTheme(ThemeManager.getInstance().getCurrentResources());
        numbersView.setKeyboardTheme(ThemeManager.getInstance().getCurrentResources());

        KeyboardThemeResources resources = CustomThemeProvider.buildResources(this, CustomThemeManager.getInstance().getActiveSettings());
        keyboardView.setKeyboardTheme(resources);
        suggestionStripView.setKeyboardTheme(resources);
        keyboardContainer.setKeyboardTheme(resources);

        // Both the drawable alpha and the active opacity start at 50 each time the editor opens.
        ThemeDrawables.setAlpha(50);
        CustomThemeManager.getInstance().setActiveOpacity(50);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or cropper leaves the current preview untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request 92 is the crop result from openCropper. The stored selected index becomes
            // the preview id, and the loaded drawable becomes the background, passed in both
            // drawable slots and scaled to fill the height.
            case 92:
                int previewId = CustomThemeStore.getInstance().getSelectedIndex();
                CustomThemeManager.getInstance().setPreviewId(previewId);
                Drawable drawable = CustomThemeManager.getInstance().loadBackgroundDrawable();
                CustomThemeManager.getInstance().getActiveSettings().background.setDrawable(new ThemeBackgroundDrawable(this, drawable, drawable, ThemeBackgroundDrawable.ScaleMode.FILL_HEIGHT_STRETCH_WIDTH));
                if (wallpaperDialog != null) {
                    wallpaperDialog.dismiss();
                }
                // Flags the currently visible BackgroundColorFragment as having a color selected.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment f : fragments) {
                        if (f != null && f.getUserVisibleHint()) {
                            if (f instanceof BackgroundColorFragment) {
                                ((BackgroundColorFragment)f).setColorSelected(true);
                            }
                        }
                    }
                }
                // If this changes the page, onPageSelected updates the buttons and notifies the
                // edit-page listener; reloadTheme then redraws the preview with the new
                // background.
                viewPager.setCurrentItem(1);
                reloadTheme();
                break;
            case 102:
                // The image comes either as the result's data URI or, when that is absent, as a
                // file path in the "path" extra. With neither, nothing happens.
                Uri imageUri = data != null ? data.getData() : null;
                if (imageUri == null) {
                    if (data == null || data.getStringExtra("path") == null) {
                        return;
                    }
                    String path = data.getStringExtra("path");
                    File selected = new File(path);
                    imageUri = Uri.fromFile(selected);
                }
                openCropper(imageUri);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (wallpaperDialog != null && wallpaperDialog.isVisible()) {
            wallpaperDialog.dismiss();
        }
        // Always asks for exit confirmation instead of calling super, so this method by itself
        // never finishes the activity.
        UiHelper.showInfoDialogWithCallbacks(CustomActivity.this,
                getString(R.string.custom_activity_exit_confirmation_title),
                getString(R.string.custom_activity_exit_confirmation_text),
                null,
                null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing
    }

    /**
     * Redraws the preview after a crop result.
     */
    private void reloadTheme() {
        applyKeyboardTheme();
    }

    @Override
    public void openWallpapers() {
        // A new sheet is made on every call and replaces the stored reference.
        wallpaperDialog = new WallpapersBottomSheetFragment();
        wallpaperDialog.show(getSupportFragmentManager(), "wallpapers");
    }

    /**
     * Rebuilds keyboard resources from the active settings and pushes them to the keyboard,
     * suggestion strip and container; the hidden number row is not updated.
     */
    private void applyKeyboardTheme() {
        KeyboardThemeResources resources = CustomThemeProvider.buildResources(this,
                CustomThemeManager.getInstance().getActiveSettings());
        keyboardView.setKeyboardTheme(resources);
        suggestionStripView.setKeyboardTheme(resources);
        keyboardContainer.setKeyboardTheme(resources);
    }

    private void applyDarkTheme(boolean dark) {
        ThemeSettings settings = CustomThemeManager.getInstance().getActiveSettings();
        // The dark flag is stored as settings.visible. ThemeSettings' text and accent color
        // getters read it to choose palette colors over the background's accent color.
        settings.settings.visible = dark;

        KeyboardThemeResources resources = CustomThemeProvider.buildResources(this,
                settings);
        keyboardView.setKeyboardTheme(resources);
        suggestionStripView.setKeyboardTheme(resources);
        keyboardContainer.setKeyboardTheme(resources);
    }

    @Override
    public void onThemeChanged() {
        applyKeyboardTheme();
    }

    @Override
    public void onDarkModeChanged(boolean dark) {
        applyDarkTheme(dark);
    }

    /**
     * Selecting page 0 drops any image background, so the background page starts from a plain
     * color; page 1 tells the font-color fragment it is shown.
     */
    @Override
    public void onPageSelected(int i) {
        updateButtons(i);
        switch (i) {
            case 0:
                ThemeSettings settings = CustomThemeManager.getInstance().getActiveSettings();
                settings.background.clearDrawable();
                applyKeyboardTheme();
                break;
            case 1:
                if (editPageListener != null) {
                    editPageListener.onEditPageShown();
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Do nothing
    }

    public void setPageSelectedListener(EditPageListener listener) {
        editPageListener = listener;
    }

    /**
     * Picked images go to the cropper as file URIs; the cropped result returns through request 92.
     */
    @Override
    public void onImagePicked(String path) {
        openCropper(Uri.fromFile(new File(path)));
    }

    /**
     * Cancelling the image dialog undoes an image background: it clears it, redraws, and unflags
     * the visible background page's color selection before closing the dialog.
     */
    @Override
    public void onCancel(DialogFragment dialog) {
        ThemeSettings settings = CustomThemeManager.getInstance().getActiveSettings();
        settings.background.clearDrawable();
        applyKeyboardTheme();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                if (f != null && f.getUserVisibleHint()) {
                    if (f instanceof BackgroundColorFragment) {
                        ((BackgroundColorFragment)f).setColorSelected(false);
                    }
                }
            }
        }
        dialog.dismiss();
    }

    /**
     * Crops into the custom theme directory at 8:5; the 600x375 maximum keeps that ratio (600/375
     * = 1.6). Without a directory nothing is launched.
     */
    private void openCropper(Uri imageUri) {
        File file = CustomThemeManager.getInstance().getCustomDir();
        if (file == null) {
            return;
        }
        Uri destinationUri = Uri.fromFile(file);
        if (destinationUri == null) {
            return;
        }
        UCrop.Options uCropOptions = new UCrop.Options();
        uCropOptions.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        uCropOptions.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        uCropOptions.setActiveControlsWidgetColor(ContextCompat.getColor(this, R.color.colorAccent));
        uCropOptions.setToolbarTitle(getString(R.string.activity_ucrop_keyboard_title));
        Intent cropIntent = UCrop.of(imageUri, destinationUri)
            .withAspectRatio(8f, 5f)
            .withMaxResultSize(600, 375)
            .withOptions(uCropOptions)
            .getIntent(CustomActivity.this);
        // Handled by case 92 in onActivityResult.
        startActivityForResult(cropIntent, 92);
    }

}
