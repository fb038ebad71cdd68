/*
 * Builds one setup-screen page with two matching panels, left and right, each showing an icon, a
 * title, a description and three phone images, all given as resource ids. newInstance stores the
 * twelve ids in the fragment's argument Bundle under fixed string keys. onCreateView inflates the
 * layout, finds the twelve views, reads the ids back by the same keys and applies them. Any touch
 * on the page is forwarded to the host activity when it is a SimpleSetupActivity. The fragment
 * must be created through newInstance, because onCreateView expects those arguments to be present.
 */
package com.zenrelio.keyboard.app.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrelio.keyboard.R;

public class PresentationFragment extends Fragment {

    /**
     * View references, assigned each time onCreateView runs and pointing into the most recently
     * inflated layout.
     */
    private ImageView iconLeft;
    private TextView titleLeft;
    private TextView detailsLeft;
    private ImageView phoneIconLeft;
    private ImageView phoneImageUpLeft;
    private ImageView phoneImageDownLeft;
    private ImageView iconRight;
    private TextView titleRight;
    private TextView detailsRight;
    private ImageView phoneIconRight;
    private ImageView phoneImageUpRight;
    private ImageView phoneImageDownRight;

    /**
     * Every parameter is a resource id: drawables for the icons and phone images, strings for the
     * titles and details.
     */
    public static PresentationFragment newInstance(final int iconLeft,
                                                   final int titleLeft, final int detailsLeft,
                                                   final int phoneIconLeft, final int phoneImageUpLeft, final int phoneImageDownLeft,
                                                   final int iconRight,
                                                   final int titleRight, final int detailsRight,
                                                   final int phoneIconRight, final int phoneImageUpRight, final int phoneImageDownRight) {
        final PresentationFragment fragment = new PresentationFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("iconTitleLeft", iconLeft);
        arguments.putInt("titleLeft", titleLeft);
        arguments.putInt("descriptionLeft", detailsLeft);
        arguments.putInt("phoneIconLeft", phoneIconLeft);
        // The left phone-image keys carry no "Left" suffix. onCreateView reads these exact
        // literals, so renaming a key on only one side makes getInt fall back to 0.
        arguments.putInt("phoneUpImage", phoneImageUpLeft);
        arguments.putInt("phoneDownImage", phoneImageDownLeft);
        arguments.putInt("iconTitleRight", iconRight);
        arguments.putInt("titleRight", titleRight);
        arguments.putInt("descriptionRight", detailsRight);
        arguments.putInt("phoneIconRight", phoneIconRight);
        arguments.putInt("phoneUpImageRight", phoneImageUpRight);
        arguments.putInt("phoneDownImageRight", phoneImageDownRight);

        // Keeping the ids in the argument Bundle means the framework hands them back when it
        // recreates the fragment, so the panels can be rebuilt without calling newInstance again.
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_presentation_v2, container, false);
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With any other host activity the touch is still consumed, but nothing else
                // happens.
                if (getActivity() instanceof SimpleSetupActivity) {
                    ((SimpleSetupActivity) getActivity()).onPresentationTouched();
                }
                // Returning true claims the gesture, so the down, move and up events all arrive
                // here. The activity can therefore be notified several times for a single touch.
                return true;
            }
        };

        view.setOnTouchListener(onTouchListener);
        iconLeft = view.findViewById(R.id.icon_left);
        titleLeft = view.findViewById(R.id.title_left);
        detailsLeft = view.findViewById(R.id.details_left);
        phoneIconLeft = view.findViewById(R.id.phone_icon_left);
        phoneImageUpLeft = view.findViewById(R.id.phone_image_up_left);
        phoneImageDownLeft = view.findViewById(R.id.phone_image_down_left);
        iconRight = view.findViewById(R.id.icon_right);
        titleRight = view.findViewById(R.id.title_right);
        detailsRight = view.findViewById(R.id.details_right);
        phoneIconRight = view.findViewById(R.id.phone_icon_right);
        phoneImageUpRight = view.findViewById(R.id.phone_image_up_right);
        phoneImageDownRight = view.findViewById(R.id.phone_image_down_right);

        // getInt returns 0 for a missing key. A 0 id then fails below, where getString cannot
        // resolve it.
        final int iconTitleLeftRsrcId = getArguments().getInt("iconTitleLeft");
        final int titleLeftRsrcId = getArguments().getInt("titleLeft");
        final int descriptionLeftRsrcId = getArguments().getInt("descriptionLeft");
        final int phoneIconLeftId = getArguments().getInt("phoneIconLeft");
        final int phoneUpImageId = getArguments().getInt("phoneUpImage");
        final int phoneDownImageId = getArguments().getInt("phoneDownImage");
        final int iconTitleRightRsrcId = getArguments().getInt("iconTitleRight");
        final int titleRightRsrcId = getArguments().getInt("titleRight");
        final int descriptionRightRsrcId = getArguments().getInt("descriptionRight");
        final int phoneIconRightId = getArguments().getInt("phoneIconRight");
        final int phoneUpImageRightId = getArguments().getInt("phoneUpImageRight");
        final int phoneDownImageRightId = getArguments().getInt("phoneDownImageRight");

        // The order of setters does not matter. Each view receives the id stored under the key
        // paired with it in newInstance.
        iconLeft.setImageResource(iconTitleLeftRsrcId);
        // The string is resolved now, so the text is fixed for this view's lifetime, in the locale
        // current when the view is created.
        titleLeft.setText(getContext().getString(titleLeftRsrcId));
        detailsLeft.setText(getContext().getString(descriptionLeftRsrcId));
        phoneIconLeft.setImageResource(phoneIconLeftId);
        phoneImageUpLeft.setImageResource(phoneUpImageId);
        phoneImageDownLeft.setImageResource(phoneDownImageId);
        iconRight.setImageResource(iconTitleRightRsrcId);
        titleRight.setText(getContext().getString(titleRightRsrcId));
        detailsRight.setText(getContext().getString(descriptionRightRsrcId));
        phoneIconRight.setImageResource(phoneIconRightId);
        phoneImageUpRight.setImageResource(phoneUpImageRightId);
        phoneImageDownRight.setImageResource(phoneDownImageRightId);

        // The view must be returned for the fragment to show it. The fields above keep pointing at
        // its children until the next inflation.
        return view;
    }
}
