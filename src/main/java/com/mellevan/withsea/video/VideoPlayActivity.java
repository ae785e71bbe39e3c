/*
 * Plays back one recorded video file, whose path arrives in the "filePath" intent extra, onto a
 * SurfaceView through WSVideoPlayer. A single button toggles between start and stop. Before each
 * player call, changeVideoImage flips isPlaying and the button's icon together. The surface
 * callbacks do nothing, so the player starts only from a click after onCreate has set up the
 * holder, and onDestroy stops it if the flag still says it is running.
 */
package com.mellevan.withsea.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.util.WSVideoPlayer;

/**
 * VideoPlayActivity
 *
 * 녹화된 비디오 재생
 */
public class VideoPlayActivity extends WSAppCompatActivity implements SurfaceHolder.Callback {

    private WSVideoPlayer videoPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private Button recordButton = null;

    /**
     * True while the button shows the pause icon; only changeVideoImage and the error path of the
     * click handler change it.
     */
    boolean isPlaying = false;

    private String filePath;
    private Uri contentsUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.video_play_activity);

            Intent intentObj = getIntent();
            Bundle extras = intentObj.getExtras();
            // A missing extras bundle throws here; the exception is logged and the button is left
            // without a listener.
            filePath = extras.getString("filePath");

            recordButton = (Button)findViewById(R.id.videoButton);
            surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            videoPlayer = new WSVideoPlayer();
            setEvent();
        } catch (Exception ex) {
            WSUtil.saveExceptionInfo(new WSException(ex));
        }
    }

    private void setEvent() {
        recordButton.setOnClickListener(new Button.OnClickListener() {
            // 버튼클릭시
            @Override
            public void onClick(View v) {
                if (videoPlayer == null) {
                    return;
                }
                try {
                    if (isPlaying == false) {
                        // Parsing and then taking getPath() accepts filePath either as a bare path
                        // or as a file: URI, and passes only the path part to the player.
                        contentsUri = Uri.parse(filePath);
                        changeVideoImage();
                        videoPlayer.startPlayer(contentsUri.getPath(), surfaceHolder);
                    } else {
                        changeVideoImage();
                        videoPlayer.stopPlayer();
                    }
                } catch (Exception ex) {
                    // Forcing true makes the following toggle set the flag false with the play
                    // icon, so a failed start or stop returns the screen to the stopped state
                    // before one more stop attempt.
                    isPlaying = true;
                    changeVideoImage();
                    WSUtil.saveExceptionInfo(new WSException(ex));
                    try {
                        videoPlayer.stopPlayer();
                    } catch (Exception ex2) {
                        WSUtil.saveExceptionInfo(new WSException(ex2));
                    }
                }
            }
        });
    }

    @Override public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) { }

    @Override public void surfaceCreated(SurfaceHolder arg0) { }

    @Override public void surfaceDestroyed(SurfaceHolder arg0) { }

    @Override
    protected void onDestroy() {
        // Only a player the flag marks as running is stopped; stop failures are logged so
        // super.onDestroy still runs.
        if (videoPlayer != null && isPlaying) {
            try {
                videoPlayer.stopPlayer();
            } catch (Exception ex) {
                WSUtil.saveExceptionInfo(new WSException(ex));
            }
        }
        super.onDestroy();
    }

    //재생/정지 버튼 이미지 변환
    private void changeVideoImage() {
        try {
            int image;
            // A running player gets the play icon and false, a stopped one the pause icon and
            // true.
            if(isPlaying) {
                image = R.drawable.ic_play_circle_outline_white_36dp;
                isPlaying = false;
            } else {
                image = R.drawable.ic_pause_circle_outline_white_36dp;
                isPlaying = true;
            }
            recordButton.setBackgroundResource(image);
        } catch (Exception ex) {
            WSUtil.saveExceptionInfo(new WSException(ex));
        }
    }
}
