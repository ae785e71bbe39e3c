package com.mellevan.withsea.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.MainActivity;
import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSAddView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMSJobsTest {

    /** Aboard (where SMS is offered), from the friends tab: a contact picked from the address book gets an SMS; it is listed as sent and viewed. */
    @Test
    public void smsToPickedContactSentAndViewed() throws Exception {
        StandInServer server = AppHost.startServer();
        try {
            String seq = server.addAccount("texter", "pw-text", "Jang");
            server.setAccount(seq, "place", "VESSEL");
            AppHost host = new AppHost();
            Robolectric.setupContentProvider(AppHost.OneContact.class, ContactsContract.AUTHORITY);
            shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("kr");
            Activity main = host.login("texter", "pw-text");
            assertTrue(String.valueOf(main), main instanceof MainActivity);
            host.run(300);
            ListView friends = main.findViewById(R.id.f_list);
            View sms = null;
            for (int i = 0; sms == null && i < friends.getAdapter().getCount(); i++) {
                View row = friends.getAdapter().getView(i, null, friends).findViewById(R.id.sms_layout);
                sms = row != null && row.getVisibility() == View.VISIBLE ? row : null;
            }
            sms.performClick();
            Activity list = host.runUntil(SMSListActivity.class, 3000);
            list.findViewById(R.id.floating_btn).performClick();
            Activity write = host.runUntil(SMSWriteActivity.class, 3000);
            write.findViewById(R.id.select_sms_receive_user).performClick();
            Activity picker = host.runUntil(ContractListActivity.class, 3000);
            ListView contacts = picker.findViewById(R.id.contact_list);
            contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
            shadowOf(picker).clickMenuItem(R.id.confirm);
            assertTrue(host.run(100) == write);
            assertEquals("Park", ((TextView) write.findViewById(R.id.receiver_box).findViewById(R.id.friend_name)).getText().toString());
            assertFalse(write.findViewById(R.id.send_btn).isEnabled()); // nothing written yet: nothing to send
            ((EditText) write.findViewById(R.id.msgsendbox)).setText("Back at six");
            write.findViewById(R.id.send_btn).performClick();
            assertTrue(write.isFinishing());
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end && !server.account(seq, "sms").contains("=")) host.run(100);
            SMSModel sent = SMSModel.getSMSList().get(0);
            assertEquals("1055501234", sent.getPHONE());
            assertEquals("82", sent.getTELCODE());
            assertTrue(server.account(seq, "sms"), server.account(seq, "sms").startsWith("{" + sent.getNUM() + "=")
                    && server.account(seq, "sms").contains("\"telCode\":\"82\",\"newPhone\":\"1055501234\",\"msg\":\"Back at six\""));
            assertTrue(host.run(500) == list);
            ListView rows = list.findViewById(R.id.send_list);
            assertEquals(1, rows.getAdapter().getCount());
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
            Activity view = host.runUntil(SMSViewActivity.class, 3000);
            assertEquals("1055501234", ((TextView) view.findViewById(R.id.sms_send_list)).getText().toString());
            assertEquals("Back at six", ((TextView) view.findViewById(R.id.sms_message)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /** A sent SMS from the local DB is listed with its date; tapping it shows the receivers and text. */
    @Test
    public void sentSmsListedAndViewed() throws Exception {
        AppHost host = new AppHost();
        WSUtil.setStatus(WSStatusTypeEnum.accountSeq, "7");
        SMSModel sms = new SMSModel();
        sms.setPHONE("01011112222,01033334444");
        sms.setMSG("Back at six");
        sms.setDATE("2024-03-01 18:00");
        SMSModel.updateStatus(SMSModel.inputSMS(sms).getNUM(), SMSModel.SENDSTATUS.DONE, "2024-03-01 18:01");

        Activity a = host.start(new Intent(host.app, SMSListActivity.class));
        assertEquals(View.GONE, a.findViewById(R.id.empty_message).getVisibility());
        ListView list = a.findViewById(R.id.send_list);
        View row = list.getChildAt(0);
        assertEquals("Back at six", ((TextView) row.findViewById(R.id.sms_contents)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.to_date).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.to_someone)).getText().toString().startsWith("01011112222"));

        list.performItemClick(row, 0, 0);
        Activity view = host.run(100);
        assertTrue(String.valueOf(view), view instanceof SMSViewActivity);
        assertEquals("01011112222, 01033334444", ((TextView) view.findViewById(R.id.sms_send_list)).getText().toString());
        assertEquals("Back at six", ((TextView) view.findViewById(R.id.sms_message)).getText().toString());
        assertEquals("2024-03-01 18:01", ((TextView) view.findViewById(R.id.sms_view_date)).getText().toString());
    }

    /** A failed SMS to China and the US, resent from the list's menu, keeps each receiver's country; answering no to the China warning keeps the stored message. */
    @Test
    public void resendToChinaDeclinedKeepsMessage() throws Exception {
        AppHost host = new AppHost();
        WSUtil.setStatus(WSStatusTypeEnum.accountSeq, "7");
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("kr");
        SMSModel sms = new SMSModel();
        sms.setPHONE("13812345678,2025550123"); // stored as sent: national numbers, each with its tel code
        sms.setTELCODE("86,1");
        sms.setMSG("Hi");
        sms.setDATE("2024-03-01 18:00");
        SMSModel.updateStatus(SMSModel.inputSMS(sms).getNUM(), SMSModel.SENDSTATUS.FAIL, "2024-03-01 18:01");

        Activity list = host.start(new Intent(host.app, SMSListActivity.class));
        ListView rows = list.findViewById(R.id.send_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.item1).performClick();
        Activity write = host.runUntil(SMSWriteActivity.class, 3000);
        assertTrue(String.valueOf(write), write instanceof SMSWriteActivity);
        ViewGroup chips = (ViewGroup) ((WSAddView) write.findViewById(R.id.receiver_box)).getControl();
        StringBuilder receivers = new StringBuilder();
        for (int i = 0; i < chips.getChildCount(); i++) {
            ContactInfoBucket b = (ContactInfoBucket) chips.getChildAt(i).getTag();
            receivers.append(b.telCode).append(':').append(b.phone).append(';');
        }
        assertEquals("86:13812345678;1:2025550123;", receivers.toString());
        write.findViewById(R.id.send_btn).performClick();
        androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(write.getString(R.string.msg_exception_in_china), ((TextView) warning.findViewById(R.id.alertContent)).getText().toString());
        warning.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(100);
        assertEquals(1, SMSModel.getSMSList().size());
        assertEquals("Hi", SMSModel.getSMSList().get(0).getMSG());
    }
}
