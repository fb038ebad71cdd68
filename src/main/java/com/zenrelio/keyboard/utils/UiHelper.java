/*
 * Static helpers for the app's UI: red-styled snackbars anchored to the activity's content view,
 * circular reveal and hide animations, dialogs built on MaterialDialog or the app's own dialog
 * classes, a journey notification, a share chooser and dp-to-pixel conversion. The class holds no
 * state, so each method can be called on its own. showSnackbarWithAction builds on
 * createRedSnackbar, and showInfoDialog forwards to showInfoDialogWithCallbacks. circularReveal
 * uses the platform animator on API 21 and later and the io.codetail support animator below that.
 */
package com.zenrelio.keyboard.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.api.ConfirmDialog;
import com.zenrelio.keyboard.api.JourneyCompletedDialog;
import com.zenrelio.keyboard.api.JourneyHelpDialog;
import com.zenrelio.keyboard.api.NameDialog;
import com.zenrelio.keyboard.api.PhotoDialog;
import com.zenrelio.keyboard.app.main.MainActivity;
import com.zenrelio.keyboard.app.main.store.profile.ProfileFragment;
import com.zenrelio.keyboard.journey.AlarmJourneyReceiver;
import com.zenrelio.keyboard.journey.JourneyActivity;

public class UiHelper {

    /**
     * Does nothing when createRedSnackbar returns null, which happens when there is no activity or
     * no content view. An action button is added only when a listener is given, and a null label
     * becomes an empty string so setAction still gets text.
     */
    public static void showSnackbarWithAction(Activity activity, CharSequence sequence, String action, final View.OnClickListener listener) {
        Snackbar snackbar = createRedSnackbar(activity, sequence);
        if (snackbar == null) return;
        if (listener != null) {
            action = (action == null ? "" : action);
            snackbar.setAction(action, listener);
        }
        snackbar.show();
    }

