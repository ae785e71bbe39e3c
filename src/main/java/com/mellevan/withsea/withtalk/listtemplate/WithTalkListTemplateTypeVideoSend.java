/*
 * Fills one recycled chat row for a sent video message, drawn on the right side: date and send
 * place, read count, thumbnail, play or download button, status and resend area, and bubble shape.
 * The constructor only stores the context, model, row view and connection that make later reads.
 * The thumbnail is looked for on disk in a "thumb" folder beside the video file. When it is
 * missing, a file request worker is handed to the connection instead. Any failure is rethrown as a
 * WSException that carries the model.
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
import com.mellevan.withsea.common.SailingManager;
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

public class WithTalkListTemplateTypeVideoSend extends WithTalkListTemplate {

	private Context ctx;
	private View convertView;
    private WithTalkModel wtm;
    private WSSConnection mConnection;

	public WithTalkListTemplateTypeVideoSend(Context ctx, WithTalkModel wtm, View convertView, WSSConnection mConnection) {

		this.ctx = ctx;
		this.wtm = wtm;
        this.convertView = convertView;
        this.mConnection = mConnection;
	}

    /**
     * Items must hold an entry at position, because the neighbours at position - 1 and position +
     * 1 are compared with isGrouping to pick the bubble and date visibility.
     */
    public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
        try {

        	// The flag is set before any view work, so the model passed to the request worker
        	// below already carries it.
        	wtm.setISVIDEOTHUMB("Y");

            // rowMsg is also the ImageView used as msgImage below; here it is tagged with the
            // message sequence.
            convertView.findViewById(R.id.rowMsg).setTag(wtm.getMSGSEQ());

            TextView msgStatus = (TextView) convertView.findViewById(R.id.msgStatus);
            WithTalkDateView date = (WithTalkDateView) convertView.findViewById(R.id.rowDate);

            String place = wtm.getSENDPLACE();
            // An empty place sets an empty tail, so a recycled row doesn't keep the previous
            // message's place.
            if (!place.isEmpty())
                date.setTail(" / " + place);
            else
                date.setTail("");
            date.setTimeNumber(wtm.getSENDDATE());
            date.invalidate();

            String count = wtm.getREADCOUNT();
            // A read count of "0" shows as blank text; any other value is shown as is.
            count = count.equals("0") ? "" : count;
            msgStatus.setText(count);

            ImageView msgImage = (ImageView) convertView.findViewById(R.id.rowMsg);

            ImageView btnVideoDown = (ImageView) convertView.findViewById(R.id.btnVideoDown);
            ImageView btnVideoPlay = (ImageView) convertView.findViewById(R.id.btnVideoPlay);
            ImageView btnBackground = (ImageView) convertView.findViewById(R.id.btnBackground);

            // All three buttons are hidden first because the view is reused; only the branch that
            // finds a thumbnail shows any.
            btnVideoDown.setVisibility(View.GONE);
            btnVideoPlay.setVisibility(View.GONE);
            btnBackground.setVisibility(View.GONE);

            String filePath = wtm.getFILEPATH();

            if (!filePath.isEmpty()) {

                // The path is split on "/" into its folder and file name, e.g.
                // "/sdcard/a/clip.mp4" gives path "/sdcard/a" and thumbPath
                // "/sdcard/a/thumb/clip"; a name with no dot is used whole.
                List<String> filePathList = new ArrayList<String>(Arrays.asList(filePath.split("/")));
                String filename = filePathList.get(filePathList.size() - 1);
                filePathList.remove(filePathList.size() - 1);

                String path = StringUtils.join(filePathList, "/");
                String thumbFileName = filename;

            	if (thumbFileName.lastIndexOf(".") >= 0) {
            		thumbFileName = thumbFileName.substring(0, thumbFileName.lastIndexOf("."));
            	}

                String thumbPath = path + "/thumb/" + thumbFileName;

                File imgFile = new File(thumbPath);

                if (imgFile.exists()) {

                    Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                	// The decoded bitmap is sized by WSThumbnailUtil with the value 120, and the
                	// returned "width" and "height" entries drive the scaled copy.
                	HashMap<String, Integer> size = WSThumbnailUtil.getThumbnailSize(120, bm);

                    msgImage.setImageBitmap(Bitmap.createScaledBitmap(bm, size.get("width"), size.get("height"), false));

                    btnBackground.setVisibility(View.VISIBLE);

                    File file = new File(filePath);

         			// A local copy of the video means it can be played; otherwise the download
         			// button is offered.
         			if (file.exists()) {
         				btnVideoPlay.setVisibility(View.VISIBLE);
         				btnVideoDown.setVisibility(View.GONE);
         			}
         			else {
         				btnVideoPlay.setVisibility(View.GONE);
         				btnVideoDown.setVisibility(View.VISIBLE);
         			}
                }
                else {

                	// With no thumbnail yet, the row's image is cleared and a file request is
                	// queued; the thumbnail shows when the row is drawn again.
                	msgImage.setImageDrawable(null);
                	WithTalkFileRequestWorker worker = new WithTalkFileRequestWorker(this.ctx);
    				worker.init(wtm);
    				this.mConnection.work(worker);


                }
            }
            else {
                // With no file path at all, the reload icon is shown and no request is made.
                msgImage.setImageResource(R.drawable.ic_reload);
            }

            date.setDir("R");

			LinearLayout resendLayout = (LinearLayout) convertView.findViewById(R.id.resendLayout);

			WithTalkMsgStatusMaker wtsm = new WithTalkMsgStatusMaker(this.ctx, wtm, msgStatus, resendLayout);
			wtsm.make();

            // The first row always gets the full bubble; later rows get the "same" bubble when
            // grouped with the message before.
            if (position != 0) {

                WithTalkModel wtmPrev = items.get(position - 1);

                if (isGrouping(wtmPrev, wtm))
                	SailingManager.setChatBubble(msgImage, wtm.getSENDPLACE(), R.drawable.right_chat_same);
                else
                	SailingManager.setChatBubble(msgImage, wtm.getSENDPLACE(), R.drawable.right_chat);

            }
            else {
            	SailingManager.setChatBubble(msgImage, wtm.getSENDPLACE(), R.drawable.right_chat);
            }

            // The date is hidden when the next message groups with this one, so only the last row
            // of a group shows it.
            if (position < items.size() - 1) {

                WithTalkModel wtmNext = items.get(position + 1);

                if (isGrouping(wtmNext, wtm))
                    date.setVisibility(View.GONE);
                else
                    date.setVisibility(View.VISIBLE);
            }
            else
                date.setVisibility(View.VISIBLE);
        }
        catch(Exception e) {
            // Any exception, including a null field read above, is wrapped with the model
            // attached.
            throw new WSException(e).setExceptionData(wtm);
        }
    }
}
