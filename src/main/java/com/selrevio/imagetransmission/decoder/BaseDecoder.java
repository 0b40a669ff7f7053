/*
 * Gates H.264 frames before decoding. Frames are dropped while there is no valid surface, and,
 * once the loss count rises, until a frame holding an IDR slice or SPS arrives. The surface
 * callbacks stop the subclass decoder whenever the surface it renders to changes or goes away.
 * Every state change is synchronized on the decoder, so decode, loss updates and surface changes
 * never interleave.
 */
package com.selrevio.imagetransmission.decoder;

import android.view.Surface;

/**
 * Turns H.264 frames (Annex B, start code first) into pictures on the display surface. After a
 * loss, frames are skipped until the next IDR frame, since the ones between refer to lost data.
 */
public abstract class BaseDecoder {
    protected Surface mSurface;
    private long mLossCount = 0;
    /**
     * Set when the loss count rises and cleared by the first IDR frame that decode sees.
     */
    private boolean mWaitIFrame = false;

    /** Decodes one frame onto mSurface; called only when it can be shown. */
    protected abstract void decodeFrame(byte[] frame);

    public abstract void stopDecode();

    public synchronized void decode(byte[] frame) {
        if (frame == null || !isSurfaceAvailable()) {
            return;
        }
        if (mWaitIFrame) {
            if (!isIdrFrame(frame)) {
                return;
            }
            mWaitIFrame = false;
        }
        decodeFrame(frame);
    }

    public synchronized void updateLossCount(long lossCount) {
        // Example: updates of 0, 0, 3 set the flag only at 3. A lower count, such as a counter
        // that starts again from 0, is stored without setting the flag.
        if (lossCount > mLossCount) {
            mWaitIFrame = true;
        }
        mLossCount = lossCount;
    }

    public synchronized void onSurfaceCreate(Surface surface) {
        // A different surface stops the decoder tied to the old one. Passing the same surface
        // again keeps decoding.
        if (mSurface != surface) {
            stopDecode();
        }
        mSurface = surface;
    }

    public synchronized void onSurfaceDestroy(Surface surface) {
        // Only the current surface's destruction stops decoding; a late callback for an older
        // surface is ignored.
        if (mSurface == surface) {
            stopDecode();
            mSurface = null;
        }
    }

    public boolean isSurfaceAvailable() {
        // The field is read once into a local, so the null check and isValid test the same object
        // without taking the lock.
        Surface surface = mSurface;
        return surface != null && surface.isValid();
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * True when any NAL unit of the frame is an IDR slice (type 5) or a sequence parameter set
     * (type 7), which is sent just before an IDR slice.
     */
    protected static boolean isIdrFrame(byte[] frame) {
        // Scans for the start code 00 00 01; a four-byte 00 00 00 01 is matched at its last three
        // bytes. The bound keeps the header byte after the code in range, and its low five bits
        // are the NAL unit type. Example: 00 00 00 01 65 gives 0x65 & 0x1F = 5.
        for (int i = 0; i + 3 < frame.length; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) {
                int type = frame[i + 3] & 0x1F;
                if (type == 5 || type == 7) {
                    return true;
                }
            }
        }
        return false;
    }
}
