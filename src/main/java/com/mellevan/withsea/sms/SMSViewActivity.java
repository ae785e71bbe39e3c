/*
 * Shows one sent SMS, loaded by the number in the "vnum" extra: its send date if DONE, a status
 * icon if BEFORE, its recipients and its message. Each comma-separated number is shown as
 * "name(phone)" when it matches a contact, otherwise as the bare number, and entries are joined
 * with ", ".
 */
package com.mellevan.withsea.sms;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SMSViewActivity extends WSAppCompatActivity {
    TextView smsViewDate;
    TextView smsSendList;
    TextView smsMessage;
    ImageView smsStausIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.sms_smsview_activity);
            setBackTitle(getString(R.string.title_activity_smsview));


            setMember();
            setData();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    private void setMember() throws WSException {
        try {
            smsViewDate = (TextView) findViewById(R.id.sms_view_date);
            smsStausIcon = (ImageView) findViewById(R.id.sms_status_icon);
            smsSendList = (TextView) findViewById(R.id.sms_send_list);
            smsMessage = (TextView) findViewById(R.id.sms_message);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setData() throws WSException {
        try {
            // Requires extras carrying the key that SMSListActivity.VIEWNUM defines; without them
            // this throws and is wrapped.
            String num = this.getIntent().getExtras().getString("vnum");
            SMSModel model = SMSModel.getSMSDataByNum(num);
            // For any other status, FAIL included, both views keep the visibility set by the
            // layout.
            if(model.getSTATUS()==SMSModel.SENDSTATUS.DONE) {
                smsViewDate.setVisibility(View.VISIBLE);
                smsStausIcon.setVisibility(View.GONE);
                smsViewDate.setText(model.getDATE());
            } else if(model.getSTATUS()==SMSModel.SENDSTATUS.BEFORE) {
                smsViewDate.setVisibility(View.GONE);
                smsStausIcon.setVisibility(View.VISIBLE);
            }
            ArrayList<ContactInfoBucket> contactList = WSUtil.getContactInfoListWithOutFriend(null);
            ContactInfoBucket findBucket;
            String[] phones = StringUtils.split(model.getPHONE(),",");
            String sendListStr = "";
            for(String phone:phones) {
                findBucket = new ContactInfoBucket();
                findBucket.phone = phone;
                // The name starts empty, so a number with no matching contact falls through to the
                // bare-phone branch below.
                findBucket.name  = "";
                int pos = contactList.indexOf(findBucket);
                if(pos!=-1)
                    findBucket = contactList.get(pos);
                // A separator is added only before the second and later entries: for "A,B" with
                // only B matching contact N, the text is "A, N(B)".
                if(!StringUtils.isEmpty(sendListStr))
                    sendListStr +=", ";
                // A matched bucket is the contact's own instance, so its name and stored phone are
                // what is shown.
                if(!StringUtils.isEmpty(findBucket.name))
                    sendListStr +=findBucket.name+"("+findBucket.phone+")";
                else
                    sendListStr +=findBucket.phone;
            }
            smsSendList.setText(sendListStr);
            smsMessage.setText(model.getMSG());
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
