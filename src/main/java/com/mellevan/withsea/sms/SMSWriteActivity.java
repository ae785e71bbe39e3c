/*
 * Composes and sends an SMS to one or more receivers, each shown as a chip view in receiverBox
 * whose tag holds its ContactInfoBucket. Receivers come from four places: typing a number, picking
 * a row from the filtered contact list, the picker started by the add button, or a stored message
 * being resent. The sending, duplicate check, picker hand-off and state saving code all read
 * receivers back from those chip tags. Sending joins the phones and tel codes into comma lists,
 * stores an SMSModel, hands a SmsSendWorker to mConnection and finishes. onCreate must run
 * setMemberView before setList, makeEmoji and setEvent, because they use the view fields it fills.
 */
package com.mellevan.withsea.sms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.contact.ContactFilterableArrayAdapter;
import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.sms.SMSModel;
import com.mellevan.withsea.sms.serviceworker.SmsSendWorker;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSAddView;
import com.mellevan.withsea.withtalkroom.WithTalkRoomEmojiFragment;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class SMSWriteActivity extends WSAppCompatActivity {

    private WSAddView receiverBox;
    private EditText phoneEditText;
    private ImageView addBtn;
    private ImageView sendBtn;
    private ImageView emojiBtn;
    private EditText msgSendBox;
    private LinearLayout msgSendBoxLayout;
    private HorizontalScrollView receiverScrollview;
    private ListView lv;
    /**
     * All contacts returned by WSUtil.getContactInfoListWithOutFriend(null). It backs the list
     * adapter, and setResend matches stored numbers against it with indexOf, which uses
     * ContactInfoBucket.equals.
     */
    private ArrayList<ContactInfoBucket> contactList;
    /**
     * Stays false unless the intent carries "fromList"; when false, sendMsg opens SMSListActivity
     * before finishing.
     */
    private boolean fromList;

    // resend
    private String resendNum = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.sms_smswrite_activity);
            setBackTitle(getString(R.string.title_activity_smswrite));
            //ActionBar 그림자 제거
            getSupportActionBar().setElevation(0);

            if(getIntent().getExtras().containsKey("fromList")) {
                fromList = getIntent().getExtras().getBoolean("fromList");
            }
            if(getIntent().getExtras().containsKey("num")) {
                resendNum = getIntent().getExtras().getString("num");
            }

            setMemberView();
            setList();
            makeEmoji();
            setEvent();

            // Prefill only on a fresh create; after recreation the receivers come back from the
            // Bundle below, and adding them again would hit the duplicate check and show alerts.
            if(resendNum != null && savedInstanceState == null) {
                setResend();
            }

            // 화면 회전으로 인한 Destroy&Create는 Bundle을 통해서만 이전 멤버변수값을 설정한다.
            if (savedInstanceState != null) {
                ArrayList<Parcelable> cBuckets = savedInstanceState.getParcelableArrayList("data");
                for(Parcelable data : cBuckets) {
                    ContactInfoBucket cBucket = (ContactInfoBucket)data;
                    // Saved buckets already hold the split-out country code and national number,
                    // so "+" and the code are put back in front for addFriendProc to parse them as
                    // international; e.g. telCode "82" and phone "1012345678" become
                    // "+821012345678".
                    cBucket.phone = "+" + cBucket.telCode + cBucket.phone;
                    addFriendProc(cBucket);
                }
            }

        }
        catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setMemberView() throws WSException {
        try {
            emojiBtn = (ImageView) findViewById(R.id.emoji_btn);
            contactList = WSUtil.getContactInfoListWithOutFriend(null);
            lv = (ListView) findViewById(R.id.contact_list);
            receiverBox = (WSAddView) findViewById(R.id.receiver_box);
            receiverScrollview = (HorizontalScrollView)findViewById(R.id.receiver_scrollview);
            phoneEditText = (EditText) findViewById(R.id.phone_edit_text);
            addBtn = (ImageView) findViewById(R.id.select_sms_receive_user);
            // The add button starts in picker mode; textChangeEvent switches it to PLUS only when
            // a numeric entry matches no contact.
            addBtn.setTag(AddType.BOOK);
            msgSendBox = (EditText) findViewById(R.id.msgsendbox);
            sendBtn = (ImageView) findViewById(R.id.send_btn);
            // nothing written yet: the message watcher enables it once there is text (an ImageView takes no android:enabled)
            sendBtn.setEnabled(false);
            msgSendBoxLayout = (LinearLayout) findViewById(R.id.msg_send_box_layout);
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setResend() throws WSException {
        try {
            SMSModel smsModel = SMSModel.getSMSDataByNum(resendNum);
            msgSendBox.setText(smsModel.getMSG());
            // The stored PHONE and TELCODE fields are the comma-joined lists built when sending,
            // in the same order. StringUtils.split drops empty tokens.
            String[] phones = StringUtils.split(smsModel.getPHONE(), ",");
            String[] telCodes = StringUtils.split(StringUtils.defaultString(smsModel.getTELCODE()), ",");
            // Tel codes pair with phones by index; a phone with no code at its index is kept
            // as-is, and addFriendProc parses it with the SIM or system region.
            for(int i = 0; i < phones.length; i++) {
                String phone = phones[i];
                ContactInfoBucket bucket = new ContactInfoBucket();
                bucket.phone = i < telCodes.length ? "+" + telCodes[i] + phone : phone;
                // The raw number serves as the chip label unless a contact with an equal bucket is
                // found, in which case that contact's bucket, with its name, is used instead.
                bucket.name = phone;
                int pos = contactList.indexOf(bucket);
                if(pos > -1) {
                    bucket = contactList.get(pos);
                }
                addFriendProc(bucket);
            }
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setList() throws WSException {
        try {
            ArrayAdapter<ContactInfoBucket> adapter = new ContactArrayAdapter(this, contactList, R.layout.sms_contact_list_row);
            lv.setAdapter(adapter);
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void makeEmoji() throws WSException {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // This is the same EditText as msgSendBox, so emoji the fragment inserts also fire the
            // message watcher that enables the send button.
            EditText et = (EditText)findViewById(R.id.msgsendbox);
            WithTalkRoomEmojiFragment fragment = new WithTalkRoomEmojiFragment();
            fragment.setEmojiEditText(et);
            transaction.replace(R.id.emoji_fragment, fragment);
            transaction.commit();
        }
        catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Listeners are attached after setMemberView, since each one reads the view fields it filled.
     */
    private void setEvent() throws WSException {
        try {
            setEmojiEvent();
            textChangeEvent();
            listViewEvent();
            addBtnEvent();
            sendBtnEvent();
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setEmojiEvent() {
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    View box = findViewById(R.id.emoji_layout);
                    // The keyboard is hidden before the emoji panel is toggled so the two do not
                    // cover the screen together.
                    hideKeyboard();
                    if (box.getVisibility() == View.GONE) {
                        box.setVisibility(View.VISIBLE);
                    } else {
                        box.setVisibility(View.GONE);
                    }
                }
                catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        });
    }

    private void textChangeEvent() throws WSException {
        try {
            phoneEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    try {
                        // Typing shows the contact list in place of the message box, and clearing
                        // the field swaps them back. Text typed while the list is already visible
                        // leaves visibility as it is.
                        if (arg0.length() != 0 && lv.getVisibility() == View.GONE) {
                            lv.setVisibility(View.VISIBLE);
                            msgSendBoxLayout.setVisibility(View.GONE);

                        } else if (arg0.length() == 0) {
                            lv.setVisibility(View.GONE);
                            msgSendBoxLayout.setVisibility(View.VISIBLE);
                        }

                        lv.smoothScrollToPosition(0);
                        ContactArrayAdapter adapter = (ContactArrayAdapter) lv.getAdapter();
                        // "+" is stripped so an entry like "+8210" still counts as numeric in
                        // afterPublish.
                        String num = arg0.toString().replace("+", "");
                        // The callback is replaced on every edit so it sees the num of the latest
                        // text. Filtering is asynchronous, and afterPublish runs once the adapter
                        // has published results.
                        adapter.setOnAfterFilterEvent(new ContactFilterableArrayAdapter.AfterFilterEvent() {
                            @Override
                            public void afterPublish(ArrayList<ContactInfoBucket> items) {
                                // With no match, a numeric entry switches the add button to PLUS
                                // so the typed number can be added directly; any other case keeps
                                // the contact picker (BOOK).
                                if (items.size() == 0) {
                                    lv.setVisibility(View.GONE);
                                    if (StringUtils.isNumeric(num)) {
                                        addBtn.setImageResource(R.drawable.btn_add_point);
                                        addBtn.setTag(AddType.PLUS);
                                    } else {
                                        addBtn.setImageResource(R.drawable.search);
                                        addBtn.setTag(AddType.BOOK);
                                    }
                                } else {
                                    addBtn.setImageResource(R.drawable.search);
                                    addBtn.setTag(AddType.BOOK);
                                }
                            }
                        });

                        adapter.getFilter().filter(arg0);
                        View cli = findViewById(R.id.contact_list_parent);
                        View searchHeader = findViewById(R.id.sms_search_header);
                        View inputHeader = findViewById(R.id.sms_input_header);
                        // The list parent's top padding is set to the combined height of the
                        // search and input headers, measured at each edit, so its content is
                        // pushed down by both.
                        int h = searchHeader.getHeight() + inputHeader.getHeight();
                        cli.setPadding(cli.getPaddingLeft(), h, cli.getPaddingRight(), 0);
                    }
                    catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            msgSendBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    try {
                        // The send button follows the message text: enabled with the "on" icon
                        // when there is any text, disabled otherwise.
                        if (arg0.length() > 0) {
                            sendBtn.setEnabled(true);
                            sendBtn.setImageResource(R.drawable.witalk_message_on);
                        } else {
                            sendBtn.setEnabled(false);
                            sendBtn.setImageResource(R.drawable.witalk_message);
                        }
                    }
                    catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void listViewEvent() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                try {
                    // getItemAtPosition returns the item from the adapter's current, filtered
                    // contents.
                    ContactInfoBucket bucket = (ContactInfoBucket)arg0.getItemAtPosition(arg2);
                    boolean ret = addFriendProc(bucket);
                    // The list is hidden only when the contact was really added; after a duplicate
                    // or invalid number it stays open for another pick.
                    if(ret) {
                        arg0.setVisibility(View.GONE);
                    }
                }
                catch(Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        });
    }

    /**
     * Stored as the add button's tag to choose its click action: PLUS adds the typed text as a
     * receiver, and BOOK opens ContractListActivity.
     */
    public enum AddType {
        PLUS,
        BOOK
    }

    private void addBtnEvent() throws WSException {
        try {
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        AddType tp = (AddType) addBtn.getTag();
                        switch (tp) {
                            case PLUS:
                                // The typed text serves as both label and number; addFriendProc
                                // validates it and splits it into country code and national
                                // number.
                                ContactInfoBucket bucket = new ContactInfoBucket();
                                bucket.name = phoneEditText.getText().toString();
                                bucket.phone = phoneEditText.getText().toString();
                                addFriendProc(bucket);
                                break;
                            case BOOK:
                                // Current receivers are passed as "ContractInfos"; request code 1
                                // is what onActivityResult matches when the picker returns.
                                Intent itnt = new Intent(getApplicationContext(), ContractListActivity.class);
                                int cnt = getReceiverChildCount();
                                ArrayList<ContactInfoBucket> cBuckets = new ArrayList<>();
                                for(int i = 0; i < cnt; i++) {
                                    View childView = getReceiverChildAt(i);
                                    ContactInfoBucket cBucket = (ContactInfoBucket)childView.getTag();
                                    cBuckets.add(cBucket);
                                }
                                itnt.putParcelableArrayListExtra("ContractInfos", cBuckets);
                                startActivityForResult(itnt, 1);
                                break;
                        }
                    }
                    catch(Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void sendBtnEvent() throws WSException {
        try {
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        int phoneCount = getReceiverChildCount();
                        // These are final so the China confirmation dialog's listener can use them
                        // after this method returns.
                        final StringBuilder phoneStr = new StringBuilder();
                        boolean isChina = false;
                        final StringBuilder telCodeStr = new StringBuilder();
                        // Builds two parallel comma lists in chip order; e.g. chips (82,
                        // "1012345678") and (86, "13800000000") give "1012345678,13800000000" and
                        // "82,86", which setResend later splits by index.
                        for(int i = 0; i < phoneCount; i++) {
                            ContactInfoBucket bucket = (ContactInfoBucket)getReceiverChildAt(i).getTag();
                            if(phoneStr.length() > 0) {
                                phoneStr.append(",");
                            }
                            phoneStr.append(bucket.phone);
                            if(telCodeStr.length() > 0) {
                                telCodeStr.append(",");
                            }
                            telCodeStr.append(bucket.telCode);
                            // 중국 번호로 발송 시에는 경고 팝업을 띄운다
                            if(bucket.telCode.equals("86")) {
                                isChina = true;
                            }
                        }

                        if(phoneStr.length() == 0) {
                            WSAlert.show(SMSWriteActivity.this, R.string.msg_empty_contract);
                            return;
                        }

                        // getBytes uses the platform default charset, which on Android is UTF-8.
                        // The 140 limit is therefore in bytes, not characters, and text in
                        // multibyte scripts hits it much sooner.
                        byte[] bteuckr = msgSendBox.getText().toString().getBytes();
                        if(bteuckr.length > 140) {
                            WSAlert.show(SMSWriteActivity.this, R.string.msg_sms_over_limit_msg);
                            return;
                        }

                        // If any receiver has code 86, sending waits for Yes in a confirmation
                        // dialog; No only closes the dialog and leaves the screen as it is.
                        if(isChina) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(SMSWriteActivity.this, R.style.AlertDialogStyle);
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View view = inflater.inflate(R.layout.alert_view, null, false);
                            view.findViewById(R.id.alertTitle).setVisibility(View.GONE);
                            TextView tv = (TextView)view.findViewById(R.id.alertContent);
                            tv.setText(R.string.msg_exception_in_china);
                            alert.setView(view);
                            alert.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        sendMsg(phoneStr.toString(), telCodeStr.toString());
                                    }
                                    catch(Exception e) {
                                        WSUtil.saveExceptionInfo(e);
                                    }
                                }
                            });

                            alert.setNegativeButton(getString(R.string.label_no), null);
                            AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                        }
                        else {
                            sendMsg(phoneStr.toString(), telCodeStr.toString());
                        }
                    }
                    catch(Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void sendMsg(String phoneStr, String telCodeStr) throws WSException {
        try {
            // A resend removes the old stored record first, so the new one replaces it instead of
            // sitting beside it.
            if(StringUtils.isNotEmpty(resendNum)) {
                SMSModel.deleteSMS(resendNum);
            }
            SMSModel model = new SMSModel();
            model.setMSG(msgSendBox.getText().toString());
            model.setDATE(WSUtil.getCurrentTimeStr());
            model.setPHONE(phoneStr);
            model.setTELCODE(telCodeStr);
            // The model returned by inputSMS is what the worker receives, not the locally built
            // instance.
            model = SMSModel.inputSMS(model);
            SmsSendWorker worker = new SmsSendWorker(model);
            mConnection.work(worker);
            // When the screen was not opened from the list, the list is opened so the user lands
            // there. The activity finishes in both cases.
            if(!fromList) {
                Intent itnt = new Intent(this, SMSListActivity.class);
                startActivity(itnt);
            }
            finish();
        }
        catch(Exception e) {
            throw new WSException(e);
        }
    }

    private void hideKeyboard() throws WSException {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // If nothing has focus there is no window token to use, and the keyboard is left
            // alone.
            if (this.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the picker started by the BOOK action. The "ret" list holds buckets
        // with a checked flag for each.
        if(requestCode == 1 && data != null) {
            try {
                ArrayList<Parcelable> selectList = data.getParcelableArrayListExtra("ret");
                int cnt = getReceiverChildCount();
                for(int i = 0; i < cnt; i++) {
                    View childView = getReceiverChildAt(i);
                    ContactInfoBucket bucket = (ContactInfoBucket)childView.getTag();
                    // A chip found in the returned list is removed when it came back unchecked.
                    // cnt-- and i-- make up for removeViewAt shifting the later chips down one
                    // index.
                    int bucketIdx = selectList.indexOf(bucket);
                    if(bucketIdx > -1) {
                        ContactInfoBucket selectBucket = (ContactInfoBucket)selectList.get(bucketIdx);
                        if(selectBucket.checked == false) {
                            receiverBox.removeViewAt(i);
                            cnt--; i--;
                        }
                        // Clearing the flag on entries that already have a chip keeps the second
                        // loop from re-adding them. E.g. chips [A,B] with A unchecked and B, C
                        // checked: A is removed, B is kept, and only C is added.
                        selectBucket.checked = false;
                    }
                }
                for(Parcelable item : selectList) {
                    ContactInfoBucket bucket = (ContactInfoBucket)item;
                    if(bucket.checked) {
                        addFriendProc(bucket);
                    }
                }
            }
            catch(Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }

    // 중복된 친구이거나 잘못된 번호면 false, 추가되면 true
    private boolean addFriendProc(ContactInfoBucket bucket) throws WSException {
        try {
            // The chip is inflated against receiverBox for its layout params but not attached; it
            // is only added after both checks pass.
            View button = LayoutInflater.from(this).inflate(R.layout.sms_addfriend_button, receiverBox, false);
            if (isFriendDup(bucket)) {
                WSAlert.show(this, R.string.msg_dup_contract);
                return false;
            }

            PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // This region is used to parse numbers that carry no "+" country prefix.
            String natCode = WSUtil.getSystemNation2digitWithSim();
            // Unparsable input makes parse throw, and the catch below wraps it as a WSException.
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(bucket.phone, natCode);

            if(phoneNumberUtil.isValidNumber(phoneNumber) == false) {
                WSAlert.show(this, getString(R.string.msg_wrong_phone_number).replace("#phone", bucket.phone));
                return false;
            }

            // The bucket is changed in place, including a contact-list bucket passed from
            // setResend or the list. E.g. "+821012345678" becomes telCode "82" and phone
            // "1012345678".
            bucket.telCode = String.valueOf(phoneNumber.getCountryCode());
            bucket.phone = String.valueOf(phoneNumber.getNationalNumber());

            button.setTag(bucket);
            receiverBox.addView(button);
            ((TextView)button.findViewById(R.id.friend_name)).setText(bucket.name);
            receiverScrollview.setVisibility(View.VISIBLE);
            // Clearing the input fires the phone watcher, which hides the contact list and shows
            // the message box again.
            phoneEditText.setText("");

            button.findViewById(R.id.remove_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // The remove button's grandparent must be the inflated chip root for this
                        // removal to match a child of receiverBox.
                        receiverBox.removeView((View) arg0.getParent().getParent());
                        // The receiver strip is hidden again once its last chip is removed.
                        if(getReceiverChildCount() == 0) {
                            receiverScrollview.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
            return true;
        }
        catch (Exception e) {
            throw new WSException(e);
        }
    }

    private boolean isFriendDup(ContactInfoBucket bucket) throws WSException {
        boolean dup = false;
        // A null bucket is reported as not a duplicate.
        if(bucket == null) {
            return dup;
        }
        try {
            int cnt = getReceiverChildCount();
            for(int i = 0; i < cnt; i++) {
                View childView = getReceiverChildAt(i);
                ContactInfoBucket cBucket = (ContactInfoBucket)childView.getTag();
                if(bucket.equals(cBucket)) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            throw new WSException(e);
        }
        return dup;
    }

    @Override
    public void onBackPressed() {
        try {
            // Back closes the contact list first, then the emoji panel, and only then leaves the
            // screen.
            if(lv.getVisibility() == View.VISIBLE) {
                lv.setVisibility(View.GONE);
                msgSendBoxLayout.setVisibility(View.VISIBLE);
            }
            else if(findViewById(R.id.emoji_layout).getVisibility() == View.VISIBLE) {
                View box = findViewById(R.id.emoji_layout);
                box.setVisibility(View.GONE);
            }
            else {
                this.finish();
            }
        }
        catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The chip buckets are saved under "data" in their normalized form; onCreate puts the "+"
        // prefix back when it restores them.
        int cnt = getReceiverChildCount();
        ArrayList<ContactInfoBucket> cBuckets = new ArrayList<>();
        for(int i = 0; i < cnt; i++) {
            View childView = getReceiverChildAt(i);
            ContactInfoBucket cBucket = (ContactInfoBucket)childView.getTag();
            cBuckets.add(cBucket);
        }
        outState.putParcelableArrayList("data", cBuckets);
    }

    private int getReceiverChildCount() {
        // Chips live in the LinearLayout returned by receiverBox.getControl(), so counts and
        // lookups go through it.
        LinearLayout control = (LinearLayout)receiverBox.getControl();
        return control.getChildCount();
    }

    private View getReceiverChildAt(int idx) {
        LinearLayout control = (LinearLayout)receiverBox.getControl();
        // Returns null when there are no chips; callers only index below getReceiverChildCount().
        if(control.getChildCount() == 0) return null;
        return control.getChildAt(idx);
    }
}
