/*
 * Uploads the image files of queued messages and then hands each message to the bound service for
 * delivery. Callers get the singleton, queue message sequences with init and run startWork, which
 * drains the queue on the calling thread one message at a time. For each message the pending files
 * are sent in order while a progress notification counts them. If every file succeeds, a message
 * worker goes to the service connection; otherwise the message is stored with status "3" and a
 * local broadcast reports the change.
 */
package com.mellevan.withsea.withPOP;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPFileMessageWorker;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WithPOPSendManager
{
	private static WithPOPSendManager instance;
	private ConcurrentLinkedQueue<String> workList;
	/**
	 * True while the queue is being drained, so a second startWork call returns at once;
	 * startWorkRepeat clears it.
	 */
	private boolean workFlag = false;
	private WSSConnection mConnection;
	private NotificationManager mNotifyManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * One fixed id, so each progress update replaces the previous notification and cancel removes
	 * it.
	 */
	private final int notiId = 2856;

	private WithPOPSendManager() throws WSException
	{
		try
		{
			workList = new ConcurrentLinkedQueue<String>();
			serviceConnect();
			mNotifyManager = (NotificationManager) WithSeaApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(WithSeaApp.getContext(), "default");
			mBuilder.setTicker(WithSeaApp.getContext().getString(R.string.msg_withpop_file_upload))
					.setContentTitle(WithSeaApp.getContext().getString(R.string.msg_withpop_file_upload))
					.setContentText(WithSeaApp.getContext().getString(R.string.msg_withpop_file_upload))
					.setSmallIcon(R.drawable.ic_notifiction);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	private void serviceConnect() throws WSException
	{
		try
		{
			// Binds only when there is no connection yet; the auto-create binding reconnects by
			// itself. This runs on every getInstance call.
			if (mConnection == null)
			{
				mConnection = new WSSConnection();
				Intent bindIntent = new Intent(WithSeaApp.getContext(), WSService.class);
				WithSeaApp.getContext().bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
			}
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	public static WithPOPSendManager getInstance() throws WSException
	{
		try
		{
			if (instance == null)
			{
				instance = new WithPOPSendManager();
			}

			instance.serviceConnect();
			return instance;
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	public void init(String msgseq) throws WSException
	{
		try
		{
			// Avoids queueing a sequence that is still waiting; once polled, the same sequence can
			// be queued again.
			if (!workList.contains(msgseq))
			{
				workList.add(msgseq);
			}
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	public void startWork() throws WSException
	{
		try
		{
			// Returns only after the queue is empty, because all uploads run synchronously inside
			// this call.
			if (!workFlag)
			{
				workFlag = true;
				startWorkRepeat();
			}
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	/**
	 * Processes one item and recurses until the queue is empty; workFlag is cleared on an
	 * empty poll or on an exception.
	 */
	private void startWorkRepeat() throws WSException
	{
		try
		{
			String msgseq = workList.poll();

			if (msgseq == null)
			{
				workFlag = false;
				return;
			}

			WithPOPModel model = WithPOPModel.getModelByMsgSeq(msgseq);
			// A failed upload skips delivery for this message only, and the loop moves on to the
			// next queued item.
			boolean ret = sendFilePrepare(model);

			if (ret)
			{
				sendMessage(model);
			}
			else
			{
				sendFailBroadCast(model);
			}

			// Each queued item adds one nested call until an empty poll ends the chain.
			startWorkRepeat();
		}
		catch (Exception e)
		{
			workFlag = false;
			throw new WSException(e);
		}
	}

	private void sendFailBroadCast(WithPOPModel model) throws WSException
	{
		try
		{
			// Stored first, so the status is already saved when receivers of the broadcast react.
			WithPOPModel.setStatus(model.getMSGSEQ(), "3");
			Intent itnt = new Intent("com.mellevan.WITHPOP_ROOM_LIST_STATUS_CHANGE_INTENT");
			itnt.putExtra("msgseq", model.getMSGSEQ());
			itnt.putExtra("status", "3");
			LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	private boolean sendFilePrepare(WithPOPModel model) throws WSException
	{
		try
		{
			boolean ret = true;
			List<WithPOPFileModel> wpfmList = WithPOPFileModel.getModelsByKey(model.getROOMSEQ(), model.getMSGSEQ());
			String fileKey = model.getFILEKEY();
			int allCount = wpfmList.size();
			int idx = 0;

			// With no files, no notification is posted and the method returns true, so the message
			// is still sent.
			if (wpfmList.size() > 0)
			{
				mBuilder.setProgress(allCount, idx, false);
				mBuilder.setContentText(WithSeaApp.getContext().getString(R.string.msg_withpop_file_upload_content) + " " + idx + " / " + allCount);
				mNotifyManager.notify(notiId, mBuilder.build());

				for (WithPOPFileModel wpfm : wpfmList)
				{
					// Already uploaded files are skipped but still counted, so the text tracks
					// position; example: 3 files with the first done shows "2 / 3" after the
					// second uploads.
					if (wpfm.getFILESENDSTATUS().equals("01"))
					{
						idx++;
						continue;
					}

					idx++;
					boolean result = sendFileWithProgress(wpfm, fileKey, allCount, idx);

					if (!result)
					{
						ret = false;
						// Stops at the first failed file, and files sent before it keep "01", so a
						// retry uploads only the rest.
						break;
					}
				}
			}

			// Reached on success and on a failed upload; an exception leaves the notification
			// showing.
			mNotifyManager.cancel(notiId);

			return ret;
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	private boolean sendFileWithProgress(WithPOPFileModel wpfm, String fileKey, int allCount, int idx) throws WSException
	{
		try
		{
			String filePath = wpfm.getFILEPATH();
			// For place "MPS" the tiny thumbnail derived from the path is uploaded instead of the
			// original file.
			if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS"))
			{
				filePath = WSUtil.getThumbPathFromPath(filePath, WithSeaFileType.TINY);
			}

			WSFileTransfer fileTransfer = WSFileTransferFactory.make(new File(filePath), WSFileTransfer.FileTransferType.SEND);
			fileTransfer.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
			fileTransfer.addParam("fileKind", wpfm.getFILEKIND());
			fileTransfer.addParam("workType", "fileSend");
			fileTransfer.addParam("isImage", "Y");
			fileTransfer.addParam("fileKey", fileKey);

			// Any reply other than "ok" counts as a failure; on success the "01" status is saved
			// so later runs skip this file.
			if (fileTransfer.startTransfer().equals("ok"))
			{
				wpfm.setFILESENDSTATUS("01");
				WithPOPFileModel.updateFileSendStatus(wpfm);

				mBuilder.setProgress(allCount, idx, false);
				mBuilder.setContentText(WithSeaApp.getContext().getString(R.string.msg_withpop_file_upload_content) + " " + idx + " / " + allCount);
				mNotifyManager.notify(notiId, mBuilder.build());

				return true;
			}

			return false;
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}

	private void sendMessage(WithPOPModel model) throws WSException
	{
		try
		{
			WithPOPFileMessageWorker wpfmw = new WithPOPFileMessageWorker(WithSeaApp.getContext());
			// Only friends with the received flag "N" are passed to the worker along with the
			// message and file key.
			List<String> friendList = WithPOPModel.getMsgFriendByReceived(model.getMSGSEQ(), model.getROOMSEQ(), "N");
			wpfmw.init(model.getMSGSEQ(), model.getFILEKEY(), friendList);
			mConnection.work(wpfmw);
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
}
