package com.bravinor.store.set;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The player callbacks that H16VideoView hands on to its page.
 */
public interface VideoListener extends IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnSeekCompleteListener {
}
