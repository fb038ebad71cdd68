/*
 * Runs the app's home screen: it shows random theme and sticker previews, a star rating bar, a
 * gift icon that leads to the promo list, category cards that open other screens, and an options
 * menu for links and Google sign-in. onCreate binds views first, then applies localized texts,
 * sets up the rating bar and loads previews, because those steps read the bound fields. The gift
 * animation is driven by a self-reposting runnable on a shared handler; onResume starts it and
 * onPause removes it. Sign-in runs through checkGoogleSignIn, request code 9001, onActivityResult
 * and handleSignInResult, and ends in onSignedIn or onSignedOut, both of which rebuild the options
 * menu from the stored account name.
 */
package com.zenrelio.keyboard.app.main.store;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.userdictionary.UserDictionaryActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.LocaleHelper;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.googleapi.GoogleApiHelper;
import com.zenrelio.keyboard.app.googleapi.GoogleSignInInterface;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.splashscreen.SplashDialog;
import com.zenrelio.keyboard.app.main.store.main.StoreItem;
import com.zenrelio.keyboard.app.main.store.promo.PromoListActivity;
import com.zenrelio.keyboard.app.dialog.DialogHelper;
import com.zenrelio.keyboard.app.dialog.DialogListener;
import com.zenrelio.keyboard.data.StoreRepository;
import com.zenrelio.keyboard.utils.AppUtils;
import com.zenrelio.keyboard.utils.ViewUtils;
import com.zenrelio.keyboard.utils.SdkCompat;
import com.zenrelio.keyboard.utils.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class StoreActivity
        extends AppCompatActivity
        implements GoogleSignInInterface
{
    /**
     * Gift icon shown after the first visit; showGiftIcon gives it its drawable and its click
     * listener.
     */
    private GifImageView iconGift;

    private ScrollView scrollView;

    /**
     * Its progress is the rating minus one: progress 0 lights the first star and progress 4 lights
     * all five, as onClickStar and onProgressChanged map it.
     */
    private SeekBar ratingSeekBar;
    private LinearLayout starLayout;

    /**
     * Four bar segments between the stars; their backgrounds are switched among start, middle, end
     * and empty drawables to draw the filled part of the rating bar.
     */
    private View starBackground1;
    private View starBackground2;
    private View starBackground3;
    private View starBackground4;

    private SimpleDraweeView previewTheme1;
    private SimpleDraweeView previewTheme2;
    private SimpleDraweeView previewTheme3;
    private SimpleDraweeView previewTheme4;

    private SimpleDraweeView previewSticker1;
    private SimpleDraweeView previewSticker2;

    /**
     * Both drawables are built with a loop count of 1, so they play once; giftLoopRunnable calls
     * reset() on them to replay.
     */
    private GifDrawable giftDrawable;
    private GifDrawable onboardingDrawable;

    /**
     * Set the first time the user scrolls near the bottom, so the rating bar demo animation runs
     * at most once per activity instance.
     */
    private boolean animationPlayed;

    /**
     * Only dismissDialogSafely and dismissDialogNow read or clear this field; both set it back to
     * null.
     */
    private SplashDialog ratingDialog;

    /**
     * Stays null until showOnboardingPromo looks it up, which is why the click listener checks it
     * before hiding it.
     */
    private RelativeLayout onboardingLayout;

    /**
     * Shared by the gift icon and the onboarding icon: it hides the onboarding overlay, if one was
     * shown, and opens the promo list.
     */
    private View.OnClickListener promoClickListener = view -> {
        if (onboardingLayout != null)
            onboardingLayout.setVisibility(View.GONE);
        startActivity(new Intent(this, PromoListActivity.class));
    };

    /**
     * Created when the activity is constructed, so it posts to the thread that built the activity;
     * it carries the gift loop.
     */
    private Handler handler = new Handler();

    /**
     * Shared interval for giftLoopRunnable: showGiftIcon sets 10000 ms and showOnboardingPromo
     * sets 2000 ms, each just before posting the runnable.
     */
    private long giftDelay = 10000; //10 sec in milis
    /**
     * Replays whichever gift drawables exist, then posts itself again after giftDelay, so it keeps
     * looping until onPause removes it from the handler.
     */
    private Runnable giftLoopRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (giftDrawable != null)
                giftDrawable.reset();
            if (onboardingDrawable != null)
                onboardingDrawable.reset();
            handler.postDelayed(this, giftDelay);
        }
    };

    /**
     * Wraps the base context through LocaleHelper before the activity uses it, so resources
     * resolve in the app's chosen language.
     */
    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }


    /**
     * Starts the app-indexing view action here; onStop ends an action built by the same
     * buildAppIndexAction.
     */
    @Override
    protected void onStart(){
        super.onStart();
        //Analytics screen tracker
        AnalyticsTracker.getInstance().trackScreen(new String[]{"main_screen"});

        FirebaseUserActions.getInstance().start(this.buildAppIndexAction());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiUtils.initActivity(this);
        // The app-opened flag is set only when the screen is not launched with coming_from_kb set
        // to true; in that case the extra is removed instead, so later reads of this intent no
        // longer see it.
        if (!getIntent().getBooleanExtra("coming_from_kb", false))
        {
          if (!AppPreferences.getInstance().isAppOpened())
            AppPreferences.getInstance().setAppOpened(true);
        }
        else
            getIntent().removeExtra("coming_from_kb");
        // The layout must be inflated before bindViews, and bindViews must run before the next
        // four calls, which all use the bound fields.
        setContentView(R.layout.activity_store);
        SdkCompat.setStatusBarColor(getWindow(), ViewUtils.getColor(this, R.color.colorPrimaryDark));
        setTitle("");
        bindViews();
        applyLocalizedTexts(AppPreferences.getInstance().getAppLanguage());
        setupRatingBar();
        loadThemePreviews();
        loadStickerPreviews();
        setupScrollListener();
        // The toolbar is installed last; applyLocalizedTexts has already invalidated the options
        // menu, so the menu is built against it.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        checkGoogleSignIn();

    }

    /**
     * isFirstEntered is checked and cleared once: the first visit shows the onboarding promo if
     * promos are enabled, and every later resume shows the gift icon instead.
     */
    @Override
    protected void onResume(){
        super.onResume();

        if (AppPreferences.getInstance().isFirstEntered()){
            AppPreferences.getInstance().setFirstEntered(false);
            if (AppPreferences.getInstance().isPromoEnabled())
                showOnboardingPromo();
        }
        else
            showGiftIcon();

    }

    @Override
    protected void onPause(){
        super.onPause();
        // Stops the gift loop while the screen is hidden; onResume posts it again, so the loop is
        // never left running in the background.
        handler.removeCallbacks(giftLoopRunnable);
    }

    /**
     * Reloads both preview sets on return to the screen, which picks a new random selection from
     * the repository each time.
     */
    @Override
    protected void onRestart(){
        super.onRestart();
        loadThemePreviews();
        loadStickerPreviews();

    }

    /**
     * Builds a fresh gift drawable on each call, starts the 10-second replay loop and wires the
     * promo click listener.
     */
    private void showGiftIcon()
    {
        try
        {
            // If the GIF resource cannot be read, the exception is only printed and the icon gets
            // whatever giftDrawable held before, possibly null.
            giftDrawable = new GifDrawable(getResources(), R.raw.icon_gift);
            giftDrawable.setLoopCount(1);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        iconGift.setImageDrawable(giftDrawable);

        giftDelay = 10000;

        handler.postDelayed(giftLoopRunnable, giftDelay);

        // The icon is made visible only when promos are enabled; the click listener is attached
        // either way.
        if (AppPreferences.getInstance().isPromoEnabled())
            iconGift.setVisibility(View.VISIBLE);
        iconGift.setOnClickListener(promoClickListener);
    }

    /**
     * First-visit variant of showGiftIcon: it reveals the onboarding overlay and replays its gift
     * every 2 seconds instead of every 10.
     */
    private void showOnboardingPromo(){

        final GifImageView giftOnBoarding = (GifImageView) findViewById(R.id.promo_icon_onboarding);
        onboardingLayout = (RelativeLayout) findViewById(R.id.promo_onboarding_layout);

        try
        {
            // The overlay is made visible inside the try, before the drawable is built, so it
            // still shows if the GIF fails to load.
            onboardingLayout.setVisibility(View.VISIBLE);
            onboardingDrawable = new GifDrawable(getResources(), R.raw.icon_gift);
            onboardingDrawable.setLoopCount(1);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        giftOnBoarding.setImageDrawable(onboardingDrawable);

        giftDelay = 2000;

        handler.postDelayed(giftLoopRunnable, giftDelay);

        giftOnBoarding.setVisibility(View.VISIBLE);
        giftOnBoarding.setOnClickListener(promoClickListener);

    }

    private void setupScrollListener()
    {
        // Watches every scroll change to detect when the user reaches the bottom of the page,
        // where the rating bar sits.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                // Measures the gap between the bottom of the last child plus padding and the
                // bottom edge of the visible area; e.g. child bottom 2000, padding 0, height 800,
                // scrollY 1185 gives 2000 − 1985 = 15, which is within 20 px, so the demo plays.
                if (scrollView != null &&
                    ((scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom() + scrollView.getPaddingBottom()) -
                    (scrollView.getHeight() + scrollView.getScrollY()) <= 20) && !animationPlayed)
                {
                    animationPlayed = true;
                    // Sweeps the bar from 0 to max in 600 ms; each step goes through
                    // onProgressChanged, so the stars and segments fill up one by one.
                    ObjectAnimator animator = ObjectAnimator.ofInt(ratingSeekBar, "progress", 0, ratingSeekBar.getMax());
                    animator.setDuration(600);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.start();
                       /*
                        * clears the rating bar one second after the animation ends
                        */
                    animator.addListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animator)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator)
                        {
                            // After a one-second pause the bar returns to 0, which repaints it
                            // empty through onProgressChanged; the rating stored in preferences is
                            // not changed, because only onStopTrackingTouch writes it.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    ratingSeekBar.setProgress(0);
                                }
                            }, 1000);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator)
                        {
                        }
                    });
                }
            }
        });
    }

    /**
     * Picks one of three paths: a stored user token plus a cached Google account logs the user in
     * to the backend directly; no cached account starts the Google sign-in screen; an account
     * without a token goes through onSignedIn.
     */
    public void checkGoogleSignIn()
    {
        GoogleSignInAccount alreadyloggedAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (AppPreferences.getInstance().getUserToken() != null && alreadyloggedAccount != null)
        {
            GoogleApiHelper.getInstance().loginUserToParse();
        }
        else if(alreadyloggedAccount == null)
        {
            GoogleSignInClient mGoogleSignInClient = GoogleApiHelper.getInstance().getGoogleSignInApiClient();
            // If the helper has no client yet, nothing happens and the user stays signed out.
            if (mGoogleSignInClient != null)
            {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // Request code 9001 is matched in onActivityResult, which passes the result to
                // handleSignInResult.
                startActivityForResult(signInIntent, 9001);
            }
        }
        else
        {
            onSignedIn(alreadyloggedAccount);
        }
    }

    private void applyLocalizedTexts(String currentLang)
    {
        // Strings are read from a context updated to the given language, so texts follow the
        // in-app language setting even when it differs from the device locale.
        Resources resources = LocaleHelper.updateResources(this, currentLang).getResources();
        ((TextView) findViewById(R.id.themes_more)).setText(resources.getString(R.string.activity_store_more_txt));
        ((TextView) findViewById(R.id.stickers_more)).setText(resources.getString(R.string.activity_store_more_txt));
        ((TextView) findViewById(R.id.number_row_txt)).setText(resources.getString(R.string.activity_store_number_bar_text));
        ((TextView) findViewById(R.id.swiping_txt)).setText(resources.getString(R.string.activity_store_swiping_text));
        ((TextView) findViewById(R.id.auto_correct_txt)).setText(resources.getString(R.string.activity_store_auto_correct_text));
        ((TextView) findViewById(R.id.more_settings_txt)).setText(resources.getString(R.string.activity_store_amp_more));
        ((Button) findViewById(R.id.keyboard_view_settings_btn)).setText(resources.getString(R.string.view_settings));
        ((TextView) findViewById(R.id.themes_categ)).setText(resources.getString(R.string.activity_store_themes_title));
        ((TextView) findViewById(R.id.stickers_categ)).setText(resources.getString(R.string.activity_store_stickers_title));
        ((TextView) findViewById(R.id.fonts_categ)).setText(resources.getString(R.string.activity_store_fonts_title));
        ((TextView) findViewById(R.id.sounds_categ)).setText(resources.getString(R.string.activity_store_sounds_title));
        ((TextView) findViewById(R.id.keyboard_settings_categ)).setText(resources.getString(R.string.activity_store_keyboard_settings_title));
        ((TextView) findViewById(R.id.personal_dictionary_app)).setText(resources.getString(R.string.personal_dictionary));
        ((TextView) findViewById(R.id.title)).setText(resources.getString(R.string.how_would_you_rate_us));
        ((Button) findViewById(R.id.send_rating_btn)).setText(resources.getString(R.string.send));

        // Rebuilds the options menu so its titles are re-read in the same language.
        invalidateOptionsMenu();
    }

    private void bindViews()
    {
        iconGift = (GifImageView) findViewById(R.id.icon_gift);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        ratingSeekBar = (SeekBar) findViewById(R.id.seek_bar_rating);
        starLayout = (LinearLayout) findViewById(R.id.star_layout);
        starBackground1 = findViewById(R.id.star_background_1);
        starBackground2 = findViewById(R.id.star_background_2);
        starBackground3 = findViewById(R.id.star_background_3);
        starBackground4 = findViewById(R.id.star_background_4);
        previewTheme1 = (SimpleDraweeView) findViewById(R.id.preview_theme_1);
        previewTheme2 = (SimpleDraweeView) findViewById(R.id.preview_theme_2);
        previewTheme3 = (SimpleDraweeView) findViewById(R.id.preview_theme_3);
        previewTheme4 = (SimpleDraweeView) findViewById(R.id.preview_theme_4);
        previewSticker1 = (SimpleDraweeView) findViewById(R.id.preview_sticker_1);
        previewSticker2 = (SimpleDraweeView) findViewById(R.id.preview_sticker_2);
    }

    /**
     * Restores the saved rating: the cases fall through on purpose, so a stored 2 paints segment 2
     * as middle and segment 1 as start, while 3 and 4 keep their layout backgrounds; values
     * outside 1 to 4 change nothing.
     */
    private void setupRatingBar()
    {
        int progress = AppPreferences.getInstance().getRating();
        switch (progress)
        {
            case 4:
                starBackground4.setBackgroundResource(R.drawable.rating_progress_end_background);
            case 3:
                starBackground3.setBackgroundResource(R.drawable.rating_progress_middle_background);
            case 2:
                starBackground2.setBackgroundResource(R.drawable.rating_progress_middle_background);
            case 1:
                starBackground1.setBackgroundResource(R.drawable.rating_progress_start_background);
            default:
                break;
        }
        // The listener is attached after this call, so setting the restored progress here does not
        // run onProgressChanged; that is why the switch above paints the segments by hand.
        ratingSeekBar.setProgress(progress);
        ratingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Child i is lit when i ≤ progress; e.g. progress 2 lights children 0, 1 and 2 and
                // greys the rest with a colour filter. The index counts every child of the layout,
                // including ones that are not ImageViews.
                for (int i = 0; i < starLayout.getChildCount(); i++)
                {
                    if (starLayout.getChildAt(i) instanceof ImageView)
                    {
                        ImageView star = (ImageView) starLayout.getChildAt(i);
                        if (i <= progress)
                        {
                            star.setImageResource(R.drawable.star_selected);
                            star.clearColorFilter();
                        }
                        else
                        {
                            star.setImageResource(R.drawable.star_unselected);
                            star.setColorFilter(ViewUtils.getColor(StoreActivity.this, R.color.text_dark_grey));
                        }
                    }
                }
                // Each branch sets all four segments, so moving down from a higher value clears
                // the segments past the new value; progress outside 0 to 4 leaves them as they
                // were.
                if (progress == 0)
                {
                    starBackground1.setBackgroundResource(R.drawable.rating_long_bar);
                    starBackground2.setBackgroundResource(R.drawable.rating_long_bar);
                    starBackground3.setBackgroundResource(R.drawable.rating_long_bar);
                    starBackground4.setBackgroundResource(R.drawable.rating_long_bar);
                }
                else if (progress == 1)
                {
                    starBackground1.setBackgroundResource(R.drawable.rating_progress_start_background);
                    starBackground2.setBackgroundResource(R.drawable.rating_long_bar);
                    starBackground3.setBackgroundResource(R.drawable.rating_long_bar);
                    starBackground4.setBackgroundResource(R.drawable.rating_long_bar);
                }
                else if (progress == 2)
                {
                    starBackground1.setBackgroundResource(R.drawable.rating_progress_start_background);
                    starBackground2.setBackgroundResource(R.drawable.rating_progress_middle_background);
                    starBackground3.setBackgroundResource(R.drawable.rating_long_bar);
                    starBackground4.setBackgroundResource(R.drawable.rating_long_bar);
                }
                else if (progress == 3)
                {
                    starBackground1.setBackgroundResource(R.drawable.rating_progress_start_background);
                    starBackground2.setBackgroundResource(R.drawable.rating_progress_middle_background);
                    starBackground3.setBackgroundResource(R.drawable.rating_progress_middle_background);
                    starBackground4.setBackgroundResource(R.drawable.rating_long_bar);
                }
                else if (progress == 4)
                {
                    starBackground1.setBackgroundResource(R.drawable.rating_progress_start_background);
                    starBackground2.setBackgroundResource(R.drawable.rating_progress_middle_background);
                    starBackground3.setBackgroundResource(R.drawable.rating_progress_middle_background);
                    starBackground4.setBackgroundResource(R.drawable.rating_progress_end_background);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Only a finished touch drag saves the rating; setProgress calls from the scroll
                // demo or from onClickStar do not reach this method.
                AppPreferences.getInstance().setRating(seekBar.getProgress());
            }
        });
    }

    /**
     * Placeholders are set first so the cards show bundled images until the repository callback
     * arrives, and stay in place if it returns nothing.
     */
    private void loadThemePreviews()
    {
        previewTheme1.getHierarchy().setPlaceholderImage(R.drawable.preview_theme1);
        previewTheme2.getHierarchy().setPlaceholderImage(R.drawable.preview_theme2);
        previewTheme3.getHierarchy().setPlaceholderImage(R.drawable.preview_theme3);
        previewTheme4.getHierarchy().setPlaceholderImage(R.drawable.preview_theme4);
        StoreRepository.getInstance().loadThemes("trending", new StoreRepository.ThemesCallback()
        {
            @Override
            public void onThemesLoaded(List<StoreItem> themeList)
            {
                if (themeList == null || themeList.isEmpty())
                    return;
                // Four distinct indices when the list has at least four themes; a shorter list
                // makes pickRandomIndices reuse entries.
                int[] indexRandom = pickRandomIndices(themeList.size(), 4);
                loadPreview(themeList, previewTheme1, indexRandom[0]);
                loadPreview(themeList, previewTheme2, indexRandom[1]);
                loadPreview(themeList, previewTheme3, indexRandom[2]);
                loadPreview(themeList, previewTheme4, indexRandom[3]);
            }
        });
    }

    /**
     * On SDK 21 and above the item's preview URI is used as is; older versions load it after
     * AppUtils.toHttpUri converts it. The index must be within the list.
     */
    private void loadPreview(List<StoreItem> itemList, SimpleDraweeView imageView, int index)
    {
        if (Build.VERSION.SDK_INT >= 21)
            loadImage(itemList.get(index).imagePreview, imageView);
        else
            loadImage(AppUtils.toHttpUri(itemList.get(index).imagePreview), imageView);
    }

    /**
     * Passing the view's current controller as the old one lets Fresco reuse it rather than build
     * a new one for each load; tap-to-retry lets the user reload a failed image.
     */
    private void loadImage(Uri url, SimpleDraweeView imageView)
    {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(url).build();
        PipelineDraweeControllerBuilder newDrawController = Fresco.newDraweeControllerBuilder().setImageRequest(request);
        newDrawController.setTapToRetryEnabled(true);
        imageView.setController(newDrawController.setOldController(imageView.getController()).build());
    }


    private void loadStickerPreviews()
    {
        previewSticker1.getHierarchy().setPlaceholderImage(R.drawable.sticker_preview1);
        previewSticker2.getHierarchy().setPlaceholderImage(R.drawable.sticker_preview2);
        // A null category is passed here, unlike the "trending" request for themes.
        StoreRepository.getInstance().loadStickers(null, new StoreRepository.StickersCallback()
        {
            @Override
            public void onStickersLoaded(ArrayList<String> trendingGroups, List<StoreItem> stickerList)
            {
                // Trending groups are stored before the empty check, so they are saved even when
                // no stickers come back.
                AppPreferences.getInstance().setTrendingGroups(trendingGroups);
                if (stickerList == null || stickerList.isEmpty())
                    return;
                int[] indexRandom = pickRandomIndices(stickerList.size(), 2);
                loadPreview(stickerList, previewSticker1, indexRandom[0]);
                loadPreview(stickerList, previewSticker2, indexRandom[1]);
            }
        });
    }

    /**
     * Shuffles the numbers 0 to totalSize−1 and takes the first toTake, wrapping around when there
     * are too few; e.g. size 3 and toTake 4 give shuffled[0], [1], [2], [0]. totalSize must be
     * above zero, as the modulo divides by it; both callers return early on empty lists.
     */
    private int[] pickRandomIndices(int totalSize, int toTake)
    {
        List<Integer> randomNumbers = new ArrayList<>();
        int[] indexes = new int[toTake];
        for (int i = 0; i < totalSize; i++)
            randomNumbers.add(i);
        Collections.shuffle(randomNumbers);
        for (int i = 0; i < toTake; i++)
            indexes[i] = randomNumbers.get(i % totalSize);
        return indexes;
    }
    public void dismissDialog()
    {
        dismissDialogSafely();
    }

    /**
     * Dismisses the dialog only while its owning activity is neither finishing nor destroyed,
     * because dismissing a dialog whose window is already gone can throw; isDestroyed is only
     * checked on JELLY_BEAN_MR1 and later, where it exists.
     */
    private void dismissDialogSafely()
    {
        if (ratingDialog != null)
        {
            if (ratingDialog.isShowing())
            {
                // Assumes the dialog's context is a ContextWrapper and unwraps it to reach the
                // activity that owns the dialog.
                Context context = ((ContextWrapper) ratingDialog.getContext()).getBaseContext();
                if (context instanceof Activity)
                {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
                            dismissDialogNow();
                    }
                    else if (!((Activity) context).isFinishing())
                        dismissDialogNow();
                }
                else
                    dismissDialogNow();
            }
            // Cleared in every case, whether or not a dismiss happened, so a second call is a
            // no-op.
            ratingDialog = null;
        }
    }

    /**
     * After dismissing, it may chain straight into the DialogHelper dialog when preferences say
     * one is due; any exception is swallowed, and the finally block clears the field even on
     * failure.
     */
    public void dismissDialogNow()
    {
        try
        {
            ratingDialog.dismiss();

            if (AppPreferences.getInstance().shouldShowDialog())
            {
                DialogHelper dialogHelper = new DialogHelper(this, new DialogListener(this), 0);
                dialogHelper.show();
            }
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            ratingDialog = null;
        }
    }

    /**
     * Sets every item title in the current app language and shows either the logout item or the
     * sign-in item, based on whether a Google account name is stored.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.tt_menu, menu);

        Resources resources = LocaleHelper.updateResources(this, AppPreferences.getInstance().getAppLanguage()).getResources();

        MenuItem TTContactMenuItem = menu.findItem(R.id.contact_us_menu);
        TTContactMenuItem.setTitle(resources.getText(R.string.option_menu_contact_us));

        MenuItem TTRateMenuItem = menu.findItem(R.id.rate_us_menu);
        TTRateMenuItem.setTitle(resources.getText(R.string.option_menu_rate_us));

        MenuItem TTPrivacyMenuItem = menu.findItem(R.id.privacy_and_policy_menu);
        TTPrivacyMenuItem.setTitle(resources.getText(R.string.option_menu_privacy_and_policy));

        MenuItem TTLicenseAgreementMenuItem = menu.findItem(R.id.license_agreement_menu);
        TTLicenseAgreementMenuItem.setTitle(resources.getText(R.string.option_menu_license_agrement));

        MenuItem TTNewsMenuItem = menu.findItem(R.id.news_menu);
        TTNewsMenuItem.setTitle(resources.getText(R.string.option_menu_news));

        if (AppPreferences.getInstance().getGoogleAccountName() != null)
        {
            MenuItem logoutMenuItem = menu.findItem(R.id.logout_menu);
            logoutMenuItem.setVisible(true);
            MenuItem signInMenuItem = menu.findItem(R.id.sign_in_menu);
            signInMenuItem.setVisible(false);
        }
        else
        {
            // With no stored account, the Google sign-in API is started here as the menu is built.
            GoogleApiHelper.getInstance().startGoogleSignApi(this,true);
            MenuItem logoutMenuItem = menu.findItem(R.id.logout_menu);
            logoutMenuItem.setVisible(false);
            MenuItem signInMenuItem = menu.findItem(R.id.sign_in_menu);
            signInMenuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The whole main group stays hidden while the first-entered flag is still set.
        menu.setGroupVisible(R.id.main_menu_group, !AppPreferences.getInstance().isFirstEntered());
        // Titles are set again here because applyLocalizedTexts, onSignedIn and onSignedOut all
        // invalidate the menu and the language may have changed in between.
        Resources resources = LocaleHelper.updateResources(this, AppPreferences.getInstance().getAppLanguage()).getResources();

        MenuItem TTContactMenuItem = menu.findItem(R.id.contact_us_menu);
        TTContactMenuItem.setTitle(resources.getText(R.string.option_menu_contact_us));

        MenuItem TTRateMenuItem = menu.findItem(R.id.rate_us_menu);
        TTRateMenuItem.setTitle(resources.getText(R.string.option_menu_rate_us));

        MenuItem TTPrivacyMenuItem = menu.findItem(R.id.privacy_and_policy_menu);
        TTPrivacyMenuItem.setTitle(resources.getText(R.string.option_menu_privacy_and_policy));

        MenuItem TTLicenseAgreementMenuItem = menu.findItem(R.id.license_agreement_menu);
        TTLicenseAgreementMenuItem.setTitle(resources.getText(R.string.option_menu_license_agrement));

        MenuItem TTNewsMenuItem = menu.findItem(R.id.news_menu);
        TTNewsMenuItem.setTitle(resources.getText(R.string.option_menu_news));

        if (AppPreferences.getInstance().getGoogleAccountName() != null)
        {
            MenuItem logoutMenuItem = menu.findItem(R.id.logout_menu);
            logoutMenuItem.setTitle(resources.getText(R.string.log_out));
        }
        else
        {
            GoogleApiHelper.getInstance().startGoogleSignApi(this,true);
            MenuItem signInMenuItem = menu.findItem(R.id.sign_in_menu);
            signInMenuItem.setTitle(resources.getText(R.string.log_in));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue = true;
        switch (item.getItemId())
        {
            case R.id.contact_us_menu:
                sendFeedbackEmail();
                break;
            case R.id.rate_us_menu:
                openPlayStore();
                break;
            case R.id.logout_menu:
                // Sign-out is asynchronous; local account data is cleared only in the completion
                // callback, and if the client is null the menu item does nothing.
                GoogleSignInClient mGoogleSignInClient = GoogleApiHelper.getInstance().getGoogleSignInApiClient();
                if (mGoogleSignInClient != null)
                {
                    mGoogleSignInClient.signOut()
                      .addOnCompleteListener(this, new OnCompleteListener<Void>()
                      {
                          public void onComplete(Task<Void> task)
                          {
                              onSignedOut();
                          }
                      });
                }
                break;
            case R.id.sign_in_menu:
                // Goes through the same branching as at startup, so a cached account may be used
                // without showing the sign-in screen.
                checkGoogleSignIn();
                break;
            case R.id.privacy_and_policy_menu:
                Uri privacyAndPolicyUri = Uri.parse(getString(R.string.privacy_and_policy_uri));
                startActivity(new Intent(Intent.ACTION_VIEW, privacyAndPolicyUri));
                break;
            case R.id.license_agreement_menu:
                Uri eulaUri = Uri.parse(getString(R.string.eula_uri));
                startActivity(new Intent(Intent.ACTION_VIEW, eulaUri));
                break;
            case R.id.news_menu:
                Uri newsUri = Uri.parse(getString(R.string.news_uri));
                startActivity(new Intent(Intent.ACTION_VIEW, newsUri));
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the settings screen opened from cardItemClicked; texts are re-applied
        // on return in case the language changed there.
        if (requestCode == 11)
            applyLocalizedTexts(AppPreferences.getInstance().getAppLanguage());
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 9001) {
            // Any other request code is ignored.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws the sign-in ApiException instead of returning it; a null account is dropped
     * without change.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        try
        {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null)
                onSignedIn(account);
        }
        catch (ApiException e)
        {
            // Status code 16 is reported to the helper as a user cancellation; every other failure
            // code is dropped.
            if (e.getStatusCode() == 16)
                GoogleApiHelper.getInstance().userCancelledSignIn();
        }
    }


    /*
        GoogleSignInInterface listeners
     */
    @Override
    public void onSignInSuccessful()
    {

    }

    @Override
    public void onSignInFailed()
    {

    }

    @Override
    public void onSignInFailedNeedMoreInfo()
    {

    }

    @Override
    public Activity getSignInCallingActivity()
    {
        return null;
    }

    /**
     * Stores the given name and email, logs the user in to the backend and rebuilds the menu so
     * the logout item replaces the sign-in item.
     */
    public void onSignedIn(GoogleSignInAccount acct) {
        AppPreferences.getInstance().setGoogleAccountName(acct.getGivenName());
        AppPreferences.getInstance().setGoogleEmail(acct.getEmail());
        GoogleApiHelper.getInstance().loginUserToParse();
        invalidateOptionsMenu();
    }

    /**
     * Clears the token, email and account name; with the name now null, the rebuilt menu shows the
     * sign-in item again.
     */
    public void onSignedOut() {
        AppPreferences.getInstance().setUserToken(null);
        AppPreferences.getInstance().setGoogleEmail(null);
        AppPreferences.getInstance().setGoogleAccountName(null);
        invalidateOptionsMenu();
    }

    /**
     * Dispatches on the clicked view's id. The MainActivity intent with main_screen is built up
     * front but started only by the card branches, each of which adds its own destination extra.
     */
    public void cardItemClicked(View view)
    {
        Intent intent = new Intent(StoreActivity.this, MainActivity.class);
        intent.putExtra("main_screen", true);

        switch (view.getId())
        {
            case R.id.facebook:
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_uri)));
                startActivity(facebookIntent);
                break;
            case R.id.twitter:
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_uri)));
                startActivity(twitterIntent);
                break;
            case R.id.instagram:
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.instagram_uri)));
                startActivity(instagramIntent);
                break;
            case R.id.about:
                // The about card opens the same news link as the options menu.
                Intent aboutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.news_uri)));
                startActivity(aboutIntent);
                break;
            case R.id.contact:
                sendFeedbackEmail();
                break;
            case R.id.trending_card:
                intent.putExtra("extra_go_to_trending_themes", true);
                startActivity(intent);
                break;
            case R.id.stickers_trending_card:
                intent.putExtra("extra_go_to_trending_stickers", true);
                startActivity(intent);
                break;
            case R.id.fonts_trending_card:
                intent.putExtra("extra_go_to_fonts", true);
                startActivity(intent);
                break;
            case R.id.sounds_trending_card:
                intent.putExtra("extra_go_to_sounds", true);
                startActivity(intent);
                break;
            case R.id.keyboard_settings_card:
            case R.id.keyboard_view_settings_btn:
                intent.putExtra("extra_go_to_settings", true);
                // Started for result with code 11 so onActivityResult can refresh the localized
                // texts when settings return.
                startActivityForResult(intent, 11);
                break;
            case R.id.personal_dictionary_card:
                Intent intentPD = new Intent(StoreActivity.this, UserDictionaryActivity.class);
                intentPD.putExtra("extra_screen_path", "main_screen");
                startActivity(intentPD);
                break;
            case R.id.send_rating_btn:
                // Sends the bar progress, not the star count: the fourth star gives 3.
                int rating = ratingSeekBar.getProgress();
                handleRating(rating);
                break;
        }
    }

    /**
     * Logs the value under rate_us_star, then sends 3 and above to the Play Store and lower values
     * to the feedback dialog; e.g. a star tagged 4 sets progress 3 and opens the store, while one
     * tagged 3 sets progress 2 and shows the dialog.
     */
    public void handleRating( int rating)
    {
        Bundle shareBundle = new Bundle();
        shareBundle.putInt("rate_us_star",rating);
        AnalyticsTracker.getInstance().logEvent("rate_us_card", shareBundle);
        if (rating >= 3)
            openPlayStore();
        else
            showRatingDialog();
    }

    /**
     * Tries the market scheme first; when no app can handle it, ActivityNotFoundException is
     * caught and the same listing is opened as a web link instead.
     */
    public void openPlayStore()
    {
        String packageName = getPackageName();
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        catch (ActivityNotFoundException accessNotAllowed)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Only the positive button gets a listener, which opens the feedback email; the negative
     * button keeps the dialog's default behaviour.
     */
    private void showRatingDialog()
    {
        MaterialDialog materialDialog = new MaterialDialog.Builder(this).title(getString(R.string.rating_default_title_support))
                .positiveText(getString(R.string.rating_accept))
                .negativeText(getString(R.string.rating_refuse))
                .positiveColorRes(R.color.tt_red_color)
                .negativeColorRes(R.color.tt_red_color)
                .content(getString(R.string.rating_support_text))
                .build();

        materialDialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendFeedbackEmail();
            }
        });
        materialDialog.show();
    }


    /**
     * Fills recipient, subject and body from string resources and shows an app chooser, so the
     * user picks the mail client each time.
     */
    private void sendFeedbackEmail()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("plain/text");

        String emailAddress = getString(R.string.rate_us_email);
        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
        String[] emailArray = {emailAddress};
        intent.putExtra(Intent.EXTRA_EMAIL, emailArray);

        String emailSubject = getString(R.string.feedback_email_subject);
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

        String emailTextPreFill = getString(R.string.feedback_email_text_prefill);
        intent.putExtra(Intent.EXTRA_TEXT, emailTextPreFill);

        String chooseAppLabel = getString(R.string.feedback_app_chooser_title);
        startActivity(Intent.createChooser(intent, chooseAppLabel));
    }

    /**
     * The view's tag must hold an integer star number from 1 up; it is parsed from text, so any
     * other tag throws NumberFormatException. Setting the progress repaints the bar but does not
     * save the rating.
     */
    public void onClickStar(View v)
    {
        int rating = Integer.parseInt(String.valueOf(v.getTag()));
        ratingSeekBar.setProgress(rating - 1);
    }

    /**
     * Builds a new view action on each call; onStart and onStop each build their own to start and
     * end indexing for this screen.
     */
    public Action buildAppIndexAction() {
        return Actions.newView("Store",
                "http://[ENTER-YOUR-URL-HERE]");
    }

    @Override
    public void onStop(){
        // The action is ended before super.onStop, mirroring onStart, which starts it after
        // super.onStart.
        FirebaseUserActions.getInstance().end(this.buildAppIndexAction());
        super.onStop();
    }
}
