/*
 * A distance editor in metres that changes entries of the shared EntityState.distance list and
 * shows the current value in tv_retraction. Each click first reloads the value from the list at
 * the index stored under "distance" in the "ns" preferences, unless isAllSelect is set. Minus and
 * add then step it by 0.5 within 0 to 15 and write it back to that entry, or to every entry. Last
 * and next preview a rotated copy of the list, and every outcome is reported through
 * OnProgressChangeListener. A "METER_SHOW" local broadcast re-reads the selected entry; the
 * receiver is registered in the one-argument constructor and removed by cancelBroadcast, which ok
 * and cancel call.
 */
package com.bravinor.store.edit.set.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;

import java.util.ArrayList;
import java.util.List;

public class RetractionLayoutView extends LinearLayout implements View.OnClickListener {
    OnProgressChangeListener mOnProgressChangeListener;
    private SharedPreferences preferences;
    public LinearLayout ll_top_bottom;
    private Context context;
    public ImageView iv_top;
    public TextView tv_ok, tv_cancel;
    private TextView tv_minus;
    private TextView tv_add;
    private TextView tv_last;
    private TextView tv_next;
    private TextView tv_retraction;
    /**
     * The value last shown. Each click overwrites it from the list unless isAllSelect is set, in
     * which case the previous value carries over into the 0.5 step.
     */
    float progress = 0;
    /**
     * Static, so one filter is shared by every instance. The block below adds two actions, but
     * onReceive acts only on "METER_SHOW".
     */
    private final static IntentFilter eventFilter = new IntentFilter();
    /**
     * Scratch lists rebuilt on each last or next click. This class reads them only for the
     * listener and the label, and never copies them back into EntityState.distance.
     */
    private List<Float> list_last = new ArrayList<>();
    private List<Float> list_next = new ArrayList<>();

