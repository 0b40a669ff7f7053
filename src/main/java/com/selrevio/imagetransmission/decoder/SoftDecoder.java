/*
 * Feeds each frame to an AVC MediaCodec configured with the surface, then renders every output
 * buffer that is already ready. The codec is built only on an IDR frame, so decoding never starts
 * mid-stream. A codec state error tears it down, and the next IDR frame builds a fresh one.
 */
package com.selrevio.imagetransmission.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.selrevio.imagetransmission.log.Logcat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 decoder on the platform's codec, rendering straight to the surface. The codec is made at
 * the first IDR frame after a surface arrives and dropped by stopDecode.
 */
public class SoftDecoder extends BaseDecoder {
    private static final String TAG = "SoftDecoder";
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Waits 10 ms for an input buffer; if none frees up, the frame is dropped but ready output is
     * still drained.
     */
    private static final long TIMEOUT_US = 10_000;
    private MediaCodec mCodec;

    @Override
    protected void decodeFrame(byte[] frame) {
        if (mCodec == null) {
            // Without a codec, non-IDR frames are dropped. A failed start also drops the frame,
            // and the next IDR frame retries.
            if (!isIdrFrame(frame) || !startCodec()) {
                return;
            }
        }
        try {
            int inIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                ByteBuffer input = mCodec.getInputBuffer(inIndex);
                input.clear();
                input.put(frame);
                // Presentation time is the current monotonic time in microseconds.
                mCodec.queueInputBuffer(inIndex, 0, frame.length, System.nanoTime() / 1000, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outIndex;
            // A timeout of 0 drains only what is ready now. Negative codes such as try-again or a
            // format change end the loop, and true renders each buffer to the surface.
            while ((outIndex = mCodec.dequeueOutputBuffer(info, 0)) >= 0) {
                mCodec.releaseOutputBuffer(outIndex, true);
            }
        } catch (IllegalStateException e) {
            Logcat.e(TAG, "decode failed: " + e.getMessage());
            stopDecode();
        }
    }

    private boolean startCodec() {
        try {
            MediaCodec codec = MediaCodec.createDecoderByType(MIME);
            // Configured with mSurface, so output is rendered there rather than returned as bytes.
            // It has no crypto and flags 0, which means decode mode.
            codec.configure(MediaFormat.createVideoFormat(MIME, 1280, 720), mSurface, null, 0);
            codec.start();
            mCodec = codec;
            return true;
        } catch (IOException | RuntimeException e) {
            Logcat.e(TAG, "no decoder: " + e.getMessage());
            return false;
        }
    }

    @Override
    public synchronized void stopDecode() {
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (IllegalStateException e) {
                Logcat.e(TAG, "stop: " + e.getMessage());
            }
            mCodec.release();
            mCodec = null;
        }
    }
}
