package com.gallalio.android.UartVideo;

/**
 * R 文件：仅占位。
 */
public final class R {
    private R() {}
}
