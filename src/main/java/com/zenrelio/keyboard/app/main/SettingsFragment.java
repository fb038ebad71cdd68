package com.zenrelio.keyboard.app.main;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnSettingsMainListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.toString()
                    + " must implement OnSettingsMainListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnSettingsMainListener {
        /**
         * Send current state
         * @param isEnabled the state of the setting
         */
        void onSettingChanged(boolean isEnabled);
    }

    public OnSettingsMainListener listener;


}
