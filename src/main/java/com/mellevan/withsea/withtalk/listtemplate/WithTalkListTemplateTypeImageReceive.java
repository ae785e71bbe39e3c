/*
 * Fills a recycled chat-row view for an image message received from another user. make looks up
 * the message's file record and either decodes the local small thumbnail through setLocalImage or
 * queues a WithTalkFileRequestWorker on the shared WSSConnection through setSysncImage. It then
 * fills in the sender name, picture, body text and sea-talk badge. Finally it compares the row
 * with its neighbours in items through isGrouping to fold the header and padding of grouped
 * messages and to show the time only on the last one. Every failure inside make is rethrown as a
 * WSException carrying wtm.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSThumbnailUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileRequestWorker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class WithTalkListTemplateTypeImageReceive extends WithTalkListTemplate {
    private View convertView;
    private Context ctx;
    private WithTalkModel wtm;
    private WSSConnection mConnection;

    /**
     * wtm is the message this row shows; make reads items only to compare this message with its
     * neighbours at position - 1 and position + 1.
     */
    public WithTalkListTemplateTypeImageReceive(Context ctx, WithTalkModel wtm, View convertView, WSSConnection mConnection) {
        this.ctx = ctx;
        this.wtm = wtm;
        this.convertView = convertView;
        this.mConnection = mConnection;
    }

    @Override
    public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
        try {
            // The file record for this room and message supplies the expected thumbnail size and
            // the satellite flag checked below.
            WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(wtm.getROOMSEQ(), wtm.getMSGSEQ());
            convertView.findViewById(R.id.rowMsg).setTag(wtm.getMSGSEQ());

            TextView msgStatus = convertView.findViewById(R.id.msgStatus);
            WithTalkDateView date = convertView.findViewById(R.id.rowDate);
            date.setTimeNumber(wtm.getSENDDATE());
            date.invalidate();

            // A read count of "0" shows as blank text, while any other value such as "2" is shown
            // as it is.
            String count = wtm.getREADCOUNT();
            count = count.equals("0") ? "" : count;
            msgStatus.setText(count);

            ImageView msgImage = convertView.findViewById(R.id.rowMsg);
            // The placeholder goes on first, so a recycled view keeps no previous row's image
            // until a local decode replaces it.
            msgImage.setImageResource(R.drawable.ic_pictureload);
            convertView.findViewById(R.id.rowMsg_layout);
            ImageView fileDownloadBtn = convertView.findViewById(R.id.fileDownloadBtn);
            String filePath = wtm.getFILEPATH();
            // thumbPath is derived only when the message has a file path; otherwise no local
            // thumbnail is looked for.
            String thumbPath = "";
            if (!filePath.isEmpty()) {
                thumbPath = WSUtil.getThumbPathFromPath(filePath, WithSeaFileType.TSMALL);
            }
            File imgFile = new File(thumbPath);
            // The local thumbnail is used only when it exists, the expected size FILESIZETS is
            // known, and the file is at least that many bytes. For example, a 3000-byte file
            // against an expected 4096 counts as incomplete and is requested again. A non-numeric
            // FILESIZETS makes parseLong throw, which make rethrows.
            if (imgFile.exists() && !wtfm.getFILESIZETS().isEmpty() && imgFile.length() >= Long.parseLong(wtfm.getFILESIZETS())) {
                setLocalImage(fileDownloadBtn, imgFile, msgImage);

                // 위성 파일이고 전송 품질이 M이 아니면 다시 요청
                if(wtfm.getISSATELLITE() != null &&  wtfm.getISSATELLITE().equals("Y") && !WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
                    // The local image stays on screen while the new request is queued.
                    setSysncImage(fileDownloadBtn, msgImage, msgStatus);
                }

            } else {  //시스템 싱크 이미지
                // With no usable local thumbnail, the file is requested through the connection and
                // the placeholder remains.
                setSysncImage(fileDownloadBtn, msgImage, msgStatus);
            }

            // Received rows use direction "L"; the send template uses "R".
            date.setDir("L");

            ImageView pic = convertView.findViewById(R.id.profile_pic);
            View picEmpty = convertView.findViewById(R.id.profile_pic_empty);
            pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The friend sequence is read from the view tag when the click happens, so the tag set
            // just below decides which profile opens.
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FriendModel fm = null;
                    try {
                        String friend_seq = v.getTag().toString();
                        Intent intent = new Intent(ctx, FriendProfileActivity.class);
                        intent.putExtra("isin", "Y");
                        intent.putExtra("fseq", friend_seq);
                        ctx.startActivity(intent);

                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
                    }
                }
            });
            // The tag is set on every bind because recycled views carry the previous row's sender.
            pic.setTag(wtm.getSENDERSEQ());
            TextView name = convertView.findViewById(R.id.rowName);

            // For FRIENDSTATUS "6" the sender is shown with the unknown label and a random picture
            // scaled to 100x100 pixels; otherwise the stored name and profile picture are used.
            if(wtm.getFRIENDSTATUS().equals("6")) {
                String unKnow = ctx.getResources().getString(R.string.label_unknown);
                name.setText(unKnow);
                Bitmap bm = FriendModel.getRandomPicByFriendSeq(wtm.getSENDERSEQ());
                pic.setImageBitmap(Bitmap.createScaledBitmap(bm, 100, 100, false));
            } else {
                pic.setImageBitmap(FriendModel.getProfilePic(wtm.getSENDERSEQ()));
                name.setText(wtm.getNAME());
            }

            TextView msgBody = convertView.findViewById(R.id.msg_body);
            // The body starts hidden and is shown only for the first message of a group that has a
            // non-empty body. Its newlines are stripped.
            msgBody.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(wtm.getMSGBODY())) {
                msgBody.setText(wtm.getMSGBODY().replace("\n", ""));
            }
            // The badge is reset to visible on each bind and hidden only when SENDPLACE equals
            // "SHORE" in any letter case.
            convertView.findViewById(R.id.status_sea_talk).setVisibility(View.VISIBLE);
            if ("SHORE".equalsIgnoreCase(wtm.getSENDPLACE())) {
                convertView.findViewById(R.id.status_sea_talk).setVisibility(View.GONE);
            }

            if (position != 0) {
                WithTalkModel wtmPrev = items.get(position - 1);
                // When this message groups with the previous one, the name and picture are hidden.
                // The empty spacer keeps the image aligned, and the top padding drops to 0.
                if (isGrouping(wtmPrev, wtm)) {
                    name.setVisibility(View.GONE);
                    pic.setVisibility(View.GONE);
                    picEmpty.setVisibility(View.VISIBLE);
                    convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(),
                            convertView.getPaddingBottom());
                } else {
                    name.setVisibility(View.VISIBLE);
                    pic.setVisibility(View.VISIBLE);
                    picEmpty.setVisibility(View.GONE);
                    convertView.setPadding(convertView.getPaddingLeft(),
                            ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad),
                            convertView.getPaddingRight(), convertView.getPaddingBottom());
                    if (!StringUtils.isEmpty(wtm.getMSGBODY())) {
                        msgBody.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                name.setVisibility(View.VISIBLE);
                pic.setVisibility(View.VISIBLE);
                picEmpty.setVisibility(View.GONE);
                convertView.setPadding(convertView.getPaddingLeft(),
                        ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad),
                        convertView.getPaddingRight(), convertView.getPaddingBottom());
                if (!StringUtils.isEmpty(wtm.getMSGBODY())) {
                    msgBody.setVisibility(View.VISIBLE);
                }
            }

            // The time is hidden when the next message groups with this one, so only the last row
            // of a group shows it; the final item always shows it.
            if (position < items.size() - 1) {
                WithTalkModel wtmNext = items.get(position + 1);
                if (isGrouping(wtmNext, wtm)) {
                    date.setVisibility(View.GONE);
                } else {
                    date.setVisibility(View.VISIBLE);
                }
            } else {
                date.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(wtm);
        }

    }

    /**
     * Decodes the thumbnail at a base width of 120, falling back to the placeholder drawable at
     * base 60 when decoding returns null. It then widens the result to at least 120 dp while
     * keeping its aspect ratio.
     */
    private void setLocalImage(ImageView fileDownloadBtn, File imgFile, ImageView msgImage) throws Exception {
        try {

            // 로컬에 있을때
            int stdwidth = 120;
            fileDownloadBtn.setVisibility(View.GONE);
            Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            if (bm == null) {
                bm = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_pictureload);
                stdwidth = 60;
            }
            HashMap<String, Integer> size = WSThumbnailUtil.getThumbnailSize(stdwidth, bm);
            // Height is scaled before width is overwritten because it divides by the old width.
            // For example, 80x60 with dipToPx(120) = 240 becomes 240x180.
            if (size.get("width") < WSUtil.dipToPx(120)) {
                size.put("height", (int) (((float) WSUtil.dipToPx(120) * size.get("height")) / ((float) size.get("width"))));
                size.put("width", WSUtil.dipToPx(120));
            }
            msgImage.setImageBitmap(Bitmap.createScaledBitmap(bm,
                    size.get("width"),
                    size.get("height"),
                    false));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    /**
     * Hides the download button and hands a worker built from wtm to mConnection. If SENDDATE does
     * not parse as yyyy-MM-dd, the parse throws before anything is queued and the error is
     * rethrown.
     */
    private void setSysncImage(ImageView fileDownloadBtn, ImageView msgImage, TextView msgStatus) throws Exception {
        try {
            String sendDate = wtm.getSENDDATE();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

            Date dateObj = format.parse(sendDate);

            Calendar c = Calendar.getInstance();
            Calendar cnow = Calendar.getInstance();

            c.setTime(dateObj);
            // 날짜 더하기 - 일자
            c.add(Calendar.DATE, 7);

            cnow.setTime(new Date());

            fileDownloadBtn.setVisibility(View.GONE);

            WithTalkFileRequestWorker worker = new WithTalkFileRequestWorker(ctx);
            worker.init(wtm);
            mConnection.work(worker);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Asks for confirmation in a download dialog. "Yes" queues the same file request worker as
     * setSysncImage, and "No" only dismisses the dialog. Because onClick cannot throw, errors are
     * saved with saveExceptionInfo.
     */
    private class FileDownloadBtnListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);
                View view = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_view, null);
                TextView alert_title = view.findViewById(R.id.alertTitle);
                TextView alert_content = view.findViewById(R.id.alertContent);
                alert_title.setText(R.string.title_download);
                alert_content.setText(R.string.msg_file_receive);

                alert.setView(view);
                alert.setPositiveButton(ctx.getResources().getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            WithTalkFileRequestWorker worker = new WithTalkFileRequestWorker(ctx);
                            worker.init(wtm);
                            mConnection.work(worker);
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                });
                alert.setNegativeButton(ctx.getResources().getString(R.string.label_no), null);
                AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wtm));
            }
        }
    }

}
