/*
 * Shows a three-row chooser of e-mail domain extensions above a keyboard key and reports the row
 * under the finger when the gesture ends. showForKey sizes and places the popup from the key's
 * metrics and derives three vertical bands. handleTouch then uses those bands on every event to
 * highlight a row, and on release or cancel picks one through selectByY and dismisses. The band
 * bounds, unitSize and both background drawables are written by showForKey and read by the touch
 * and highlight code, so showForKey must run before touches are handled. Each choice reaches the
 * Listener as the tag string of the chosen TextView.
 */
package com.zenrelio.keyboard.inputmethod.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.keyboard.Key;
import com.zenrelio.keyboard.AppPreferences;
import com.zenrelio.keyboard.R;
import com.zenrelio.keyboard.inputmethod.views.main.RedrawKeyboardView;
import com.zenrelio.keyboard.utils.ViewUtils;

/**
 * Popup for choosing an e-mail domain extension, shown above a key.
 */
public class SelectEmailExtensionPopup extends PopupWindow {
    private final RedrawKeyboardView keyboardView;
    private final View background;
    private final LinearLayout emailLayout;
    private final TextView gmailText;
    private final TextView hotmailText;
    private final TextView yahooText;
    private final int textSize;
    private final String[] hints;
    /**
     * Reused buffer for getLocationInWindow, so showing the popup does not allocate a new array.
     */
    private final int[] location = new int[2];
    /**
     * Base colour for the rows; highlightSelected keeps its RGB and varies only the alpha.
     */
    private int textColor=Color.RED;

    private float horizontalPadding;
    /**
     * Touch y thresholds set in showForKey, decreasing from upperBound to lowerBound.
     */
    private float upperBound, middleBound, lowerBound;
    private int unitSize;

    /**
     * Represents the listener for email extension options popups.
     */
    public interface Listener {
        /**
         * Called when option is selected.
         *  @param extension selected extension.
         */
        void onExtensionSelected(String extension);
    }
    private Listener listener;


    private Drawable normalBackground;
    private Drawable selectedBackground;

    private int keyY;

    /**
     * Constructor.
     */
    public SelectEmailExtensionPopup(Context context, RedrawKeyboardView keyboardView) {
        // Content must be inflated first, since every view lookup below goes through
        // getContentView().
        setContentView(View.inflate(context, R.layout.kbd_email_extension_popup, null));
        horizontalPadding = context.getResources().getDimension(R.dimen.kbd_theme_horizontal_padding);



        View contentView = getContentView();
        this.keyboardView = keyboardView;

        background = contentView.findViewById(R.id.background);
        emailLayout = (LinearLayout) contentView.findViewById(R.id.email_extension_layout);
        yahooText = (TextView) contentView.findViewById(R.id.yahoo_text);
        hotmailText = (TextView) contentView.findViewById(R.id.hotmail_text);
        gmailText = (TextView) contentView.findViewById(R.id.gmail_text);

        hints = context.getResources().getStringArray(R.array.email_extension_key_hint);
        textSize = AppPreferences.getInstance().getLabelKeyFontSize();
        // One drawable of each kind is shared by all rows; highlightSelected sets their bounds
        // before using them.
        normalBackground = new ColorDrawable(Color.WHITE);
        selectedBackground = new ColorDrawable(Color.LTGRAY);
    }

    /**
     * Sets option listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }


    /**
     * Shows the popup above the given key and select option.
     */
    public void showForKey(Key key) {

        keyY=key.J();


        unitSize = key.H();
        // Three rows of unitSize plus padding above and below: unitSize 100 and padding 10 give a
        // popup 320 pixels tall and 400 wide.
        setHeight((int) (unitSize*3 + 2*horizontalPadding));
        setWidth(4*unitSize);
        // Bands run upward from key.J(): key.J() 500, padding 10 and unitSize 100 give upper 490,
        // middle 390 and lower 290.
        upperBound = keyY - horizontalPadding;
        middleBound = upperBound - unitSize;
        lowerBound = middleBound - unitSize;

        keyboardView.getLocationInWindow(location);
        // Offsets key.I() by the keyboard view's window position and by half the difference
        // between the popup width and key.G().
        int x = key.I() + location[0] - (getWidth() - key.G()) / 2;
        // Puts the bottom of the popup at key.J() shifted into window coordinates.
        int y = key.J() + location[1] - getHeight();

        showAtLocation(keyboardView, Gravity.NO_GRAVITY, x, y);

        // The gmail row is highlighted at the start, which matches the default that selectByY
        // reports for a release outside every band.
        highlightSelected(gmailText);
    }




