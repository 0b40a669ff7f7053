/*
 * Generic over the presenter type, so each view receives exactly the presenter it expects.
 */
package com.bravinor.store.lib.util.api;

/**
 * Base of every MVP view: the presenter is handed to the view after both are built.
 */
public interface BaseView<P> {
    void setPresenter(P presenter);
}
