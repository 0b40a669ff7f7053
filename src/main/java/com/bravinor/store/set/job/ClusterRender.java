/*
 * Declares how a drawable is obtained for a given cluster number.
 */
package com.bravinor.store.set.job;

import android.graphics.drawable.Drawable;

public interface ClusterRender {
       Drawable getDrawAble(int clusterNum);
}
