/*
 * Builds and shows a styled dialog through a fluent Builder. The setters only record text,
 * listeners, colors and flags, and no view is touched until show() calls create(). create()
 * inflates either the common_dialog layout or a caller's layout, which is first handed to a
 * callback. It then fills the title, divider, two buttons and message from the recorded fields and
 * sets the cancel behavior and window size. Both paths look views up by the same ids, so a
 * replacement layout must contain them. Each show() builds a new dialog, so one Builder can show
 * several.
 */
package com.renvenia.baselib.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenia.baselib.R;
import com.renvenia.baselib.utils.DimenUtils;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The button lambdas read the listener fields when a button is clicked, not when the dialog is
     * built, so a listener changed on the Builder later still takes effect.
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private String positiveButtonText, negativeButtonText, title;
        private CharSequence message;
        private TextView mpositiveButton, mnegativeButton;
        private View mViewLine;
        /**
         * For all three color fields, 0 means keep the layout's own color, so a fully transparent
         * color (ARGB 0) can't be chosen.
         */
        private int titleTextColor = 0;
        private int positiveButtonTextColor = 0;
        private int negativeButtonTextColor = 0;
        /**
         * Passed straight to the divider's setVisibility; the default 0 equals View.VISIBLE.
         */
        private int displayLine;
        private boolean contentClickSpanEnable = false;
        /**
         * Only zero versus nonzero matters; see create().
         */
        private int messageGravity = 0;
        /**
         * Controls only back-key cancel, because create() always turns off cancel on outside
         * touch.
         */
        private boolean isAllowBack = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }


        public Builder setMessage(final int message) {
            // getText keeps any styling of the resource, since message is a CharSequence.
            this.message = context.getText(message);
            return this;
        }

        /**
         * 设置消息内容 富文本支持
         * @param enable true可以支持富文本设置点击事件
         */
        public Builder setContentClickableSpan(boolean enable){
            this.contentClickSpanEnable = enable;
            return this;
        }

        public Builder setTitle(final int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public int getTitleTextColor() {
            return titleTextColor;
        }

        public Builder setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder setMessageGravity(int gravity){
            this.messageGravity = gravity;
            return this;
        }

        public int getPositiveButtonTextColor() {
            return positiveButtonTextColor;
        }

        public Builder setPositiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public int getNegativeButtonTextColor() {
            return negativeButtonTextColor;
        }

        public Builder setNegativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder setCancelable(boolean flag){
            isAllowBack = flag;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener callback){
            mOnCancelListener = callback;
            // Registering a cancel listener turns back-key cancel on again, overriding an earlier
            // setCancelable(false); call setCancelable after this to turn it off.
            isAllowBack = true;
            return this;
        }

        public Builder setDisplayLine(int display) {
            this.displayLine = display;
            return this;
        }

        public Builder setPositiveButton(final int positiveButtonText,
                                         final DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         final DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(final int negativeButtonText,
                                         final DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         final DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        private CustomDialog create(int resetLayout, OnResetCustomDialogCallback callback) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final CustomDialog dialog = new CustomDialog(context, R.style.dialogStyle);
            View layout;
            // -1 marks the default layout. A custom layout gets MATCH_PARENT height and is passed
            // to the callback before the fields below are applied, so the title, buttons and
            // message set here overwrite what the callback put in those views.
            if (resetLayout != -1){
                layout = inflater.inflate(resetLayout, null);
                dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                callback.onResetCallback(layout);
            }else {
                layout = inflater.inflate(R.layout.common_dialog, null);
                dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // A zero color leaves the title in the layout's color.
            if (titleTextColor != 0) {
                ((TextView) layout.findViewById(R.id.title)).setTextColor(titleTextColor);
            }

            mViewLine = layout.findViewById(R.id.view_line);
            // The divider starts from displayLine but is hidden again below unless both buttons
            // exist.
            mViewLine.setVisibility(displayLine);

            mpositiveButton = layout.findViewById(R.id.positiveButton);
            // A null text hides the button; a non-null text shows it even if its listener is null,
            // and clicking it then just dismisses.
            if (positiveButtonText != null) {
                mpositiveButton.setText(positiveButtonText);
                if (positiveButtonTextColor != 0) {
                    mpositiveButton.setTextColor(positiveButtonTextColor);
                }
                mpositiveButton
                        .setOnClickListener(v -> {
                            if (positiveButtonClickListener != null) {
                                positiveButtonClickListener.onClick(
                                        dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                            // Dismissal follows the listener, so listeners needn't dismiss the
                            // dialog themselves.
                            dialog.dismiss();
                        });
            } else {
                mpositiveButton.setVisibility(View.GONE);
            }

            mnegativeButton = layout.findViewById(R.id.negativeButton);
            if (negativeButtonText != null) {
                mnegativeButton.setText(negativeButtonText);
                if (negativeButtonTextColor != 0) {
                    mnegativeButton.setTextColor(negativeButtonTextColor);
                }
                mnegativeButton
                        .setOnClickListener(v -> {
                            if (negativeButtonClickListener != null) {
                                negativeButtonClickListener.onClick(
                                        dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                            dialog.dismiss();
                        });
            } else {
                mnegativeButton.setVisibility(View.GONE);
            }

            // Hidden unless both buttons are shown. For example, with only a positive text set,
            // the divider is GONE whatever displayLine says.
            if (positiveButtonText == null || negativeButtonText == null) {
                mViewLine.setVisibility(View.GONE);
            }


            // A null or empty message leaves the layout's text and movement method as they are.
            if (!TextUtils.isEmpty(message)) {
                // LinkMovementMethod makes ClickableSpans in the message respond to taps;
                // otherwise ScrollingMovementMethod lets long text scroll inside the TextView.
                if(contentClickSpanEnable){ // 设置点击事件
                    ((TextView) layout.findViewById(R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                }else {
                    ((TextView) layout.findViewById(R.id.message)).setMovementMethod(ScrollingMovementMethod.getInstance());
                }
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            }

            // Any nonzero value selects horizontal centering; the stored gravity value itself
            // isn't passed to setGravity.
            if (messageGravity != 0) {
                ((TextView) layout.findViewById(R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
            }

            dialog.setContentView(layout);
            // Outside touches never cancel; only the back key can, depending on isAllowBack.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(isAllowBack);
            // The listener fires on cancel (the back key), not on button dismissal.
            dialog.setOnCancelListener(mOnCancelListener);

            // The window attributes are edited before show(), so the 280 size and wrap-content
            // height apply to the first display.
            dialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            //设置宽度
            dialog.getWindow().getAttributes().width = DimenUtils.dpToPx(280);

            return dialog;
        }

        private CustomDialog create() {
            return create(-1,null);
        }

        public Dialog show() {
            // Any exception from building or showing is printed and null is returned, so callers
            // must check for null.
            try {
                CustomDialog dialog = create();
                dialog.show();
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public Dialog show(int resetLayout, OnResetCustomDialogCallback callback){
            try{
                Dialog dialog = create(resetLayout, callback);
                dialog.show();
                return dialog;
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Receives the inflated custom layout once, before the Builder's values are written into it.
     */
    public interface OnResetCustomDialogCallback{
        void onResetCallback(View view);
    }
}