    static {
        eventFilter.addAction("METER_SHOW");
        eventFilter.addAction("METER_SHOW1");
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("METER_SHOW".equals(intent.getAction())) {
                Log.e("RetractionLayout", "接收到了广播");
                // The stored value is an index into EntityState.distance, not a distance.
                int selected = preferences.getInt("distance",0);
                // An out-of-range stored index falls back to entry 0, as in onClick.
                if (selected > EntityState.getInstance().distance.size() - 1) {
                    selected = 0;
                }
                progress = EntityState.getInstance().distance.get(selected);
                // The label is refreshed only when a listener is set, so without one the field
                // changes but the screen does not.
                if (mOnProgressChangeListener != null) {
                    mOnProgressChangeListener.onChange(progress);
                    tv_retraction.setText(progress + "m");
                }
            }
        }
    };

    /**
     * Only this constructor registers the receiver. An instance built through the two-argument
     * constructor, as layout inflation does, never receives "METER_SHOW".
     */
    public RetractionLayoutView(Context context) {
        this(context, null);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,eventFilter);
    }

    /**
     * preferences is assigned at the end of the two-argument constructor, so the null check passes
     * on any fully built instance.
     */
    public void cancelBroadcast(){
        if(preferences != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public RetractionLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated children to this layout, so the lookups below
        // search its own subtree.
        View view = inflater.inflate(R.layout.view_set_spray_linear_layout2, this);

        ll_top_bottom = (LinearLayout) view.findViewById(R.id.ll_top_bottom);
        tv_retraction = (TextView) view.findViewById(R.id.tv_retraction);
        tv_minus = (TextView) view.findViewById(R.id.tv_minus);
        tv_add = (TextView) view.findViewById(R.id.tv_add);
        tv_last = (TextView) view.findViewById(R.id.tv_last);
        tv_next = (TextView) view.findViewById(R.id.tv_next);
        iv_top = (ImageView) view.findViewById(R.id.iv_top);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

        tv_minus.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_last.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);

        // Private preferences file; onClick and the receiver both read the selected index from it.
        preferences = context.getSharedPreferences("ns", Context.MODE_PRIVATE);
    }

    /**
     * Changes only the field and the label. Neither the list nor the listener is touched, and the
     * next click reloads the value from the list unless isAllSelect is set.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        tv_retraction.setText(progress + "m");
    }

    public void setOnProgressChangeListener(OnProgressChangeListener mOnProgressChangeListener) {
        this.mOnProgressChangeListener = mOnProgressChangeListener;
    }

    @Override
    public void onClick(View v) {
        // Stays 0 when isAllSelect is set, so last and next then report entry 0. An empty distance
        // list leaves no entry for the get calls to return.
        int selected = 0;
        if(!EntityState.getInstance().isAllSelect) {
            selected = preferences.getInt("distance",0);
            if (selected <= EntityState.getInstance().distance.size() - 1) {
                progress = EntityState.getInstance().distance.get(selected);
            } else {
                selected = 0;
                progress = EntityState.getInstance().distance.get(selected);
            }
        }

        if (v == tv_minus) {
            // Example: 2.0 becomes 1.5, which is stored and reported. 0.3 becomes -0.2 and is
            // clamped to 0 below.
            progress -= 0.5;
            // On clamping, 0 is stored but the method returns before onChange and the label
            // update, so the screen keeps its old text.
            if (progress < 0) {
                progress = 0;

                if (EntityState.getInstance().isAllSelect) {
                    for (int i = 0; i < EntityState.getInstance().distance.size(); i++) {
                        EntityState.getInstance().distance.set(i, progress);
                    }
                } else {
                    EntityState.getInstance().distance.set(selected, progress);
                }
                return;
            }
            if (mOnProgressChangeListener != null) {
                mOnProgressChangeListener.onChange(progress);
                tv_retraction.setText(progress + "m");

                if (EntityState.getInstance().isAllSelect) {
                    for (int i = 0; i < EntityState.getInstance().distance.size(); i++) {
                        EntityState.getInstance().distance.set(i, progress);
                    }
                } else {
                    EntityState.getInstance().distance.set(selected, progress);
                }
            }
        } else if (v == tv_add) {
            progress += 0.5;
            // Example: 14.8 becomes 15.3 and is clamped to 15. As with minus, the clamped value is
            // stored without notifying the listener.
            if (progress > 15) {
                progress = 15;

                if (EntityState.getInstance().isAllSelect) {
                    for (int i = 0; i < EntityState.getInstance().distance.size(); i++) {
                        EntityState.getInstance().distance.set(i, progress);
                    }
                } else {
                    EntityState.getInstance().distance.set(selected, progress);
                }
                return;
            }

            // Stored before the listener check, so add updates the list even with no listener; the
            // block below writes the same value again.
            if (EntityState.getInstance().isAllSelect) {
                for (int i = 0; i < EntityState.getInstance().distance.size(); i++) {
                    EntityState.getInstance().distance.set(i, progress);
                }
            } else {
                EntityState.getInstance().distance.set(selected, progress);
            }

            if (mOnProgressChangeListener != null) {
                mOnProgressChangeListener.onChange(progress);
                tv_retraction.setText(progress + "m");

                if (EntityState.getInstance().isAllSelect) {
                    for (int i = 0; i < EntityState.getInstance().distance.size(); i++) {
                        EntityState.getInstance().distance.set(i, progress);
                    }
                } else {
                    EntityState.getInstance().distance.set(selected, progress);
                }
            }
        } else if (v == tv_last) {
            // distances shifted one step forward, wrapping the first to the end
            list_last.clear();
            // Example: distance [1, 2, 3] gives list_last [2, 3, 1]; with selected 0 the listener
            // and label get 2.
            for (int i = 0; i < EntityState.getInstance().distance.size(); i++) {
                if (i == (EntityState.getInstance().distance.size() - 1)) {
                    list_last.add(EntityState.getInstance().distance.get(0));
                } else {
                    list_last.add(EntityState.getInstance().distance.get(i + 1));
                }
            }
            if (mOnProgressChangeListener != null) {
                // onLast fires before onChange, so the listener sees the navigation event before
                // the new value.
                mOnProgressChangeListener.onLast();
            }
            if (mOnProgressChangeListener != null) {
                mOnProgressChangeListener.onChange(list_last.get(selected));
            }
            tv_retraction.setText(String.valueOf(list_last.get(selected)) + "m");
        } else if (v == tv_next) {
            // distances shifted one step back, wrapping the last to the front
            list_next.clear();
            // Example: distance [1, 2, 3] gives list_next [3, 1, 2]; with selected 1 the reported
            // value is 1.
            for (int i = 0; i < EntityState.getInstance().distance.size(); i++) {
                if (i == 0) {
                    list_next.add(EntityState.getInstance().distance.get(EntityState.getInstance().distance.size() - 1));
                } else {
                    list_next.add(EntityState.getInstance().distance.get(i - 1));
                }
            }
            if (mOnProgressChangeListener != null) {
                mOnProgressChangeListener.onNext();
            }
            if (mOnProgressChangeListener != null) {
                mOnProgressChangeListener.onChange(list_next.get(selected));
            }
            tv_retraction.setText(String.valueOf(list_next.get(selected)) + "m");
        } else if (v == tv_ok) {
            // Confirms the value already written by minus or add; ok makes no further change to
            // the list.
            if (mOnProgressChangeListener != null)
                mOnProgressChangeListener.onBack();
            cancelBroadcast();
        } else if (v == tv_cancel) {
            if (mOnProgressChangeListener != null) {
                // Cancel reports 0 before onBack, but only when a listener is set, and leaves
                // EntityState.distance as it is.
                mOnProgressChangeListener.onChange(0f);
                mOnProgressChangeListener.onBack();
            }
            cancelBroadcast();
        }
    }

    /**
     * onChange carries the metre value. onLast and onNext come just before their onChange, and
     * onBack comes on ok and cancel.
     */
    public interface OnProgressChangeListener {
        void onChange(float progress);
        void onLast();
        void onNext();
        void onBack();
    }
}
