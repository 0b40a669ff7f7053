/*
 * A single no-argument hook with no result, shared by every presenter.
 */
package com.bravinor.store.lib.util.api;

/**
 * Base of every MVP presenter: start() is called when its view is ready.
 */
public interface BasePresenter {
    void start();
}