    /**
     * Sends tap location to change selected option.
     */
    public void handleTouch(MotionEvent event) {

        if(event!=null){
            float y = event.getY();

            // With the bounds above, y 450 highlights gmail, y 300 hotmail and y 100 yahoo; a y
            // above upperBound, or exactly on a bound, leaves the previous highlight in place.
            if(y<upperBound&&y>middleBound){
                highlightSelected(gmailText);
            }else if(y<middleBound&&y>lowerBound){
                highlightSelected(hotmailText);
            }else if(y<lowerBound){
                highlightSelected(yahooText);
            }
        }


        int action = event.getAction();
        // A release, a cancel or a secondary pointer lifting all end the gesture: the final y
        // decides the pick, then the popup closes.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            selectByY(event.getY());
            dismiss();
        }
    }

    private void selectByY(float y) {
        // Without a listener nothing is reported, but handleTouch still dismisses the popup.
        if(listener==null){
            return;
        }

        TextView selectedText = null;
        // Bands map to layout children by index, the upper band to child 2 and the lowest to child
        // 0, so the layout's child order decides which tag is reported.
        if(y<upperBound&&y>middleBound){
            selectedText = (TextView)emailLayout.getChildAt(2);
        }else if(y<middleBound&&y>lowerBound){
            selectedText = (TextView)emailLayout.getChildAt(1);
        }else if(y<lowerBound){
            selectedText = (TextView)emailLayout.getChildAt(0);
        }

        if(selectedText!=null) {
            String ext = (String) selectedText.getTag();

            // A child with no tag reports nothing.
            if (ext != null) {
                listener.onExtensionSelected(ext);
            }
        }else {
            // A touch outside every band, such as a y on a bound or above upperBound, reports the
            // gmail row's tag.
            listener.onExtensionSelected((String) gmailText.getTag());
        }
    }

    /**
     * Sets the typeface for the popup.
     */
    public void setTypeface(Typeface typeface) {
        // Casts every child of emailLayout, so the layout must hold only TextViews.
        for (int i = 0; i < emailLayout.getChildCount(); i++) {
            ((TextView) emailLayout.getChildAt(i)).setTypeface(typeface);
        }
    }

    /**
     * Gives the row whose tag equals the selected row's tag the full-alpha textColor on the gray
     * background, and the other rows half alpha (255 becomes 127) on white; every child needs a
     * non-null tag for the equals call.
     */
    private void highlightSelected(TextView selectedText) {
        int newAlpha = Color.alpha(textColor);
        int red = Color.red(textColor);
        int green = Color.green(textColor);
        int blue = Color.blue(textColor);

        // Bounds cover one row, the popup width minus the side padding and one unitSize tall, so
        // unitSize must already be set by showForKey.
        normalBackground.setBounds(0,0,(int) (4*unitSize-2*horizontalPadding),unitSize);
        selectedBackground.setBounds(0,0,(int) (4*unitSize-2*horizontalPadding),unitSize);
        for (int i = 0; i < emailLayout.getChildCount(); i++) {
            TextView textView = (TextView) emailLayout.getChildAt(i);
            // Applied as raw pixels, using the label font size read from AppPreferences in the
            // constructor.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if(textView.getTag().equals(selectedText.getTag())) {
                textView.setTextColor(Color.argb(newAlpha, red, green, blue));
                ViewUtils.setBackground(textView, selectedBackground);
                textView.setPressed(true);

            }else{
                textView.setTextColor(Color.argb((int) (0.5f * newAlpha), red, green, blue));
                ViewUtils.setBackground(textView, normalBackground);
                textView.setPressed(false);
            }
            textView.setPadding(0, 0, 0, 0);
        }
    }

}
