/*
 * Full-screen viewer that pages through every image message in one chat room, starting at the
 * image the user tapped. The room's image message keys are loaded once. Each pager page is filled
 * from the local file when that file is complete; otherwise the page shows a dimmed thumbnail and
 * a progress bar while a background thread downloads the original. Download threads share one lock
 * and report progress and completion through a Handler on the main thread, which finds the waiting
 * page by message key. The shared currentPos drives the page counter, the arrow hints, the sender
 * bar and the save button.
 */
package com.mellevan.withsea.withtalkroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.CapturePhotoUtils;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileReceiveWorker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Screen state lives in fields shared by the pager callbacks, the arrow and save buttons, and the
 * download handler. onCreate must run before any of them, since it binds the views and builds
 * imageMsgSeqList.
 */
public class WithTalkRoomImageActivity extends WSAppCompatActivity {
    private View backBtn;
    private ImageView saveBtn;

    private ImageView profilePic;
    private TextView userName;
    private TextView sendDate;

    private TextView paging;
    private ImageView rightBtn;
    private ImageView leftBtn;

    private String roomseq;
    /**
     * Index into imageMsgSeqList of the page on screen. The counter, arrows, sender bar and save
     * button all read it, and it is set from the launching msgseq, by page selection and by the
     * arrow buttons.
     */
    private int currentPos = 0;

    /**
     * Message keys of every image message in the room, in the order WithTalkRoomModel returns
     * them; pager position n shows the image of element n.
     */
    private ArrayList<String> imageMsgSeqList;
    private PagerAdapterClass pac;
    /**
     * Maps a message key to the page view waiting for its download, so progress and completion
     * messages can find that page's ProgressBar and ImageView. Entries are added only when a
     * download is started.
     */
    HashMap<String, View> pagerViews;

    /**
     * Priority for the next download thread; it starts at Thread.MAX_PRIORITY and drops by one
     * with each request in requestFile.
     */
    private int priority = Thread.MAX_PRIORITY;
    // UI 갱신을 위한 Handler
    private Handler handler = new FileTransferHandler(this);
    /**
     * Shared by every FileTransferRunnable, which holds it for the whole transfer, so only one of
     * those transfers runs at a time and the rest wait in lock().
     */
    Lock lock = new ReentrantLock();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The title feature must be requested before setContentView, which is why this comes
            // before super.onCreate and the layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.withtalk_withtalkroom_image_activity);

            // 씬 초기화
            roomseq = getIntent().getExtras().getString("roomseq");
            saveBtn = (ImageView) findViewById(R.id.save_btn);
            backBtn = findViewById(R.id.back_btn);
            profilePic = (ImageView) findViewById(R.id.profile_pic);
            userName = (TextView) findViewById(R.id.user_name);
            sendDate = (TextView) findViewById(R.id.send_date);
            paging = (TextView) findViewById(R.id.paging);
            rightBtn = (ImageView) findViewById(R.id.right_btn);
            leftBtn = (ImageView) findViewById(R.id.left_btn);
            // Must exist before any page is instantiated, because requestFile stores waiting pages
            // here.
            pagerViews = new HashMap<String, View>();

