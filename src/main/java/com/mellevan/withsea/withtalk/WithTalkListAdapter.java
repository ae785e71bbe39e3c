/*
 * Renders a chat room's messages in a ListView. Each message gets one of 22 row layouts, chosen
 * from its sender and MSGTYPE code, and a template fills the row; a row's resend area lets the
 * user resend or discard that message. getView writes the row's type and item into the shared
 * fields theType and wtm, which setLayout and the template factory then read, so those steps must
 * run in that order for one position at a time. Resending text deletes the stored message and
 * passes its body to a WithTalkMessageWorker; resending a file runs FileTransferAsyncTask, which
 * creates a new message and file record, uploads the file and, on success, swaps the old row for
 * the new one. Errors are logged through WSUtil.saveExceptionInfo and not thrown to the list.
 */
package com.mellevan.withsea.withtalk;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.more.billing.BillingManager;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.listtemplate.WithTalkListTemplate;
import com.mellevan.withsea.withtalk.listtemplate.WithTalkListTemplateFactory;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileMessageWorker;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkMessageWorker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class WithTalkListAdapter extends ArrayAdapter<WithTalkModel> {
    /**
     * Row type codes returned by getItemViewType and switched on by setLayout and the template
     * factory; they must stay within 0..21 because getViewTypeCount returns 22. The values are not
     * in declaration order (20 and 21 appear among the others), so a new type needs the next free
     * number, a bump in getViewTypeCount and a branch in setLayout.
     */
    public static final int ROW_NORMAL_SEND = 0;
    public static final int ROW_NORMAL_RECEIVE = 1;
    public static final int ROW_SYSTEM_GROUP = 2;
    public static final int ROW_SYSTEM_INVITE = 3;
    public static final int ROW_SYSTEM_OUT = 4;
    public static final int ROW_IMAGE_SEND = 5;
    public static final int ROW_IMAGE_RECEIVE = 6;
    public static final int ROW_SYSTEM_CHANGEDATE = 7;
    public static final int ROW_SYSTEM_LASTREAD = 8;
    public static final int ROW_MSG_SHARE_RECEIVE = 9;
    public static final int ROW_MSG_SHARE_RESPONSE = 20;
    public static final int ROW_MSG_GRUOPROOM_IN = 10;
    public static final int ROW_MSG_GRUOPROOM_OUT = 11;
    public static final int ROW_MSG_PARTNER_FOLLOW_RECEIVE = 12;
    public static final int ROW_MSG_COUNSELOR_CERTIFICATION_RECEIVE = 13;
    public static final int ROW_MSG_COUNSELOR_COMPLETE = 14;
    public static final int ROW_MSG_COUNSELOR_MIGRATION = 15;
    public static final int ROW_MSG_COUNSELOR_MIGRATION_CANCEL = 21;
    public static final int ROW_VOICE_SEND = 16;
    public static final int ROW_VOICE_RECEIVE = 17;
    public static final int ROW_VIDEO_SEND = 18;
    public static final int ROW_VIDEO_RECEIVE = 19;
    /**
     * Per-row scratch state: getView sets both before calling setLayout and the template factory,
     * so outside a getView call they describe only the last row built.
     */
    WithTalkModel wtm;
    int theType;
    /**
     * The same list handed to the superclass; getItemViewType reads it by position and templates
     * receive it whole.
     */
    private ArrayList<WithTalkModel> items;
    /**
     * Compared with each message's SENDERSEQ to choose between the send (right) and receive (left)
     * layouts.
     */
    private String accountSeq = "";
    /**
     * Stays null unless the setSmall status is non-empty; setTextSize later parses it as an
     * integer.
     */
    private String customTextSize = null;
    private boolean isPartner = false;
    /**
     * Lets the anonymous click listeners pass the adapter to workers and tasks, where a plain this
     * would refer to the listener.
     */
    WithTalkListAdapter thisAdapter;
    WSSConnection mConnection;
    /**
     * Only passed on to the WithTalkMessageWorker when a text message is resent.
     */
    private ListView listView;

    public WithTalkListAdapter(Context context, int resourceId,
                               ArrayList<WithTalkModel> objects, String accountSeq, WSSConnection mConnection, ListView listView, boolean isPartner) {
        super(context, resourceId, objects);
        this.items = objects;
        this.accountSeq = accountSeq;
        this.thisAdapter = this;
        this.mConnection = mConnection;
        this.listView = listView;

        this.isPartner = isPartner;

        // An empty status leaves customTextSize null, so rows keep the sizes set by their layouts
        // and templates.
        if (!WSUtil.getStatus(WSStatusTypeEnum.setSmall).isEmpty()) {
            customTextSize = WSUtil.getStatus(WSStatusTypeEnum.setSmall);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // The type must be computed first because setLayout inflates by theType; the list only
            // passes a recycled convertView of the same view type, which is why setLayout inflates
            // only when it is null.
            theType = getItemViewType(position);
            wtm = getItem(position);
            convertView = setLayout(convertView, parent);
            View resendLayout = convertView.findViewById(R.id.resendLayout);

            // The factory picks the template by row type; make gets the whole list and the
            // position rather than just wtm.
            WithTalkListTemplate wtlm = WithTalkListTemplateFactory.make(theType, getContext(), wtm, convertView, mConnection, this, isPartner);
            wtlm.make(items, position);

            resendLayout = convertView.findViewById(R.id.resendLayout);

            // Applied after the template so it overrides any size the template set; failures are
            // swallowed, for example a layout with no rowMsg view.
            if (customTextSize != null) {
                try {
                    TextView rowMsg = convertView.findViewById(R.id.rowMsg);
                    setTextSize(rowMsg, customTextSize, theType);
                } catch (Exception e) {
                }
            }

            resendLayout = convertView.findViewById(R.id.resendLayout);
            // Attaches the resend dialog to rows whose layout contains a resendLayout view.
            setEvent(convertView);


        } catch (Exception e) {
            // On any failure the exception is logged and the convertView as it stands is returned.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return convertView;

    }


    /**
     * Acts only for ROW_NORMAL_SEND and ROW_NORMAL_RECEIVE; every other type reaches the empty
     * default and keeps its size. TextView.setTextSize(float) uses scaled pixels, so "14" gives
     * 14sp, while a non-numeric value throws NumberFormatException, which is logged.
     */
    public void setTextSize(TextView text, String customTextSize, int theType) {

        switch (theType) {
            case ROW_NORMAL_SEND:
            case ROW_NORMAL_RECEIVE:
                try {
                    text.setTextSize(Integer.parseInt(customTextSize));
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            default:
        }
    }

    /**
     * Inflates by theType only when no recycled view is given. Each of the 22 row types has a
     * branch; several system types share the system layout, and migration and migration-cancel
     * share one layout. attachToRoot is false so the parent supplies layout params but the list
     * attaches the row itself.
     */
    private View setLayout(View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (theType == WithTalkListAdapter.ROW_NORMAL_SEND) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_right, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_NORMAL_RECEIVE) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_left, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_SYSTEM_GROUP) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_system, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_SYSTEM_INVITE) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_system, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_SYSTEM_OUT) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_system, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_IMAGE_SEND) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_rightimage, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_IMAGE_RECEIVE) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_leftimage, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_SYSTEM_CHANGEDATE) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_date, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_SYSTEM_LASTREAD) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_lastread, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_MSG_SHARE_RECEIVE) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_share_receive, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_MSG_SHARE_RESPONSE) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_share_response, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_MSG_GRUOPROOM_IN) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_system, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_MSG_GRUOPROOM_OUT) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_system, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_MSG_PARTNER_FOLLOW_RECEIVE) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_partner_follow_receive, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_MSG_COUNSELOR_CERTIFICATION_RECEIVE) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_counselor_certification_receive, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_MSG_COUNSELOR_COMPLETE) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_counsel_complete, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_MSG_COUNSELOR_MIGRATION) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_counsel_migration, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_VOICE_SEND) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_rightvoice, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_VOICE_RECEIVE) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_leftvoice, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_VIDEO_SEND) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_rightvideo, parent, false);
            } else if (theType == WithTalkListAdapter.ROW_VIDEO_RECEIVE) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_leftvideo, parent, false);
            }else if (theType == WithTalkListAdapter.ROW_MSG_COUNSELOR_MIGRATION_CANCEL) {
                convertView = vi.inflate(R.layout.withtalk_withtalk_list_row_counsel_migration, parent, false);
            }

        }
        return convertView;
    }

    private void setEvent(View convertView) {
        convertView.findViewById(R.id.pic);
        // The click handler reads the message sequence from the clicked view's tag, so whatever
        // fills the row must set that tag on resendLayout.
        View resendLayout = convertView.findViewById(R.id.resendLayout);
        if (resendLayout != null) {
            resendLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Return codes 1, 2 and 3 each show their own alert and abort the resend;
                        // any other value goes on. The service is queried again for each
                        // comparison, so it may be called up to three times.
                        if (BillingManager.checkPremiumService() == 1) {
                            WSAlert.show(getContext(), R.string.msg_need_to_use_premium_service);
                            return;
                        } else if (BillingManager.checkPremiumService() == 2) {
                            WSAlert.show(getContext(), R.string.msg_premium_capa_excess);
                            return;
                        } else if (BillingManager.checkPremiumService() == 3) {
                            WSAlert.show(getContext(), R.string.msg_need_to_update_credit);
                            return;
                        }

                        // The message and its room are loaded from storage by the tag rather than
                        // taken from the wtm field, which at click time holds whichever row was
                        // built last.
                        final WithTalkModel wtm = WithTalkModel.getModelByMsgSeq(v.getTag().toString());
                        final WithTalkRoomModel wtrm = WithTalkRoomModel.getRoomDataBySeq(wtm.getROOMSEQ());

                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
                        LayoutInflater inflaterView = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated with no parent because it becomes the dialog's content view.
                        View view = inflaterView.inflate(R.layout.alert_view, null);

                        TextView alert_title = view.findViewById(R.id.alertTitle);
                        TextView alert_content = view.findViewById(R.id.alertContent);

                        alert_title.setText(R.string.msg_resend_title);
                        alert_content.setText(R.string.msg_resend_content);

                        alert.setView(view);
                        alert.setPositiveButton(getContext().getResources().getString(R.string.label_resend), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // An ISFILE of "Y" re-uploads the stored file; every other
                                    // message is sent again as text.
                                    if (wtm.getISFILE().equals("Y")) {
                                        WithTalkFileModel wfm = WithTalkFileModel.getModelByKey(wtm.getROOMSEQ(), wtm.getMSGSEQ());
                                        // The old row is left in place here; FileTransferAsyncTask
                                        // removes it only after a successful upload.
                                        // doInBackground reads the file path from the file record
                                        // again, not from the Uri passed to execute.
                                        FileTransferAsyncTask task = new FileTransferAsyncTask(wfm.getFILEKIND(), wtm.getROOMSEQ(), wtm.getMSGSEQ(), thisAdapter);
                                        task.execute(Uri.parse(wfm.getFILEPATH()));
                                    } else {
                                        // The stored message is deleted and the row removed before
                                        // the worker sends the body as a new message. wtm and wtrm
                                        // were loaded before the delete, so the body and room kind
                                        // are still available.
                                        WithTalkModel.delete(wtm.getROOMSEQ(), wtm.getMSGSEQ(), true);
                                        // sync
                                        remove(wtm);
                                        notifyDataSetChanged();
                                        // web
                                        WithTalkMessageWorker msgWorker = new WithTalkMessageWorker(getContext());
                                        msgWorker.init(wtm.getMSGBODY(), wtm.getROOMSEQ(), wtrm.getROOMKIND(), thisAdapter, listView);
                                        mConnection.work(msgWorker);
                                    }
                                } catch (Exception e) {
                                    WSUtil.saveExceptionInfo(new WSException(e));
                                }
                            }
                        });

                        // Cancel discards the failed message: it deletes it from storage and hands
                        // the adapter and the message to WSUtil.clearDateAdapter.
                        alert.setNegativeButton(getContext().getResources().getString(R.string.label_cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    WithTalkModel.delete(wtm.getROOMSEQ(), wtm.getMSGSEQ(), true);
                                    WSUtil.clearDateAdapter(thisAdapter, wtm);
                                } catch (Exception e) {
                                    WSUtil.saveExceptionInfo(new WSException(e));
                                }
                            }
                        });
                        // The button styling is applied to the dialog returned by show(), because
                        // an AlertDialog's buttons exist only once it is shown.
                        AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                    } catch (Exception e) {
                        // Here wtm is the adapter field, as the local declared inside the try is
                        // out of scope, so the attached data is the last row built.
                        WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wtm));
                    }
                }
            });
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the row codes 0 through 21.
        return 22;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to ROW_NORMAL_SEND, which is also returned when reading the item throws.
        int ret = ROW_NORMAL_SEND;
        try {
            WithTalkModel wtm = items.get(position);

            // First, sender decides send or receive, and for files MSGTYPE "05", "14" and "15"
            // pick image, voice and video; a file with any other code keeps the normal row. Then
            // the system codes below override regardless of sender. Example: someone else's file
            // with "15" gives ROW_VIDEO_RECEIVE (19); any message with "04" ends as
            // ROW_SYSTEM_CHANGEDATE (7).
            if (wtm.getSENDERSEQ().equals(accountSeq)) {
                ret = ROW_NORMAL_SEND;
                if (wtm.getISFILE().equals("Y")) {
                    if (wtm.getMSGTYPE().equals("05")) {
                        ret = WithTalkListAdapter.ROW_IMAGE_SEND;
                    } else if (wtm.getMSGTYPE().equals("14")) {
                        ret = WithTalkListAdapter.ROW_VOICE_SEND;
                    } else if (wtm.getMSGTYPE().equals("15")) {
                        ret = WithTalkListAdapter.ROW_VIDEO_SEND;
                    }
                }
            } else {
                ret = ROW_NORMAL_RECEIVE;
                if (wtm.getISFILE().equals("Y")) {
                    if (wtm.getMSGTYPE().equals("05")) {
                        ret = WithTalkListAdapter.ROW_IMAGE_RECEIVE;
                    } else if (wtm.getMSGTYPE().equals("14")) {
                        ret = WithTalkListAdapter.ROW_VOICE_RECEIVE;
                    } else if (wtm.getMSGTYPE().equals("15")) {
                        ret = WithTalkListAdapter.ROW_VIDEO_RECEIVE;
                    }
                }
            }

            if (wtm.getMSGTYPE().equals("03")) {
                ret = WithTalkListAdapter.ROW_SYSTEM_GROUP;
            } else if (wtm.getMSGTYPE().equals("01")) {
                ret = WithTalkListAdapter.ROW_SYSTEM_INVITE;
            } else if (wtm.getMSGTYPE().equals("02")) {
                ret = WithTalkListAdapter.ROW_SYSTEM_OUT;
            } else if (wtm.getMSGTYPE().equals("04")) {
                ret = WithTalkListAdapter.ROW_SYSTEM_CHANGEDATE;
            } else if (wtm.getMSGTYPE().equals("06")) {
                ret = WithTalkListAdapter.ROW_SYSTEM_LASTREAD;
            } else if (wtm.getMSGTYPE().equals("07")) {
                ret = WithTalkListAdapter.ROW_MSG_SHARE_RECEIVE;
            } else if (wtm.getMSGTYPE().equals("16")) {
                ret = WithTalkListAdapter.ROW_MSG_SHARE_RESPONSE;
            } else if (wtm.getMSGTYPE().equals("08")) {
                ret = WithTalkListAdapter.ROW_MSG_GRUOPROOM_IN;
            } else if (wtm.getMSGTYPE().equals("09")) {
                ret = WithTalkListAdapter.ROW_MSG_GRUOPROOM_OUT;
            } else if (wtm.getMSGTYPE().equals("10")) {
                ret = WithTalkListAdapter.ROW_MSG_PARTNER_FOLLOW_RECEIVE;
            } else if (wtm.getMSGTYPE().equals("11")) {
                ret = WithTalkListAdapter.ROW_MSG_COUNSELOR_CERTIFICATION_RECEIVE;
            } else if (wtm.getMSGTYPE().equals("12")) {
                ret = WithTalkListAdapter.ROW_MSG_COUNSELOR_COMPLETE;
            } else if (wtm.getMSGTYPE().equals("13")) {
                ret = WithTalkListAdapter.ROW_MSG_COUNSELOR_MIGRATION;
            } else if (wtm.getMSGTYPE().equals("17")) {
                ret = WithTalkListAdapter.ROW_MSG_COUNSELOR_MIGRATION_CANCEL;
            }

        } catch (Exception e) {
            // As in setEvent, wtm here is the adapter field because the local is scoped to the
            // try.
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wtm));
        }
        return ret;
    }



    /**
     * Re-sends a stored file in the background. It creates a new message and file record, uploads
     * the file, and on the main thread replaces the old row with the new one. The adapter is held
     * weakly, so if it has been collected, adapter.get() returns null and the resulting exception
     * is caught and logged in whichever method hits it.
     */
    private static class FileTransferAsyncTask extends AsyncTask<Uri, WithTalkModel, WithTalkModel> {
        private WithTalkModel wtm = null;
        private String fileType = "";
        private String roomseq = "";
        private String premsgseq = "";
        /**
         * Built once in the constructor from the account sequence followed by the current epoch
         * milliseconds (account "7" at time 1000 gives "71000"); the same key goes into the upload
         * parameters and to the WithTalkFileMessageWorker.
         */
        private String fileKey = "";
        private WeakReference<WithTalkListAdapter> adapter;

        public FileTransferAsyncTask(String fileType, String roomseq, String msgseq, WithTalkListAdapter adapter) {
            this.fileType = fileType;
            this.roomseq = roomseq;
            this.premsgseq = msgseq;
            this.adapter = new WeakReference<>(adapter);
            this.fileKey = WSUtil.getStatus(WSStatusTypeEnum.accountSeq) + (new Date()).getTime();
        }

        /**
         * Returns the new message's model when the upload reports "ok", otherwise null, which
         * makes onPostExecute do nothing.
         */
        protected WithTalkModel doInBackground(Uri... uri) {
            try {
                WithTalkFileModel preFileModel = WithTalkFileModel.getModelByKey(roomseq, premsgseq);
                WithTalkFileMessagePutter fmp = new WithTalkFileMessagePutter();
                String msgType;

                String sendFilePath = preFileModel.getFILEPATH();
                // File kinds map to the MSGTYPE codes that getItemViewType turns into voice (WFVF
                // to "14"), video (WFMD to "15") and image (anything else to "05").
                if (this.fileType.equals("WFVF")) {
                    msgType = "14";
                } else if (this.fileType.equals("WFMD")) {
                    msgType = "15";
                } else {
                    msgType = "05";

                    // Send a reduced thumbnail instead of the original image on this place
                    if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")) {
                        // File.length() is 0 for a missing file, so only an existing thumbnail
                        // over 15000 bytes is rebuilt from the original and overwritten; either
                        // way the thumbnail path is what gets uploaded. The bitmap is recycled
                        // once written to free its pixel memory.
                        String thumbPath = WSUtil.getThumbPathFromPath(sendFilePath, WithSeaFileType.WITHTALKSEND);
                        File thumbFile = new File(thumbPath);
                        if (thumbFile.length() > 15000L) {
                            WithTalkFilePutter fp = new WithTalkFilePutter(WithSeaApp.getContext(), fileType, Uri.fromFile(new File(sendFilePath)));
                            Bitmap thumbBitmap = fp.makeThumbNail();
                            FileHelper.bitmapCopy(thumbBitmap, thumbPath, null, 60);
                            thumbBitmap.recycle();
                        }
                        sendFilePath = thumbPath;
                    }
                }

                // Creates the new message row in the room and returns its sequence, from which the
                // new model is read back.
                String msgseq = fmp.inputWithTalkMessage(adapter.get().getContext(), roomseq, msgType);

                this.wtm = WithTalkModel.getModelByMsgSeq(msgseq);

                // The new file record gets the original file path, even when a thumbnail is
                // uploaded, and then the old record's size copied as text (20480 becomes "20480").
                fmp.inputDBFileInfo(adapter.get().getContext(), roomseq, fileType, preFileModel.getFILENAME(), preFileModel.getFILEPATH(), msgseq);

                WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(roomseq, msgseq);
                wtfm.setFILESIZE(preFileModel.getFILESIZE() + "");
                WithTalkFileModel.updateFileSize(wtfm, WithSeaFileType.NORMAL);

                // isImage is "N" for the WFVF and WFMD kinds and "Y" for all others, matching the
                // msgType choice above.
                WSFileTransfer fileTransfer = WSFileTransferFactory.make(new File(sendFilePath), WSFileTransfer.FileTransferType.SEND);
                fileTransfer.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                fileTransfer.addParam("fileKind", fileType);
                fileTransfer.addParam("workType", "fileSend");

                switch (this.fileType) {
                    case "WFVF":
                    case "WFMD":
                        fileTransfer.addParam("isImage", "N");
                        break;
                    default:
                        fileTransfer.addParam("isImage", "Y");
                        break;
                }
                fileTransfer.addParam("fileKey", fileKey);
                String ret = fileTransfer.startTransfer();

                // On a result other than "ok" the new message and file record created above stay
                // stored, but the null return leaves the old row in the list.
                if (!ret.equals("ok")) {
                    this.wtm = null;
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(this.wtm));
                this.wtm = null;
            }
            // Also null when an exception is thrown, whether before or after wtm is set.
            return this.wtm;
        }

        protected void onProgressUpdate(WithTalkModel... wtm) {
        }

        @Override
        protected void onPostExecute(WithTalkModel wtm) {
            super.onPostExecute(wtm);
            // On success: removes the old row using a freshly loaded copy of the old message,
            // deletes it from storage, queues a WithTalkFileMessageWorker with the new sequence
            // and the same fileKey, then appends the new message at the end of the list and
            // refreshes.
            if (wtm != null) {
                try {
                    adapter.get().remove(WithTalkModel.getModelByMsgSeq(premsgseq));
                    WithTalkModel.delete(wtm.getROOMSEQ(), premsgseq, false);
                    WithTalkFileMessageWorker wtfmw = new WithTalkFileMessageWorker(adapter.get().getContext());
                    wtfmw.init(wtm.getMSGSEQ(), fileKey);
                    adapter.get().mConnection.work(wtfmw);

                    WithTalkModel modelByMsgSeq = WithTalkModel.getModelByMsgSeq(wtm.getMSGSEQ());
                    adapter.get().add(modelByMsgSeq);
                    adapter.get().notifyDataSetChanged();
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        }

    }

    /**
     * Forwards each message to the adapter through a weak reference and drops it once the adapter
     * is gone; being a static class it holds no implicit reference to an adapter.
     */
    private static class SendStatusHandler extends Handler {
        private final WeakReference<WithTalkListAdapter> withTalkListAdapterRef;

        public SendStatusHandler(WithTalkListAdapter withTalkListAdapter) {
            withTalkListAdapterRef = new WeakReference<>(withTalkListAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            WithTalkListAdapter withTalkListAdapter = withTalkListAdapterRef.get();
            if (withTalkListAdapter != null) {
                withTalkListAdapter.handleMessage(msg);
            }
        }
    }

    /**
     * Whatever the message holds, its only effect is to refresh the list.
     */
    private void handleMessage(Message msg) {
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller appear in the list
     * view after the next refresh.
     */
    public ArrayList<WithTalkModel> getItems() throws WSException {
        try {
            return items;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

}
