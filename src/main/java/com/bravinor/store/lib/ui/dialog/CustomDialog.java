/*
 * Builds an Android dialog from a layout resource by filling views with fixed ids: a title, left
 * and right bottom buttons, a message text and a content container. The nested Builder collects
 * text, listeners, an optional message icon and an optional content view through chained setters.
 * create() inflates the layout, wraps it in a dialog with the CustomDialog style, and fills or
 * hides each view. A view id the layout lacks is skipped, and an unset title or button text hides
 * that view. A message, when set, takes precedence over the content view.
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
public class CustomDialog extends Dialog {
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);

    }

    /**
     * Holds settings until create(), which can be called more than once; the same content view
     * cannot go into two dialogs because a View has only one parent.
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
         * Zero, the default, means no icon; create() draws one only for values above zero.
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
            // The string resource is resolved now with the builder's context, so an unknown id
            // throws Resources.NotFoundException here rather than in create().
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
         * Used only when no message is set; create() puts it in the content container at
         * match-parent size after removing whatever that container held.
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
            // A null text hides the right-hand button, and text with a null listener shows a
            // button that does nothing on click. Clicks never close the dialog by themselves, so
            // the listener must call dismiss() if the dialog should close.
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
        public CustomDialog create(int layoutResId) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With no parent given, the root's own layout_ size attributes are dropped, so
            // explicit match-parent params are supplied when the view is added.
            View layout = inflater.inflate(layoutResId, null);
            // The caller then gets null instead of a dialog and must check for it.
            if(layout == null){
                Log.e(TAG, "error when create custom dialog,resource is invalidate");
                return null;
            }
            // Final so the anonymous click handlers below can hand this dialog to the listeners.
            final CustomDialog dialog = new CustomDialog(context,R.style.CustomDialog);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            // This view is cast to TextView without a check, so the layout must use a TextView
            // here; with a null title it is set to GONE so it takes no space.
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
            // The left button is the negative one: it is cast to Button without a check and
            // reports DialogInterface.BUTTON_NEGATIVE to its listener.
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
            // The right button is the positive one; for example, setPositiveButton("OK", l) makes
            // a click call l.onClick(dialog, BUTTON_POSITIVE).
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
                // Unlike the title and buttons, this view is type-checked, so a layout without a
                // TextView here shows no message instead of throwing.
                if(vMessage != null && vMessage instanceof TextView){
                    TextView messageView = (TextView) layout.findViewById(R.id.message);
                    // setCompoundDrawables draws at the drawable's current bounds, which start
                    // empty, so they are set to its minimum size first or the icon would not
                    // appear.
                    if(messageDrawableResId > 0) {
                        Drawable leftDrawable = context.getResources().getDrawable(messageDrawableResId);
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
                    // The local name shadows the builder field; this.contentView below is the
                    // caller's view. The container must be a LinearLayout, since the cast is
                    // unchecked.
                    LinearLayout contentView = (LinearLayout) vContent;
                    contentView.removeAllViews();
                    Log.d(TAG, "add content view");
                    contentView.addView(this.contentView, new LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            }
            dialog.setContentView(layout);
            // Returned unshown; the caller decides when to call show().
            return dialog;
        }

        public CustomDialog create(){
            return create(R.layout.dialog_tip_layout);
        }
    }

}
