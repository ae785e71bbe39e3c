package com.mellevan.withsea.withPOProom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.JeremySlidingActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.model.withpop.WithPOPReplyModel;
import com.mellevan.withsea.model.withpoproom.WithPOPRoomModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPImageClickListener;
import com.mellevan.withsea.withPOP.WithPOPReceiveMenuFragment;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPCallBackDataWorker;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPCallBackWorker;
import com.mellevan.withsea.withPOP.serviceworker.WithPOPReplyWorker;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One post with its replies, oldest first, and a box to reply. currentRoom is the post's room
 * while it is on screen. Extras: "msgseq" (required), "reply" ("Y" opens at the reply box),
 * "notification". A reply goes to the writer of the post, or to all its receivers when the post
 * is the user's own, whose read count opens the side menu of who has and has not read it
 * (WithPOPReceiveMenuFragment). Opening a friend's post tells its writer it was read; opening
 * one's own asks the server who has read it.
 */
public class WithPOPRoomActivity extends JeremySlidingActivity {
    public static String currentRoom = null;

    private String msgseq;
    private WithPOPModel wpm;
    private ListView listView;
    private View header;
    private ReplyAdapter replyAdapter;
    private EditText replyText;
    private String accountSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.sb_withpoproom_activity);
            setBackTitle(getString(R.string.title_activity_withpop));
            accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            listView = (ListView) findViewById(R.id.sb_reply_list);
            replyText = (EditText) findViewById(R.id.msg_body);
            header = getLayoutInflater().inflate(R.layout.sb_withpoproom_header, listView, false);
            listView.addHeaderView(header, null, false);
            setBehindContentView(R.layout.menu_frame);
            sma.init(null);
            header.findViewById(R.id.receiver_count).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sma.open();
                }
            });
            replyAdapter = new ReplyAdapter(this);
            listView.setAdapter(replyAdapter);

            findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        sendReply();
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wpm));
                    }
                }
            });

            registWSReceiver(replyReceiver, new IntentFilter("com.mellevan.WITHPOP_REPLY_INTENT"));
            registWSReceiver(replyReceiver, new IntentFilter("com.mellevan.WITHPOP_REPLY_RESPONSE_INTENT"));
            registWSReceiver(postReceiver, new IntentFilter("com.mellevan.WITHPOP_RESPONSE_INTENT"));
            registWSReceiver(postReceiver, new IntentFilter("com.mellevan.WITHPOP_CALLBACK_DELIVERY_INTENT"));
            registWSReceiver(postReceiver, new IntentFilter("com.mellevan.WITHPOP_MESSAGE_REFRESH_INTENT"));

            openPost(getIntent());
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            setIntent(intent);
            openPost(intent);
            currentRoom = wpm.getROOMSEQ();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            currentRoom = wpm.getROOMSEQ();
            WithPOPModel.updateView(msgseq);
            WithPOPReplyModel.updateIsView(msgseq);
            if (wpm.getSENDERSEQ().equals(accountSeq)) {
                WithPOPCallBackDataWorker data = new WithPOPCallBackDataWorker(this);
                data.init(wpm.getROOMSEQ());
                mConnection.work(data);
            } else if ("4".equals(wpm.getSENDSTATUS())) {
                WithPOPCallBackWorker cb = new WithPOPCallBackWorker(this);
                cb.init(wpm);
                mConnection.work(cb);
                wpm.setSENDSTATUS("5");
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        currentRoom = null;
    }

    private void openPost(Intent intent) throws Exception {
        msgseq = intent.getStringExtra("msgseq");
        setPost();
        // The side menu reads the post from the intent when its view is made.
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new WithPOPReceiveMenuFragment()).commit();
        setReplies();
        if ("Y".equals(intent.getStringExtra("reply"))) {
            listView.setSelection(replyAdapter.getCount());
            replyText.requestFocus();
        }
    }

    private void setPost() throws Exception {
        wpm = WithPOPModel.getModelByMsgSeq(msgseq);
        String senderSeq = wpm.getSENDERSEQ();

        ImageView pic = (ImageView) header.findViewById(R.id.profile_pic);
        pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pic.setImageBitmap(FriendModel.getProfilePic(senderSeq));
        String name = senderSeq.equals(accountSeq) ? WSUtil.getStatus(WSStatusTypeEnum.name) : wpm.getNAME();
        ((TextView) header.findViewById(R.id.user_name)).setText(name);
        ((TextView) header.findViewById(R.id.pop_date)).setText(WSUtil.getDateStr(wpm.getSENDDATE()));
        ((TextView) header.findViewById(R.id.pop_title)).setText(wpm.getMSGTITLE());
        ((TextView) header.findViewById(R.id.pop_msg)).setText(wpm.getMSGBODY());

        // The writer sees how many receivers got the post.
        TextView receiverCount = (TextView) header.findViewById(R.id.receiver_count);
        if (senderSeq.equals(accountSeq)) {
            receiverCount.setVisibility(View.VISIBLE);
            receiverCount.setText(WithPOPModel.getReceiverCount(msgseq) + "/" + WithPOPModel.getSenderCount(msgseq));
        } else {
            receiverCount.setVisibility(View.GONE);
        }

        // Pictures open in the image screen, from the first one.
        TextView files = (TextView) header.findViewById(R.id.file_count);
        List<String> fileNums = WithPOPRoomModel.getRoomImgMsgSeqList(msgseq);
        if (!fileNums.isEmpty()) {
            files.setVisibility(View.VISIBLE);
            files.setText(getString(R.string.label_picture) + " " + fileNums.size());
            files.setOnClickListener(new WithPOPImageClickListener(this, wpm.getROOMSEQ(), msgseq, fileNums.get(0)));
        } else {
            files.setVisibility(View.GONE);
        }
    }

    private void setReplies() throws Exception {
        replyAdapter.setNotifyOnChange(false);
        replyAdapter.clear();
        replyAdapter.addAll(WithPOPReplyModel.getReplyList(msgseq, 1, "ASC"));
        replyAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the reply (status 0 until the server answers) and hands it to the service.
     */
    private void sendReply() throws Exception {
        String body = replyText.getText().toString();
        if (body.trim().isEmpty()) return;
        if (!checkPremium()) return;

        List<WSWithPopReplyAccount> to = new ArrayList<WSWithPopReplyAccount>();
        if (wpm.getSENDERSEQ().equals(accountSeq)) {
            List<String> seqs = WithPOPModel.getMsgFriendByReceived(msgseq, wpm.getROOMSEQ(), "Y");
            seqs.addAll(WithPOPModel.getMsgFriendByReceived(msgseq, wpm.getROOMSEQ(), "N"));
            for (String seq : seqs) {
                to.add(replyAccount(seq, FriendModel.getFriendDataBySeq(seq).getNICKNAME()));
            }
        } else {
            to.add(replyAccount(wpm.getSENDERSEQ(), wpm.getNAME()));
        }
        if (to.isEmpty()) return;
        List<String> toList = new ArrayList<String>();
        List<String> toNames = new ArrayList<String>();
        for (WSWithPopReplyAccount a : to) {
            toList.add(a.accountSeq);
            toNames.add(a.accountName);
        }

        WithPOPReplyModel wprm = new WithPOPReplyModel();
        wprm.setMSGSEQ(msgseq);
        wprm.setREPLYACCOUNTSEQ(accountSeq);
        wprm.setTOACCOUNTSEQ(StringUtils.join(toList, ","));
        wprm.setREPLYRECEIVERSEQ(StringUtils.join(toList, ","));
        wprm.setTOPERSONNAMES(StringUtils.join(toNames, ","));
        wprm.setREPLYNAME(WSUtil.getStatus(WSStatusTypeEnum.name));
        wprm.setREPLYPLACE(WSUtil.getStatus(WSStatusTypeEnum.placeName));
        wprm.setREPLYDATE(WSUtil.getCurrentTimeStr());
        wprm.setREPLYBODY(body);
        wprm.setSTATUS("" + WithPOPReplyModel.BEFORE);
        wprm.setISVIEW("Y");
        wprm.setMSGREPLYSEQ(WithPOPReplyModel.getMsgReplySeq(msgseq));
        WithPOPReplyModel.insertDatabase(wprm);

        WithPOPReplyWorker worker = new WithPOPReplyWorker(this);
        worker.init(wprm);
        mConnection.work(worker);

        replyText.setText("");
        setReplies();
        listView.setSelection(replyAdapter.getCount());
    }

    private static WSWithPopReplyAccount replyAccount(String seq, String name) {
        WSWithPopReplyAccount a = new WSWithPopReplyAccount();
        a.accountSeq = seq;
        a.accountName = name;
        return a;
    }

    /** A reply arrived for this post, or the server took one of the user's. */
    private BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String seq = intent.getStringExtra("msgSeq");
                if (seq != null && !seq.equals(msgseq)) return;
                WithPOPReplyModel.updateIsView(msgseq);
                setReplies();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    /** The post's send state, receive count or files changed. */
    private BroadcastReceiver postReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String seq = intent.getStringExtra("msgSeq");
                if (seq == null) seq = intent.getStringExtra("msgseq");
                if (seq != null && !seq.equals(msgseq)) return;
                setPost();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    /**
     * Reply rows: writer, place and date, text, and "send failed" while the server has not taken
     * the user's own reply (status -1).
     */
    private static class ReplyAdapter extends ArrayAdapter<WithPOPReplyModel> {
        ReplyAdapter(Context context) {
            super(context, R.layout.sb_withpoproom_reply_row);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.sb_withpoproom_reply_row, parent, false);
                }
                WithPOPReplyModel wprm = getItem(position);
                ImageView pic = (ImageView) convertView.findViewById(R.id.profile_reply_pic);
                pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                pic.setImageBitmap(FriendModel.getProfilePic(wprm.getREPLYACCOUNTSEQ()));
                ((TextView) convertView.findViewById(R.id.user_reply_name)).setText(wprm.getREPLYNAME());
                ((TextView) convertView.findViewById(R.id.pop_reply_date)).setText(wprm.getREPLYPLACE() + " " + WSUtil.getDateStr(wprm.getREPLYDATE()));
                ((TextView) convertView.findViewById(R.id.pop_reply_msg)).setText(wprm.getREPLYBODY());
                View fail = convertView.findViewById(R.id.send_fail);
                fail.setVisibility(("" + WithPOPReplyModel.SENDFAIL).equals(wprm.getSTATUS()) ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return convertView;
        }
    }
}
