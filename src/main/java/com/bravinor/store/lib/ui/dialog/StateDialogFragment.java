/*
 * Hooks subclass save and restore steps into the fragment's own state handling.
 */
package com.bravinor.store.lib.ui.dialog;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment whose subclasses keep their listeners across recreation: onSaveState writes them
 * into the saved state, onRestoreState reads them back when the fragment is created again.
 */
public abstract class StateDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so restore runs only when the fragment is
        // recreated; it happens in onCreate, before the dialog or view is built.
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Super runs first, so subclass entries are added after the fragment's own.
        super.onSaveInstanceState(outState);
        onSaveState(outState);
    }

    /** Writes what must survive recreation (e.g. the listener) into state. */
    public void onSaveState(Bundle state) {
    }

    /** Reads back what onSaveState wrote. */
    public void onRestoreState(Bundle state) {
    }
}
