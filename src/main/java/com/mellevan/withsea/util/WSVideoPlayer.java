package com.mellevan.withsea.util;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.mellevan.withsea.exception.WSException;

/**
 * Plays a recorded video file onto a surface; one MediaPlayer per playback.
 */
public class WSVideoPlayer {

    private MediaPlayer mediaPlayer = null;

    public void startPlayer(String fileName, SurfaceHolder surfaceHolder) throws WSException {
        try {
            // A new start ends any playback still running.
            stopPlayer();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // A player that could not be prepared is released, so the next start begins clean.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            throw new WSException(e);
        }
    }

    public void stopPlayer() throws WSException {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
