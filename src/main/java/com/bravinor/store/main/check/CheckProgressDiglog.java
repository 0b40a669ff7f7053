/*
 * Shows a dialog with a progress bar taken from check_layout, which callers update through
 * setProgress. The bar only exists once onCreate has run, so updates made earlier are dropped.
 */
package com.bravinor.store.main.check;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.bravinor.store.R;

public class CheckProgressDiglog extends Dialog {

    private ProgressBar bar;
    public CheckProgressDiglog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.check_layout,null);
        setContentView(view);
        bar = (ProgressBar) view.findViewById(R.id.progress_bar_h);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the maximum before the value so the value is not clamped by an older, smaller maximum.
     * For example, with max 100 already set, progress 150 of 200 would be cut to 100 if it were
     * applied first.
     */
    public void setProgress(int progress,int max){
        if (bar!=null){
            bar.setMax(max);
            Log.e("ida","setProgress"+progress+"max"+max);
            bar.setProgress(progress);
        }
    }

}
