/*
 * Shows one board post (a notice or an FAQ) by the sequence passed in the intent, marks it read,
 * asks a background worker to fetch it, and redraws whenever a refresh broadcast arrives. onCreate
 * runs setup in a fixed order: setMember loads the model and finds the views, so setView, the
 * receiver and the request all depend on it having run first. When the place status is SHORE, each
 * attachment is listed as a tappable row. Tapping a row starts a FileReceiveAsyncTask, which picks
 * a free name in the public Downloads folder, streams the file there, and reports progress and
 * completion through a notification. The notification manager, the builder and the id counter live
 * on the activity and are shared by every download task.
 */
package com.mellevan.withsea.more.board;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.board.BoardFileModel;
import com.mellevan.withsea.model.board.BoardModel;
import com.mellevan.withsea.more.serviceworker.BoardWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class BoardReadActivity extends WSAppCompatActivity implements View.OnClickListener{

    /**
     * Notification id used for the current download; it is raised after each successful download,
     * so a finished file keeps its own notification and the next download gets a new one.
     */
    private int id = 0;
    /**
     * Both are null until the first download, because FileReceiveAsyncTask.doInBackground creates
     * them and stores them here.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    private BoardModel bm;
    /**
     * Original text of the file_count view, holding a "#count" placeholder; keeping it lets every
     * redraw substitute the count again.
     */
    private String fileCountTemplate;

    private TextView title, date, fileCount, content, fileNotiDownload, fileNotiCount;
    private LinearLayout files, fileCountLayout, fileNoti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure anywhere in setup is saved instead of rethrown, so the activity stays open
        // with whatever was filled before the failure.
        try {
            setContentView(R.layout.more_board_read_activity);
            setBackTitle(getString(R.string.title_activity_notice_read));
            setMember();
            setView();
            setEvent();
            registReceiver();
            requestBoard();
        }catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        } // try
    } // onCreate

    private void setMember() throws WSException {
        try {
            String boardSeq = getIntent().getStringExtra("boardSeq");
            bm = BoardModel.getModelBySeq(boardSeq);
            // The read status is updated right after the model is loaded, before any view is
            // drawn.
            BoardModel.updateStatus(boardSeq);

            title = (TextView)findViewById(R.id.title);
            date = (TextView)findViewById(R.id.date);
            files = (LinearLayout)findViewById(R.id.file_layout);
            fileCount = (TextView)findViewById(R.id.file_count);
            // Read before any setText call, so the placeholder is captured intact.
            fileCountTemplate = fileCount.getText().toString();
            content = (TextView)findViewById(R.id.content);
            fileCountLayout = (LinearLayout)findViewById(R.id.file_count_layout);
            fileNoti = (LinearLayout)findViewById(R.id.file_noti);
            fileNotiCount = (TextView)findViewById(R.id.file_noti_count);
            fileNotiDownload = (TextView)findViewById(R.id.file_noti_download);
        } catch (Exception e) {
            throw new WSException(e);
        } // try
    } // setMember()

    private void setEvent() throws WSException {
        try {
            fileNoti.setOnClickListener(this);
        }catch (Exception e) {
            throw new WSException(e);
        } // try
    } // setEvent()

    private void setView() throws WSException {
        try {
            // Board types other than notice and faq keep the title already set in onCreate.
            if (bm.getBOARDTYPE().equals("notice") ) {
                setTitle(getString(R.string.title_activity_notice_read));
            } else if (bm.getBOARDTYPE().equals("faq")) {
                setTitle(getString(R.string.title_activity_faq_read));
            } // if
            title.setText(bm.getTITLE());
            date.setText(bm.getWRITEDATE());
            content.setText(bm.getCONTENTS());
            // Old rows are cleared first so a refresh through BoardRefreshReceiver does not add
            // the attachment rows twice.
            files.removeAllViews();
            String fileCountStr = "(" + bm.getFILECOUNT() + ")";
            fileNotiCount.setText(fileCountStr);

            List<BoardFileModel> fileList = BoardFileModel.getBoardFileList(bm.getBOARDSEQ());
            // An empty FILECOUNT short-circuits before parseInt is reached. For example, FILECOUNT
            // "3" on a VESSEL device shows the template with "#count" replaced by 3 and hides the
            // attachment toggle.
            if (!bm.getFILECOUNT().isEmpty() && Integer.parseInt(bm.getFILECOUNT()) > 0 && WSUtil.getStatus(WSStatusTypeEnum.place).equals("VESSEL") ) {
                fileCount.setText(fileCountTemplate.replace("#count", bm.getFILECOUNT()));
                fileCountLayout.setVisibility(View.VISIBLE);
                fileNoti.setVisibility(View.GONE);
            } else if (fileList.size() > 0 && WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")) {
                fileCountLayout.setVisibility(View.GONE);
                fileNoti.setVisibility(View.VISIBLE);

                for (BoardFileModel bfm : fileList ) {
                    ViewGroup fileLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.more_board_download_layout, files, false);
                    String fileName = bfm.getFILENAME();
                    // Names over 40 characters are cut to their first 40 plus "...", so a
                    // 50-character name shows as 43 characters.
                    if (fileName.length() > 40) {
                        fileName = fileName.substring(0, 40) + "...";
                    } //if
                    ((TextView)fileLayout.findViewById(R.id.file_name)).setText(fileName);
                    // Integer division truncates: 1500 bytes shows as 1KB, and anything under 1024
                    // bytes shows as 0KB.
                    int callFileSize = Integer.parseInt(bfm.getFILESIZE())/1024;
                    String callFileSizeStr = callFileSize + "KB";
                    ((TextView)fileLayout.findViewById(R.id.file_size)).setText(callFileSizeStr);
                    files.addView(fileLayout);

                    View fileDownload = fileLayout.findViewById(R.id.board_header);
                    // The FILENUM tag is how onClick tells a download row from the toggle, and it
                    // is how the task finds the file record again.
                    fileDownload.setTag(R.id.file_download, bfm.getFILENUM());
                    fileDownload.setOnClickListener(this);
                } // for
            } // if

        } catch (Exception e) {
            throw new WSException(e);
        } // try
    } // setView()

    private void registReceiver() throws WSException {
        try {
            // Each broadcast with this action reloads the model from local storage and rebuilds
            // the whole view.
            registWSReceiver(BoardRefreshReceiver, new IntentFilter("com.mellevan.BOARD_REFRESH_INTENT"));
        } catch(Exception e) {
            throw new WSException(e);
        } // try
    } // registReceiver()

    private void requestBoard() throws WSException {
        try {
            // Requests the "read" data for this board type and sequence.
            BoardWorker worker = new BoardWorker(this, bm.getBOARDTYPE(), "read", "", bm.getBOARDSEQ());
            mConnection.work(worker);
        } catch(Exception e) {
            // The board type, request kind and sequence are attached to the exception so the saved
            // report shows which request failed.
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("boardType", bm.getBOARDTYPE());
            data.inputData("dataType", "read");
            data.inputData("boardSeq", bm.getBOARDSEQ());
            throw new WSException(e).setExceptionData(data);
        } //try
    } // requestBoard()

    private BroadcastReceiver BoardRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Reloads by the current model's sequence, so bm must already be set by setMember.
                bm = BoardModel.getModelBySeq(bm.getBOARDSEQ());
                setView();
            } catch (Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            } // try
        } // onReceive()
    }; // BoardRefreshReceiver

    @Override
    public void onClick(View v) {
        try {
            if(v.getTag(R.id.file_download)!=null){
                // The tapped row view itself is handed to the task, which later reads its tag and
                // changes its visibility.
                new FileReceiveAsyncTask(this).execute(v);
            }// if
            if (v.equals(fileNoti) ) {
                // The toggle's tag holds its state. "Y" expands the list, shows the up icon and
                // stores "N"; any other value collapses the list, shows the down icon and stores
                // "Y".
                if (fileNoti.getTag().equals("Y")) {
                    files.setVisibility(View.VISIBLE);
                    fileNotiDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up,0,0,0);
                    fileNoti.setTag("N");
                } else {
                    files.setVisibility(View.GONE);
                    fileNotiDownload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down,0,0,0);
                    fileNoti.setTag("Y");
                } // if
            } // if
        }catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    } //onClick

    //파일 받기
    private static class FileReceiveAsyncTask extends AsyncTask<View, Long, Void> {
        /**
         * Weak references keep the task from holding a finished activity or a removed view in
         * memory. A cleared reference makes get() return null, and the resulting exception lands
         * in the surrounding catch.
         */
        private WeakReference<View> fileObj = null;
        /**
         * Overwritten with the total reported by each progress update.
         */
        private Long filesize = 0L;
        // Each callback gives one piece; the pieces received so far are summed here.
        private long received = 0L;
        private WeakReference<BoardReadActivity> activity;
        private String filePath;
        private String saveFileName;
        /**
         * Set when doInBackground throws, so onPostExecute only cancels the progress notification.
         */
        private boolean failed = false;

        FileReceiveAsyncTask(BoardReadActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(View... param) {
            try {
                // A new manager and builder are created for every download and stored on the
                // activity, where onProgressUpdate and onPostExecute read them.
                activity.get().mNotifyManager = (NotificationManager)activity.get().getSystemService(Context.NOTIFICATION_SERVICE);
                activity.get().mBuilder = new NotificationCompat.Builder(activity.get().getApplicationContext(), "default");

                fileObj = new WeakReference<>(param[0]);

                BoardFileModel bfm = BoardFileModel.getModelBySeq(activity.get().bm.getBOARDSEQ(), fileObj.get().getTag(R.id.file_download).toString());
                String defultPath = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
                // getName drops any directory part of the stored name, so "docs/a.txt" is saved as
                // "a.txt".
                String baseFileName = new File(bfm.getFILENAME()).getName();
                filePath = defultPath + "/" + baseFileName;
                saveFileName = baseFileName;
                int idx = 1;
                // Tries FileHelper.getNewFileName with idx 1, 2, 3 and so on until the path is
                // free; the shape of the new name is decided by FileHelper.
                while(new File(filePath).exists()){
                    String fileName = FileHelper.getNewFileName(baseFileName, idx);
                    saveFileName = fileName;
                    filePath = defultPath + "/" + fileName;
                    idx++;
                } // while
                // Canonical paths resolve "." and ".." parts and links. A name whose file would
                // not sit directly in Downloads, such as "..", is refused with an IOException,
                // which marks the task failed.
                File targetParent = new File(filePath).getCanonicalFile().getParentFile();
                if (targetParent == null || !targetParent.equals(new File(defultPath).getCanonicalFile())) {
                    throw new IOException("Invalid file name: " + bfm.getFILENAME());
                } // if

                activity.get().mBuilder.setContentTitle(saveFileName);
                activity.get().mBuilder.setContentText(activity.get().getResources().getString(R.string.label_file_download_ing));
                activity.get().mBuilder.setSmallIcon(R.drawable.ic_file_download_white);
                activity.get().mBuilder.setStyle(new NotificationCompat.InboxStyle());

                // The transfer writes to the chosen path. Its parameters name the board, the file
                // kind and the file number on the request.
                WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(new File(filePath), WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.BOARD);
                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("boardSeq", activity.get().bm.getBOARDSEQ());
                wsFileTransfer.addParam("fileKind", "WFBF");
                wsFileTransfer.addParam("fileNum", bfm.getFILENUM());
                wsFileTransfer.setReceivingListener(new WSFileTransfer.ReceivingListener() {
                    @Override
                    public void receiveBytes(long totalBytes, long recvBytes) {
                        try {
                            // publishProgress delivers the running total and the reported total to
                            // the UI thread, in the order onProgressUpdate reads them as
                            // progress[0] and progress[1].
                            publishProgress(received += recvBytes, totalBytes);
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        } // try
                    }
                });
                // Any exception from the transfer reaches the catch below, which sets failed so
                // onPostExecute skips the completion notice.
                wsFileTransfer.startTransfer();
            } catch (Exception e) {
                failed = true;
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return null;
        } // doInBackground()

        @Override
        protected void onProgressUpdate(Long... progress) {
            if (progress == null) {
                return;
            } // if
            try {
                long size = progress[0];
                // The total byte count reported with each update is the reference value.
                // Received counts are shown as a percentage of it.
                filesize = progress[1];
                if (filesize > 0L) {
                    // The multiplication runs in long before the division. For example, 512 of
                    // 2048 bytes gives 25; a zero total is skipped by the check above.
                    int ratio = (int)(100 * size / filesize);
                    activity.get().mBuilder.setProgress(100, ratio, false);
                    // Reusing the same id replaces the notification in place, so the bar advances
                    // instead of new notifications stacking up.
                    activity.get().mNotifyManager.notify(activity.get().id, activity.get().mBuilder.build());
                    super.onProgressUpdate(progress);
                } // if
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            } //try
        } // onProgressUpdate()

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            try {
                if (failed) {
                    // Removes the progress notification for this download; id is not raised.
                    activity.get().mNotifyManager.cancel(activity.get().id);
                    return;
                } // if
                activity.get().mBuilder.setProgress(0,0,false);
                // A fresh builder drops the InboxStyle and progress settings used during the
                // download.
                activity.get().mBuilder = new NotificationCompat.Builder(activity.get().getApplicationContext(), "default");
                activity.get().mBuilder.setContentTitle(saveFileName);
                activity.get().mBuilder.setContentText(activity.get().getResources().getString(R.string.label_file_download_finish));
                activity.get().mBuilder.setSmallIcon(R.drawable.ic_file_download_white);
                // Auto-cancel dismisses the completion notification when it is tapped.
                activity.get().mBuilder.setAutoCancel(true);
                Intent fileLinkIntent = new Intent(Intent.ACTION_VIEW);
                fileLinkIntent.addCategory(Intent.CATEGORY_DEFAULT);

                File f = new File(filePath);
                // The view intent is typed from the file extension, or as any type when unknown.
                String ext = saveFileName.substring(saveFileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                fileLinkIntent.setDataAndType(Uri.fromFile(f), mimeType != null ? mimeType : "*/*");
                // The request code is always 1. With FLAG_UPDATE_CURRENT, a matching existing
                // pending intent is reused and updated.
                PendingIntent pending = PendingIntent.getActivity(activity.get().getApplicationContext(), 1, fileLinkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                activity.get().mBuilder.setContentIntent(pending);
                activity.get().mNotifyManager.notify(activity.get().id, activity.get().mBuilder.build());
                // Raised only after a successful download, so the next download does not overwrite
                // this completion notice.
                activity.get().id++;

                // Mark the clicked row once the transfer has finished successfully.
                fileObj.get().setVisibility(View.VISIBLE);
                // The alert is shown on the activity in addition to the notification.
                WSAlert.show(activity.get(), R.string.msg_file_download_complete);
            }catch(Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        } // onPostExecute()
    } // FileReceiveAsyncTask
}
