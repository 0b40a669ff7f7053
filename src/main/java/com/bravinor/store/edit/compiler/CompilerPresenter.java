/*
 * Presenter that, when constructed, passes itself to the given view through setPresenter so the
 * view can call back into it; start() and resume() have empty bodies.
 */
package com.bravinor.store.edit.compiler;

import androidx.annotation.NonNull;

public class CompilerPresenter implements CompilerContract.Presenter {

    CompilerContract.View mCompilerView;

    public CompilerPresenter(@NonNull CompilerContract.View compilerView) {
        this.mCompilerView = compilerView;
        this.mCompilerView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void resume() {

    }
}
