/*
 * Full-screen, non-cancelable splash dialog that plays a raw animated resource once through Fresco
 * and then lets the user continue. Building it with a SimpleSetupActivity selects the setup path:
 * the end of the animation reveals the start button, and pressing it asks the setup activity to
 * dismiss the splash. The main path instead collapses the MainActivity floating button when the
 * animation ends or the button is pressed. The timing fields are read from remote config when the
 * dialog is built.
 */
package com.zenrelio.keyboard.app.main.splashscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.RemoteConfigManager;
import com.zenrelio.keyboard.api.TranslateDraweeView;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.setup.SimpleSetupActivity;

public class SplashDialog extends Dialog {
    /**
     * Read from remote config once per dialog, at construction, and cast to int.
     */
    int durationMs = (int)RemoteConfigManager.getInstance().getConfig().loadingDialogTimeoutMillis;
    float progress;
    int maxProgress = 50;
    Handler handler;
    private TranslateDraweeView splashGif;
    private Button startButton;
    private MainActivity mainActivity;
    private SimpleSetupActivity setupActivity;

    public SplashDialog(SimpleSetupActivity setupActivity) {
        super(setupActivity, R.style.FullScreenDialogTheme);
        this.setupActivity = setupActivity;
        // Not cancelable, so the back key does not dismiss it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_zenrelio);
        splashGif = findViewById(R.id.splash_gif);

        startButton = findViewById(R.id.start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the main activity when one is attached; otherwise the setup activity
                // dismisses the splash.
                if(mainActivity != null) {
                    mainActivity.collapseFab();
                }
                else {
                    setupActivity.dismissSplash();
                }

            }
        });

        // The setup path runs whenever a setup activity was given.
        if(setupActivity != null) {
            playSplashForSetup();
        }
        else{
            playSplashForMain();
        }

        // The integer division happens before the widening to float: a durationMs of 3000 with a
        // maxProgress of 50 gives 60.0, and 3049 also gives 60.0.
        progress = durationMs/maxProgress;
        handler = new Handler();

    }

    private void playSplashForSetup() {
        // Wraps the raw resource in an image request only to get a resource URI for the
        // controller.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithResourceId(R.raw.splash_animation)
                .build();
        // Autoplay is off so that a ValueAnimator built from the drawable drives playback, which
        // allows a single run and an end callback.
        com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setUri(imageRequest.getSourceUri())
                .setAutoPlayAnimations(false)
                .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object extraInfo, Animatable anim) {
                        // anim is null when the decoded image is not animated; in that case this
                        // path never reveals the start button.
                        if (anim != null) {
                            com.facebook.fresco.animation.drawable.AnimatedDrawable2 animatedDrawable2 = (com.facebook.fresco.animation.drawable.AnimatedDrawable2) anim;
                            final ValueAnimator animation = com.facebook.fresco.animation.drawable.animator.AnimatedDrawable2ValueAnimatorHelper.createValueAnimator(animatedDrawable2);
                            // A repeat count of 0 plays the frames once, so onAnimationEnd fires.
                            animation.setRepeatCount(0);
                            animation.start();
                            animation.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Reveals the start button only after the single playback
                                    // completes.
                                    startButton.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }).build();
        splashGif.setController(controller);
    }

    private void playSplashForMain() {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithResourceId(R.raw.splash_animation)
                .build();
        // Same controller setup as the setup path, but the end of the animation collapses the main
        // activity's floating button instead of revealing the start button.
        com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setUri(imageRequest.getSourceUri())
                .setAutoPlayAnimations(false)
                .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object extraInfo, Animatable anim) {
                        if (anim != null) {
                            com.facebook.fresco.animation.drawable.AnimatedDrawable2 animatedDrawable2 = (com.facebook.fresco.animation.drawable.AnimatedDrawable2) anim;
                            final ValueAnimator animation = com.facebook.fresco.animation.drawable.animator.AnimatedDrawable2ValueAnimatorHelper.createValueAnimator(animatedDrawable2);
                            animation.setRepeatCount(0);
                            animation.start();
                            animation.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Needs mainActivity to be non-null when the animation ends.
                                    mainActivity.collapseFab();
                                }
                            });
                        }
                    }
                }).build();
        splashGif.setController(controller);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
