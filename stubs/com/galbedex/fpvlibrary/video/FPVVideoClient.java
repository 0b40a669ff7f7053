// Stand-in for the galbedex FPV library's FPVVideoClient (vendor SDK with a native H.264 decoder, not served): it takes the stream but decodes nothing, so the delegate is never called.
package com.galbedex.fpvlibrary.video;

public class FPVVideoClient {
    private Delegate mDelegate;

    public interface Delegate {
        void renderI420(byte[] bytes, int width, int height);

        void setVideoSize(int width, int height);

        void resetView();

        void onStopRecordListener(String path);

        void onSnapshotListener(String path);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startPlayback() {
    }

    public void stopPlayback() {
    }

    /** Bytes from the serial link; without a decoder they are dropped. */
    public void received(byte[] bytes, int size) {
    }
}
