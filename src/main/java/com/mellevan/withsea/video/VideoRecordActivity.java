/*
 * Records a video from a CameraPreview into app-internal storage for a chat room and hands the
 * file path back to the calling screen. The "roomseq" extra is resolved to a room and its joined
 * members before the views are set up. The record button starts WSVideoRecorder on a new file and
 * posts a stop after 30 seconds; a second tap, that timer or onDestroy stops it. After a stop,
 * cancel and send replace the record button, and send writes a thumbnail and returns the path.
 * isRecording and the record icon are flipped together by changeVideoImage.
 */
package com.mellevan.withsea.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.util.WSVideoRecorder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * VideoRecordActivity
 *
 * 비디오 녹화 클래스
 */
public class VideoRecordActivity extends WSAppCompatActivity {

    /**
     * Passed to setResult as the result code when a recording is sent.
     */
    public static final int VIDEO_PICKER = 1000;

    private WSVideoRecorder videoRecorder;
    private CameraPreview surfaceView;
    private SurfaceHolder surfaceHolder;

    private Button recordButton = null;
    private Button cancelButton = null;
    private Button sendButton = null;

    private boolean isRecording = false;

    /**
     * Created with the activity on the main thread, so the delayed stop runs on the UI thread.
     */
    private final Handler mHandler = new Handler();

    private WithTalkRoomModel wtrm;
    private String roomseq;
    private Uri contentsUri;
    /**
     * Set each time a recording starts; the thumbnail gets the same name as the video under the
     * thumb folder.
     */
    private String thumbFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.video_record_activity);

            Intent intentObj = getIntent();
            Bundle extras = intentObj.getExtras();
            roomseq = extras.getString("roomseq");
            // Room and member lookups run before the views are wired; an unknown room seq throws
            // here, and the buttons stay unwired.
            wtrm = WithTalkRoomModel.getRoomDataBySeq(roomseq);
            String mbrseq = wtrm.getROOMSEQ();
            List<FriendModel> mbrList = WithTalkRoomModel.getJoinsList(mbrseq);
            FriendModel fm = mbrList.isEmpty() ? new FriendModel() : mbrList.get(0);

            recordButton = (Button)findViewById(R.id.videoButton);
            cancelButton = (Button)findViewById(R.id.videoCancelButton);
            sendButton = (Button)findViewById(R.id.videoSendButton);
            surfaceView = (CameraPreview)findViewById(R.id.cameraPreview);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(surfaceView);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            videoRecorder = new WSVideoRecorder();
            // Starts in the pre-recording state, with only the record button visible.
            changeVideoButton(false);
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
                if (videoRecorder == null) {
                    return;
                }
                try {
                    if (isRecording == false) {
                        Random random = new Random();
                        // The name is a random number from 0 to 9999 followed by the 17-digit
                        // timestamp, so rannum 42 gives "42" and then those digits, with no
                        // extension.
                        int rannum = random.nextInt(10000);
                        SimpleDateFormat filedateformat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA);
                        String dateText = filedateformat.format(new Date());
                        String fileName = FileHelper.getInternalFilePath("/withtalk/video") + "/" + rannum + dateText;
                        thumbFilePath = FileHelper.getInternalFilePath("/withtalk/video/thumb") + "/" + rannum + dateText;
                        contentsUri = Uri.parse(fileName);
                        // Flips isRecording to true with the pause icon before the recorder
                        // starts; if the start throws, the catch below turns both back.
                        changeVideoImage();
                        videoRecorder.startRecording(contentsUri.getPath(), surfaceView.getCamera(), surfaceHolder);
                        Runnable mRunnable;
                        mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The 30-second stop is cancelled when the user stops first or
                                    // the screen is destroyed.
                                    changeVideoImage();
                                    videoRecorder.stopRecording(surfaceView.getCamera());
                                    changeVideoButton(true);
                                } catch (WSException e) {
                                    WSUtil.saveExceptionInfo(new WSException(e));
                                }
                            }
                        };
                        mHandler.postDelayed(mRunnable, 30000);
                    } else {
                        // Drops the pending 30-second stop so it cannot stop the recorder a second
                        // time after this manual stop.
                        mHandler.removeCallbacksAndMessages(null);
                        changeVideoImage();
                        videoRecorder.stopRecording(surfaceView.getCamera());
                        changeVideoButton(true);
                    }
                } catch (Exception ex) {
                    // Forcing true makes the following toggle set the flag false with the play
                    // icon, and changeVideoButton(false) restores the record button, so a failure
                    // returns to the pre-recording screen before one more stop attempt.
                    isRecording = true;
                    changeVideoImage();
                    changeVideoButton(false);
                    WSUtil.saveExceptionInfo(new WSException(ex));
                    try {
                        videoRecorder.stopRecording(surfaceView.getCamera());
                    } catch (Exception ex2) {
                        WSUtil.saveExceptionInfo(new WSException(ex2));
                    }
                }
            }
        });
        sendButton.setOnClickListener(new Button.OnClickListener() {
            // 버튼클릭시
            @Override
            public void onClick(View v) {
                try {
                    // Send is shown only after a stop, so contentsUri holds the recorded file; any
                    // thumbnail exception is dropped and the path is still returned.
                    Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(contentsUri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    FileHelper.bitmapCopy(thumbBitmap, thumbFilePath);
                } catch (Exception ex) {
                }
                Intent intent = new Intent();
                intent.putExtra("path", contentsUri.getPath());
                // The caller receives VIDEO_PICKER as the result code and the file path under the
                // "path" extra.
                setResult(VIDEO_PICKER, intent);
                finish();
            }
        });
        cancelButton.setOnClickListener(new Button.OnClickListener() {
            // 버튼클릭시
            @Override
            public void onClick(View v) {
                // Closes without setting a result.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (isRecording && videoRecorder != null) {
            // Cleared before stopping so the flag reads false even if stopRecording throws.
            isRecording = false;
            try {
                videoRecorder.stopRecording(surfaceView.getCamera());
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
            // Stopping shows the play icon, starting the pause icon; the click handler and the
            // timer change the flag only through this call.
            if(isRecording) {
                image = R.drawable.ic_play_circle_outline_white_48dp;
                isRecording = false;
            } else {
                image = R.drawable.ic_pause_circle_outline_white_48dp;
                isRecording = true;
            }
            recordButton.setBackgroundResource(image);
        } catch (Exception ex) {
            WSUtil.saveExceptionInfo(new WSException(ex));
        }
    }

    //하단 버튼 표시 변경
    private void changeVideoButton(boolean isFinish) {
        // true follows a finished recording, showing cancel and send and hiding record; false is
        // the reverse, used at start-up and after a failure.
        if(isFinish == true) {
            recordButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            recordButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }
    }
}
