/*
 * Shows a date picker dialog whose starting selection is today's date minus eighteen years, and
 * hands the chosen date to the hosting activity.
 */
package com.zenrelio.keyboard.app.main.store.promo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    public DatePickerFragment() {

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();

        // Only the year moves, so the month and day stay those of today; Calendar.add turns a
        // February 29 start into February 28.
        calendar.add(Calendar.YEAR, -18);

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The cast means the hosting activity must implement OnDateSetListener, otherwise creating
        // the dialog throws ClassCastException.
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
    }


}
