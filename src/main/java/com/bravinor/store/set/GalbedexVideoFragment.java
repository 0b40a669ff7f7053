/*
 * Plays the FPV client's video inside this page. The client hands decoded I420 frames, size
 * changes and resets to a delegate, which forwards each one to the GL surface. Playback runs only
 * between onResume and onPause.
 */
package com.bravinor.store.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bravinor.store.R;
import com.galbedex.fpvlibrary.video.FPVVideoClient;
import com.galbedex.fpvlibrary.widget.GLHttpVideoSurface;

/**
 * The galbedex FPV video window that MainActivity puts in the lower-left corner: the FPV client's
 * decoded frames are drawn on a GLHttpVideoSurface while the page is shown.
 */
public class GalbedexVideoFragment extends Fragment {
    private GLHttpVideoSurface textureView;
    private FPVVideoClient fpvVideoClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_galbedex_video, container, false);
        textureView = view.findViewById(R.id.fpv_surface);
        // The surface is initialised before the client is created, so it is ready when the first
        // frame is forwarded.
        textureView.init();
        fpvVideoClient = new FPVVideoClient();
        fpvVideoClient.setDelegate(new FPVVideoClient.Delegate() {
            @Override
            public void renderI420(byte[] bytes, int width, int height) {
                textureView.renderI420(bytes, width, height);
            }

            @Override
            public void setVideoSize(int width, int height) {
                textureView.setVideoSize(width, height, null);
            }

            @Override
            public void resetView() {
                textureView.resetView(null);
            }

            // Recording-stopped and snapshot paths are ignored here.
            @Override
            public void onStopRecordListener(String path) {
            }

            @Override
            public void onSnapshotListener(String path) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client is created in onCreateView, which runs before onResume, so it exists here.
        fpvVideoClient.startPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause pairs each start with a stop as the page goes in and out of the
        // foreground.
        fpvVideoClient.stopPlayback();
    }
}
