/*
 * Abstracts a video player that loads a path or URL, controls playback and seeking, and reports
 * playback events through PlayerCallback.
 */
package com.fenvolor.util.ima;

public interface VideoPlayer
{
    /**
     * Callbacks for video playback events.
     */
    public interface PlayerCallback
    {
        void onPlay();
        void onPause();
        void onResume();
        void onCompleted();
        void onError();
    }

    void addPlayerCallback(PlayerCallback callback);

    void setVideoPath(String url);

    void play();

    void pause();

    void stopPlayback();

    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

}
