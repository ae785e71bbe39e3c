/*
 * Binds one sent-image chat row from its WithTalkModel. It sets the message sequence as the row
 * tag, shows the send date and read count, and loads a local thumbnail derived from the file path.
 * If no thumbnail exists, it queues a file-request worker on the connection. With no path at all,
 * it shows a reload icon. It then hands status and resend display to WithTalkMsgStatusMaker and
 * uses isGrouping with neighbouring list items to set top padding and date visibility.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSThumbnailUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileRequestWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class WithTalkListTemplateTypeImageSend extends WithTalkListTemplate {
    private View convertView;
    private Context ctx;
    private WithTalkModel wtm;
    private WSSConnection mConnection;

    /**
     * Only stores references; make() later looks up child views on convertView by id, so the view
     * must already contain rowMsg, msgStatus, rowDate, resendLayout and status_sea_talk.
     */
    public WithTalkListTemplateTypeImageSend(Context ctx, WithTalkModel wtm, View convertView, WSSConnection mConnection) {
        this.ctx = ctx;
        this.wtm = wtm;
        this.convertView = convertView;
        this.mConnection = mConnection;
    }

    @Override
    public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
        try {
            convertView.findViewById(R.id.rowMsg).setTag(wtm.getMSGSEQ());
            TextView msgStatus = convertView.findViewById(R.id.msgStatus);
            WithTalkDateView date = convertView.findViewById(R.id.rowDate);
            date.setTimeNumber(wtm.getSENDDATE());
            date.invalidate();
            String count = wtm.getREADCOUNT();
            // A read count of "0" displays as blank; a null count throws here and is rethrown as
            // WSException by the catch below.
            count = count.equals("0") ? "" : count;
            msgStatus.setText(count);
            ImageView msgImage = convertView.findViewById(R.id.rowMsg);
            String filePath = wtm.getFILEPATH();
            if (filePath != null) {
                // Splits the path to insert a thumbnail folder before the file name. For example
                // "/data/a/x.jpg" gives file name "x.jpg" and path "/data/a" (the leading empty
                // segment keeps the slash), so thumbPath is "/data/a/thumb/x.jpg" and
                // thumbSmallPath is "/data/a/thumb_small/x.jpg".
                List<String> filePathList = new ArrayList<>(Arrays.asList(filePath.split("/")));
                String filename = filePathList.get(filePathList.size() - 1);
                filePathList.remove(filePathList.size() - 1);
                String path = StringUtils.join(filePathList, "/");
                String thumbPath = path+"/thumb/"+filename;
                String thumbSmallPath = path+"/thumb_small/"+filename;
                File imgFile = new File(thumbPath);
                File imgFileSmall = new File(thumbSmallPath);
                // When neither thumbnail exists locally, the image view is cleared and the file
                // requested.
                if(!imgFile.exists() && !imgFileSmall.exists()) {
                    // Clears the image first so the row does not keep a picture from an earlier
                    // bind while the worker fetches the file.
                    msgImage.setImageDrawable(null);
                    WithTalkFileRequestWorker worker = new WithTalkFileRequestWorker(ctx);
                    worker.init(wtm);

                    mConnection.work(worker);
                } else {
                    String realFilePath;
                    // The larger "thumb" file is preferred; "thumb_small" is used only when it is
                    // absent.
                    if(imgFile.exists()){
                        realFilePath = imgFile.getAbsolutePath();
                    } else {
                        realFilePath = imgFileSmall.getAbsolutePath();
                    }
                    Bitmap bm = BitmapFactory.decodeFile(realFilePath);
                    // The decoded bitmap is resized to the width and height that getThumbnailSize
                    // returns for 120, read from the map's "width" and "height" keys.
                    HashMap<String, Integer> size = WSThumbnailUtil.getThumbnailSize(120, bm);

                    msgImage.setImageBitmap(Bitmap.createScaledBitmap(bm,
                            size.get("width"),
                            size.get("height"),
                            false));
                }
            } else {
                msgImage.setImageResource(R.drawable.ic_reload);
            }

            date.setDir("R");
            LinearLayout resendLayout = convertView.findViewById(R.id.resendLayout);
            WithTalkMsgStatusMaker statusMaker = new WithTalkMsgStatusMaker(ctx,
                    wtm, msgStatus, resendLayout);
            statusMaker.make();

            convertView.findViewById(R.id.status_sea_talk).setVisibility(View.VISIBLE);
            // The sea-talk marker is shown by default and hidden only when the send place is
            // "SHORE", ignoring case.
            if ("SHORE".equalsIgnoreCase(wtm.getSENDPLACE()))
                convertView.findViewById(R.id.status_sea_talk).setVisibility(View.GONE);
            // The first row always gets the top padding; later rows lose it when isGrouping joins
            // them with the previous message.
            if (position != 0) {
                WithTalkModel wtmPrev = items.get(position - 1);
                if (isGrouping(wtmPrev, wtm)) {
                    convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(),
                            convertView.getPaddingBottom());
                } else {
                    convertView.setPadding(convertView.getPaddingLeft(),
                            ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad),
                            convertView.getPaddingRight(), convertView.getPaddingBottom());
                }
            } else {
                convertView.setPadding(convertView.getPaddingLeft(),
                        ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad),
                        convertView.getPaddingRight(), convertView.getPaddingBottom());
            }
            // The date stays visible only on the last message of a group: it is hidden when the
            // next item groups with this one, and the final item always shows it.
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
            // Any failure in binding, including null fields or missing views, is rethrown as
            // WSException with the model attached.
            throw new WSException(e).setExceptionData(wtm);
        }
    }

}
