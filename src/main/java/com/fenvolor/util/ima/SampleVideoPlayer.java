/*
 * Keeps a simple playback state on top of VideoView and turns its changes into PlayerCallback
 * events. start reports onPlay or onResume depending on the previous state, pause always reports
 * onPause, and the completion and error listeners set the state back to STOPPED before reporting.
 * stopPlayback resets the state without notifying any callback, so the next start reports onPlay
 * again.
 */
package com.fenvolor.util.ima;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoView that reports play, pause, resume, completion and errors to its PlayerCallbacks.
 */
public class SampleVideoPlayer extends VideoView implements VideoPlayer {

    private enum PlaybackState {
        STOPPED, PAUSED, PLAYING
    }

    /**
     * STOPPED at first and again after completion, an error or stopPlayback, which is why the next
     * start reports onPlay.
     */
    private PlaybackState mPlaybackState = PlaybackState.STOPPED;
    /**
     * Callbacks are never removed; each registered callback hears every later event, in the order
     * they were added.
     */
    private final List<PlayerCallback> mPlayerCallbacks = new ArrayList<PlayerCallback>(1);

    public SampleVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mPlaybackState = PlaybackState.STOPPED;
                for (PlayerCallback callback : mPlayerCallbacks) {
                    callback.onCompleted();
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mPlaybackState = PlaybackState.STOPPED;
                for (PlayerCallback callback : mPlayerCallbacks) {
                    callback.onError();
                }
                // Handled here, so VideoView shows no error dialog of its own.
                return true;
            }
        });
    }

    @Override
    public void addPlayerCallback(PlayerCallback callback) {
        mPlayerCallbacks.add(callback);
    }

    @Override
    public void play() {
        start();
    }

    @Override
    public void start() {
        super.start();
        // Example: start, pause, start gives onPlay, onPause, onResume. Calling start while
        // already PLAYING notifies no one.
        PlaybackState oldState = mPlaybackState;
        mPlaybackState = PlaybackState.PLAYING;
        for (PlayerCallback callback : mPlayerCallbacks) {
            if (oldState == PlaybackState.STOPPED) {
                callback.onPlay();
            } else if (oldState == PlaybackState.PAUSED) {
                callback.onResume();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        mPlaybackState = PlaybackState.PAUSED;
        for (PlayerCallback callback : mPlayerCallbacks) {
            callback.onPause();
        }
    }

    @Override
    public void stopPlayback() {
        // Unlike pause, this fires no callback.
        super.stopPlayback();
        mPlaybackState = PlaybackState.STOPPED;
    }
}
