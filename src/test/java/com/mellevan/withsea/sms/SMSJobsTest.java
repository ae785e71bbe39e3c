/*
 * Drives the SMS list and view screens through AppHost. After the account status is set, a sent
 * message is stored locally and marked done. The list activity is then started, and a tap on its
 * first row must open SMSViewActivity showing the stored receivers, text and sent time.
 */
package com.mellevan.withsea.sms;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.AppHost;
import com.mellevan.withsea.R;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SMSJobsTest {

    /** A sent SMS from the local DB is listed with its date; tapping it shows the receivers and text. */
    @Test
    public void sentSmsListedAndViewed() throws Exception {
        AppHost host = new AppHost();
        WSUtil.setStatus(WSStatusTypeEnum.accountSeq, "7");
        SMSModel sms = new SMSModel();
        sms.setPHONE("01011112222,01033334444");
        sms.setMSG("Back at six");
        sms.setDATE("2024-03-01 18:00");
        // inputSMS returns the stored model, whose NUM keys the status update. Marking it DONE at
        // "2024-03-01 18:01" is what the view later shows as its date, not the composed DATE of
        // 18:00.
        SMSModel.updateStatus(SMSModel.inputSMS(sms).getNUM(), SMSModel.SENDSTATUS.DONE, "2024-03-01 18:01");

        Activity a = host.start(new Intent(host.app, SMSListActivity.class));
        // A GONE empty message means the list found at least one row.
        assertEquals(View.GONE, a.findViewById(R.id.empty_message).getVisibility());
        ListView list = a.findViewById(R.id.send_list);
        View row = list.getChildAt(0);
        assertEquals("Back at six", ((TextView) row.findViewById(R.id.sms_contents)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.to_date).getVisibility());
        // The row shows the receiver string starting with the first number, while the view screen
        // later splits it into separate numbers.
        assertTrue(((TextView) row.findViewById(R.id.to_someone)).getText().toString().startsWith("01011112222"));

        list.performItemClick(row, 0, 0);
        // host.run(100) is expected to return the activity now in front, and String.valueOf(view)
        // puts that activity into the failure message.
        Activity view = host.run(100);
        assertTrue(String.valueOf(view), view instanceof SMSViewActivity);
        // The comma-separated PHONE string is shown with a space after each comma.
        assertEquals("01011112222, 01033334444", ((TextView) view.findViewById(R.id.sms_send_list)).getText().toString());
        assertEquals("Back at six", ((TextView) view.findViewById(R.id.sms_message)).getText().toString());
        assertEquals("2024-03-01 18:01", ((TextView) view.findViewById(R.id.sms_view_date)).getText().toString());
    }
}
