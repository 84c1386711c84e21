// Stand-in for org.videolan.libvlc.MediaPlayer. A clock-driven player with no output: while
// playing, the time advances with the wall clock from where it was, up to the media's length
// (from Media), where playback ends and stays at the end.
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer {
    private final IVLCVout vout = new IVLCVout() {
        private boolean attached;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            attached = true;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    };

    private long length;
    /** Milliseconds played, as of lastUpdate. */
    private long time;
    private long lastUpdate;
    private boolean playing;

    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void detachViews() {
        vout.detachViews();
    }

    public void setMedia(Media media) {
        playing = false;
        time = 0;
        length = media.length;
    }

    /** Starts or resumes; a player at its end starts again from 0. */
    public void play() {
        update();
        if (playing) {
            return;
        }
        if (time >= length) {
            time = 0;
        }
        playing = length > 0;
        lastUpdate = System.currentTimeMillis();
    }

    public void pause() {
        update();
        playing = false;
    }

    public void stop() {
        playing = false;
        time = 0;
    }

    public boolean isPlaying() {
        update();
        return playing;
    }

    /** Milliseconds played. */
    public long getTime() {
        update();
        return time;
    }

    /**
     * The time as a fraction of the length, 0 to 1. It is rounded down so that the time divided
     * by it is never below the length.
     */
    public float getPosition() {
        update();
        if (length <= 0) {
            return 0f;
        }
        float position = (float) time / length;
        while (position > 0 && time / position < length) {
            position = Math.nextDown(position);
        }
        return position;
    }

    /** Seeks to a fraction of the length, 0 to 1. */
    public void setPosition(float position) {
        update();
        time = Math.max(0, Math.min(length, (long) (position * length)));
    }

    public void release() {
        playing = false;
    }

    private void update() {
        if (!playing) {
            return;
        }
        long now = System.currentTimeMillis();
        time += now - lastUpdate;
        lastUpdate = now;
        if (time >= length) {
            time = length;
            playing = false;
        }
    }
}
