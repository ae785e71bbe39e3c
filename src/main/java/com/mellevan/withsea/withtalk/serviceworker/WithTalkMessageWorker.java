/*
 * Sends the user's own chat message and then shows it in the open chat list. init must run before
 * doWork, because the background thread uses the text, room, adapter and handler it stores. On a
 * new thread, doWork builds the message model, saves it locally and fetches the previous message
 * for a date row. It then sends through WithTalkMessageMessenger and posts both models to
 * SendMsgHandler, which adds them to the adapter and scrolls down.
 */
package com.mellevan.withsea.withtalk.serviceworker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkListAdapter;
import com.mellevan.withsea.withtalk.WithTalkModelMaker;

import java.lang.ref.WeakReference;
import java.util.List;

//socket server에 메세지를 보낸 이후 worker에서 보낸 자신의 messege를 listview에 add 해준다. 
public class WithTalkMessageWorker implements WSSWorker{
	private ListView listView;
	private String msg;
	private String roomseq;
	private String roomkind;
	private Context ctx;
	private WithTalkListAdapter adapter;
	/**
	 * Both models are written by the background thread; dateWtm keeps any earlier value when a
	 * later run skips the lookup.
	 */
	private WithTalkModel wtm, dateWtm;
	private SendMsgHandler sHandler = null;
	
	public WithTalkMessageWorker(Context ctx)
	{
		this.ctx = ctx;
	}

	public void init(String msg, String roomseq, String roomkind, WithTalkListAdapter adapter, ListView listView)
	{
		this.msg = msg;
		this.roomseq = roomseq;
		this.roomkind = roomkind;
		this.adapter = adapter;
		this.listView = listView;
		
		// The no-argument Handler binds to the calling thread's Looper, so init must run on the UI
		// thread for handleMessage to touch the views there.
		sHandler = new SendMsgHandler(this.adapter, this.listView);
	}

	@Override
	public void doWork(final WSService ws) {
		// Status values are read on the calling thread before the background thread starts and are
		// captured as finals.
		final String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
		final String name = WSUtil.getStatus(WSStatusTypeEnum.name);
		final String placeName = WSUtil.getStatus(WSStatusTypeEnum.placeName);
		
		try {
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						WithTalkModelMaker wtmm = new WithTalkModelMaker(ctx, roomseq);
						wtm = wtmm.getDefaultModel(accountseq, msg, placeName, name);
						String member = wtmm.getMemberStr();
						List<String> membersList = wtmm.getMemberList();
						
						// The read count starts at the member count; a member list with 3 entries
						// stores "3".
						wtm.setREADCOUNT(""+ membersList.size());
						
						WithTalkModel.insertDatabase(wtm);
						
						//직전 msgseq의 모델(날짜 표시용) 가져오기.
						int prevSeq = Integer.parseInt(wtm.getMSGSEQ()) -1;
						if(prevSeq > 0)
						{
							dateWtm = WithTalkModel.getModelByMsgSeq(""+prevSeq);
						}
						
						WithTalkMessageMessenger messenger = new WithTalkMessageMessenger(ctx, wtm, roomkind, member);	
						// Sending comes first, so the list is updated only if serviceWork returns
						// without throwing.
						ws.serviceWork(messenger);

						//서비스 요청 후 adapter에 추가
						Message msg = sHandler.obtainMessage();
						// A null dateWtm is stored as null in the bundle and skipped by the
						// handler.
						msg.getData().putSerializable("wtm", wtm);
						msg.getData().putSerializable("dateWtm", dateWtm);
						sHandler.sendMessage(msg);
					} catch (Exception e) {
						WSUtil.saveExceptionInfo(new WSException(e));
					}	
				}
			});
			t.start();			
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wtm));
		}
	}
	
    /**
     * Static with weak references, so a pending message does not keep the adapter or ListView
     * alive; if either has been collected, that part of the update is skipped.
     */
    private static class SendMsgHandler extends Handler {
        private final WeakReference<WithTalkListAdapter> withTalkListAdapterRef;
        private final WeakReference<ListView> withTalkListViewRef;

        public SendMsgHandler(WithTalkListAdapter withTalkListAdapter, ListView withTalkListView) {
            withTalkListAdapterRef = new WeakReference<WithTalkListAdapter>(withTalkListAdapter);
            withTalkListViewRef = new WeakReference<ListView>(withTalkListView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WithTalkModel withTalkModel = (WithTalkModel) msg.getData().getSerializable("wtm");
            WithTalkModel withTalkDateModel = (WithTalkModel) msg.getData().getSerializable("dateWtm");

            WithTalkListAdapter withTalkListAdapter = withTalkListAdapterRef.get();
            ListView listView = withTalkListViewRef.get();

            if(withTalkListAdapter != null) {

                // The previous message is added before the new one only when its MSGTYPE is "04";
                // otherwise only the new message is added.
                if(withTalkDateModel != null && withTalkDateModel.getMSGTYPE().equals("04")) {
                    withTalkListAdapter.add(withTalkDateModel);
                }

                if(withTalkModel != null) {
                    withTalkListAdapter.add(withTalkModel);
                }

                withTalkListAdapter.notifyDataSetChanged();
            }

            if(listView != null && withTalkListAdapter != null) {
                // Selecting the last index scrolls the list to the newly added message.
                listView.setSelection(withTalkListAdapter.getCount()-1); // 스크롤 하단으로 이동.
            }
        }
    }   
}
