/*
 * Shows a list of SMS messages and keeps it current while the screen is open. onCreate binds the
 * views, attaches click handlers and registers two broadcast receivers. onResume rebuilds the list
 * adapter from SMSModel.getSMSList() each time, keeping the scroll position. Tapping a BEFORE or
 * DONE item opens its detail view, while a FAIL item opens a resend/delete menu. The receivers
 * find the listed item by message number and current account sequence and update its status in the
 * shared adapter.
 */
package com.mellevan.withsea.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.Hashtable;

public class SMSListActivity extends WSAppCompatActivity {
	
	private ImageButton floatingBtn;
	private ListView sendList;
	private View emptyMessage;
    /**
     * Intent extra keys: FROMLIST is sent as true to the write screen, RESENDNUM carries a failed
     * message's number for resending, and VIEWNUM carries the number of the message to view.
     */
    public static final String FROMLIST      = "fromList";
    public static final String RESENDNUM    = "num";
    public static final String VIEWNUM    = "vnum";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup failures are logged rather than rethrown, so the activity stays open and any step
        // after the failing one is skipped.
        try {
            setContentView(R.layout.sms_smslist_activity);
            setBackTitle(getString(R.string.title_activity_smslist));

            // Views must be bound before setEvent, which attaches listeners to floatingBtn and
            // sendList.
            setMemberView();
            setEvent();
            registReceiver();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The adapter is rebuilt on every resume, so changes made on the write or view screens
            // appear when the user returns.
            setList();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setMemberView() throws WSException {
        try {
            floatingBtn = (ImageButton) findViewById(R.id.floating_btn);
            sendList = (ListView) findViewById(R.id.send_list);
            emptyMessage = findViewById(R.id.empty_message);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setEvent() throws WSException {
        try {
            /* 문자 작성 버튼 클릭 이벤트 */
            setFloatBtnEvent();
            setListEvent();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setFloatBtnEvent() {
        floatingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent itnt = new Intent(SMSListActivity.this, SMSWriteActivity.class);
                itnt.putExtra(FROMLIST, true);
                startActivity(itnt);
            }
        });
    }

    private void setListEvent() throws WSException {
        try {
            sendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final SMSArrayAdapter adapter = (SMSArrayAdapter)parent.getAdapter();
                final SMSModel smsModel = adapter.getItem(position);
                // Only BEFORE, DONE and FAIL items react to taps; an item with any other status
                // does nothing.
                if(smsModel.getSTATUS()==SMSModel.SENDSTATUS.BEFORE||smsModel.getSTATUS()==SMSModel.SENDSTATUS.DONE) {
                    Intent itnt = new Intent(SMSListActivity.this,SMSViewActivity.class);
                    itnt.putExtra(VIEWNUM,smsModel.getNUM());
                    startActivity(itnt);
                } else if(smsModel.getSTATUS()==SMSModel.SENDSTATUS.FAIL) {
                    // The menu listener reads the adapter and model back out of this table by the
                    // keys "adapter" and "smsModel".
                    final Hashtable<String,Object> hashTable  = new Hashtable<String,Object>();
                    hashTable.put("adapter",adapter);
                    hashTable.put("smsModel",smsModel);
                    final SMSMenuDialog dialog = new SMSMenuDialog(SMSListActivity.this);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setOnMenuClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        try {
                            SMSArrayAdapter inAdapter = (SMSArrayAdapter) hashTable.get("adapter");
                            SMSModel inSMSModel = (SMSModel) hashTable.get("smsModel");
                            // The tapped menu entry is identified by comparing its text with the
                            // localized menu strings, so the menu items must be TextViews showing
                            // exactly those strings.
                            String itemType = ((TextView) view).getText().toString();
                            if (itemType.equals(getString(R.string.menu_item_resend))) {
                                String num = inSMSModel.getNUM();
                                Intent itnt = new Intent(SMSListActivity.this, SMSWriteActivity.class);
                                itnt.putExtra(FROMLIST, true);
                                itnt.putExtra(RESENDNUM, num);
                                startActivity(itnt);
                            } else if (itemType.equals(getString(R.string.menu_item_delete))) {
                                SMSModel.deleteSMS(inSMSModel.getNUM());
                                inAdapter.remove(inSMSModel);
                                inAdapter.notifyDataSetChanged();
                                // Deleting the last item shows the empty message right away,
                                // without waiting for the next setList.
                                if (inAdapter.getCount() == 0) {
                                    emptyMessage.setVisibility(View.VISIBLE);
                                }
                            }
                            // The dialog closes after a resend or a delete, and also after a tap
                            // on an entry that matches neither string.
                            dialog.cancel();
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }
                        }
                    });
                    dialog.setTitle(R.string.title_sms_menu);
                    dialog.show();
                }
            }
            });
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setList() throws WSException {
        try {
            SMSArrayAdapter saa = new SMSArrayAdapter(getApplicationContext(), SMSModel.getSMSList(),WSUtil.getContactInfoListWithOutFriend(null));
            // setAdapter resets the list to the top, so the first visible position is saved here
            // and restored with setSelection after the new adapter is set.
            int top = sendList.getFirstVisiblePosition();
            sendList.setAdapter(saa);
            saa.notifyDataSetChanged();
            sendList.setSelection(top);
            if (saa.getCount() > 0) {
                emptyMessage.setVisibility(View.GONE);
            } else {
                emptyMessage.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Marks the matching list item DONE when a send-response broadcast arrives.
     */
    private BroadcastReceiver SmsSendResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String num = intent.getStringExtra("num");
                // The probe model sets only NUM and the current account sequence, so the item is
                // found only if the adapter's lookup treats such a model as equal to the listed
                // one.
                String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                SMSModel findModel = new SMSModel();
                findModel.setNUM(num);
                findModel.setACCOUNTSEQ(accountSeq);
                SMSArrayAdapter adapter = (SMSArrayAdapter)sendList.getAdapter();
                // If the lookup or status update throws, the exception is caught below and logged,
                // and the list is left unchanged.
                adapter.getItem(adapter.getPosition(findModel)).setSTATUS(SMSModel.SENDSTATUS.DONE);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    /**
     * Sets the matching item's status to the one named in the broadcast's "status" extra.
     */
    private BroadcastReceiver SmsSendConfirmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String num = intent.getStringExtra("num");
                String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                String    status = intent.getStringExtra("status");
                SMSModel findModel = new SMSModel();
                findModel.setNUM(num);
                findModel.setACCOUNTSEQ(accountSeq);
                SMSArrayAdapter adapter = (SMSArrayAdapter)sendList.getAdapter();
                // valueOf throws if the extra is null or does not exactly match a SENDSTATUS
                // constant name; the exception is caught below and logged, and the item keeps its
                // old status.
                adapter.getItem(adapter.getPosition(findModel)).setSTATUS(SMSModel.SENDSTATUS.valueOf(status));
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    /**
     * Registers both receivers through the base activity's registWSReceiver, each on its own
     * broadcast action.
     */
    private void registReceiver() throws WSException {
        try {
            registWSReceiver(SmsSendResponseReceiver, new IntentFilter("com.mellevan.SMS_SEND_RESPONSE_INTENT"));
            registWSReceiver(SmsSendConfirmReceiver, new IntentFilter("com.mellevan.SMS_SEND_CONFIRM_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
