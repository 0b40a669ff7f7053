/*
 * A Dialog whose whole content is a ProgressBar built in code, styled by the theme the caller
 * passes.
 */
package com.bravinor.store.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Spinning wait dialog, shown while the parameters are read and exported.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
        // Taps outside do not close it; Back still can, since cancelable keeps its default.
        setCanceledOnTouchOutside(false);
    }
}
