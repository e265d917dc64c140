/*
 * Connects a VideoPlayer to a VideoPlayerListener. play reports onVideoStartLoad, sets the path
 * and starts the player; the prepared listener reports onVideoLoaded; the player's completion and
 * error callbacks both report onVideoComplete, while its play, pause and resume callbacks are
 * ignored. pause and resume do not stop or start playback; they only save a position and seek back
 * to it, so stopping and restarting the player is left to the caller. Each event reads the
 * listener field when it fires, so the listener can be set or replaced at any time.
 */
package com.fenvolor.util.ima;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * Plays the content video on a VideoPlayer and tells its listener when loading starts, when the
 * video is ready and when it has ended. No ads are played.
 */
public class VideoPlayerController {

    /**
     * Loading and completion events of the content video.
     */
    public interface VideoPlayerListener {
        void onVideoComplete();

        void onVideoLoaded();

        void onVideoStartLoad();
    }

    private VideoPlayer mVideoPlayer;
    private VideoPlayerListener mVideoPlayerListener;
    private String mContentVideoUrl;
    /**
     * Zero until pause runs. resume treats zero as nothing to restore, so a pause at the very
     * start leads to no seek.
     */
    private int mSavedPosition;

    /**
     * adUiContainer is where ad controls would go; it is not used, since no ads are played.
     */
    public VideoPlayerController(Context context, VideoPlayer videoPlayer, ViewGroup adUiContainer) {
        mVideoPlayer = videoPlayer;
        // Added once per controller; a second controller built on the same player adds a second
        // callback, and both listeners then hear completion.
        mVideoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onCompleted() {
                if (mVideoPlayerListener != null) {
                    mVideoPlayerListener.onVideoComplete();
                }
            }

            /**
             * A video that cannot be played ends like a finished one.
             */
            @Override
            public void onError() {
                if (mVideoPlayerListener != null) {
                    mVideoPlayerListener.onVideoComplete();
                }
            }
        });
        // The VideoPlayer interface has no "prepared" callback; the view's own one tells when the
        // video has loaded.
        if (videoPlayer instanceof VideoView) {
            ((VideoView) videoPlayer).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Fires each time a path set by play finishes preparing, so a replay calls
                    // onVideoLoaded again. setOnPreparedListener keeps only one listener, so one
                    // set on the view later would take this one's place.
                    if (mVideoPlayerListener != null) {
                        mVideoPlayerListener.onVideoLoaded();
                    }
                }
            });
        }
    }

    public void setContentVideo(String videoUrl) {
        mContentVideoUrl = videoUrl;
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        mVideoPlayerListener = listener;
    }

    /**
     * Loads the content video and starts it.
     */
    public void play() {
        if (mVideoPlayerListener != null) {
            mVideoPlayerListener.onVideoStartLoad();
        }
        // The path is set on every call, so play reloads the video from the beginning rather than
        // continuing where it was.
        mVideoPlayer.setVideoPath(mContentVideoUrl);
        mVideoPlayer.play();
    }

    /**
     * Remembers the playback position, for resume.
     */
    public void pause() {
        // Example: paused at 12500 ms, resume seeks to 12500. The value is kept afterwards, so a
        // second resume seeks there again.
        mSavedPosition = mVideoPlayer.getCurrentPosition();
    }

    /**
     * Goes back to the position remembered by pause.
     */
    public void resume() {
        if (mSavedPosition > 0) {
            mVideoPlayer.seekTo(mSavedPosition);
        }
    }
}
