/*
 * Shows a titled message with a slide-to-unlock control and a cancel button. Finishing the slide
 * dismisses the dialog and then calls the unlock listener. The listener is written to and read
 * back from the state bundle through the save and restore hooks, so it can come back when the
 * fragment is recreated. The window is 60% of the real display width and is not dimmed behind.
 */
package com.bravinor.store.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.ui.R;
import com.bravinor.store.lib.ui.widgets.SlideUnlockView;
import com.bravinor.store.lib.util.DialogUtils;

import java.io.Serializable;

public class SlideUnlockDialog extends com.bravinor.store.lib.ui.dialog.StateDialogFragment {


  public interface SlideUnlockListenerImp extends Serializable {
    void onUnLock();
  }

  /**
   * Stored with putSerializable on save, which is why the listener interface extends Serializable.
   */
  protected SlideUnlockListenerImp slideUnlockListenerImp;

  public void setSlideUnlockListener(SlideUnlockListenerImp slideUnlockListenerImp) {
    this.slideUnlockListenerImp = slideUnlockListenerImp;
  }

  public static SlideUnlockDialog newInstance(String title, String msg) {
    SlideUnlockDialog fg = new SlideUnlockDialog();
    Bundle bundle = new Bundle();
    bundle.putString("title", title);
    bundle.putString("msg", msg);

    fg.setArguments(bundle);
    return fg;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(true);
  }

  @Override
  public void onSaveState(Bundle state) {
    // Nothing is written when no listener is set, so a later restore finds no entry.
    if (slideUnlockListenerImp != null) {
      state.putSerializable("imp", slideUnlockListenerImp);
    }
  }

  @Override
  public void onRestoreState(Bundle state) {
    // A null bundle or a missing entry leaves the current listener as it is instead of clearing
    // it.
    if(state != null){
      SlideUnlockListenerImp imp = (SlideUnlockListenerImp)state.getSerializable("imp");
      if(imp != null){
        slideUnlockListenerImp = imp;
      }
    }
  }
  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context context = getActivity();
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    View root = inflater.inflate(R.layout.dialog_slideunlock_content, null);
    TextView msgTv = root.findViewById(R.id.slideUnlockText);
    msgTv.setText(getArguments()
        .getString("msg"));
    // Only a negative button is added; unlocking happens through the slide view.
    Dialog dialog = new com.bravinor.store.lib.ui.dialog.CustomDialog.Builder(context)
        .setContentView(root)
        .setTitle(getArguments().getString("title"))
        .setNegativeButton(context.getResources().getString(R.string.button_setup_cancel), dialogClickListerner)
        .create();

    SlideUnlockView slideUnlockView = root.findViewById(R.id.slideUnlockView);

    slideUnlockView.setmCallBack(new SlideUnlockView.CallBack() {
      @Override
      public void onSlide(int process) {
      }

      @Override
      public void onUnlocked() {
        // The dialog is dismissed first and the listener is told afterwards. Without a listener,
        // the slide only closes the dialog.
        dismiss();
        if(slideUnlockListenerImp!=null){
          slideUnlockListenerImp.onUnLock();
        }

      }
    });

    Window window = dialog.getWindow();
    if (window != null) {
      Display d = DialogUtils.getDisplay(getActivity());
      DisplayMetrics metrics = new DisplayMetrics();
      d.getRealMetrics(metrics);
      int screenWidth = metrics.widthPixels;

      WindowManager.LayoutParams params = window.getAttributes();
      // On a screen 1080 pixels wide this gives 648 pixels; the height is left as the dialog sets
      // it.
      params.width = (int) (screenWidth * 0.6);
      // A dim amount of 0 leaves the content behind the dialog at full brightness.
      params.dimAmount = 0;
      window.setAttributes(params);
    }
    return dialog;
  }

  /**
   * 点击Dialog的监听事件
   */
  DialogInterface.OnClickListener dialogClickListerner = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
        case DialogInterface.BUTTON_NEGATIVE: {
          // Cancel only dismisses; onUnLock is not called.
          dismiss();
          break;
        }
      }
    }
  };

}
