/*
 * Shares one AnimationUtil that plays a slide-up entrance animation on views.
 */
package com.bravinor.store.lib.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    private static AnimationUtil instance;

    /**
     * Creates the shared instance on the first call; it holds no state, so every caller gets the
     * same behaviour.
     */
    public static AnimationUtil with() {
        if (instance == null) {
            instance = new AnimationUtil();
        }
        return instance;
    }

    /** Slides the view up from below its bottom edge into its place. */
    public void bottomMoveToViewLocation(View view, long duration) {
        // The view is made visible first; a hidden view would animate unseen.
        view.setVisibility(View.VISIBLE);
        // Y starts one full view height below the view's place (1f relative to self) and ends at
        // 0; X stays put.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        // Cancels any running animation, so a repeated call restarts from the bottom.
        view.clearAnimation();
        view.startAnimation(animation);
    }
}
