/*
 * Creates a dialog from an inflated layout resource, using R.style.numberPickerdialog and, by
 * default, R.layout.dialog_tip_layout2. The Builder stores the title, message, button texts and
 * listeners, an optional left icon for the message and an optional body view. create() then finds
 * views by fixed ids and fills, hides or skips each one. Ids absent from the layout are ignored,
 * and a null title or button text hides that view. A non-null message wins, and in that case the
 * body view is not added. Button clicks reach the listeners with this dialog and a DialogInterface
 * button constant.
 */
package com.bravinor.store.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;

/**
 * 通用弹窗对弹框
 */
public class CustomDialog2 extends Dialog {
    public CustomDialog2(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog2(Context context) {
        super(context);

    }

    /**
     * Every setter returns the same builder for chaining; values persist across create() calls on
     * one builder.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;
        private final static String TAG = "CustomDialog.Builder";
        /**
         * Resource id of an icon drawn left of the message; only values above zero are used, so
         * the default 0 means none.
         */
        private int messageDrawableResId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         *
         * @param message text id
         */
        public Builder setMessage(int message) {
            // Looks up the text at once through the context, which must therefore be non-null when
            // this is called.
            this.message = context.getString(message);
            return Builder.this;
        }

        /**
         *
         * @param messageDrawableResId left drawable
         */
        public Builder setMessageDrawableResId(int messageDrawableResId){
            this.messageDrawableResId = messageDrawableResId;
            return Builder.this;
        }

        /**
         *
         * @param title text id
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return Builder.this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return Builder.this;
        }

        /**
         * Ignored by create() whenever a message is also set; otherwise it replaces the children
         * of the layout's content container.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            Log.d(TAG, "contentView:" + contentView);
            return Builder.this;
        }

        /**
         *
         * @param listener when button clicked, the listener callback will be invoked; positve if the id is DialogInterface.BUTTON_1，negative if it is not DialogInterface.BUTTON_1
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            // Passing null text makes create() hide the right button. If only the listener is
            // null, the button shows its text but clicking has no effect, and the dialog stays
            // open in both cases unless the listener dismisses it.
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return Builder.this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = context
                    .getString(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return Builder.this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return Builder.this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = context
                    .getString(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return Builder.this;
        }

        /**
         *
         * @param layoutResId layout resource id
         */
        public CustomDialog2 create(int layoutResId) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null root the inflated view keeps none of its root layout_ sizes, so
            // match-parent params are given explicitly below.
            View layout = inflater.inflate(layoutResId, null);
            // The null return reaches callers of create(), who must check for it.
            if(layout == null){
                Log.e(TAG, "error when create custom dialog,resource is invalidate");
                return null;
            }
            // Final so the click handlers created below can pass this same dialog to the
            // listeners.
            final CustomDialog2 dialog = new CustomDialog2(context,R.style.numberPickerdialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // Cast to TextView without a check, so the layout must use a TextView for this id; a
            // null title sets it to GONE.
            View vTitle = layout.findViewById(R.id.title);
            if (vTitle != null) {
                if (title != null) {
                    vTitle.setVisibility(View.VISIBLE);
                    TextView titleView = ((TextView) vTitle);
                    titleView.setText(title);
                } else {
                    vTitle.setVisibility(View.GONE);
                }
            }
            // Left button maps to BUTTON_NEGATIVE; the unchecked cast requires a Button in the
            // layout.
            View negativeBtn = layout.findViewById(R.id.btn_ui_bottom_left);
            if (negativeBtn != null) {
                if (negativeButtonText != null) {
                    Button negativeButton = ((Button) negativeBtn);
                    negativeButton.setText(negativeButtonText);
                    if (negativeButtonClickListener != null) {
                        negativeBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                negativeButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        });
                    }

                } else {
                    // if no confirm button just set the visibility to GONE
                    negativeBtn.setVisibility(View.GONE);
                }
            }
            // Right button maps to BUTTON_POSITIVE, e.g. a click calls listener.onClick(dialog,
            // DialogInterface.BUTTON_POSITIVE).
            View positiveBtn = layout.findViewById(R.id.btn_ui_bottom_right);

            if (positiveBtn != null) {
                if (positiveButtonText != null) {
                    Button positiveButton = ((Button) positiveBtn);
                    positiveButton.setText(positiveButtonText);
                    if (positiveButtonClickListener != null) {
                        positiveBtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                positiveButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                            }
                        });
                    }

                } else {
                    // if no confirm button just set the visibility to GONE
                    positiveBtn.setVisibility(View.GONE);
                }
            }

            // set the content message
            if (message != null) {
                View vMessage = layout.findViewById(R.id.message);
                // The instanceof check means a missing or non-text message view just leaves the
                // message unshown.
                if(vMessage != null && vMessage instanceof TextView){
                    TextView messageView = (TextView) layout.findViewById(R.id.message);
                    if(messageDrawableResId > 0) {
                        Drawable leftDrawable = context.getResources().getDrawable(messageDrawableResId);
                        // setCompoundDrawables uses the drawable's bounds as they are, and a fresh
                        // drawable's are empty, so they are sized to its minimum width and height
                        // first.
                        leftDrawable.setBounds(0,0,leftDrawable.getMinimumWidth(),leftDrawable.getMinimumHeight());
                        Log.d(TAG, "leftDrawable:" + leftDrawable);
                        messageView.setCompoundDrawables(leftDrawable,null,null,null);
                    }
                    messageView.setText(message);
                }

            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                View vContent = layout.findViewById(R.id.content);
                if(vContent != null){
                    // Local variable shadowing the field; the container must be a LinearLayout
                    // because of the unchecked cast.
                    LinearLayout contentView = (LinearLayout) vContent;
                    // Removes placeholder children so the caller's view becomes the container's
                    // only child.
                    contentView.removeAllViews();
                    Log.d(TAG, "add content view");
                    contentView.addView(this.contentView, new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            }
            dialog.setContentView(layout);
            // The dialog is returned without being shown.
            return dialog;
        }

        public CustomDialog2 create(){
            return create(R.layout.dialog_tip_layout2);
        }
    }

}
