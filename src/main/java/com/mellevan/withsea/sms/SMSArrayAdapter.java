/*
 * Binds SMS send records to list rows, each showing a recipient label, one send-status indicator
 * and the message text. The label comes from the comma-separated PHONE field: the first number
 * that matches a contact supplies that contact's name, otherwise the first raw number is shown.
 * With several recipients, a count of the others is appended from label_sms_multisend. Exactly one
 * of the send icon, the fail icon or the date is made visible for each row.
 */
package com.mellevan.withsea.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 문자 발송 정보를 ArrayAdapter 상속 받아 리스트에 rebind 함.
 */
public class SMSArrayAdapter extends ArrayAdapter<SMSModel> {

    private Context ctx = WithSeaApp.getContext();
    /**
     * Contacts used only for the name lookup; a match is found through ContactInfoBucket.equals on
     * a probe that has only its phone set.
     */
    private ArrayList<ContactInfoBucket> contactItems;
	public SMSArrayAdapter(Context context, ArrayList<SMSModel> items, ArrayList<ContactInfoBucket> contactItems) {
        super(context, R.layout.sms_send_list_row, items);
        this.contactItems = contactItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = vi.inflate(R.layout.sms_send_list_row, parent, false);
            }
            SMSModel smsModel = getItem(position);

            TextView toSomeone = (TextView)convertView.findViewById(R.id.to_someone);
            // StringUtils.split drops empty tokens, so "a,,b," gives two numbers; an empty or null
            // PHONE leaves no first element, the next line throws, and the error is logged.
            String[] phoneArr = StringUtils.split(smsModel.getPHONE(),",");
            String whoStr = phoneArr[0];
            for(String phone:phoneArr) {
                ContactInfoBucket cib = new ContactInfoBucket();
                cib.phone = phone;
                int pos = this.contactItems.indexOf(cib);
                if(pos>-1) {
                    // The first number that has a contact wins even when it is not first: for
                    // "A,B" with only B known, the label is B's name plus a count of 1.
                    whoStr = this.contactItems.get(pos).name;
                    break;
                }
            }

            if(phoneArr.length>1) {
                // The count is the number of recipients minus one; with three numbers, {#count}
                // becomes "2".
                whoStr += ctx.getString(R.string.label_sms_multisend).replace("{#count}",""+(phoneArr.length-1));
            }
            toSomeone.setText(whoStr);

            TextView toDate = (TextView)convertView.findViewById(R.id.to_date);
            ImageView sendImg = (ImageView)convertView.findViewById(R.id.send_img);
            ImageView failImg = (ImageView)convertView.findViewById(R.id.send_fail);

            toDate.setText(smsModel.getDATE());
            // All three indicators are hidden first, because a recycled row may still show another
            // status's indicator.
            toDate.setVisibility(View.GONE);
            sendImg.setVisibility(View.GONE);
            failImg.setVisibility(View.GONE);
            if(smsModel.getSTATUS()==SMSModel.SENDSTATUS.BEFORE) {
                sendImg.setVisibility(View.VISIBLE);
            } else if(smsModel.getSTATUS()==SMSModel.SENDSTATUS.FAIL) {
                failImg.setVisibility(View.VISIBLE);
            } else {
                toDate.setVisibility(View.VISIBLE);
            }
            TextView smsContents = (TextView)convertView.findViewById(R.id.sms_contents);
            smsContents.setText(smsModel.getMSG());
        } catch(Exception e) {
            // Failures are logged and the row is returned as far as it was bound.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
		return convertView;
	}
}
