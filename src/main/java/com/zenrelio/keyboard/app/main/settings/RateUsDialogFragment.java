/*
 * Shows a five-star rating dialog and passes the chosen star count to the hosting context.
 * onAttach takes the host as the OnRatingListener. onCreateDialog inflates the layout and wires
 * every star to one click listener, which recolours the stars and schedules dismissRunnable on a
 * lazily created Handler. After 800 ms with no further tap, the runnable passes the rating to the
 * listener and closes the dialog, and onDestroyView cancels any pending run.
 */
package com.zenrelio.keyboard.app.main.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zenrelio.keyboard.R;

public class RateUsDialogFragment extends DialogFragment {

    private int selectedRating;
    private Handler handler;
    private OnRatingListener listener;

    /**
     * Reads selectedRating only when it runs, so the value reported is the one from the most
     * recent tap.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onRatingSelected(selectedRating);
            getDialog().dismiss();
        }
    };

    private View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The star's tag holds its rating as text. Tapping the star tagged "3" gives 3, so
            // children 0 to 2 of its parent get the red tint and children 3 and 4 get the grey
            // one.
            selectedRating = Integer.valueOf(v.getTag().toString());

            ViewGroup parent = (ViewGroup) v.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (i < selectedRating)
                    ((ImageView) parent.getChildAt(i)).setColorFilter(ContextCompat.getColor(getContext(),
                            R.color.tt_red_color_v2), PorterDuff.Mode.MULTIPLY);
                else
                    ((ImageView) parent.getChildAt(i)).setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_red),
                            PorterDuff.Mode.MULTIPLY);
            }

            if (handler == null)
                handler = new Handler();
            // Removing the pending run before posting restarts the 800 ms delay on each tap, so a
            // burst of quick taps reports a single rating.
            handler.removeCallbacks(dismissRunnable);
            handler.postDelayed(dismissRunnable, 800);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is changed here, before the dialog's content is shown. It gets a transparent
        // background and loses its title bar.
        if (getDialog() != null && getDialog().getWindow()!=null){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending dismissal so it cannot run once the dialog's view is gone.
        if (handler!=null)
        handler.removeCallbacks(dismissRunnable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because AlertDialog.Builder attaches the view through setView.
        View rootView = inflater.inflate(R.layout.dialog_rate_us, null);

        ImageView imgStar1 = (ImageView) rootView.findViewById(R.id.star1);
        ImageView imgStar2 = (ImageView) rootView.findViewById(R.id.star2);
        ImageView imgStar3 = (ImageView) rootView.findViewById(R.id.star3);
        ImageView imgStar4 = (ImageView) rootView.findViewById(R.id.star4);
        ImageView imgStar5 = (ImageView) rootView.findViewById(R.id.star5);

        imgStar1.setOnClickListener(starClickListener);
        imgStar2.setOnClickListener(starClickListener);
        imgStar3.setOnClickListener(starClickListener);
        imgStar4.setOnClickListener(starClickListener);
        imgStar5.setOnClickListener(starClickListener);

        // Set the layout for the dialog
        builder.setView(rootView);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement OnRatingListener, or attaching fails with a
            // ClassCastException carrying the context's string form.
            listener = (OnRatingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSettingsMainListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops the fragment from holding the host after it is detached.
        listener = null;
    }

    /**
     * Implemented by the host to receive the rating parsed from the tapped star's tag.
     */
    public interface OnRatingListener {
        void onRatingSelected(int rating);
    }
}
