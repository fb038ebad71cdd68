/*
 * Builds the app's home screen: a search field, three rows of most-used packs that collapse and
 * expand with an animated arrow, and cards for the journey, typing skills, idioms, promotions and
 * emoji. onAttach captures the host as MainActivity and NavigationListener, and onCreate takes the
 * activity-scoped MainViewModel from it. onCreateView inflates the layout, binds views into
 * fields, wires click handlers, starts counter animations and applies the current theme colors.
 * onActivityCreated then registers the mostUsedPacks observer and prepares the constraint sets and
 * transition, and each onResume asks the view model to rebuild the home packs. Card clicks hand
 * new fragments to the NavigationListener or start the journey activity, and onDetach clears that
 * listener.
 */
package com.zenrelio.keyboard.app.main.store;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.analytics.AnalyticsTracker;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.MainViewModel;
import com.zenrelio.keyboard.app.main.RoundedCornersFrameLayout;
import com.zenrelio.keyboard.app.main.SettingsFragment;
import com.zenrelio.keyboard.app.main.store.idioms.IdiomCategoriesFragment;
import com.zenrelio.keyboard.app.main.store.main.StoreSectionDetails;
import com.zenrelio.keyboard.app.main.store.profile.ProfileFragment;
import com.zenrelio.keyboard.app.main.store.search.results.SearchAdapter2;
import com.zenrelio.keyboard.app.main.store.search.results.SearchGlobalFragment;
import com.zenrelio.keyboard.appthemes.AppThemeRepository;
import com.zenrelio.keyboard.appthemes.ThemeColors;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.journey.JourneyActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Fields fill in lifecycle order: mainActivity in onAttach, viewModel in onCreate, views in
 * onCreateView, and the most-used transition state in onActivityCreated. A method that runs before
 * its stage sees nulls.
 */
public class HomeFragment extends SettingsFragment {

    /**
     * Activity-scoped view model, obtained in onCreate only when the host was captured as
     * MainActivity. It feeds both the most-used rows and the idiom search index.
     */
    private MainViewModel viewModel;

    /**
     * Full-scale duration in milliseconds for the typing-skills counters. A counter whose meter
     * reaches 360 animates for the whole 800 ms, and smaller meters animate for proportionally
     * less time.
     */
    private int animationDuration = 800;
    /**
     * True while the most-used card shows its expanded layout. setupTransitions sets it to true,
     * and toggleMostUsed flips it after choosing the constraint set. So it holds the old state
     * when constraints are picked and the new state in onTransitionEnd.
     */
    private boolean mostUsedExpanded;

    private ImageView arrowImage;

    private RecyclerView topStickersList;
    private RecyclerView topGifList;
    private RecyclerView topSelfyList;
    private RoundedCornersFrameLayout journeyCard;
    private RoundedCornersFrameLayout typingSkillsCard;

    private EditText searchInput;
    private MainActivity mainActivity;

    /**
     * Navigation contract the host activity must implement, since onAttach casts the context to
     * it. Search passes the typed text through addFragmentWithArg. Profile and idioms call
     * addFragment and then showFragment with the same tag.
     */
    public interface NavigationListener {
        void addFragmentWithArg(Fragment fragment, String fragmentTag, String arg);

        void showFragment(String tag);

        void addFragment(Fragment fragment, String fragmentTag);
    }
    private NavigationListener navigationListener;

    /**
     * Cloned in setupTransitions from the collapsed and expanded most-used card layouts.
     * toggleMostUsed applies one of them to mostUsedContainer.
     */
    private ConstraintSet collapsedConstraints;
    private ConstraintSet expandedConstraints;
    /**
     * One 300 ms ChangeBounds with an accelerate-decelerate interpolator. It is used for the
     * most-used container and four other cards, so they move together when the container resizes.
     */
    private ChangeBounds cardTransition;

    private ConstraintLayout mostUsedContainer;

    private RoundedCornersFrameLayout idiomsCard;
    private RoundedCornersFrameLayout promoCard;
    private RoundedCornersFrameLayout emojiCard;
    private TextView currentDayText;

