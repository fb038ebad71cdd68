/*
 * Stand-in for the material-dialogs library: the served 0.9.x build needs the retired Android Support Library,
 * which this build does not have. The builder API that the app calls, on top of the framework's AlertDialog.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final AlertDialog dialog;
    private final View customView;
    private final Builder builder;

    private MaterialDialog(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        customView = builder.customViewRes != 0
                ? LayoutInflater.from(context).inflate(builder.customViewRes, null, false) : null;
        AlertDialog.Builder alert = new AlertDialog.Builder(context)
                .setMessage(builder.content)
                .setCancelable(builder.cancelable)
                .setView(customView)
                .setOnDismissListener(builder.dismissListener);
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setGravity(builder.titleGravity.gravity);
            title.setTextSize(20);
            int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding, padding, 0);
            alert.setCustomTitle(title);
        }
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, null);
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, null);
        }
        dialog = alert.create();
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        // the buttons are bound now, so that a listener the app sets on getActionButton(...) afterwards wins
        dialog.create();
        bindButton(DialogAction.POSITIVE, builder.positiveColor, builder.onPositive);
        bindButton(DialogAction.NEGATIVE, builder.negativeColor, null);
    }

    private void bindButton(DialogAction action, Integer color, SingleButtonCallback callback) {
        Button button = getActionButton(action);
        if (button == null) {
            return;
        }
        if (color != null) {
            button.setTextColor(color);
        }
        // AlertDialog's own handler is on the button already: replace it (the dialog dismisses as autoDismiss says)
        {
            button.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onClick(this, action);
                }
                if (builder.autoDismiss) {
                    dialog.dismiss();
                }
            });
        }
    }

    public Button getActionButton(DialogAction action) {
        if (!dialog.isShowing()) {
            dialog.create();
        }
        int which = action == DialogAction.POSITIVE ? DialogInterface.BUTTON_POSITIVE
                : action == DialogAction.NEGATIVE ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_NEUTRAL;
        return dialog.getButton(which);
    }

    public View getCustomView() {
        return customView;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private GravityEnum titleGravity = GravityEnum.START;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private Integer positiveColor;
        private Integer negativeColor;
        private SingleButtonCallback onPositive;
        private DialogInterface.OnDismissListener dismissListener;
        private int customViewRes;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Auto-dismiss is fixed to true in this stub, with no setter, while the library's Builder
         * lets autoDismiss(false) keep the dialog open after a button click.
         */
        private final boolean autoDismiss = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder titleGravity(GravityEnum gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder positiveColorRes(int colorRes) {
            this.positiveColor = context.getColor(colorRes);
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColor = context.getColor(colorRes);
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        /**
         * This stub ignores wrapInScrollView and inflates the layout as it is, while the library
         * wraps the custom view in a ScrollView when the flag is true.
         */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
