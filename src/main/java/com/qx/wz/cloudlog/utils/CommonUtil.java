/*
 * The id is generated on the first call and cached; the method is synchronized, so threads racing
 * on that first call all get the same value.
 */
package com.qx.wz.cloudlog.utils;

import com.qx.wz.util.internal.CommonUtils;

/**
 * One track id for the whole process, shared by the cloud log and the track upload.
 */
public final class CommonUtil {

    private static long sGlobalTrackId;

    public static synchronized long getGlobalTrackId() {
        if (sGlobalTrackId == 0) {
            sGlobalTrackId = CommonUtils.generateTrackId();
        }
        return sGlobalTrackId;
    }
}