    /**
     * Callers must check for null, because the snackbar needs the android.R.id.content view as its
     * anchor. On success it returns a long-duration snackbar with red action text and a
     * colorPrimaryDark background, not yet shown.
     */
    public static Snackbar createRedSnackbar(Activity activity, CharSequence sequence) {
        if ((activity == null) || (activity.findViewById(android.R.id.content) == null)) {
            return null;
        }

        // Let's create the snackbar
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), sequence, Snackbar.LENGTH_LONG);

        snackbar.setActionTextColor(ContextCompat.getColor(activity.getBaseContext(), R.color.tt_red_color));
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(activity.getBaseContext(), R.color.colorPrimaryDark));

        return snackbar;
    }

    /**
     * Returns false and leaves the view alone when ViewUtils.canAnimate rejects it; otherwise it
     * starts an animation (or its fallback) and returns true. A duration of zero or less keeps the
     * animator's default length.
     */
    public static boolean circularReveal(final View view, final AnimatorListenerAdapter animatorListener, boolean reveal, int x, int y, long duration) {
        if (!ViewUtils.canAnimate(view)) {
            return false;
        }

        int width = view.getWidth();
        int height = view.getHeight();
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        // The radius is half the diagonal, so radius * 2f is the full diagonal, which reaches
        // every corner from any point inside the view. For example, a 200x100 view gives halves
        // 100 and 50, a radius of about 111.8 and an end radius of about 223.6.
        float radius = (float) Math.hypot(halfWidth, halfHeight);
        // A negative coordinate means the centre of the view on that axis.
        x = x < 0 ? halfWidth : x;
        y = y < 0 ? halfHeight : y;
        if (Build.VERSION.SDK_INT >= 21) {
            Animator anim = null;
            if (reveal) {
                anim = ViewAnimationUtils.createCircularReveal(view, x, y, 0, radius * 2f);
                anim.setInterpolator(new AccelerateInterpolator());
            } else {
                // Hiding shrinks the circle to zero and then sets the view INVISIBLE when the
                // animation ends, so the view stays hidden afterwards.
                anim = ViewAnimationUtils.createCircularReveal(view, x, y, radius * 2f, 0);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
            }
            if (animatorListener != null) {
                anim.addListener(animatorListener);
            }
            if (duration > 0) anim.setDuration(duration);
            // The view is made VISIBLE before starting in both modes: a reveal needs the view
            // drawn as the circle grows, and a hide needs it visible until its end listener runs.
            view.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            try {
                // Below API 21 the io.codetail animator mirrors the platform branch, with the same
                // radii and interpolators and the same end-of-hide step.
                io.codetail.animation.SupportAnimator anim = null;
                if (reveal) {
                    anim = io.codetail.animation.ViewAnimationUtils.createCircularReveal(view, x, y, 0, radius * 2f);
                    anim.setInterpolator(new AccelerateInterpolator());
                } else {
                    anim = io.codetail.animation.ViewAnimationUtils.createCircularReveal(view, x, y, radius * 2f, 0);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.addListener(new io.codetail.animation.SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {

                        }

                        @Override
                        public void onAnimationEnd() {
                            view.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel() {

                        }

                        @Override
                        public void onAnimationRepeat() {

                        }
                    });
                }
                if (animatorListener != null) {
                    // The support animator has its own listener type, so the caller's
                    // AnimatorListenerAdapter is wrapped, and every callback receives a null
                    // Animator. Caller listeners must therefore not use that argument.
                    anim.addListener(new io.codetail.animation.SupportAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart() {
                            animatorListener.onAnimationStart(null);
                        }

                        @Override
                        public void onAnimationEnd() {
                            animatorListener.onAnimationEnd(null);
                        }

                        @Override
                        public void onAnimationCancel() {
                            animatorListener.onAnimationCancel(null);
                        }

                        @Override
                        public void onAnimationRepeat() {
                            animatorListener.onAnimationRepeat(null);
                        }
                    });
                }
                // The support animator takes an int duration, so the long is narrowed here.
                if (duration > 0) anim.setDuration((int) duration);
                view.setVisibility(View.VISIBLE);
                anim.start();
            } catch (Exception e) {
                if (!reveal) {
                    view.setVisibility(View.INVISIBLE);
                }

                view.setVisibility(View.VISIBLE);
                // When the support animator throws, a given listener still receives a start call
                // and then an end call 200 ms later. The Handler is bound to the calling thread's
                // Looper, so that thread must have one.
                if (animatorListener != null) {
                    animatorListener.onAnimationStart(null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animatorListener.onAnimationEnd(null);
                        }
                    },200);
                }
            }
        }
        return true;
    }

    public static void showInfoDialog(Activity activity, String title, String content) {
        showInfoDialogWithCallbacks(activity, title, content, null, null);
    }

    /**
     * Builds a ConfirmDialog from the title and content and shows it at once.
     */
    public static void showInfoDialogWithCallbacks(Activity activity, String title, String content, final Runnable positiveRun, final Runnable negativeRun) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity, title, content);
        confirmDialog.show();
    }

    public static void showProfileDialog(MainActivity activity, final ProfileFragment profileFragment, boolean hasButton) {
        PhotoDialog photoDialog = new PhotoDialog(activity, profileFragment, hasButton);
        photoDialog.show();
    }

    public static void showAccountDialog(MainActivity activity) {
        NameDialog accountNameDialog = new NameDialog(activity);
        accountNameDialog.show();
    }

    /**
     * The request code is the current time masked to its low 28 bits, so calls made at different
     * moments usually get separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras when a
     * code repeats. The intent opens JourneyActivity and marks it with from_notification.
     */
    public static void showJourneyNotification(Context context, String title, String text) {
        Intent intent = new Intent(context, JourneyActivity.class);
        intent.putExtra("from_notification", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) (System.currentTimeMillis()&0xfffffff), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "JourneyChannel")
                        .setSmallIcon(R.drawable.ic_notification_logo)
                        .setContentTitle((CharSequence) title)
                        .setContentText(text)
                        .setPriority(0)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);

        // AlarmJourneyReceiver.createChannel runs before every notify, so posting never depends on
        // the channel having been set up elsewhere.
        AlarmJourneyReceiver.createChannel(context);
        // The fixed id 10 makes each journey notification replace the previous one instead of
        // stacking.
        notificationManager.notify(10, notificationBuilder.build());
    }

    /**
     * Shows a single-button dialog whose OK button only dismisses it.
     */
    public static void showNetworkErrorDialog(Context context) {
        new MaterialDialog.Builder(context)
                .title(R.string.network_error_dialog_title)
                .content(context.getString(R.string.network_error_dialog_content))
                .positiveText(context.getString(R.string.generic_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }


    public static void showCustomViewDialog(Context context, int resourceId, String title, final Runnable action) {
        // The one-element array lets both anonymous callbacks share a mutable flag. It makes sure
        // action runs exactly once: pressing OK runs it, and the dismissal that follows finds the
        // flag set and skips it. Back or an outside touch runs it through the dismiss listener
        // instead. action must not be null.
        final boolean[] actionRan = {false};
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .customView(resourceId, false)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .positiveText(context.getString(R.string.generic_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (!actionRan[0]) {
                            actionRan[0] = true;
                            action.run();
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!actionRan[0]) {
                            actionRan[0] = true;
                            action.run();
                        }
                    }
                }).build();

        View view = materialDialog.getCustomView();
        // The animation is started only when the custom layout contains enable_animation_view.
        // That view's drawable must be an AnimationDrawable, or the cast throws.
        ImageView imageView = view.findViewById(R.id.enable_animation_view);
        if (imageView != null) {
            AnimationDrawable enableAnimation = (AnimationDrawable) imageView.getDrawable();
            enableAnimation.start();
        }
        materialDialog.show();
    }

    public static void shareText(String sharingText, Context context) {
        // Sends plain text through a system chooser titled with generic_share_title, so the user
        // picks the receiving app.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                sharingText);
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.generic_share_title)));
    }

    public static int dpToPx(Context context, float dp) {
        float densityMultiplier = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
        // 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px, and 10 dp at density 2.625 gives 26.75,
        // which becomes 26 px.
        return (int) (dp * densityMultiplier + 0.5f);
    }

    /**
     * Shows a JourneyCompletedDialog for the activity.
     */
    public static void showNoticeDialog(Activity activity) {
        JourneyCompletedDialog journeyHelpDialog = new JourneyCompletedDialog(activity);
        journeyHelpDialog.show();
    }

    /**
     * Shows a JourneyHelpDialog for the activity.
     */
    public static void showPromptDialog(Activity activity) {
        JourneyHelpDialog journeyHelpDialog = new JourneyHelpDialog(activity);
        journeyHelpDialog.show();
    }

}