            // 페이저 등록
            String msgseq = getIntent().getExtras().getString("msgseq");
            // registPager needs roomseq and the views bound above. setEvent follows it because the
            // button listeners read imageMsgSeqList and pac.
            registPager(msgseq, getApplicationContext());
            setEvent();

        } catch (Exception e) {
            // Any failure during setup is only recorded, and the activity stays open with whatever
            // had been bound.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void registPager(String msgseq, Context ctx) throws WSException {
        try {
            // 방에서 이미지메시지 전부 가져옴
            imageMsgSeqList = WithTalkRoomModel.getRoomImgMsgSeqList(roomseq);
            // indexOf gives the launching image's position in the list, or -1 when msgseq is not
            // among the room's image messages.
            int defaultPos = imageMsgSeqList.indexOf(msgseq);
            currentPos = defaultPos;
            ViewPager page = (ViewPager) findViewById(R.id.pager);
            // The adapter constructor sets the counter, arrows and sender bar from currentPos, so
            // currentPos must be assigned first.
            pac = new PagerAdapterClass(ctx);
            page.setAdapter(pac);
            page.setCurrentItem(defaultPos);

            // The listener is attached after setCurrentItem, so the initial page is not reported
            // here; the adapter constructor handles the first display instead.
            page.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int page) {
                    try {
                        // Exceptions are recorded here rather than rethrown, so they do not escape
                        // into the ViewPager's callback.
                        myOnPageSelectedLogic(page);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Refreshes everything tied to the selected page: currentPos, the n/total counter, the arrow
     * hints and the sender bar. For 5 images and page 4, the counter shows 5/5 and the right arrow
     * is hidden.
     */
    private void myOnPageSelectedLogic(int page) throws WSException {
        try {
            currentPos = page;
            int lastselected = imageMsgSeqList.size() - 1;
            paging.setText((page + 1) + "/" + imageMsgSeqList.size());
            // While the top menu is hidden by a photo tap, both arrow hints stay hidden whatever
            // the position, matching the tap toggle in setImageView.
            if (findViewById(R.id.top_menu).getVisibility() == View.GONE) {
                // 페이저 좌우화살표 빼앗기
                findViewById(R.id.direction_left).setVisibility(View.GONE);
                findViewById(R.id.direction_right).setVisibility(View.GONE);
            } else {
                // 첫장일 경우 좌화살표 빼앗음
                if (currentPos == 0) {
                    findViewById(R.id.direction_left).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.direction_left).setVisibility(View.VISIBLE);
                }

                // 마지막장일 경우 오른화살표 빼앗음
                if (currentPos == (lastselected)) {
                    findViewById(R.id.direction_right).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.direction_right).setVisibility(View.VISIBLE);
                }
            }
            // 상단의 보낸사람등의 정보도 업데이트!
            setImgSentInfoBar(currentPos);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Fills the top bar from the message at the given position with the sender's picture, a
     * display name and the send date.
     */
    private void setImgSentInfoBar(int currentPos) throws WSException {
        try {
            WithTalkModel wtm = WithTalkModel.getModelByMsgSeq(imageMsgSeqList.get(currentPos));
            profilePic.setImageBitmap(FriendModel.getProfilePic(wtm.getSENDERSEQ()));
            // Messages sent by the current account show the account's own name from the stored
            // status rather than the message's NAME.
            if (wtm.getSENDERSEQ().equals(WSUtil.getStatus(WSStatusTypeEnum.accountSeq))) {
                this.userName.setText(WSUtil.getStatus(WSStatusTypeEnum.name));
            } else {
                // A friend status of "6" replaces the sender's name with the generic unknown
                // label.
                if (wtm.getFRIENDSTATUS().equals("6")) {
                    this.userName.setText(getResources().getString(R.string.label_unknown));
                } else {
                    this.userName.setText(wtm.getNAME());
                }

            }
            // Only the first ten characters of SENDDATE are shown. A shorter value throws, and
            // that is rethrown as WSException.
            this.sendDate.setText(wtm.getSENDDATE().subSequence(0, 10));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Chooses how a page is filled. A usable local file, as judged by findFile, is shown at once;
     * otherwise the page gets the thumbnail and progress bar, and a download is queued.
     */
    private void process(View pagerView, String msgseq) throws WSException {
        try {
            File file = findFile(msgseq);
            if (file != null) {
                setImageView(pagerView, file);
            } else {
                requestFile(pagerView, msgseq);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Fills the sender bar like setImgSentInfoBar but without the friend-status check, so other
     * senders are always shown by the message's NAME.
     */
    private void setModel(String msgseq) throws WSException {
        try {
            getApplicationContext();
            WithTalkModel wtm = WithTalkModel.getModelByMsgSeq(msgseq);

            profilePic.setImageBitmap(FriendModel.getProfilePic(wtm.getSENDERSEQ()));
            if (wtm.getSENDERSEQ().equals(WSUtil.getStatus(WSStatusTypeEnum.accountSeq))) {
                this.userName.setText(WSUtil.getStatus(WSStatusTypeEnum.name));
            } else {
                this.userName.setText(wtm.getNAME());

            }
            this.sendDate.setText(wtm.getSENDDATE().subSequence(0, 10));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Returns the file to display for a message, or null when it must be downloaded. The original
     * is used only if it exists, has a non-zero length and matches the recorded FILESIZE.
     * Otherwise, when the place status is "MPS", the small thumbnail path is returned instead of
     * null. For example, a recorded size of 5120 with 4096 bytes on disk fails the check.
     */
    private File findFile(String msgseq) throws WSException {
        try {
            WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(roomseq, msgseq);
            String path = wtfm.getFILEPATH();
            File file = new File(path);
            File thumbfile = new File(WSUtil.getThumbPathFromPath(path, WithSeaFileType.TSMALL));
            // MPS라면 원본이 없을 때 썸네일 사용
            boolean isMPS = WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS");

            if (file != null && file.exists()) {
                // An empty FILESIZE counts as a mismatch. A non-numeric one makes parseLong throw,
                // which surfaces as WSException.
                if (StringUtils.isEmpty(wtfm.getFILESIZE()) || file.length() == 0
                        || file.length() != Long.parseLong(wtfm.getFILESIZE())) {
                    if (isMPS) return thumbfile;
                    else return null;
                }
            } else {
                if (isMPS) return thumbfile;
                else return null;
            }

            return file;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Shows a dimmed thumbnail with a progress bar on the page and starts a background thread that
     * downloads the original to FILEPATH.
     */
    private void requestFile(View pagerView, String msgseq) throws WSException {
        try {
            getApplicationContext();
            WithTalkModel wtm = WithTalkModel.getModelByMsgSeq(msgseq);
            WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(roomseq, msgseq);

            pagerView.findViewById(R.id.image_progress).setVisibility(View.VISIBLE);
            //nostra lib 기반의 이미지로더로 받아온 후 이름으로 적용
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                // The loader singleton may not be set up yet, so it is initialised with defaults
                // on first use; setImageView does the same.
                imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            }
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.ic_picture2)
                    .considerExifParams(true)
                    .build();
            imageLoader.displayImage("file:///" + WSUtil.getThumbPathFromPath(wtfm.getFILEPATH(), WithSeaFileType.TSMALL),
                    (ImageView) pagerView.findViewById(R.id.thumb_image), options, null);
            ((ImageView) pagerView.findViewById(R.id.thumb_image)).setColorFilter(Color.parseColor("#40000000"));
            pagerView.findViewById(R.id.thumb_image).setVisibility(View.VISIBLE);
            //현재 아이템 별 뷰 정보 저장해둠
            pagerViews.put(msgseq, pagerView);
            //별도 스레드로 이미지수신작업
            Log.d("fileRcv", "0 : " + wtfm.getFILEPATH());

            // Only strings are handed to the runnable, which reports back by message key through
            // the shared handler rather than touching the view.
            FileTransferRunnable runnable = new FileTransferRunnable(roomseq, msgseq, wtm.getSENDMSGSEQ(), wtm.getSENDERSEQ(), wtfm.getFILEPATH(), wtfm.getFILEKIND());
            runnable.lock = lock;
            runnable.handler = handler;
            Thread thread = new Thread(runnable);
            // 요청할 때마다 다음 스레드의 우선순위를 하나씩 낮춤
            int threadPriority = this.priority < 2 ? Thread.MIN_PRIORITY : this.priority;
            this.priority = threadPriority - 1;
            thread.setPriority(threadPriority);
            thread.start();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Runs on the main thread through FileTransferHandler. A message whose msgType is "update"
     * carries progress, and every other message is treated as completion.
     */
    private void handleMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            //여기서 View 로 작업하도록
            if (bundle.getString("msgType").equals("update")) { // 파일 다운로드 업데이트
                updateFileTransfer(bundle);
            } else {    // 파일 다운로드 완료
                doneFileTransfer(bundle);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Maps received bytes onto the page's ProgressBar range. With a max of 100, filesize 4000 and
     * receivesize 1000, the ratio is 0.025 and the bar is set to 25; values past the max are
     * clamped. The first message only marks the start and carries no receivesize.
     */
    private void updateFileTransfer(Bundle bundle) {
        boolean isFirst = bundle.getBoolean("first");
        String msgseq = bundle.getString("msgseq");
        long filesize = bundle.getLong("filesize");
        long receivesize = bundle.getLong("receivesize");

        ProgressBar progressBar = null;
        if (this.pagerViews.containsKey(msgseq)) {
            progressBar = (ProgressBar) pagerViews.get(msgseq).findViewById(R.id.image_progress);
        }
        // A message for a key with no registered page, or for a layout without the bar, is
        // ignored.
        if (progressBar == null) return;

        if (! isFirst) {
            float ratio = (float)progressBar.getMax()/(float)filesize;
            int val = (int)((float)receivesize*ratio);
            val = val > progressBar.getMax() ? progressBar.getMax() : val; // 프로그래스바 최대값을 넘지 않도록
            progressBar.setProgress(val);
        }
    }

    /**
     * Handles completion by warning when the server reported no file, then re-checking the disk
     * with findFile so that a partial or missing download is not displayed.
     */
    private void doneFileTransfer(Bundle bundle) throws WSException {
        try {
            boolean isExistFile = bundle.getBoolean("isExistFile");
            String msgseq = bundle.getString("msgseq");

            if (!isExistFile) {
                Toast.makeText(getApplicationContext(), this.getString(R.string.msg_no_file_in_server), Toast.LENGTH_SHORT).show();
            }

            View pagerView = this.pagerViews.get(msgseq);
            File file = findFile(msgseq);
            // With no usable file, the progress bar is hidden and the thumbnail stays;
            // setImageView returns at once for null.
            if (file == null) pagerView.findViewById(R.id.image_progress).setVisibility(View.GONE);
            this.setImageView(pagerView, file);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Swaps a page from its placeholder to the real image and, once the image has loaded, makes it
     * zoomable and tappable.
     */
    private void setImageView(final View pagerView, File file) throws WSException {
        // A null file leaves the page unchanged, which doneFileTransfer relies on after a download
        // that yields nothing usable.
        if (null == file) {
            return;
        }
        pagerView.findViewById(R.id.image_progress).setVisibility(View.GONE);
        pagerView.findViewById(R.id.thumb_image).setVisibility(View.GONE);
        ImageView iv = (ImageView) pagerView.findViewById(R.id.image);
        iv.setVisibility(View.VISIBLE);

        try {
            //nostra lib 기반의 이미지로더로 받아온 후 이름으로 적용
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            }

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.ic_picture2)
                    .considerExifParams(true)
                    .build();

            // Loading is asynchronous. Zoom and tap handling are attached only in
            // onLoadingComplete, so a failed load leaves a plain ImageView.
            imageLoader.displayImage("file:///" + file.getAbsolutePath(), iv, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // PhotoViewAttacher adds pinch zoom up to twelve times and fit-center scaling
                    // to the loaded image.
                    final PhotoViewAttacher pva = new PhotoViewAttacher((ImageView) view);
                    pva.setMaximumScale(12);
                    pva.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    pva.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            // Each tap toggles the top and bottom menus. The arrows hide with the
                            // menus and, when shown again, follow the same first-page and
                            // last-page rules as myOnPageSelectedLogic.
                            if (findViewById(R.id.top_menu).getVisibility() == View.VISIBLE) {
                                findViewById(R.id.top_menu).setVisibility(View.GONE);
                                findViewById(R.id.bottom_menu).setVisibility(View.GONE);
                                findViewById(R.id.direction_left).setVisibility(View.GONE);
                                findViewById(R.id.direction_right).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.top_menu).setVisibility(View.VISIBLE);
                                findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
                                // 첫장일 경우 좌화살표 빼앗음
                                if (currentPos == 0) {
                                    findViewById(R.id.direction_left).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.direction_left).setVisibility(View.VISIBLE);
                                }

                                // 마지막장일 경우 오른화살표 빼앗음
                                if (currentPos == (imageMsgSeqList.size() - 1)) {
                                    findViewById(R.id.direction_right).setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.direction_right).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setEvent() {
        // 이미지 저장버튼
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    WithTalkFileModel wtfm;
                    Bitmap bitmap;
                    String strDate;
                    String msgseq;

                    // The image saved is the one at currentPos, decoded from the original FILEPATH
                    // and not from what is on screen.
                    msgseq = imageMsgSeqList.get(currentPos);
                    wtfm = WithTalkFileModel.getModelByKey(roomseq, msgseq);

                    bitmap = BitmapFactory.decodeFile(wtfm.getFILEPATH());
                    // The current time in milliseconds, as a string, is passed as the image's
                    // name, so saves made at different moments get different names.
                    strDate = Long.toString(System.currentTimeMillis());

                    CapturePhotoUtils.insertImage(getContentResolver(), bitmap, strDate, getString(R.string.msg_pic_from_withsea));
                    // The completion alert appears only if insertImage returns without throwing;
                    // any failure is recorded instead.
                    WSAlert.show(WithTalkRoomImageActivity.this, R.string.msg_save_complete);
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        });

        // 뒤로가기 버튼
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 왼쪽 화살표
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Steps back one place from the image at currentPos. The same adapter is set
                    // again before setCurrentItem, so the pager rebuilds its pages, and
                    // onPageSelected then updates currentPos and the bars.
                    String msgseq = imageMsgSeqList.get(currentPos);
                    int defaultPos = imageMsgSeqList.indexOf(msgseq) - 1;
                    currentPos = defaultPos;
                    ViewPager page = (ViewPager) findViewById(R.id.pager);
                    page.setAdapter(pac);
                    page.setCurrentItem(currentPos);

                    // Moving to the first page after the adapter is reset may not report a page
                    // change, so the counter, arrows and sender bar are refreshed directly.
                    if (currentPos == 0) {
                        myOnPageSelectedLogic(0);
                    }
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        });

        // 오른쪽 화살표
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the left arrow: it moves one place forward from the image at
                // currentPos and resets the adapter before selecting the new item.
                String msgseq = imageMsgSeqList.get(currentPos);
                int defaultPos = imageMsgSeqList.indexOf(msgseq) + 1;
                currentPos = defaultPos;
                ViewPager page = (ViewPager) findViewById(R.id.pager);
                page.setAdapter(pac);
                page.setCurrentItem(currentPos);
            }
        });
    }

    /**
     * Holds the activity only weakly, so queued download messages do not keep a closed activity in
     * memory. Messages that arrive after the activity is collected are dropped. It is created
     * while the activity is constructed, so it posts to the main thread's Looper.
     */
    private static class FileTransferHandler extends Handler {
        private final WeakReference<WithTalkRoomImageActivity> ref;
        public FileTransferHandler(WithTalkRoomImageActivity acti) {
            this.ref = new WeakReference<WithTalkRoomImageActivity>(acti);
        }

        @Override
        public void handleMessage(Message msg) {
            WithTalkRoomImageActivity acti = ref.get();
            if (acti != null) {
                acti.handleMessage(msg);
            }
        }
    }

    /**
     * Downloads one message's file on an AsyncTask thread. Its inputs are taken by position: room
     * key, message key, sent-message key, sender key, file path and file kind.
     */
    private static class FileReceiveAsyncTask extends AsyncTask<String, Long, Void> {
        private WeakReference<View> pagerView;
        private WeakReference<WithTalkRoomImageActivity> activity;
        private WithTalkFileReceiveWorker fileWorker;
        private String msgseq;
        private Long filesize = 0L;

        public FileReceiveAsyncTask(WithTalkRoomImageActivity activity, View pagerView) {
            this.pagerView = new WeakReference<View>(pagerView);
            this.activity = new WeakReference<WithTalkRoomImageActivity>(activity);
        }

        @Override
        protected Void doInBackground(String... param) {
            try {
                String roomseq = param[0];
                String sendmsgseq = param[2];
                String senderseq = param[3];
                String filePath = param[4];
                String fileKind = param[5];
                this.msgseq = param[1];
                // 파일시스템에 기존 파일이 있으면 삭제
                File f = new File(filePath);
                if (f.exists()) f.delete();
                WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(new File(filePath), WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setWithSeaFileType(WithSeaFileType.NORMAL);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.TALK);
                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("roomSeq", roomseq);
                wsFileTransfer.addParam("msgSeq", sendmsgseq);
                wsFileTransfer.addParam("inAppMsgSeq", this.msgseq);
                wsFileTransfer.addParam("senderSeq", senderseq);
                wsFileTransfer.addParam("fileKind",fileKind);
                wsFileTransfer.setReceivingListener(new WSFileTransfer.ReceivingListener() {
                    @Override
                    public void receiveBytes(long totalBytes, long receiveBytes) {
                        publishProgress(receiveBytes);
                    }
                });

                wsFileTransfer.startTransfer();

            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            if (progress == null) return;
            try {
                long size = progress[0];
                // The first published value is stored as filesize, and later values are scaled
                // against it onto the bar, capped at 1000.
                if (this.filesize == 0) {
                    this.filesize = size;
                } else {
                    ProgressBar pb = (ProgressBar) pagerView.get().findViewById(R.id.image_progress);
                    float ratio = pb.getMax()/(float)this.filesize;
                    int val = (int)(size*ratio);
                    val = val > 1000 ? 1000 : val;
                    pb.setProgress(val);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        @Override
        protected void onPostExecute(Void none) {
            super.onPostExecute(none);

            try {
                if (!fileWorker.isExistFile()) {
                    Toast.makeText(activity.get().getApplicationContext(), activity.get().getString(R.string.msg_no_file_in_server), Toast.LENGTH_SHORT).show();
                }
                activity.get().setImageView(this.pagerView.get(), activity.get().findFile(this.msgseq));
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }

    /**
     * Download job that requestFile runs on its own thread. It holds the shared lock for the whole
     * transfer and reports to the main thread only through Handler messages keyed by msgseq.
     */
    private static class FileTransferRunnable implements Runnable {
        /**
         * Running total of bytes received, accumulated across receiveBytes callbacks; zero means
         * no callback has happened yet.
         */
        private long filesize = 0;
        private Lock lock;
        private Handler handler;
        private String roomseq, msgseq, sendMsgSeq, senderSeq, filePath, fileKind;

        public FileTransferRunnable(String roomseq, String msgseq, String sendMsgSeq, String senderSeq, String filePath, String fileKind) {
            this.roomseq = roomseq;
            this.msgseq = msgseq;
            this.sendMsgSeq = sendMsgSeq;
            this.senderSeq = senderSeq;
            this.filePath = filePath;
            this.fileKind = fileKind;
        }

        @Override
        public void run() {
            lock.lock();
            try {
                File f = new File(this.filePath);
                WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(f,
                        WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setWithSeaFileType(WithSeaFileType.NORMAL);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.TALK);
                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("roomSeq", this.roomseq);
                wsFileTransfer.addParam("msgSeq", this.sendMsgSeq);
                wsFileTransfer.addParam("inAppMsgSeq", this.msgseq);
                wsFileTransfer.addParam("senderSeq", this.senderSeq);
                wsFileTransfer.addParam("fileKind", this.fileKind);
                wsFileTransfer.setReceivingListener(new WSFileTransfer.ReceivingListener() {
                    @Override
                    public void receiveBytes(long totalBytes, long receiveBytes) {
                        Bundle bundle = new Bundle();
                        bundle.putString("msgseq", msgseq);
                        bundle.putString("msgType", "update");
                        bundle.putLong("filesize", totalBytes);
                        // The first callback sends a start message with first=true and seeds the
                        // total; each later one adds its count and reports the running total. For
                        // example, chunks of 1024, 1024 and 512 yield reports of 2048 and then
                        // 2560.
                        if (filesize == 0) {
                            Message msg = new Message();
                            bundle.putBoolean("first", true);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            filesize = receiveBytes;
                        } else {
                            filesize += receiveBytes;
                            Message msg = new Message();
                            bundle.putBoolean("first", false);
                            bundle.putLong("receivesize", filesize);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                });
                String result = wsFileTransfer.startTransfer();
                // Only an "ok" result posts the completion message with isExistFile true, and
                // doneFileTransfer then decides from the disk what to show.
                if (result.equals("ok")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("msgseq", msgseq);
                    bundle.putString("msgType", "update");
                    bundle.putBoolean("isExistFile", true);
                    bundle.putString("msgType", "done");
                    Message msg = new Message();
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
                // A failed transfer still posts "done", so the page drops its progress bar.
                Bundle bundle = new Bundle();
                bundle.putString("msgseq", msgseq);
                bundle.putString("msgType", "done");
                bundle.putBoolean("isExistFile", true);
                Message msg = new Message();
                msg.setData(bundle);
                handler.sendMessage(msg);
            } finally {
                // Released in finally so that the next queued download can start even when this
                // one throws.
                lock.unlock();
            }
        }
    }

    /**
     * Inner adapter that creates one page per image message, reading the activity's list, views
     * and currentPos directly.
     */
    private class PagerAdapterClass extends PagerAdapter {
        private LayoutInflater mInflater;
        private int imageCount;

        public PagerAdapterClass(Context ctx) throws WSException {
            try {
                mInflater = LayoutInflater.from(ctx);
                // The count is fixed when the adapter is built, so getCount reports the list size
                // at that moment.
                this.imageCount = imageMsgSeqList.size();
                paging.setText((currentPos + 1) + "/" + imageCount);

                //처음 들어왔을 때 좌우화살표 설정
                if (currentPos == 0) {
                    findViewById(R.id.direction_left).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.direction_left).setVisibility(View.VISIBLE);
                }
                if (currentPos == (imageCount - 1)) {
                    findViewById(R.id.direction_right).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.direction_right).setVisibility(View.VISIBLE);
                }

                // 상단의 보낸사람등의 정보도 업데이트!
                setImgSentInfoBar(currentPos);
            } catch (Exception e) {
                throw new WSException(e);
            }
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return this.imageCount;
        }

        @Override
        public Object instantiateItem(View pager, int position) {
            View v = null;
            try {
                // Each page is inflated from gallery_view_pager and filled by process before it is
                // added, which may start a download.
                v = (View) mInflater.inflate(R.layout.gallery_view_pager, (ViewGroup) pager.getParent(), false);
                process(v, imageMsgSeqList.get(position));
                ((ViewPager) pager).addView(v, 0);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            // On failure v stays null, and null is returned as the page object.
            return v;
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            try {
                ((ViewPager) pager).removeView((View) view);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            // The page view itself is the object instantiateItem returns, so an identity
            // comparison matches it.
            return pager == obj;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, so the pager rebuilds its pages from the list.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }
}