    //containers
    private RoundedCornersFrameLayout stickerPreviewContainer;
    private RoundedCornersFrameLayout emojiPreviewContainer;
    private RoundedCornersFrameLayout gifPreviewContainer;

    //images
    private ImageView stickerPreview;
    private ImageView emojiPreview;
    private ImageView gifPreview;
    private TextView typingSkillsWordsText;
    private TextView typingSkillsWpmText;
    private TextView typingSkillsSwipedText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener.onSettingChanged(false);
        // Records an open_home analytics event every time the fragment is created, including
        // re-creation.
        AnalyticsTracker.getInstance().track("main_app", "open_home", new String[]{"home"});
        // onAttach has already run by now, so mainActivity is set whenever the host was an
        // Activity. Without it, viewModel stays null.
        if (mainActivity != null) {
            viewModel = ViewModelProviders.of(mainActivity).get(MainViewModel.class);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets the host toolbar for the home screen: app title, hidden edit text and a visible
        // search button.
        if(mainActivity != null){
            mainActivity.setTitle(getString(R.string.zenrelio_title));
            mainActivity.hideEditText();
            mainActivity.setSearchButtonVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Must run first, because every setup call below and applyTheme read the bound fields.
        bindViews(view);

        setupSearch();
        setupJourneyCard();
        setupTypingSkills();

        // May read viewModel, which onCreate assigned before this method runs.
        setupIdiom(view);

        applyTheme(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here so the observer and transitions are set up after onCreateView has bound the
        // lists, cards and preview containers.
        setupTransitions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, which comes after onActivityCreated has
        // registered the mostUsedPacks observer.
        viewModel.buildHomePacks(viewModel.themePacks, viewModel.wallpaperPacks);
    }

    /**
     * Reads the current theme once, and the colors stay until this method is called again. It must
     * follow bindViews because it uses arrowImage and the card fields.
     */
    public void applyTheme(View view) {
        ThemeColors themeColors = AppThemeRepository.getInstance().getCurrentTheme();
        view.setBackgroundColor(themeColors.backgroundColor);

        view.findViewById(R.id.search_container).setBackgroundColor(themeColors.cardColor);

        ((ImageView) view.findViewById(R.id.icon_search)).setColorFilter(themeColors.textColor);
        view.findViewById(R.id.view5).setBackgroundColor(themeColors.textColor);

        view.findViewById(R.id.background).setBackgroundColor(themeColors.cardColor);
        arrowImage.setColorFilter(themeColors.iconColor);

        ((ImageView) view.findViewById(R.id.icon_stickers)).setColorFilter(themeColors.iconColor);
        ((TextView) view.findViewById(R.id.top_stickers_title)).setTextColor(themeColors.textColor);

        ((ImageView) view.findViewById(R.id.icon_gif)).setColorFilter(themeColors.iconColor);
        ((TextView) view.findViewById(R.id.top_gif_title)).setTextColor(themeColors.textColor);

        ((ImageView) view.findViewById(R.id.icon_emoji)).setColorFilter(themeColors.iconColor);
        ((TextView) view.findViewById(R.id.top_selfy_title)).setTextColor(themeColors.textColor);

        emojiCard.setBackgroundColor(themeColors.cardColor);
        ((ImageView) view.findViewById(R.id.icon_emojis)).setColorFilter(themeColors.iconColor);
        ((TextView) view.findViewById(R.id.emmojis_title)).setTextColor(themeColors.textColor);
        TextView emojisTextCard = view.findViewById(R.id.emojis_text);
        emojisTextCard.setBackgroundColor(themeColors.labelBackgroundColor);
        emojisTextCard.setTextColor(themeColors.labelTextColor);

        promoCard.setBackgroundColor(themeColors.cardColor);
        ((ImageView) view.findViewById(R.id.icon_promotions)).setColorFilter(themeColors.iconColor);
        ((TextView) view.findViewById(R.id.textView8)).setTextColor(themeColors.textColor);
        TextView daysTextCard = view.findViewById(R.id.textView14);
        daysTextCard.setBackgroundColor(themeColors.labelBackgroundColor);
        daysTextCard.setTextColor(themeColors.labelTextColor);

        idiomsCard.setBackgroundColor(themeColors.cardColor);
        ((ImageView) view.findViewById(R.id.icon_idioms)).setColorFilter(themeColors.iconColor);
        ((TextView) view.findViewById(R.id.idiom_of_the_day_title_card)).setTextColor(themeColors.textColor);
        TextView randomIdiom = view.findViewById(R.id.random_idiom);
        randomIdiom.setBackgroundColor(themeColors.labelBackgroundColor);
        randomIdiom.setTextColor(themeColors.labelTextColor);
        ((TextView) view.findViewById(R.id.idiom_of_the_day_more_text)).setTextColor(themeColors.textColor);

        //journey
        journeyCard.setBackgroundColor(themeColors.cardColor);
        ((ImageView) view.findViewById(R.id.icon_journey)).setColorFilter(themeColors.iconColor);
        ((TextView) view.findViewById(R.id.textView2)).setTextColor(themeColors.textColor);
        ((TextView) view.findViewById(R.id.textView5)).setTextColor(themeColors.textColor);
        view.findViewById(R.id.journey_text_background).setBackgroundColor(themeColors.labelBackgroundColor);
        ViewCompat.setBackgroundTintList(view.findViewById(R.id.journey_text_background), ColorStateList.valueOf(themeColors.labelBackgroundColor));
        ((TextView) view.findViewById(R.id.reach_day)).setTextColor(themeColors.labelTextColor);
        ((TextView) view.findViewById(R.id.current_day)).setTextColor(themeColors.labelTextColor);

        //typingSkills
        typingSkillsCard.setBackgroundColor(themeColors.cardColor);
        ((ImageView) view.findViewById(R.id.icon_typing_skills)).setColorFilter(themeColors.iconColor);
        ((TextView) view.findViewById(R.id.typing_skills)).setTextColor(themeColors.textColor);
        ((ImageView) view.findViewById(R.id.icon_words_typed_today)).setColorFilter(themeColors.iconColor);
        ((ImageView) view.findViewById(R.id.icon_typing_speed)).setColorFilter(themeColors.iconColor);
        ((ImageView)view.findViewById(R.id.icon_shared_content)).setColorFilter(themeColors.iconColor);

        ((TextView) view.findViewById(R.id.text_typing_skills_typed_today)).setTextColor(themeColors.textColor);
        ((TextView) view.findViewById(R.id.text_typing_skills_word_per_minute)).setTextColor(themeColors.textColor);
        ((TextView) view.findViewById(R.id.text_typing_skills_swiped_words)).setTextColor(themeColors.textColor);
        ((TextView) view.findViewById(R.id.typing_skills_more_text)).setTextColor(themeColors.textColor);
    }

    /**
     * Called from onActivityCreated with this fragment as the observer's lifecycle owner. It then
     * fades the previews, clones both constraint sets, builds the transition, and makes both the
     * arrow and the container toggle the card.
     */
    private void setupTransitions() {
        viewModel.mostUsedPacks.observe(this, new Observer<List<StoreSectionDetails>>() {
            @Override
            public void onChanged(List<StoreSectionDetails> sectionDetails) {
                onItemsChanged(sectionDetails);
            }

            // Section i fills row i in the order stickers, gif, selfy. The loop stops at the
            // shorter of the three rows and the section list, or as soon as the view is gone. For
            // example, two sections fill only the sticker and gif rows and leave the selfy row
            // untouched.
            public void onItemsChanged(List<StoreSectionDetails> sectionDetails) {
                RecyclerView[] lists = {topStickersList, topGifList, topSelfyList};
                int[] titles = {R.id.top_stickers_title, R.id.top_gif_title, R.id.top_selfy_title};
                for (int i = 0; i < lists.length && i < sectionDetails.size() && getView() != null; i++) {
                    lists[i].setAdapter(new SearchAdapter2(getActivity(), sectionDetails.get(i).items));
                    if (i > 0) // the most-used row has no pack title: it keeps its heading
                        ((TextView) getView().findViewById(titles[i])).setText(sectionDetails.get(i).title);
                }
            }
        });

        // Starts fading the three preview containers to fully transparent at the default duration.
        // onTransitionEnd fades them again after each expand.
        stickerPreviewContainer.animate().alpha(0f).start();
        emojiPreviewContainer.animate().alpha(0f).start();
        gifPreviewContainer.animate().alpha(0f).start();

        //cards animations
        //most_usedConstraints
        collapsedConstraints = new ConstraintSet();
        // Both card states come from layout resources rather than constraints written in code.
        collapsedConstraints.clone(getContext(), R.layout.item_most_used_card);
        //Transition
        cardTransition = new ChangeBounds();
        cardTransition.setInterpolator(new AccelerateDecelerateInterpolator());
        cardTransition.setDuration(300);

        cardTransition.addListener(new Transition.TransitionListener() {

            @Override
            public void onTransitionStart(Transition transition) {
                // Resets the sticker row to its first item and hides it while the bounds change,
                // so it reappears from the start.
                topStickersList.scrollToPosition(0);
                topStickersList.setVisibility(View.GONE);
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // mostUsedExpanded already holds the new state here, because toggleMostUsed flips
                // it right after starting the delayed transition. So the row is shown again only
                // after an expand and stays GONE after a collapse.
                if (mostUsedExpanded) {
                    topStickersList.setVisibility(View.VISIBLE);
                    stickerPreviewContainer.animate().setDuration(200).alpha(0f).start();
                    emojiPreviewContainer.animate().setDuration(200).alpha(0f).start();
                    gifPreviewContainer.animate().setDuration(200).alpha(0f).start();
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });

        //most_used Itemconstraints
        expandedConstraints = new ConstraintSet();
        expandedConstraints.clone(getContext(), R.layout.item_most_used_card_expanded);
        // With the flag set to true, the first toggle applies collapsedConstraints.
        mostUsedExpanded = true;

        // The arrow and the whole container share the same toggle.
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMostUsed();
            }
        });
        mostUsedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMostUsed();
            }
        });
    }

    /**
     * Each beginDelayedTransition has to come before applyTo, so the start bounds are captured
     * before the constraints change. For example, from the expanded state (true) it applies
     * collapsedConstraints, plays the arrow-down animation, and leaves the flag false.
     */
    private void toggleMostUsed() {
        //start transition
        TransitionManager.beginDelayedTransition(mostUsedContainer, cardTransition);
        TransitionManager.beginDelayedTransition(journeyCard, cardTransition);
        TransitionManager.beginDelayedTransition(promoCard, cardTransition);
        TransitionManager.beginDelayedTransition(typingSkillsCard, cardTransition);
        TransitionManager.beginDelayedTransition(idiomsCard, cardTransition);

        //apply the constraints for the new state
        ConstraintSet constraintsApplied = mostUsedExpanded ? collapsedConstraints : expandedConstraints;
        constraintsApplied.applyTo(mostUsedContainer);
        animateArrow(mostUsedExpanded);
        mostUsedExpanded = !mostUsedExpanded;
    }

    /**
     * The parameter shadows the field and carries the state before the toggle. True, meaning
     * collapsing, loads arrow_down_animation, and false loads arrow_up_animation. Below API 21 the
     * arrow image is left unchanged. The drawable is reloaded on each call and started whether it
     * is a platform or a compat animated vector.
     */
    private void animateArrow(boolean mostUsedExpanded) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Drawable animDrawable;
            if (!mostUsedExpanded) {
                arrowImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_up_animation));
                animDrawable = arrowImage.getDrawable();
            } else {
                arrowImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.arrow_down_animation));
                animDrawable = arrowImage.getDrawable();
            }
            if (animDrawable instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) animDrawable).start();
            } else if (animDrawable instanceof AnimatedVectorDrawableCompat) {
                ((AnimatedVectorDrawableCompat) animDrawable).start();
            }
        }
    }

    /**
     * Looks up by id every view the other methods keep in fields. The preview image views are only
     * stored here.
     */
    private void bindViews(View view) {
        arrowImage = view.findViewById(R.id.arrow);
        mostUsedContainer = view.findViewById(R.id.most_used_container);

        journeyCard = view.findViewById(R.id.journey_card_container);
        typingSkillsCard = view.findViewById(R.id.typing_skills_container);
        idiomsCard = view.findViewById(R.id.idioms_container);
        promoCard = view.findViewById(R.id.promo_container);

        emojiCard = view.findViewById(R.id.emoji_container);

        topGifList = view.findViewById(R.id.recyclerview_top_gif);
        topStickersList = view.findViewById(R.id.recyclerview_top_stickers);
        topSelfyList = view.findViewById(R.id.recyclerview_top_selfy);

        stickerPreviewContainer = view.findViewById(R.id.sticker_preview_container);
        emojiPreviewContainer = view.findViewById(R.id.emoji_preview_container);
        gifPreviewContainer = view.findViewById(R.id.gif_preview_container);

        stickerPreview = view.findViewById(R.id.sticker_preview);
        emojiPreview = view.findViewById(R.id.emoji_preview);
        gifPreview = view.findViewById(R.id.gif_preview);

        currentDayText = view.findViewById(R.id.current_day);

        searchInput = view.findViewById(R.id.search_item);

        typingSkillsWordsText = view.findViewById(R.id.text_typing_skills_typed_today);
        typingSkillsWpmText = view.findViewById(R.id.text_typing_skills_word_per_minute);
        typingSkillsSwipedText = view.findViewById(R.id.text_typing_skills_swiped_words);
    }

    private void setupSearch() {
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once onDetach has cleared the listener, the click does nothing. The search
                // fragment receives whatever text the field holds at click time.
                if (navigationListener != null) {
                    navigationListener.addFragmentWithArg(new SearchGlobalFragment(), "fragment_search_global", searchInput.getText().toString());
                }
            }
        });
    }

    private void setupJourneyCard() {
        // Counts the journey unlock day up from zero over 200 ms.
        animateNumber(currentDayText, AppPreferences.getInstance().getJourneyUnlockDay(), 200);

        journeyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), JourneyActivity.class));
            }
        });
    }

    private void setupTypingSkills() {
        typingSkillsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is tracked only when navigation can actually happen.
                if (navigationListener != null) {
                    AnalyticsTracker.getInstance().track("main_app_profile", "open_typing_skills", new String[]{"profile"});
                    navigationListener.addFragment(new ProfileFragment(), "fragment_profile");
                    navigationListener.showFragment("fragment_profile");
                }
            }
        });

        int wordsToday = AppPreferences.getInstance().getWordsTodayTypingSkills();

        // Scales against the larger of the stored maximum and today's count, so the meter stays
        // within 360. Today 150 with a stored max of 300 gives 150*360/300 = 180, and 800*180/360
        // = 400 ms. Today 500 with a max of 300 gives 360 and the full 800 ms.
        int maxWordsPerDay = AppPreferences.getInstance().getWordsMaxTypingSkills() < wordsToday ? wordsToday : AppPreferences.getInstance().getWordsMaxTypingSkills();
        int wordsPerDayMeter = wordsToday * 360 / maxWordsPerDay;

        int wpm = AppPreferences.getInstance().getWordsPerMinuteTypingSkills();
        // Words per minute use a fixed scale of 88 with no clamp. 44 wpm gives meter 180 and 400
        // ms, while 110 wpm gives 450 and 1000 ms.
        int maxWpm = 88;
        int wpmMeter = wpm * 360 / maxWpm;

        // The swiped total is the sum of the shared-content counts. It is scaled like words today,
        // against the larger of itself and the stored swiped maximum.
        int swipedWords = sumCounts(AppPreferences.getInstance().getSharedContent());
        int maxSwipedWords = AppPreferences.getInstance().getSwipedMaxTypingSkills() < swipedWords ? swipedWords : AppPreferences.getInstance().getSwipedMaxTypingSkills();
        int swipedWordsMeter = swipedWords * 360 / maxSwipedWords;

        // All of this is integer arithmetic, which truncates. For example, a meter of 100 gives
        // 800*100/360 = 222 ms.
        int wordTime = animationDuration * wordsPerDayMeter / 360;
        int wpmTime = animationDuration * wpmMeter / 360;
        int swiepWordsTime = animationDuration * swipedWordsMeter / 360;

        animateCountWithText(typingSkillsWordsText, R.string.fragment_home_typing_skills_words, wordsToday, wordTime);
        animateCountWithText(typingSkillsWpmText, R.string.fragment_home_typing_skills_word_per_minute, wpm, wpmTime);
        animateCountWithText(typingSkillsSwipedText, R.string.fragment_home_typing_skills_swiped_today, swipedWords, swiepWordsTime);
    }


    /**
     * Returns 0 for a null or empty list. The sum is kept in an int, so totals past
     * Integer.MAX_VALUE wrap. For example, [2, 3, 5] gives 10.
     */
    public int sumCounts(List<Integer> numbers) {
        if (numbers == null) return 0;
        int count = 0;
        for (int num : numbers) {
            count += num;
        }
        return count;
    }

    /**
     * Counts from 0 up to value over duration, formatting each frame's value into the string
     * resource. So the label reads through intermediate numbers before settling on value.
     */
    private void animateCountWithText(final TextView textView, final int resourseId, int value, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Fragment.getString throws IllegalStateException once the fragment is no longer
                // attached. Catching it drops the late frames and leaves the text at its last
                // value.
                try {
                    textView.setText(getString(resourseId, Integer.valueOf(animation.getAnimatedValue().toString())));
                } catch (IllegalStateException e) {
                }
            }
        });
        animator.start();
    }

    /**
     * Same counting as animateCountWithText, but shows the bare number without a string resource.
     */
    private void animateNumber(final TextView textView, int value, int duration) {
        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    textView.setText(animation.getAnimatedValue().toString());
                } catch (IllegalStateException e) {
                }
            }
        });
        animator.start();
    }


    /**
     * When a new idiom is due, it records today's day of year at once, then waits for the search
     * index and picks an idiom. Otherwise it shows the stored idiom. Either way, a click on the
     * card opens the idiom categories.
     */
    private void setupIdiom(View view) {
        TextView randomIdiom = view.findViewById(R.id.random_idiom);
        if (AppPreferences.getInstance().isRandomIdiomDue()) {
            AppPreferences.getInstance().setRandomIdiomsCreatedDay(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

            viewModel.getSearchIndexLive().observe(this, dresults -> {
                showRandomIdiom(randomIdiom, dresults);
            });
        } else {
            randomIdiom.setText(AppPreferences.getInstance().getRandomIdiom());
        }

        idiomsCard.setOnClickListener((View v) -> openIdioms(v));
    }

    /**
     * Uses the list from the first entry the map's iterator yields, which for a HashMap follows
     * hashing, not insertion order. That list must be non-empty, because Random.nextInt throws for
     * a bound of 0. The idiom is shown in double quotes but stored without them.
     */
    private static void showRandomIdiom(TextView randomIdiom, HashMap dresults) {
        List<String> list = ((List<String>) ((Map.Entry) dresults.entrySet().iterator().next()).getValue());
        String idiom = list.get(new Random().nextInt(list.size()));
        randomIdiom.setText(new StringBuffer().append("\"").append(idiom).append("\""));
        AppPreferences.getInstance().setRandomIdiom(idiom);
    }

    private void openIdioms(View v) {
        if (navigationListener != null) {
            navigationListener.addFragment(new IdiomCategoriesFragment(), "fragment_idioms_category");
            navigationListener.showFragment("fragment_idioms_category");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast to MainActivity assumes any Activity host is MainActivity.
        if (context instanceof Activity) {
            mainActivity = (MainActivity) context;
        }

        // A host that does not implement NavigationListener fails here at attach time, with a
        // message that includes the context's description.
        try {
            navigationListener = (NavigationListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSettingsMainListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, every navigation click handler on the screen becomes a no-op.
        navigationListener = null;
    }
}
