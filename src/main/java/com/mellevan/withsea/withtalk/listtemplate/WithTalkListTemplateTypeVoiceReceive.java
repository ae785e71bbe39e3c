/*
 * Fills one incoming voice message row and can request the voice file. make looks up the
 * WithTalkFileModel for the message and decides from the local file and its expected size whether
 * to show a play icon or to call setSysncImage. setSysncImage shows a reload icon and queues a
 * WithTalkFileRequestWorker on the shared WSSConnection. make then sets the sender picture and
 * name, which open the friend profile on click. It also sets the sea-talk marker, the
 * grouping-dependent padding, bubble and date, and the optional text body. FileDownloadBtnListener
 * asks for confirmation before queuing the same kind of request.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.SailingManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendProfileActivity;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalk.WithTalkFileModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;
import com.mellevan.withsea.withtalk.serviceworker.WithTalkFileRequestWorker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class WithTalkListTemplateTypeVoiceReceive extends WithTalkListTemplate {

	private Context ctx;
	private View convertView;
    private WithTalkModel wtm;
    private WSSConnection mConnection;

	public WithTalkListTemplateTypeVoiceReceive(Context ctx, WithTalkModel wtm, View convertView, WSSConnection mConnection) {

		this.ctx = ctx;
		this.wtm = wtm;
        this.convertView = convertView;
        this.mConnection = mConnection;
	}

    public void make(ArrayList<WithTalkModel> items, int position) throws WSException {
        try {

        	// Supplies the expected FILESIZE and the ISSATELLITE flag checked below; both are read
        	// from this file model, not from wtm.
        	WithTalkFileModel wtfm = WithTalkFileModel.getModelByKey(wtm.getROOMSEQ(), wtm.getMSGSEQ());

            convertView.findViewById(R.id.rowMsg).setTag(wtm.getMSGSEQ());

            TextView msgStatus = (TextView) convertView.findViewById(R.id.msgStatus);
            WithTalkDateView date = (WithTalkDateView) convertView.findViewById(R.id.rowDate);
            SeekBar playSeekBar = (SeekBar) convertView.findViewById(R.id.playSeekBar);

            wtm.getSENDPLACE();

            date.setTimeNumber(wtm.getSENDDATE());
            date.invalidate();

            String count = wtm.getREADCOUNT();
            count = count.equals("0") ? "" : count;
            msgStatus.setText(count);

            ImageView msgImage = (ImageView) convertView.findViewById(R.id.rowMsg);
            // The download button starts hidden and setSysncImage hides it again, so no path in
            // make leaves it visible.
            ImageView fileDownloadBtn = (ImageView) convertView.findViewById(R.id.fileDownloadBtn);
            fileDownloadBtn.setVisibility(View.GONE);

            String filePath = wtm.getFILEPATH();

            if (!filePath.isEmpty()) {

                File voiceFile = new File(filePath);

                // The file counts as complete only if it exists, FILESIZE is non-empty and the
                // file is at least that many bytes, e.g. FILESIZE "2048" with a 1500-byte file
                // takes the else branch and requests it again; a non-numeric FILESIZE throws and
                // is wrapped below.
                if (voiceFile.exists() && !wtfm.getFILESIZE().isEmpty() && voiceFile.length() >= Long.parseLong(wtfm.getFILESIZE())) {

                	// For satellite files a request is queued even though the file is complete;
                	// the play icon set next replaces the reload icon that setSysncImage put up.
                	if (wtfm.getISSATELLITE() != null && wtfm.getISSATELLITE().equals("Y")) {
                		this.setSysncImage(fileDownloadBtn, msgImage, msgStatus);
                	}

                	msgImage.setImageResource(R.drawable.witalki_play);
                }
                else {
                	// An incomplete or missing file shows the reload icon and is requested again.
                	this.setSysncImage(fileDownloadBtn, msgImage, msgStatus);
                }
            }
            else {
            	this.setSysncImage(fileDownloadBtn, msgImage, msgStatus);
            }

            date.setDir("L");

            ImageView pic = (ImageView) convertView.findViewById(R.id.profile_pic);

			View picEmpty = convertView.findViewById(R.id.profile_pic_empty);
            pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The listener reads the sender sequence from the view tag at click time, so the tag
            // set just after registration is the one used; failures are logged, not thrown.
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
     					
     				}catch(Exception e) {
     					WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
     				}
     			}
             });
            pic.setTag(wtm.getSENDERSEQ());

            TextView name = (TextView) convertView.findViewById(R.id.rowName);

            // Status "6" shows the unknown label and a random picture for the sender, scaled to
            // 100 by 100 pixels.
            if(wtm.getFRIENDSTATUS().equals("6")) {
            	String unKnow = ctx.getResources().getString(R.string.label_unknown);
            	name.setText(unKnow);

				Bitmap bm = FriendModel.getRandomPicByFriendSeq(wtm.getSENDERSEQ());
				pic.setImageBitmap(Bitmap.createScaledBitmap(bm, 100, 100, false));

            } else {
				pic.setImageBitmap(FriendModel.getProfilePic(wtm.getSENDERSEQ()));
				name.setText(wtm.getNAME());
            }
            
            // The sea-talk marker is shown first and hidden only when SENDPLACE equals "SHORE" in
            // any letter case, so each call sets it explicitly.
            convertView.findViewById(R.id.status_sea_talk).setVisibility(View.VISIBLE);
            if("SHORE".equalsIgnoreCase(wtm.getSENDPLACE())) {
                convertView.findViewById(R.id.status_sea_talk).setVisibility(View.GONE);
            }

            if (position != 0) {

                WithTalkModel wtmPrev = items.get(position - 1);

                // A grouped row hides name and picture and shows the empty spacer in their place,
                // removes top padding and uses the continuation bubble; the else branch restores
                // all of these.
                if (isGrouping(wtmPrev, wtm)) {

                   name.setVisibility(View.GONE);
                   pic.setVisibility(View.GONE);
                   picEmpty.setVisibility(View.VISIBLE);
                   convertView.setPadding(convertView.getPaddingLeft(), 0, convertView.getPaddingRight(), convertView.getPaddingBottom());
                   SailingManager.setChatBubble(convertView.findViewById(R.id.msgChat), wtm.getSENDPLACE(), R.drawable.witalk_messagebox_receive2);
                }
                else {

                	name.setVisibility(View.VISIBLE);
                    pic.setVisibility(View.VISIBLE);
                    picEmpty.setVisibility(View.GONE);
                    convertView.setPadding(convertView.getPaddingLeft(), ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad), convertView.getPaddingRight(), convertView.getPaddingBottom());
                    SailingManager.setChatBubble(convertView.findViewById(R.id.msgChat), wtm.getSENDPLACE(), R.drawable.witalk_messagebox_receive);
                }
            }
            else {

                name.setVisibility(View.VISIBLE);
                pic.setVisibility(View.VISIBLE);
                picEmpty.setVisibility(View.GONE);
                convertView.setPadding(convertView.getPaddingLeft(), ctx.getResources().getDimensionPixelSize(R.dimen.witalk_top_pad), convertView.getPaddingRight(), convertView.getPaddingBottom());
                SailingManager.setChatBubble(convertView.findViewById(R.id.msgChat), wtm.getSENDPLACE(), R.drawable.witalk_messagebox_receive);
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

            TextView msgBody = (TextView)convertView.findViewById(R.id.msg_body);
			msgBody.setVisibility(TextView.GONE);
			// StringUtils.isEmpty treats null as empty, so the body stays hidden for both null and
			// "".
			if(!StringUtils.isEmpty(wtm.getMSGBODY())) {
				msgBody.setVisibility(TextView.VISIBLE);
				msgBody.setText(wtm.getMSGBODY());
			}

            // The seek bar is display-only here and gets 10 dp of horizontal padding.
            playSeekBar.setEnabled(false);
            playSeekBar.setPadding(WSUtil.dipToPx(10), 0, WSUtil.dipToPx(10), 0);
        }
        catch(Exception e) {
            throw new WSException(e).setExceptionData(wtm);
        }
    }

    /**
     * Sets the reload icon first, so it stays visible even when parsing or queuing the request
     * fails and a WSException is thrown.
     */
    private void setSysncImage(ImageView fileDownloadBtn, ImageView msgImage, TextView msgStatus) throws Exception {

    	try {

    		msgImage.setImageResource(R.drawable.ic_reload);

	    	String sendDate = wtm.getSENDDATE();
            // The pattern parses only the leading date part of SENDDATE; a value that does not
            // start with it throws before the worker is queued.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
            Date dateObj = format.parse(sendDate);
	    	Calendar comptoday = Calendar.getInstance();
	    	Calendar calendar = Calendar.getInstance();

	    	comptoday.setTime(dateObj);
	    	comptoday.add(Calendar.DATE, 7);

	    	calendar.setTime(new Date());

	    	fileDownloadBtn.setVisibility(View.GONE);

            // The worker is built from wtm and handed to the same WSSConnection passed to the
            // constructor.
            WithTalkFileRequestWorker worker = new WithTalkFileRequestWorker(this.ctx);
			worker.init(wtm);
			this.mConnection.work(worker);
    	}
    	catch(Exception e) {
    		throw new WSException(e);
    	}
    }
    
    /**
     * Asks the user to confirm receiving the file before queuing a request for this row's message;
     * errors are saved through WSUtil because onClick cannot throw checked exceptions.
     */
    private class FileDownloadBtnListener implements View.OnClickListener {
    	
    	@Override
    	public void onClick(View v) {
    		try {
    			AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);
    			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.alert_view, null);
				
				TextView alert_title = (TextView)view.findViewById(R.id.alertTitle);
				TextView alert_content = (TextView)view.findViewById(R.id.alertContent);

				// The dialog shows only the content text; the title view is hidden.
				alert_title.setVisibility(View.GONE);
				alert_content.setText(R.string.msg_file_receive);
				
				alert.setView(view);

        		// Yes queues a WithTalkFileRequestWorker for wtm; an exception while queuing is
        		// logged without the model attached.
        		alert.setPositiveButton(ctx.getResources().getString(R.string.label_yes), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				try {

        					WithTalkFileRequestWorker worker = new WithTalkFileRequestWorker(ctx);
        					worker.init(wtm);
        					mConnection.work(worker);

        				} catch (Exception e) {
        					WSUtil.saveExceptionInfo(new WSException(e));
        				}
                        return;
        			}
        		});

        		// No has a null listener, so it just closes the dialog.
        		alert.setNegativeButton(ctx.getResources().getString(R.string.label_no), null);

                // The custom button styling is applied to the dialog returned by show, after it is
                // displayed.
                AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
    		} 
    		catch(Exception e) {
				WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wtm));
			}
    	}
    }
}
