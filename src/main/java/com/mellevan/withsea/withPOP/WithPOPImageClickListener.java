/*
 * Opens the full image screen for one attached file when its view is tapped, passing the room,
 * message and file number as extras. A file marked as satellite opens only when the stored
 * transmission quality status is "N"; otherwise an alert is shown and nothing opens.
 */
package com.mellevan.withsea.withPOP;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOProom.WithPOPRoomImageActivity;

public class WithPOPImageClickListener implements View.OnClickListener
{

	private Context context = null;
	private String roomseq = null;
	private String msgseq = null;
	private String filenum = null;
	
	public WithPOPImageClickListener(Context context,String roomseq,String msgseq,String filenum)
	{
		this.context = context;
		this.roomseq = roomseq;
		this.msgseq = msgseq;
		this.filenum = filenum;
	}
	
	@Override
	public void onClick(View v) 
	{
		try
		{
			
			// If the lookup gives null, the resulting exception is caught and only logged.
			WithPOPFileModel wpfm = WithPOPFileModel.getModelByKey(roomseq, msgseq, filenum);
			if(wpfm.getISSATELLITE() != null && wpfm.getISSATELLITE().equals("Y"))
			{
				String transmissionStatus = WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality);
				if(!transmissionStatus.equals("N"))
				{
					WSAlert.show(this.context, R.string.msg_satellite_detail_image_need_sync);
					return;
				}
			}
			
			Intent intent = new Intent(this.context,WithPOPRoomImageActivity.class);
			intent.putExtra("roomseq", roomseq);
			intent.putExtra("msgseq", msgseq);
			intent.putExtra("filenum", filenum);
			// NEW_TASK lets the start succeed when context is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			this.context.startActivity(intent);
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(e);
		}
		
	}

}
