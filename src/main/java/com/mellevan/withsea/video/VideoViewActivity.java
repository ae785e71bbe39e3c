/*
 * Plays a recorded chat-room video in a VideoView with a MediaController and a volume slider that
 * appears on touch. onCreate resolves the "roomseq" extra to the room's first joined member to
 * decide isShore. It then copies the "filePath" file to a ".mp4" path once, sizes the view, starts
 * playback and pauses it 100 ms later with the controller kept on screen. The slider is bound to
 * the music stream's range and current level. Touching the video toggles the slider, and each
 * showing schedules a hide after 3 seconds.
 */
package com.mellevan.withsea.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * VideoViewActivity
 *
 * 녹화된 비디오 재생
 */
public class VideoViewActivity extends WSAppCompatActivity {

    private String filePath;
    private Uri contentsUri;
    private VideoView videoView;

    private LinearLayout volumeLayout = null;
    private SeekBar volumeSeekBar = null;
    private AudioManager audioManager = null;

    private String roomseq;
    private WithTalkRoomModel wtrm;
    /**
     * Chooses which branch sizes the video view.
     */
    private boolean isShore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.video_view_activity);

            Intent intentObj = getIntent();
            Bundle extras = intentObj.getExtras();
            roomseq = extras.getString("roomseq");
            wtrm = WithTalkRoomModel.getRoomDataBySeq(roomseq);
            String mbrseq = wtrm.getROOMSEQ();
            List<FriendModel> mbrList = WithTalkRoomModel.getJoinsList(mbrseq);
            // Only the first joined member's last place is checked; an empty list counts as not
            // "SHORE".
            FriendModel fm = mbrList.isEmpty() ? new FriendModel() : mbrList.get(0);

            // Both the first member's LASTPLACE and the stored placeName status must equal "SHORE"
            // to keep isShore true; one mismatch clears it.
            if (!"SHORE".equals(fm.getLASTPLACE()) || !WSUtil.getStatus(WSStatusTypeEnum.placeName).equals("SHORE")) {
                isShore = false;
            }

            filePath = getIntent().getExtras().getString("filePath");
            // Playback uses a copy with ".mp4" appended; the copy is made only when that file does
            // not exist yet, so later opens reuse it.
            String newPath = filePath + ".mp4";
            File file = new File(newPath);
            if (!file.exists()) {
                FileHelper.fileCopy(this, filePath, newPath);
            }

            videoView = (VideoView)findViewById(R.id.videoView);
            long videoLength = file.length();

            // Either branch gives the view a fixed layout size of 960 by 1280 pixels.
            if (isShore) {
                // video size
                Display display = getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);
                ViewGroup.LayoutParams paramimg = videoView.getLayoutParams();
                paramimg.width = 960;
                paramimg.height = 1280;
                videoView.setLayoutParams(paramimg);
            } else {
                ViewGroup.LayoutParams paramimg = videoView.getLayoutParams();
                paramimg.width = 960;
                paramimg.height = 1280;
                videoView.setLayoutParams(paramimg);
            }

            final MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);

            // MEMO 영상 경로 지정 후 재생 시작
            if(videoView != null){
                videoView.setVideoPath(newPath);
                videoView.requestFocus();
                // Playback begins here and the runnable below pauses it about 100 ms later, so the
                // screen settles paused with the controller showing.
                videoView.start();

                videoView.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        videoView.pause();
                        mediaController.show(0);    // MEMO 미디어 컨트롤러를 계속 표시함
                    }
                }, 100);    // MEMO 0.1초 후에 실행한다.
            }

            volumeLayout = (LinearLayout)findViewById(R.id.volumeLayout);
            volumeSeekBar = (SeekBar)findViewById(R.id.volumeSeekBar);

            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // The slider range matches the music stream's volume steps, so a progress value is
            // used as a volume index unchanged; with 15 steps the slider runs from 0 to 15.
            int nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int nCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSeekBar.setMax(nMax);
            volumeSeekBar.setProgress(nCurrentVolumn);

            setEvent();
        } catch (Exception ex) {
            WSUtil.saveExceptionInfo(new WSException(ex));
        }
    }

    private void setEvent() {
        videoView.setOnTouchListener(new VideoView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch toggles the volume panel; showing it also posts a hide after 3000 ms
                // on a new Handler.
                if (volumeLayout.getVisibility() == View.VISIBLE) {
                    volumeLayout.setVisibility(View.GONE);
                } else {
                    volumeLayout.setVisibility(View.VISIBLE);
                    Runnable mRunnable;
                    mRunnable = new Runnable() {
                        @Override
                        public void run()
                        {
                            volumeLayout.setVisibility(View.GONE);
                        }
                    };
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(mRunnable, 3000);
                }
                // Returning false leaves the event unconsumed, so the VideoView's own touch
                // handling still runs.
                return false;
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any progress change sets the volume; flag 0 changes
                // it without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
    }
}
