/*
 * Fills one outgoing voice message row from its WithTalkModel. make writes the date and read count
 * and shows a play icon when FILEPATH is set. It queues a WithTalkFileRequestWorker on the shared
 * WSSConnection if that file is absent. WithTalkMsgStatusMaker then sets the status view, and
 * neighbouring entries in items decide padding, bubble and date visibility. Any exception is
 * rethrown as a WSException carrying the model.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.SailingManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileRequestWorker;

import java.io.File;
import java.util.ArrayList;

public class WithTalkListTemplateTypeVoiceSend extends WithTalkListTemplate {

	private Context ctx;
	private View convertView;
    private WithTalkModel wtm;
    private WSSConnection mConnection;

	public WithTalkListTemplateTypeVoiceSend(Context ctx, WithTalkModel wtm, View convertView, WSSConnection mConnection) {

		this.ctx = ctx;
		this.wtm = wtm;
        this.convertView = convertView;
        this.mConnection = mConnection;
	}

    public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
        try {

            ImageView msgImage = (ImageView) convertView.findViewById(R.id.rowMsg);
            TextView msgStatus = (TextView) convertView.findViewById(R.id.msgStatus);

            WithTalkDateView date = (WithTalkDateView) convertView.findViewById(R.id.rowDate);
            SeekBar playSeekBar = (SeekBar) convertView.findViewById(R.id.playSeekBar);

            // The message sequence goes on the image view itself, which the video row looks up by
            // the same id.
            msgImage.setTag(wtm.getMSGSEQ());

            date.setTimeNumber(wtm.getSENDDATE());
            date.invalidate();

            // "0" is blanked so only a positive read count shows; the status maker called later
            // may override this text.
            String count = wtm.getREADCOUNT();
            count = count.equals("0") ? "" : count;
            msgStatus.setText(count);

            String filePath = wtm.getFILEPATH();

            if (!filePath.isEmpty()) {

                File voiceFile = new File(filePath);

                // A missing local file is requested, but the play icon is still set below, so the
                // row looks playable while the request is pending.
                if (!voiceFile.exists()) {
                	
                	WithTalkFileRequestWorker worker = new WithTalkFileRequestWorker(this.ctx);
    				worker.init(wtm);
    				this.mConnection.work(worker);
                }

                msgImage.setImageResource(R.drawable.witalki_play);
            }
            else {
                // An empty FILEPATH shows the reload icon and sends no request.
                msgImage.setImageResource(R.drawable.ic_reload);
            }

            date.setDir("R");

			LinearLayout resendLayout = (LinearLayout) convertView.findViewById(R.id.resendLayout);

			WithTalkMsgStatusMaker wtsm = new WithTalkMsgStatusMaker(this.ctx, wtm, msgStatus, resendLayout);
			wtsm.make();

            // The marker is made visible first and hidden only for SENDPLACE "SHORE" in any case,
            // so each call sets it explicitly.
            convertView.findViewById(R.id.status_sea_talk).setVisibility(View.VISIBLE);
            if("SHORE".equalsIgnoreCase(wtm.getSENDPLACE())) {
                convertView.findViewById(R.id.status_sea_talk).setVisibility(View.GONE);
            }

            if (position != 0) {

                WithTalkModel wtmPrev = items.get(position - 1);

                // A grouped row drops its top padding and uses the continuation bubble; other rows
                // restore the witalk_top_pad padding and the full bubble.
                if (isGrouping(wtmPrev, wtm)) {

                    convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), convertView.getPaddingBottom());
                    SailingManager.setChatBubble(convertView.findViewById(R.id.msgChat), wtm.getSENDPLACE(), R.drawable.witalk_messagebox_send2);
                }
                else {

                    convertView.setPadding(convertView.getPaddingLeft(), ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad), convertView.getPaddingRight(), convertView.getPaddingBottom());
                    SailingManager.setChatBubble(convertView.findViewById(R.id.msgChat), wtm.getSENDPLACE(), R.drawable.witalk_messagebox_send);
                }
            }
            else {

                convertView.setPadding(convertView.getPaddingLeft(), ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad), convertView.getPaddingRight(), convertView.getPaddingBottom());
                SailingManager.setChatBubble(convertView.findViewById(R.id.msgChat), wtm.getSENDPLACE(), R.drawable.witalk_messagebox_send);
            }

            // The date shows on the last row or when the next message does not group with this
            // one.
            if (position < items.size() - 1) {

                WithTalkModel wtmNext = items.get(position + 1);

                if (isGrouping(wtmNext, wtm))
                    date.setVisibility(View.GONE);
                else
                    date.setVisibility(View.VISIBLE);
            }
            else
                date.setVisibility(View.VISIBLE);

            // The seek bar only displays progress here and gets 10 dp of horizontal padding.
            playSeekBar.setEnabled(false);
            playSeekBar.setPadding(WSUtil.dipToPx(10), 0, WSUtil.dipToPx(10), 0);
        }
        catch(Exception e) {
            throw new WSException(e).setExceptionData(wtm);
        }
    }
}
