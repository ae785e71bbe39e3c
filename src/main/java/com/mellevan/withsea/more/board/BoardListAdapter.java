/*
 * Adapter over board post sequence keys that draws each post from its BoardModel: title, date, a
 * new marker for unread posts and an attachment icon. Clicking a row sends a "read" BoardWorker,
 * marks the post locally, and toggles an expanded section with contents and the attachment list.
 * Expansion state lives in view tags: listBody holds the shown sequence and contentLayout holds
 * "Y" while collapsed. Each attachment row starts a FileReceiveAsyncTask. The task picks a free
 * name in the public Downloads directory and streams the file through WSFileTransfer under a
 * progress notification. It then posts a completion notification that opens the file.
 */
package com.mellevan.withsea.more.board;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.board.BoardFileModel;
import com.mellevan.withsea.model.board.BoardModel;
import com.mellevan.withsea.more.serviceworker.BoardWorker;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class BoardListAdapter extends ArrayAdapter<String> {

    /**
     * Service connection supplied by the activity; used to send read requests when a row is
     * clicked.
     */
    WSSConnection mConnection;
    private Context context;


    public BoardListAdapter(Context context, WSSConnection conn) {
        super(context, 0);
        this.context = context;
        this.mConnection = conn;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final String boardSeq = getItem(position);

            final BoardModel bm = BoardModel.getModelBySeq(boardSeq);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.more_board_list_row, parent, false);
            }

            final LinearLayout listBody = convertView.findViewById(R.id.list_body);
            final TextView listItem = convertView.findViewById(R.id.list_item);
            final TextView itemDate = convertView.findViewById(R.id.item_date);
            final ImageView itemIcon = convertView.findViewById(R.id.list_icon);
            final TextView newIcon = convertView.findViewById(R.id.new_icon);
            final ImageView nextIcon = convertView.findViewById(R.id.list_next_icon);
            final LinearLayout contentLayout = convertView.findViewById(R.id.content_layout);
            final TextView content = convertView.findViewById(R.id.content);
            final TextView contentDate = convertView.findViewById(R.id.content_date);
            final View fileLine = convertView.findViewById(R.id.file_line);
            final LinearLayout fileNoti = convertView.findViewById(R.id.file_noti);
            final TextView fileNotiCount = convertView.findViewById(R.id.file_noti_count);
            final LinearLayout files = convertView.findViewById(R.id.file_layout);

            // A row view reused for another post starts collapsed; redrawing the same post keeps
            // its state.
            if (!boardSeq.equals(listBody.getTag())) {
                // Records which post this row view now shows, so the next redraw of the same post
                // skips the reset.
                listBody.setTag(boardSeq);
                // "Y" marks the section as collapsed, meaning the next click expands it.
                contentLayout.setTag("Y");
                contentLayout.setVisibility(View.GONE);
                nextIcon.setImageResource(R.drawable.btn_next);
                fileLine.setVisibility(View.GONE);
                fileNoti.setVisibility(View.GONE);
                files.setVisibility(View.GONE);
            }

            listItem.setText(bm.getTITLE());
            // The first ten characters of WRITEDATE are shown; a shorter value throws and the
            // outer catch leaves the row partly bound.
            itemDate.setText(bm.getWRITEDATE().substring(0, 10));
            content.setText(bm.getCONTENTS());
            contentDate.setText(bm.getWRITEDATE().substring(0, 10));
            // The click handler later compares this text with "0" to decide whether to show the
            // files section.
            fileNotiCount.setText(bm.getFILECOUNT());

            // "Y" means the post was read; anything else shows the new marker.
            if (bm.getISVIEW().equals("Y")) {
                newIcon.setVisibility(View.GONE);
            } else {
                newIcon.setVisibility(View.VISIBLE);
            }

            if (bm.getFILECOUNT() != null && !bm.getFILECOUNT().equals("0")) {
                itemIcon.setVisibility(View.VISIBLE);

                // Clears earlier attachment rows so redrawing a reused view does not stack
                // duplicates.
                files.removeAllViews();
                List<BoardFileModel> fileList = BoardFileModel.getBoardFileList(bm.getBOARDSEQ());
                for (final BoardFileModel bfm : fileList) {
                    ViewGroup fileLayout = (ViewGroup) LayoutInflater.from(getContext())
                            .inflate(R.layout.more_board_download_layout, files, false);
                    String fileName = bfm.getFILENAME();
                    // Long names are cut, e.g. a 45-character name shows its first 40 characters
                    // plus "...".
                    if (fileName.length() > 40) {
                        fileName = fileName.substring(0, 40) + "...";
                    }
                    ((TextView)fileLayout.findViewById(R.id.file_name)).setText(fileName);

                    // Integer division truncates: 1500 bytes shows 1KB and 900 bytes shows 0KB; a
                    // non-numeric size throws into the outer catch.
                    int callFileSize = Integer.parseInt(bfm.getFILESIZE()) / 1024;
                    String callFileSizeStr = "("+callFileSize+"KB)";

                    ((TextView)fileLayout.findViewById(R.id.file_size)).setText(callFileSizeStr);
                    files.addView(fileLayout);

                    View fileDownload = fileLayout.findViewById(R.id.board_header);
                    // The file number is kept under the file_download tag key; the download task
                    // reads it back to find its BoardFileModel.
                    fileDownload.setTag(R.id.file_download, bfm.getFILENUM());
                    fileDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Each click starts a separate task with its own notification id.
                            new FileReceiveAsyncTask(context,bm).execute(v);
                        }
                    });
                }
            } else {
                itemIcon.setVisibility(View.GONE);
            }

            listBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The read request is sent on every click, whether the row is expanding or
                        // collapsing.
                        BoardWorker worker = new BoardWorker(context, bm.getBOARDTYPE(), "read", "", bm.getBOARDSEQ());
                        mConnection.work(worker);
                        // Updates the local status so the new marker is gone on the next redraw.
                        BoardModel.updateStatus(boardSeq);

                        if (contentLayout.getTag().equals("Y")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            contentLayout.setTag("N");
                            nextIcon.setImageResource(R.drawable.btn_down);

                            // The files section is shown only when the attachment count text is
                            // not "0".
                            if (fileNotiCount.getText() == null || fileNotiCount.getText().equals("0")) {
                                fileLine.setVisibility(View.GONE);
                                fileNoti.setVisibility(View.GONE);
                                files.setVisibility(View.GONE);
                            } else {
                                fileLine.setVisibility(View.VISIBLE);
                                fileNoti.setVisibility(View.VISIBLE);
                                files.setVisibility(View.VISIBLE);
                            }
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            contentLayout.setTag("Y");
                            nextIcon.setImageResource(R.drawable.btn_next);

                            fileLine.setVisibility(View.GONE);
                            fileNoti.setVisibility(View.GONE);
                            files.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return convertView;
    }

    /**
     * Static, holding only a weak reference to the clicked view plus the context and post model it
     * was given.
     */
    private static class FileReceiveAsyncTask extends AsyncTask<View, Long, Void> {
        private WeakReference<View> fileObj = null;

        private NotificationManager mNotifyManager = null;
        private  NotificationCompat.Builder mBuilder = null;
        /**
         * Shared counter that hands each task a distinct notification id: the first task gets 0,
         * the next 1.
         */
        private static int nextId = 0;
        private int id = nextId++;
        private boolean failed = false;
        private Long filesize = 0L;
        // Each callback gives one piece; the pieces received so far are summed here.
        private long received = 0L;
        private String filePath;
        private String saveFileName;
        private Context context;
        private BoardModel bm;

        FileReceiveAsyncTask(Context context,BoardModel bm){
            this.context = context;
            this.bm = bm;
        }

        @Override
        protected Void doInBackground(View... view) {
            try {
                // Notification objects are built here and used later from the progress and
                // completion callbacks.
                mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "default");
                fileObj = new WeakReference<>(view[0]);
                // Looks up the attachment by post sequence and the file number stored on the
                // clicked view's tag.
                BoardFileModel bfm = BoardFileModel.getModelBySeq(bm.getBOARDSEQ(), fileObj.get().getTag(R.id.file_download).toString());
                String defultPath = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
                // Rejects names whose canonical path escapes the Downloads directory before any
                // file is written.
                filePath = resolveInDirectory(defultPath, bfm.getFILENAME());
                saveFileName = bfm.getFILENAME();

                int idx = 1;
                // While the path exists, asks FileHelper for a variant name with index 1, 2 and so
                // on, each checked through resolveInDirectory; saveFileName keeps the chosen name
                // for the title and MIME lookup.
                while (new File(filePath).exists()) {
                    saveFileName = FileHelper.getNewFileName(bfm.getFILENAME(),idx);
                    filePath = resolveInDirectory(defultPath, saveFileName);
                    idx++;
                }

                mBuilder.setContentTitle(saveFileName);
                mBuilder.setContentText(context.getResources().getString(R.string.label_file_download_ing));
                mBuilder.setSmallIcon(R.drawable.ic_file_download_white);
                mBuilder.setStyle(new NotificationCompat.InboxStyle());

                // The transfer writes into the chosen path; the parameters name the post sequence
                // and file number to fetch.
                WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(new File(filePath), WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.BOARD);
                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("boardSeq", bm.getBOARDSEQ());
                wsFileTransfer.addParam("fileKind", "WFBF");
                wsFileTransfer.addParam("fileNum", bfm.getFILENUM());
                wsFileTransfer.setReceivingListener(new WSFileTransfer.ReceivingListener() {
                    @Override
                    public void receiveBytes(long totalbytes, long bytesReceived) {
                        try {
                            // Reports the running sum, e.g. pieces of 4096 and 4096 publish 4096
                            // and then 8192.
                            publishProgress(totalbytes, received += bytesReceived);
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }
                    }
                });
                // onPostExecute runs once this method returns.
                wsFileTransfer.startTransfer();

            } catch (Exception e) {
                // Any failure above sets this so onPostExecute removes the notification instead of
                // showing completion.
                failed = true;
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return null;
        }

        /**
         * Compares canonical paths: a name like "../x" resolves outside the base and is rejected,
         * as is a name resolving to the base itself, since a separator must follow. On success it
         * returns the plain joined path, not the canonical one.
         */
        private static String resolveInDirectory(String baseDir, String fileName) throws IOException {
            String basePath = new File(baseDir).getCanonicalPath();
            String targetPath = new File(baseDir, fileName).getCanonicalPath();
            if (!targetPath.startsWith(basePath + File.separator)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            return baseDir + "/" + fileName;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (values == null) {
                return;
            }
            try {
                long rcvBytes = values[1];
                // The total size arrives with each report
                filesize = values[0];
                // Skips reports with no known total, avoiding division by zero; no progress
                // notification appears until one arrives.
                if (filesize > 0L) {
                    // The product is taken in long before dividing, e.g. 8192 of 32768 bytes gives
                    // 819200 / 32768 = 25 percent.
                    int percent = (int) (rcvBytes *100/ filesize);
                    mBuilder.setProgress(100, percent, false);
                    mNotifyManager.notify(id, mBuilder.build());
                    super.onProgressUpdate(values);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (failed) {
                    mNotifyManager.cancel(id);
                    return;
                }
                mBuilder.setProgress(0, 0, false);
                // A fresh builder so the progress bar and inbox style of the running notification
                // do not carry over.
                mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "default");
                mBuilder.setContentTitle(saveFileName);
                mBuilder.setContentText(context.getResources().getString(R.string.label_file_download_finish));
                mBuilder.setSmallIcon(R.drawable.ic_file_download_white);
                mBuilder.setAutoCancel(true);

                Intent fileLinkIntent = new Intent(Intent.ACTION_VIEW);
                fileLinkIntent.addCategory(Intent.CATEGORY_DEFAULT);
                File f = new File(filePath);
                // Takes the text after the last dot in lower case, e.g. "Report.PDF" gives "pdf";
                // with no dot the whole name is used.
                String ext = saveFileName.substring(saveFileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                fileLinkIntent.setDataAndType(Uri.fromFile(f), mimeType != null ? mimeType : "*/*");

                PendingIntent pending = PendingIntent.getActivity(context.getApplicationContext(), 1, fileLinkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pending);
                // Posting under the same id replaces the progress notification with the completion
                // one.
                mNotifyManager.notify(id, mBuilder.build());
                id++;

                // If the clicked view has been collected, get() returns null and the catch below
                // logs it, so the alert is not shown.
                fileObj.get().setVisibility(View.VISIBLE);

                WSAlert.show(context, R.string.msg_file_download_complete);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }
}
