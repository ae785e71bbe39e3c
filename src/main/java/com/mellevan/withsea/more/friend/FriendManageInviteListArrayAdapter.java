/*
 * Lists phone contacts on an invite screen and lets the user send an invitation to any number not
 * yet invited. getView binds each row and, for unsent contacts, wires the confirm button through
 * setEvent. A click either hands the message to an external SMS app, when the transmissionQuality
 * status is "N", or builds and queues the message through the service connection in
 * sendSMSInVessel. sendSMS sends directly through SmsManager and reacts to the sent broadcast.
 * After an invite is recorded, setChangeInviteFirendList reloads the sent list, marks matching
 * contacts with their send count and refreshes the rows.
 */
package com.mellevan.withsea.more.friend;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.PermissionChecker;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.contact.ContactFilterableArrayAdapter;
import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendInviteModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.sms.serviceworker.SmsSendWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FriendManageInviteListArrayAdapter extends ContactFilterableArrayAdapter {

    /**
     * The list passed in at construction; setChangeInviteFirendList sets sended and count on these
     * same entries, so getView sees them on the next rebind.
     */
    private ArrayList<ContactInfoBucket> items;
    /**
     * Holds the confirm button of the row that getView bound most recently, and setEvent attaches
     * its listener to whatever this field points at when it runs.
     */
    private ImageView confirmBtn;
    private TextView alert_title;
    private TextView alert_content;
    /**
     * Target number and message of the pending send, written by the click handlers and read later
     * by sendSMS and its sent-result receiver.
     */
    String smsNumber;
    String smsText;
    /**
     * Kept as an Activity because the SMS app is launched with startActivityForResult and alerts
     * are shown against it.
     */
    private Activity ctx;
    private WSSConnection mConnection;

    public FriendManageInviteListArrayAdapter(Activity context, ArrayList<ContactInfoBucket> items, WSSConnection connection) {
        super(context, items, R.layout.more_friend_manage_invite_list_row);
        this.ctx = context;
        this.items = items;
        mConnection = connection;
    }

    /**
     * Recycles convertView when given. Any exception is logged and the view is still returned,
     * possibly only partly bound.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            LayoutInflater vi = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = vi.inflate(R.layout.more_friend_manage_invite_list_row,
                        parent, false);
            }

            ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic);
            TextView rname = (TextView) convertView.findViewById(R.id.userName);
            TextView scount = (TextView) convertView.findViewById(R.id.sendCount);
            TextView phonNumber = (TextView) convertView.findViewById(R.id.phonNumber);
            confirmBtn = (ImageView)convertView.findViewById(R.id.confirmBtn);

            // profile pic
            int nopic = FriendModel.getRandomPicDrawableByFriendSeq(position + "");

            // 완전 cropping
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageDrawable(ctx.getResources().getDrawable(nopic));

            ContactInfoBucket ib = getItem(position);

            // The contact photo replaces the placeholder only when a URI is present.
            if (ib.picuri != null) {
                iv.setImageURI(Uri.parse(ib.picuri));
            }
            rname.setText(ib.name);

            phonNumber.setText(ib.phone);
            // Storing the number as the button's tag lets the click handlers read the target from
            // the clicked view instead of from a position.
            confirmBtn.setTag(ib.phone);


            // Only unsent contacts get a click listener; sent rows have the listener removed and
            // the button made unclickable.
            if(ib.sended == false) {
                // Must run after confirmBtn is reassigned above, because setEvent binds to the
                // field rather than taking the button as an argument.
                setEvent(parent);
                rname.setTextColor(ctx.getResources().getColor(R.color.color_row_name));
                phonNumber.setTextColor(ctx.getResources().getColor(R.color.color_invite_friend_text));
                confirmBtn.setClickable(true);
                scount.setText("");
            }else {
                phonNumber.setTextColor(ctx.getResources().getColor(R.color.color_text_disabled));
                confirmBtn.setOnClickListener(null);
                confirmBtn.setClickable(false);
                // Example: a contact invited twice shows "(send : 2)".
                String cntTxt = "(send : "+ib.count+")";
                scount.setText(cntTxt);

            }
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return convertView;
    }

    private void setEvent(final ViewGroup parent) {
        try{
            confirmBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try{
                        // Only the exact value "N" takes the external-app path; any other status
                        // queues the invite through the service.
                        if(WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("N")){
                            smsNumber = v.getTag().toString();
                            smsText = ctx.getResources().getString(R.string.msg_sms_send_msg);
                            Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                            intent.setData(Uri.parse("smsto:"+smsNumber));  // This ensures only SMS apps respond
                            intent.putExtra("sms_body", smsText);
                            // Checking resolveActivity first avoids launching an intent that no
                            // installed app handles. The number is saved under lastSmsRequestPhone
                            // only when an app was actually launched.
                            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                                ctx.startActivityForResult(intent, 1234);
                                WSUtil.setStatus(WSStatusTypeEnum.lastSmsRequestPhone, smsNumber);
                            }else {
                                WSAlert.show(ctx, "SMS를 보낼 수 있는 앱이 없습니다.");
                            }
                        }else {
                            sendSMSInVessel(v.getTag().toString(), ctx.getResources().getString(R.string.msg_sms_send_msg_in_ship));
                        }
                    }catch(Exception e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Dialog button handler that takes the target from the view's tag. It sends at once when the
     * SMS permission is already held; otherwise, on API 23 and above, it only requests the
     * permission.
     */
    private class InviteClickListener implements DialogInterface.OnClickListener {
        private View view;
        InviteClickListener(View v) {
            view = v;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try{
                smsNumber = view.getTag().toString();
                smsText = ctx.getResources().getString(R.string.msg_sms_send_msg);

                if(PermissionChecker.getInstance().isPermChecked(ctx, PermissionChecker.PermissionE.SMS)){
                    sendSMS();
                }else{
                    if(Build.VERSION.SDK_INT  >= 23){
                        PermissionChecker.getInstance().requestPerm(ctx, PermissionChecker.PermissionE.SMS);
                    }
                }
            }catch(Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }

    /**
     * Expects smsNumber and smsText to be set already. The receiver is registered before the send
     * so the sent broadcast is not missed, and it unregisters itself in finally, so it handles a
     * single result.
     */
    public void sendSMS(){
        try{
            PendingIntent sentPI;
            PendingIntent deliveredPI;

            // Both PendingIntents use request code 0 and no flags. Only the sent action has a
            // receiver registered below.
            sentPI = PendingIntent.getBroadcast(ctx, 0,new Intent("SMS_SENT_ACTION"),0);
            deliveredPI = PendingIntent.getBroadcast(ctx, 0, new Intent("SMS_DELIVERED_ACTION"), 0);

            ctx.registerReceiver(new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent){
                    try{
                        // RESULT_OK records the invite and refreshes the list only if the insert
                        // reports success. Result codes not listed here produce no alert.
                        switch(getResultCode()){
                            case Activity.RESULT_OK:
                                boolean isInsert = FriendInviteModel.insertFriendInvite(smsNumber);
                                if(isInsert){
                                    WSAlert.show(ctx, ctx.getResources().getString(R.string.msg_sms_send_success));
                                    setChangeInviteFirendList();
                                }
                                break;
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                WSAlert.show(ctx, ctx.getResources().getString(R.string.msg_sms_send_fail));
                                break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                                WSAlert.show(ctx, ctx.getResources().getString(R.string.msg_sms_send_not_service));
                                break;
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                                WSAlert.show(ctx, ctx.getResources().getString(R.string.msg_sms_send_null_pdu));
                                break;
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                                WSAlert.show(ctx, ctx.getResources().getString(R.string.msg_sms_send_off_radio));
                                break;
                        }
                    }catch(Exception e){
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }finally{
                        ctx.unregisterReceiver(this);
                    }
                }
            }, new IntentFilter("SMS_SENT_ACTION"));

            SmsManager mSmsManager = SmsManager.getDefault();
            mSmsManager.sendTextMessage(smsNumber, null, smsText, sentPI, deliveredPI);
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void sendSMSInVessel(String _smsNumber, String _smsText){
        try{

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            // The SIM's two-letter country code is the default region, so a number without a
            // leading "+" is parsed as local to the SIM country.
            String sim_nat = WSUtil.getSystemNation2digitWithSim();

            Phonenumber.PhoneNumber pnumber = phoneUtil.parse(_smsNumber, sim_nat);

            // An invalid number only shows an alert; nothing is stored, queued or recorded.
            if(!phoneUtil.isValidNumber(pnumber)){
                WSAlert.show(ctx, R.string.msg_wrong_phone_number);
                return;
            }

            // Example: a Korean mobile entered as "+82 10-1234-5678" gives telCode "82" and
            // national number "1012345678".
            String telCode = String.valueOf(pnumber.getCountryCode());

            String phone_number = String.valueOf(pnumber.getNationalNumber());

            Resources resource = ctx.getResources();
            Configuration config = resource.getConfiguration();
            Locale sys_saveLocale = config.locale;

            Locale change_Locale;

            // The country calling code picks the message language: 86 gives Chinese, 82 Korean,
            // and any other code US English.
            if(pnumber.getCountryCode() == 86){
                change_Locale = Locale.CHINA;
            }else if(pnumber.getCountryCode() == 82){
                change_Locale = Locale.KOREA;
            }else {
                change_Locale = Locale.US;
            }

            // The locale is switched only long enough to read the localized string and then
            // restored at once; without the restore the app's own resources would stay in the
            // recipient's language.
            config.locale = change_Locale;
            resource.updateConfiguration(config, null);

            String _sms_body = resource.getString(R.string.msg_sms_send_msg_in_ship);

            config.locale = sys_saveLocale;
            resource.updateConfiguration(config, null);

            SMSModel sm = new SMSModel();
            sm.setMSG(_sms_body);
            sm.setDATE(WSUtil.getCurrentTimeStr());
            sm.setPHONE(phone_number);
            sm.setTELCODE(telCode);

            //디비에 저장
            SMSModel inputed_sm = SMSModel.inputSMS(sm);

            //초대장 보냄
            SmsSendWorker worker = new SmsSendWorker(inputed_sm);
            // The worker gets the model returned by inputSMS, the stored copy, rather than the one
            // built above.
            mConnection.work(worker);

            // The invite is recorded as soon as the worker is handed to the connection, without
            // waiting for a send result.
            boolean isInsert = FriendInviteModel.insertFriendInvite(_smsNumber);
            if(isInsert){
                WSAlert.show(ctx, ctx.getResources().getString(R.string.msg_sms_send_success));
                setChangeInviteFirendList();
            }
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    /**
     * Matching is an exact string comparison of phone numbers, and count is the number of times a
     * number appears in the sent list. For example, with the list ["a", "b", "a"], contact "a"
     * gets count 2. Contacts absent from the list keep their current flags. Any failure is
     * rethrown as WSException.
     */
    private void setChangeInviteFirendList()throws Exception {
        try{
            List<String> retList = FriendInviteModel.getSendedList();
            for ( int j = 0; j < items.size(); j++) {
                String toSend = items.get(j).phone;
                if (retList.contains(toSend)) {
                    items.get(j).sended = true;
                    items.get(j).count = Collections.frequency(retList, items.get(j).phone);
                }
            }
            notifyDataSetChanged();
        }catch(Exception e){
            throw new WSException(e);
        }
    }



    /**
     * Returns the same list whose entries the adapter updates in place.
     */
    public ArrayList<ContactInfoBucket> getItems(){
        return items;
    }


}
