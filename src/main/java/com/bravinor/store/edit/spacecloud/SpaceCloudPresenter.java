/*
 * Forwards each list action (delete, show details, show and edit) to the view unchanged, with the
 * same position and parent. It keeps no state beyond the view and a context, and its start and
 * onstop hooks do nothing.
 */
package com.bravinor.store.edit.spacecloud;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class SpaceCloudPresenter implements SpaceCloudContract.Presenter {
    Context mContext;
    SpaceCloudContract.View mSpaceCloudView;

    public SpaceCloudPresenter(@NonNull SpaceCloudContract.View mSpaceCloudView,Context context) {
        this.mSpaceCloudView = mSpaceCloudView;
        // Registers itself with the view inside the constructor, so creating this presenter is
        // what links the two.
        this.mSpaceCloudView.setPresenter(this);
        mContext = context;



    }

    @Override
    public void start() {
    }



    @Override
    public void showDetaiInfo(int position) {
        mSpaceCloudView.showDetaiInfo(position);
    }

    @Override
    public void showDetailandEdit(int position, ViewGroup parent) {
        mSpaceCloudView.showDetailandEdit(position,parent);
    }

    @Override
    public void deleteFile(int position) {
        mSpaceCloudView.deleteFile(position);

    }

    @Override
    public void onstop() {

    }
}
