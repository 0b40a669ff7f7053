/*
 * A frame layout whose only child is a full-size TextureView; it also keeps a stream path and a
 * listener.
 */
package com.bravinor.store.set;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * The H16 remote's RTSP video: a frame holding a TextureView that the stream is drawn into. The ijk
 * player that decodes the stream is not in this build (no IjkMediaPlayer), so load() checks the path
 * and keeps the surface empty; the listener gets no callbacks.
 */
public class H16VideoView extends FrameLayout {
    private String mPath;
    private VideoListener mListener;
    private final TextureView mTextureView;

    /**
     * Instances created in code go through the attribute constructor with no attributes.
     */
    public H16VideoView(Context context) {
        this(context, null);
    }

    public H16VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextureView = new TextureView(context);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * setPath must be called before load(), which reads mPath.
     */
    public void setPath(String path) {
        mPath = path;
    }

    public void setVideoListener(VideoListener listener) {
        mListener = listener;
    }

    /**
     * Throws IOException when the path is null or empty; any other path returns without further
     * work.
     */
    public void load() throws IOException {
        if (mPath == null || mPath.isEmpty()) {
            throw new IOException("no video path");
        }
    }
}
