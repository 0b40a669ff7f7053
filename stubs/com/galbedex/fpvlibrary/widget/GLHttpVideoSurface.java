// Stand-in for the galbedex FPV library's GLHttpVideoSurface (vendor OpenGL I420 renderer, not served): a plain view that draws nothing.
package com.galbedex.fpvlibrary.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class GLHttpVideoSurface extends View {
    public GLHttpVideoSurface(Context context) {
        super(context);
    }

    public GLHttpVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
    }

    public void renderI420(byte[] bytes, int width, int height) {
        postInvalidate();
    }

    public void setVideoSize(int width, int height, Handler handler) {
        handler.post(this::requestLayout);
    }

    public void resetView(Handler handler) {
        handler.post(this::invalidate);
    }
}
