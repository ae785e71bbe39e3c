/*
 * Shows the images of one room message in a full-screen, swipeable pager. onCreate reads roomseq,
 * msgseq and filenum from the intent and builds the pager over the message's image list. Each page
 * it creates goes through process: the header is filled from the models, and findFile looks for a
 * complete local copy. If there is none, the page shows a dimmed thumbnail while a background
 * thread receives the file and posts "update" and "done" messages. FileTransferHandler delivers
 * those messages to handleMessage on the main thread. All transfers share one lock, and pagerViews
 * maps each filenum to its page so the messages find the right progress bar.
 */
package com.mellevan.withsea.withPOProom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.model.withpoproom.WithPOPRoomModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.CapturePhotoUtils;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPFileReceiveWorker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class WithPOPRoomImageActivity extends WSAppCompatActivity {

    private ViewPager pager;
    PagerAdapterClass pac;
    /**
     * Maps a filenum to the page view that requested its transfer; updateFileTransfer and
     * doneFileTransfer look pages up here.
     */
    HashMap<String, View> pagerViews;
    /**
     * Index into imageSeqList of the shown page; the arrows, paging text, save button and tap
     * handler all read it.
     */
    private int currentPos = 0;
    private String msgseq;
    private String roomseq;
    private String filenum;
    /**
     * File numbers of the message's images in pager order; its size is the page count.
     */
    private ArrayList<String> imageSeqList;
    private WithPOPModel wpm;
    private WithPOPFileModel wpfm;

    private ImageView saveBtn;
    private View backBtn;
    private ImageView profilePic;
    private TextView userName;
    private TextView sendDate;
    private TextView paging;
    private ImageView leftBtn;
    private ImageView rightBtn;

    private ImageLoader imageLoader;
    private PhotoViewAttacher pva;
    private ImageView iv;
    private ImageView loadingIv;

    /**
     * Priority for the next transfer thread; requestFile lowers it by one per request and clamps
     * it at Thread.MIN_PRIORITY.
     */
    private int priority = Thread.MAX_PRIORITY;
    /**
     * Holds the activity only weakly, so a queued message does not keep it reachable; a message
     * that arrives after the activity is collected is dropped.
     */
    private static class FileTransferHandler extends Handler {
        private final WeakReference<WithPOPRoomImageActivity> ref;
        public FileTransferHandler(WithPOPRoomImageActivity acti) {
            ref = new WeakReference<>(acti);
        }
        @Override
        public void handleMessage(Message msg) {
            WithPOPRoomImageActivity acti = ref.get();
            if (acti != null) {
                acti.handleMessage(msg);
            }
        }
    }
    /**
     * Created on the thread that builds the activity, so transfer messages are handled on the main
     * thread where views may be touched.
     */
    private Handler handler = new FileTransferHandler(this);
    /**
     * Shared by every FileTransferRunnable this activity starts, so only one receive runs at a
     * time and the others wait in lock().
     */
    Lock lock = new ReentrantLock();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Window features must be requested before setContentView, which is why these calls
            // come before the layout is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.withpop_withpoproom_image_activity);
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

            roomseq = getIntent().getExtras().getString("roomseq");
            // Records the open room in a static field of WithPOPRoomActivity.
            WithPOPRoomActivity.currentRoom = roomseq;
            msgseq  = getIntent().getExtras().getString("msgseq");
            filenum = getIntent().getExtras().getString("filenum");
            iv = (ImageView) findViewById(R.id.withpop_image);
            loadingIv = (ImageView) findViewById(R.id.loading_image);
            saveBtn = (ImageView) findViewById(R.id.save_btn);
            backBtn = findViewById(R.id.back_btn);
            profilePic = (ImageView) findViewById(R.id.profile_pic);
            userName = (TextView) findViewById(R.id.user_name);
            sendDate = (TextView) findViewById(R.id.send_date);
            paging = (TextView) findViewById(R.id.paging);
            leftBtn = (ImageView) findViewById(R.id.left_btn);
            rightBtn = (ImageView) findViewById(R.id.right_btn);
            // Reads the same "msgseq" extra as msgseq above.
            String msgSeq = getIntent().getExtras().getString("msgseq");

            // registPager needs imageSeqList, filenum and the paging views, so it runs after they
            // are set.
            registPager(msgSeq, getApplicationContext());

            setEvent();
            registerReceiver();

            // The map is created here, after registPager; it must exist before any page reaches
            // requestFile, which puts into it.
            pagerViews = new HashMap<String, View>();
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void registPager(String msgSeq, Context ctx) throws WSException {
        try {
            imageSeqList = WithPOPRoomModel.getRoomImgMsgSeqList(msgSeq);
            // indexOf returns -1 when filenum is not in the list.
            int defaultPos = imageSeqList.indexOf(filenum);
            // Set before the adapter is built, because the PagerAdapterClass constructor reads
            // currentPos for the paging text and arrows.
            currentPos = defaultPos;

            pager = (ViewPager) findViewById(R.id.pager);
            pac = new PagerAdapterClass(ctx);
            pager.setAdapter(pac);
            pager.setCurrentItem(defaultPos);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageSelected(int page) {
                    myOnPageSelectedLogic(page);
                }
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Keeps the paging text and arrows in step with the selected page. The text is 1-based: page 2
     * of 5 shows "3/5", and both arrows appear because 2 is neither 0 nor 4. While the top menu is
     * hidden, both arrows stay hidden.
     */
    private void myOnPageSelectedLogic(int page) {
        currentPos = page;
        int lastselected = imageSeqList.size() - 1;
        paging.setText((page+1) + "/" + imageSeqList.size());
        if (findViewById(R.id.top_menu).getVisibility() == View.GONE) {
            findViewById(R.id.direction_left).setVisibility(View.GONE);
            findViewById(R.id.direction_right).setVisibility(View.GONE);
        } else {
            if(currentPos == 0){
                findViewById(R.id.direction_left).setVisibility(View.GONE);
            } else {
                findViewById(R.id.direction_left).setVisibility(View.VISIBLE);
            }
            if(currentPos == lastselected){
                findViewById(R.id.direction_right).setVisibility(View.GONE);
            } else {
                findViewById(R.id.direction_right).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills a newly created page. A usable local file is shown at once; otherwise the image view
     * is hidden and requestFile starts a download. requestFile hides loadingIv again right away.
     */
    private void process(View pagerView, String filenum) throws WSException {
        try {
            setModel(filenum);
            File file = findFile(filenum);
            if (file != null) {
                setImageView(pagerView, file);
            } else {
                loadingIv.setVisibility(View.VISIBLE);
                ((ImageView) pagerView.findViewById(R.id.image)).setVisibility(View.GONE);
                requestFile(pagerView, filenum);
                loadingIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * The header fields come only from wpm, which depends on msgseq alone, so every page shows the
     * same sender, picture and date; wpfm is the only per-page value.
     */
    private void setModel(String filenum) throws WSException {
        try {
            wpm = WithPOPModel.getModelByMsgSeq(msgseq);
            wpfm = WithPOPFileModel.getModelByKey(roomseq, msgseq, filenum);

            // When FRIENDSTATUS is "6", a random picture for the sender is scaled to 100 by 100,
            // and the name shows as label_unknown.
            if (wpm.getFRIENDSTATUS().equals("6")) {
                Bitmap bm = FriendModel.getRandomPicByFriendSeq(wpm.getSENDERSEQ());
                profilePic.setImageBitmap(Bitmap.createScaledBitmap(bm, 100, 100, false));
            } else {
                profilePic.setImageBitmap(FriendModel.getProfilePic(wpm.getSENDERSEQ()));
            }
            // If the sender is the signed-in account, that account's name is shown in place of the
            // model's name.
            if (wpm.getSENDERSEQ().equals(WSUtil.getStatus(WSStatusTypeEnum.accountSeq))) {
                userName.setText(WSUtil.getStatus(WSStatusTypeEnum.name));
            } else {
                if (wpm.getFRIENDSTATUS().equals("6")) {
                    userName.setText(getApplicationContext().getResources()
                            .getString(R.string.label_unknown));
                } else {
                    userName.setText(wpm.getNAME());
                }
            }
            // Shows the first ten characters of SENDDATE; a shorter string makes subSequence
            // throw, which ends up wrapped in WSException.
            sendDate.setText(wpm.getSENDDATE().subSequence(0, 10));
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Returns the full file only when it exists, FILESIZE is non-empty, and its length is non-zero
     * and equal to FILESIZE. For example, FILESIZE "2048" with a 1024-byte file fails the check.
     * In every failing case the small thumbnail is returned when the place status is "MPS", and
     * null otherwise. A non-numeric FILESIZE makes parseLong throw, which is wrapped in
     * WSException.
     */
    private File findFile(String filenum) throws WSException {
        try {
            // This local wpfm hides the field of the same name, so the field is not touched here.
            WithPOPFileModel wpfm = WithPOPFileModel.getModelByKey(roomseq, msgseq, filenum);
            String path = wpfm.getFILEPATH();
            File file = new File(path);
            File thumbFile = new File(WSUtil.getThumbPathFromPath(path, WithSeaFileType.TSMALL));
            boolean isMPS = WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS");
            if (file.exists()) {
                if (StringUtils.isEmpty(wpfm.getFILESIZE())) {
                    return (isMPS) ? thumbFile : null;
                } else {
                    if (file.length() == 0) {
                        return (isMPS) ? thumbFile : null;
                    } else if (file.length() != Long.parseLong(wpfm.getFILESIZE())) {
                        return (isMPS) ? thumbFile : null;
                    } else {
                        return file;
                    }
                }
            } else {
                return (isMPS) ? thumbFile : null;
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * A null file leaves the page unchanged, showing its thumbnail or progress. Otherwise the
     * progress bar and thumbnail are hidden, the image view is shown, and the file is loaded
     * through Universal Image Loader.
     */
    private void setImageView(View pagerView, File file) throws WSException {
        if (file == null) return;
        pagerView.findViewById(R.id.image_progress).setVisibility(View.GONE);
        pagerView.findViewById(R.id.thumb_image).setVisibility(View.GONE);
        ImageView iv = (ImageView) pagerView.findViewById(R.id.image);
        iv.setVisibility(View.VISIBLE);
        loadingIv.setVisibility(View.GONE);

        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Inits the shared ImageLoader only when it is not yet inited, so this works even if
            // onCreate failed before its own init.
            if ( ! imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            }

            // Caches in memory and on disk, decodes as RGB_565, shows ic_picture2 while loading
            // and applies EXIF rotation.
            DisplayImageOptions options =
                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_picture2).considerExifParams(true).build();

            imageLoader.displayImage("file:///" + file.getAbsolutePath(), iv, options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Zoom and pan are attached only after the bitmap has loaded; a failed
                            // or cancelled load leaves the view without PhotoViewAttacher.
                            PhotoViewAttacher pva = new PhotoViewAttacher((android.widget.ImageView) view);
                            pva.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            // A tap toggles the menus and the direction arrows.
                            pva.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                                @Override
                                public void onPhotoTap(View view, float x, float y) {
                                    if (findViewById(R.id.top_menu).getVisibility() == View.VISIBLE) {
                                        findViewById(R.id.top_menu).setVisibility(View.GONE);
                                        findViewById(R.id.bottom_menu).setVisibility(View.GONE);

                                        findViewById(R.id.direction_left).setVisibility(View.GONE);
                                        findViewById(R.id.direction_right).setVisibility(View.GONE);
                                    } else {
                                        findViewById(R.id.top_menu).setVisibility(View.VISIBLE);
                                        findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
                                        if (currentPos == 0) {
                                            findViewById(R.id.direction_left).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.direction_left).setVisibility(View.VISIBLE);
                                        }

                                        // The right arrow is hidden on the last page, for example
                                        // at index 4 of a five-image list.
                                        if (currentPos == imageSeqList.size() - 1) {
                                            findViewById(R.id.direction_right).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.direction_right).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                        }

                        public void onLoadingCancelled(String s, View view) { }
                    }
            );
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    private void setEvent() {
        // Saves the current page's full file to the device gallery. The image is decoded from
        // FILEPATH and inserted with the current time in milliseconds as its title. Any failure is
        // only logged, and then the completion alert is not shown.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filenum;
                WithPOPFileModel wtfm;
                try {
                    filenum = imageSeqList.get(currentPos);

                    wtfm = WithPOPFileModel.getModelByKey(roomseq, msgseq, filenum);
                    Bitmap bitmap = BitmapFactory.decodeFile(wtfm.getFILEPATH());

                    String strDate = Long.toString(System.currentTimeMillis());
                    CapturePhotoUtils.insertImage(getContentResolver(), bitmap, strDate,
                            getString(R.string.msg_pic_from_withsea));

                    WSAlert.show(WithPOPRoomImageActivity.this, R.string.msg_save_complete);
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf of the current entry gives back currentPos unless the list holds a
                // duplicate earlier, in which case the first occurrence is used.
                String curmsgseq = imageSeqList.get(currentPos);
                int defaultPos = imageSeqList.indexOf(curmsgseq) - 1;
                currentPos = defaultPos;
                ViewPager page = (ViewPager) findViewById(R.id.pager);
                // The adapter is set again before moving, so the pager rebuilds its pages around
                // the new index.
                page.setAdapter(pac);
                page.setCurrentItem(currentPos);
                if (currentPos == 0) {
                    // When the move reaches the first page, the paging text and arrows are
                    // refreshed directly.
                    myOnPageSelectedLogic(0);
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String curmsgseq = imageSeqList.get(currentPos);
                // The right button moves one entry forward in the same way the left button moves
                // back.
                int defaultPos = imageSeqList.indexOf(curmsgseq) + 1;
                currentPos = defaultPos;
                ViewPager page = (ViewPager) findViewById(R.id.pager);
                page.setAdapter(pac);
                page.setCurrentItem(currentPos);
            }
        });
    }

    /**
     * Starts the background receive of one page's full file. It shows the progress bar and dims
     * the small thumbnail with a partly transparent black filter. It also drops cached bitmaps
     * under the full file's URI, so a later display after the receive is not served a stale copy
     * under that key. Finally it registers the page in pagerViews and starts a thread.
     */
    private void requestFile(View pagerView, String filenum) throws WSException {
        try {
            loadingIv.setVisibility(View.GONE);
            wpm = WithPOPModel.getModelByMsgSeq(msgseq);
            wpfm = WithPOPFileModel.getModelByKey(roomseq, msgseq, filenum);

            pagerView.findViewById(R.id.image_progress).setVisibility(View.VISIBLE);

            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            }
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_picture2).considerExifParams(true).build();
            imageLoader.displayImage("file:///" +
                    WSUtil.getThumbPathFromPath(wpfm.getFILEPATH(), WithSeaFileType.TSMALL),
                    (ImageView)pagerView.findViewById(R.id.thumb_image), options, null);

            ((ImageView)pagerView.findViewById(R.id.thumb_image)).setColorFilter(Color.parseColor("#40000000"));
            pagerView.findViewById(R.id.thumb_image).setVisibility(View.VISIBLE);
            DiskCacheUtils.removeFromCache("file:///" + wpfm.getFILEPATH(), ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache("file:///" + wpfm.getFILEPATH(), ImageLoader.getInstance().getMemoryCache());


            // Must happen before the thread starts, so the first "update" message can find this
            // page's progress bar.
            pagerViews.put(filenum, pagerView);
            FileTransferRunnable runnable = new FileTransferRunnable(roomseq,
                    msgseq,
                    filenum,
                    wpm.getSENDERSEQ(),
                    wpfm.getFILEPATH(),
                    wpfm.getFILEKIND());
            // The lock and handler are set after construction and must be set before start, or run
            // fails on lock.lock().
            runnable.lock = lock;
            runnable.handler = handler;
            Thread thread = new Thread(runnable);

            // Each later request gets a lower thread priority, but never below 1.
            priority = (priority>Thread.MIN_PRIORITY) ? priority : Thread.MIN_PRIORITY;
            thread.setPriority(priority);
            priority = priority - 1;

            thread.start();
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Receives one full file on its own thread while holding the shared lock. Progress is reported
     * to the activity only through handler messages.
     */
    private static class FileTransferRunnable implements Runnable {
        private Lock lock;
        private Handler handler;
        private String roomseq;
        private String msgseq;
        private String filenum;
        private String senderSeq;
        private String filePath;
        private String fileKind;
        /**
         * Running count of bytes reported by the listener; 0 means no chunk has been counted yet.
         */
        private long filesize = 0;
        public FileTransferRunnable(String roomseq, String msgseq, String filenum,
                                    String senderSeq, String filePath, String fileKind) {
            this.roomseq = roomseq;
            this.msgseq  = msgseq;
            this.filenum = filenum;
            this.senderSeq = senderSeq;
            this.filePath = filePath;
            this.fileKind = fileKind;
        }
        @Override
        public void run() {
            // Taken before the try, so the unlock in finally always pairs with a lock actually
            // held.
            lock.lock();
            try {
                File f = new File(filePath);
                if (f.exists()) {
                    // Any earlier partial copy is removed before the receive writes the file
                    // again.
                    f.delete();
                }
                WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(f, WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setWithSeaFileType(WithSeaFileType.NORMAL);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.POP);
                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("roomSeq", roomseq);
                wsFileTransfer.addParam("msgSeq", msgseq);
                wsFileTransfer.addParam("senderSeq", senderSeq);
                wsFileTransfer.addParam("fileKind", fileKind);
                wsFileTransfer.addParam("fileNum", filenum);
                wsFileTransfer.setReceivingListener(new WSFileTransfer.ReceivingListener() {
                    @Override
                    public void receiveBytes(long total, long rcvsize) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putLong("filesize", total);
                        bundle.putString("filenum", filenum);
                        bundle.putString("msgType", "update");
                        // The first callback posts first=true with the total and stores its
                        // rcvsize; later callbacks add rcvsize and post the sum. For example,
                        // chunks of 100, 200 and 300 post first=true, then 300, then 600. A first
                        // chunk of 0 leaves filesize at 0, so the next callback is treated as
                        // first again.
                        if(filesize == 0) {
                            bundle.putBoolean("first", true);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            filesize = rcvsize;
                        } else {
                            filesize += rcvsize;
                            bundle.putBoolean("first", false);
                            bundle.putLong("receivesize", filesize);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                });
                if (wsFileTransfer.startTransfer().equals("ok")) {
                    // The size read back makes findFile take the received file as whole.
                    WithPOPFileModel received = WithPOPFileModel.getModelByKey(roomseq, msgseq, filenum);
                    // The size is written only after an "ok" result; on any other result FILESIZE
                    // stays as it was, and findFile keeps refusing the file.
                    WithPOPFileModel.setFileSizeToModel(WithSeaFileType.NORMAL, received, f.length());
                    WithPOPFileModel.updateFileSize(received, WithSeaFileType.NORMAL);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            } finally {
                // "done" is posted whether startTransfer returned normally or threw.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("filenum", filenum);
                bundle.putString("msgType", "done");
                msg.setData(bundle);
                // The lock is released only after "done" is queued, so the next waiting transfer
                // starts after this message is already posted.
                handler.sendMessage(msg);
                lock.unlock();
            }
        }
    }

    /**
     * Only "update" counts as progress; any other msgType, including a missing one, is treated as
     * done. A message with no msgType makes equals throw, and the failure is logged.
     */
    private void handleMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle.getString("msgType").equals("update")) {
                updateFileTransfer(bundle);
            } else {
                doneFileTransfer(bundle);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Ignores messages for pages not in pagerViews. A first=true message only shows that data has
     * begun and does not move the bar. Later messages scale receivesize by max/total and clamp at
     * max: with max 1000 and total 4000, a receivesize of 1000 gives 250.
     */
    private void updateFileTransfer(Bundle bundle) {
        ProgressBar pb = null;
        boolean first = bundle.getBoolean("first");
        String filenumber = bundle.getString("filenum");
        long total = bundle.getLong("filesize");
        long rcvsize = bundle.getLong("receivesize");
        if (pagerViews.containsKey(filenumber)){
            pb = (ProgressBar)pagerViews.get(filenumber).findViewById(R.id.image_progress);
        }
        if (pb==null) return;
        if (!first) {
            float per = ((float) pb.getMax()) / total;
            int prog = (int) (rcvsize * per);
            prog = (prog > pb.getMax() ? pb.getMax() : prog);
            pb.setProgress(prog);
        }
    }

    /**
     * The file is checked again after the transfer. When findFile returns null, the progress bar
     * is hidden, setImageView returns at once and the page keeps its thumbnail.
     */
    private void doneFileTransfer(Bundle bundle) throws WSException {
        try {
            String filenumber = bundle.getString("filenum");
            // pagerView is null when filenumber was never registered by requestFile; the next
            // dereference then throws, and the error is wrapped.
            View pagerView     = pagerViews.get(filenumber);
            File file = findFile(filenumber);
            if (file == null) pagerView.findViewById(R.id.image_progress).setVisibility(View.GONE);
            setImageView(pagerView, file);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Receive variant that reports progress through AsyncTask. Parameters are expected in this
     * order: roomseq, msgseq, filenum, senderseq, filePath, fileKind. It keeps the page and the
     * activity only through weak references.
     */
    private static class FileReceiveAsyncTask extends AsyncTask<String, Long, Void> {
        private WithPOPFileReceiveWorker fileWorker;
        private Long filesize = 0L;
        private WeakReference<View> pagerView;
        private String filenum;
        private WeakReference<WithPOPRoomImageActivity> activity;
        public FileReceiveAsyncTask(View pagerView, String filenum,
                                    WithPOPRoomImageActivity activity) {
            this.pagerView  = new WeakReference<View>(pagerView);
            this.filenum = filenum;
            this.activity = new WeakReference<WithPOPRoomImageActivity>(activity);
        }

        @Override
        protected Void doInBackground(String... param) {
            try {
                String roomseq  = param[0];
                String msgseq   = param[1];
                String senderseq = param[3];
                String filePath = param[4];
                String fileKind = param[5];
                filenum = param[2];

                File f = new File(filePath);
                if (f.exists()) {
                    f.delete();
                }
                WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(f, WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setWithSeaFileType(WithSeaFileType.NORMAL);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.POP);
                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("roomSeq", roomseq);
                wsFileTransfer.addParam("msgSeq", msgseq);
                wsFileTransfer.addParam("senderSeq", senderseq);
                wsFileTransfer.addParam("fileKind", fileKind);
                wsFileTransfer.addParam("fileNum", filenum);
                wsFileTransfer.setReceivingListener(new WSFileTransfer.ReceivingListener() {
                    @Override
                    public void receiveBytes(long total, long rcvsize) {
                        publishProgress(rcvsize);
                    }

                });
                Log.d("fileWorker Done", ""+ new Date().getTime());
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Long... progress) {
            if (progress == null) return;

            try {
                long rcvsize = progress[0];
                // The first progress value is stored as the size and not drawn. Later values are
                // scaled by max/filesize and clamped at 1000: with max 1000 and a first value of
                // 500, a later 250 gives 500.
                if (filesize == 0) {
                    filesize = rcvsize;
                    return;
                } else {
                    ProgressBar pb = (ProgressBar)this.pagerView
                            .get().findViewById(R.id.image_progress);

                    float per = (float) pb.getMax() / filesize;
                    int prog = (int) (rcvsize * per);
                    prog = (prog > 1000 ? 1000 : prog);
                    pb.setProgress(prog);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
        @Override
        protected void onPostExecute(Void none) {
            super.onPostExecute(none);
            try {
                // Shows whatever findFile now returns on the page; a collected activity or view
                // makes this throw, and the error is only logged.
                activity.get().setImageView(pagerView.get(), activity.get().findFile(filenum));
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }

    /**
     * On the refresh broadcast, reloads the file model for the filenum the activity was opened
     * with; the reload is kept in wpfm and nothing on screen is redrawn.
     */
    private BroadcastReceiver RefreshReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d("ImageAcitivity Done", "" + new Date().getTime());
                wpfm = WithPOPFileModel.getModelByKey(roomseq, msgseq, filenum);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    private void registerReceiver() throws WSException {
        try {
            // Registration goes through the base activity's registWSReceiver under the refresh
            // intent action.
            registWSReceiver(RefreshReceiver,
                    new IntentFilter("com.mellevan.WITHTALK_MESSAGE_REFRESH_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Builds one view per entry of imageSeqList, each filled by process. The page count is fixed
     * when the adapter is built, so later list changes are not reflected.
     */
    private class PagerAdapterClass extends PagerAdapter{

        private LayoutInflater mInflater;
        private int imagecount;
        /**
         * Needs imageSeqList and currentPos already set; it also sets the initial paging text and
         * arrows, because no page-selected call is made for the starting page.
         */
        public PagerAdapterClass(Context c){
            mInflater = LayoutInflater.from(c);
            imagecount = imageSeqList.size();

            paging.setText((currentPos+1) + "/" + imagecount);
            if(currentPos == 0){
                findViewById(R.id.direction_left).setVisibility(View.GONE);
            } else {
                findViewById(R.id.direction_left).setVisibility(View.VISIBLE);
            }

            if(currentPos == imagecount-1){
                findViewById(R.id.direction_right).setVisibility(View.GONE);
            } else {
                findViewById(R.id.direction_right).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getCount() {
            return imagecount;
        }

        @Override
        public Object instantiateItem(View pager, int position) {

            View v = null;
            try {
                // Each page is inflated from gallery_view_pager and filled by process before it is
                // added to the pager.
                v = mInflater.inflate(R.layout.gallery_view_pager, (ViewGroup) pager.getParent(), false);

                process(v, imageSeqList.get(position));

                ((ViewPager)pager).addView(v, 0);
            } catch (Exception e) {
                // A failed page is only logged; the returned view may then be null or not added to
                // the pager.
                WSUtil.saveExceptionInfo(new WSException(e));
            }

            return v;
        }


        @Override
        public void destroyItem(View pager, int position, Object view) {
            try {
                ((ViewPager)pager).removeView((View)view);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {

            // The returned view is itself the key object, so page identity is plain reference
            // equality.
            return pager == obj;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
        @Override
        public Parcelable saveState() {

            // No adapter state is saved, and restoreState ignores what it receives.
            return null;
        }
        @Override
        public void startUpdate(View container) {

        }
        @Override
        public void finishUpdate(View container) {

        }
    }
}
