/*
 * Lazily built, process-wide singleton that holds two string resource ids for a connect pop-up
 * list and a mutable RTK flag. The holder class delays construction until getInstance is first
 * called.
 */
package com.bravinor.store.flight.navigation;

import com.bravinor.store.R;

class NavigationModel {

    private final int[] popListItem = {R.string.menu_connect, R.string.connect_mapping_equipment};
    private boolean isConnectRtk = false;

    private NavigationModel() {
    }

    static NavigationModel getInstance() {
        return NavigationModelHolder.sInstance;
    }

    private static class NavigationModelHolder {
        private static final NavigationModel sInstance = new NavigationModel();
    }

    /**
     * Returns the shared array itself, so a caller that changes it changes it for every other
     * user.
     */
    int[] getPopListItem() {
        return popListItem;
    }

    void setConnectRtk(boolean connectRtk) {
        isConnectRtk = connectRtk;
    }

    boolean isConnectRtk() {
        return isConnectRtk;
    }
}
