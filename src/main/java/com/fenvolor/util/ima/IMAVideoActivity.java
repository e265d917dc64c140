/*
 * Plays a video whose URL arrives as the "video url" intent extra, using a nested fragment that
 * drives a VideoPlayerController. The activity and fragment share state only through static
 * fields. onCreate stores the URL and onCreateView stores the views; onActivityCreated runs after
 * both, builds the controller from them and starts playback. The controller then calls back: load
 * start shows the spinner; load end hides it, wires the controls and starts polling the position
 * every 100 ms; completion finishes the activity.
 */
package com.fenvolor.util.ima;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.pellavik.R;

public class IMAVideoActivity extends FragmentActivity {

    private static VideoPlayer mVideoPlayer;
    private static ViewGroup mAdUIContainer;
    private static ImageView btnPlay;
    private static SeekBar seekBar;
    private static ViewGroup videoController;
    private static ProgressBar loadingBar;
    private static String videoUrl;
    private static boolean isPlaying;
    /**
     * Runs the seek-bar polling task; onDestroy removes the pending task from it.
     */
    private static Handler seekHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ima_video);

        if (getIntent() != null) {
            videoUrl = getIntent().getStringExtra("video url");
        }
    }

    /**
     * Fragment that plays the content video with its playback controls.
     */
    public static class VideoFragment extends Fragment
            implements VideoPlayerController.VideoPlayerListener {

        protected VideoPlayerController mVideoPlayerController;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // mVideoPlayer and mAdUIContainer were filled by onCreateView, which the framework
            // runs before this method.
            super.onActivityCreated(savedInstanceState);
            // Create a new VideoPlayerController for the content video
            mVideoPlayerController =
                    new VideoPlayerController(getActivity(), mVideoPlayer, mAdUIContainer);
            mVideoPlayerController.setContentVideo(videoUrl);
            mVideoPlayerController.setVideoPlayerListener(this);

            // The controls stay unwired until the controller reports onVideoLoaded.
            mVideoPlayerController.play();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_video, container, false);
            // The views go into static fields so the listeners and the polling task can reach
            // them.
            mVideoPlayer = (VideoPlayer) rootView.findViewById(R.id.sampleVideoPlayer);
            mAdUIContainer = (ViewGroup) rootView.findViewById(R.id.videoPlayerWithAdPlayback);
            videoController = (ViewGroup) rootView.findViewById(R.id.videoController);
            loadingBar = (ProgressBar) rootView.findViewById(R.id.loadingBar);
            seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
            btnPlay = (ImageView) rootView.findViewById(R.id.btnPlay);

            return rootView;
        }

        private void setListener() {
            // Each tap toggles the controller bar between shown and gone. Returning true consumes
            // the whole touch.
            mAdUIContainer.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (videoController.getVisibility() == View.GONE) {
                            videoController.setVisibility(View.VISIBLE);
                        } else {
                            videoController.setVisibility(View.GONE);
                        }
                    }

                    return true;
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // The polling task also calls setProgress, which fires this callback with
                    // fromUser false. Seeking only on user changes keeps it from seeking to the
                    // position it has just read.
                    if (fromUser) {
                        mVideoPlayer.seekTo(bar.getProgress());
                    }
                }
            });

            btnPlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Both branches need a controller. isPlaying picks the action, and the icon
                    // shows what the next tap will do, for example a pause icon while playing.
                    if (null != mVideoPlayerController
                            && isPlaying) {
                        isPlaying = false;
                        btnPlay.setImageResource(android.R.drawable.ic_media_play);
                        mVideoPlayer.pause();
                    } else if (null != mVideoPlayerController
                            && !isPlaying) {
                        isPlaying = true;
                        btnPlay.setImageResource(android.R.drawable.ic_media_pause);
                        mVideoPlayer.play();
                    }
                }
            });
        }

        /**
         * Periodically updates the seek bar with the playback position
         */
        private Runnable mUpdateTimeTask = new Runnable() {
            public void run() {
                // Max is reset on every tick, so the bar's range follows getDuration and its
                // progress matches the values seekTo receives.
                seekBar.setMax(mVideoPlayer.getDuration());
                int currentDuration = mVideoPlayer.getCurrentPosition();
                seekBar.setProgress(currentDuration);
                // Run again after 100 milliseconds
                seekHandler.postDelayed(this, 100);
            }
        };

        /**
         * Update timer on seekbar
         */
        public void updateProgressBar() {
            // The first update comes 100 ms after loading. Each run then reposts itself, giving
            // about ten updates a second until onDestroy removes it.
            seekHandler.postDelayed(mUpdateTimeTask, 100);
        }

        @Override
        public void onResume() {
            // Null until onActivityCreated has built the controller.
            if (mVideoPlayerController != null) {
                mVideoPlayerController.resume();
                // A video the user paused stays paused.
                if (isPlaying) mVideoPlayer.play();
            }
            super.onResume();
        }

        @Override
        public void onPause() {
            // isPlaying is left unchanged, so onResume restarts playback only if the user had not
            // paused.
            if (mVideoPlayerController != null) {
                mVideoPlayerController.pause();
                mVideoPlayer.pause();
            }
            super.onPause();
        }

        @Override
        public void onDestroy() {
            // Without this the task would keep reposting itself and touching the views of a
            // destroyed fragment.
            seekHandler.removeCallbacks(mUpdateTimeTask);
            super.onDestroy();
        }

        @Override
        public void onVideoComplete() {
            getActivity().finish();
        }

        @Override
        public void onVideoLoaded() {
            loadingBar.setVisibility(View.GONE);
            isPlaying = true;
            // Listeners are attached only now, so taps and seeks before loading ends have no
            // effect.
            setListener();
            updateProgressBar();
        }

        @Override
        public void onVideoStartLoad() {
            loadingBar.setVisibility(View.VISIBLE);
        }

    }
}
