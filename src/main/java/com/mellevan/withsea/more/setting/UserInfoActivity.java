/*
 * Shows the signed-in member's profile (ID, name, language, phone country and number, birth date,
 * email) and lets the member edit it and start phone or email certification. onCreate loads the
 * member record by the stored account sequence, fills the views, wires listeners and registers a
 * receiver. The confirm menu item builds a modify message and hands it to the bound service.
 * ModifyReceiver then saves the edited model, applies its language, sets the restart result code
 * and finishes. Certification runs in CertificationActivity, and its result reloads email and
 * phone and updates both certification buttons.
 */
package com.mellevan.withsea.more.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.member.CertificationActivity;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.regist.WSPrtclRegist;
import com.mellevan.withsea.service.WSSData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.worker.WSSWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.MonthYearDayPicker;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.WSValidatorControl;
import com.mellevan.withsea.validation.controls.WSEditText;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidator;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidatorMenu;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The two certification flags are turned into button labels and enabled states by setCertButton.
 * The phone-nation and language lists are kept in step with their display adapters, so one
 * position indexes both.
 */
@PremiumChangeCant
public class UserInfoActivity extends WSAppCompatActivity implements View.OnClickListener {
    /**
     * Adapter position of the member's current language, found in setLanguageData; it stays 0 (the
     * entry hidden from the drop-down) when no code matches. onOptionsItemSelected compares the
     * spinner selection against it to decide whether to overwrite the language.
     */
    private int languageDefaultPosition = 0;
    /**
     * Language code values, added in the same order as the descriptions in the spinner adapter, so
     * a spinner position picks the matching code.
     */
    private ArrayList<String> languageData = new ArrayList();
    /**
     * Display descriptions of phone nations; it shares its order with nationSendData and is
     * cleared and refilled on every setPhoneNation call.
     */
    private ArrayList<String> phoneNationData = new ArrayList();
    /**
     * Nation values sent to certification; index i here belongs with index i in phoneNationData.
     */
    private ArrayList<String> nationSendData = new ArrayList();
    private MenuItem confirmBtn = null;
    /**
     * Index of the chosen nation in the two nation lists, used to pre-check that row when the
     * picker dialog opens.
     */
    private int nationSeq = 0;
    /**
     * Nation value passed as the "phoneNation" extra when phone certification starts.
     */
    private String nationSend = "";
    private MemberModel memberModel;
    private TextView birthDayTxt;
    private TextView phoneNationTxt;
    private WSEditText phone;
    private WSEditText emailTxt;
    private Button phoneCertBtn;
    private Button emailCertBtn;
    /**
     * Created only in onCreateOptionsMenu for WITHSEA login members, where it covers the password
     * and password confirmation fields.
     */
    private WSDisabledValidator validator = null;
    /**
     * Set from the model's "Y" flags, cleared as soon as the matching text is about to change, and
     * set by a successful certification result.
     */
    private boolean emailCertification = false;
    private boolean phoneCertification = false;
    private MonthYearDayPicker monthYearDayPicker;
    private String birthY;
    private String birthM;
    private String birthD;
    private String email;
    /**
     * Opens PassWordModifyActivity only when the place status equals "SHORE"; otherwise it shows
     * the desc_user_password alert. Exceptions are logged rather than thrown because this runs as
     * a click callback.
     */
    private View.OnClickListener PassWordModifyListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")) {
                    Intent itnt = new Intent();
                    itnt.setClass(getApplicationContext(), PassWordModifyActivity.class);
                    startActivity(itnt);
                } else {
                    String msg = getResources().getString(R.string.desc_user_password);
                    WSAlert.show(UserInfoActivity.this, msg, true);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };
    /**
     * Enables the confirm menu item on each text change and after each edit.
     */
    private TextWatcher PhoneTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            UserInfoActivity.this.setModifyEnabled();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            UserInfoActivity.this.setModifyEnabled();
        }
    };
    /**
     * Registered in registReceiver for the modify broadcast that follows the request sent from
     * onOptionsItemSelected.
     */
    private BroadcastReceiver ModifyReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                // memberModel already holds the new birth date and any newly picked language, set
                // in onOptionsItemSelected before the request was sent.
                MemberModel.updateMemberInfo(memberModel);
                WSUtil.setLanguage(memberModel.getLANGUAGE());
                // Setting the result before finish lets the calling screen receive the restart
                // code.
                UserInfoActivity.this.actiSetResult(WSConfig.RESTARTAPPRESULTCODE);
                // The progress dialog exists only after confirm was pressed, so a null check comes
                // first.
                if (UserInfoActivity.this.ringProgressDialog != null) {
                    UserInfoActivity.this.ringProgressDialog.dismiss();
                }

                UserInfoActivity.this.finish();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }
    };

    /**
     * The order of steps matters. setControls binds the fields that viewDataInput writes into.
     * setEvent runs after the first setText calls, so its watchers do not clear the certification
     * flags just loaded. monthYearPickerListener runs last because it reads birthDayTxt, which
     * setBirthData assigns. Any failure is logged, and the activity stays open with whatever was
     * filled so far.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.setContentView(R.layout.more_user_info_activity);
            this.setBackTitle(this.getString(R.string.title_activity_user_info));
            this.setControls();
            this.viewDataInput();
            this.setEvent();
            this.registReceiver();
            this.monthYearPickerListener();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    /**
     * Hides the keyboard once, 100 ms after start; the task cancels its own Timer after that
     * single run.
     */
    public void onStart() {
        super.onStart();

        try {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    hideKeyboard();
                    timer.cancel();
                }
            }, 100L);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    /**
     * "input_method" is the input-method service name; nothing is hidden when no view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getApplicationContext().getSystemService("input_method");
        if (this.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }

    }

    /**
     * Loads the member by the stored accountSeq status and fills every section, then wraps any
     * failure in WSException.
     */
    private void viewDataInput() throws WSException {
        try {
            this.memberModel = MemberModel.getMemberInfoBySeq(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
            this.setIdName();
            this.setLanguageData();
            this.setPhoneNation();
            this.setPhone();
            this.setBirthData();
            this.setEmail();
            this.setCertButton();
            if (this.memberModel.getLOGINTYPE() != MemberModel.LoginType.WITHSEA) {
                // 8 is View.GONE; members whose login type is not WITHSEA get no ID row and no
                // password-change row.
                this.findViewById(R.id.id_layout).setVisibility(8);
                this.findViewById(R.id.password_layout).setVisibility(8);
            }

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Reloads the member after a certification result and redraws only email, nation and phone.
     * setEmail and setPhone call setText before assigning the flags, and that setText fires the
     * watchers that clear them. So the flags end up as the reloaded model's cert values.
     */
    private void refreshData() throws WSException {
        try {
            this.memberModel = MemberModel.getMemberInfoBySeq(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
            this.setEmail();
            this.setPhoneNation();
            this.setPhone();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Binds the email, phone, nation and certification-button views and gives the three input
     * texts the T_C_lev1 color.
     */
    private void setControls() throws WSException {
        try {
            this.emailTxt = this.findViewById(R.id.email);
            this.phoneCertBtn = this.findViewById(R.id.phone_cert_btn);
            this.emailCertBtn = this.findViewById(R.id.email_cert_btn);
            this.phoneNationTxt = this.findViewById(R.id.phone_nation);
            this.phone = this.findViewById(R.id.phone);
            int color = this.getResources().getColor(R.color.T_C_lev1);
            this.emailTxt.getEditTextObj().setTextColor(color);
            this.phoneNationTxt.setTextColor(color);
            this.phone.getEditTextObj().setTextColor(color);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Editing email or phone clears the matching certification flag and re-enables its button, so
     * a changed value must be certified again. beforeTextChanged also fires for setText calls made
     * by code, not only for typing.
     */
    private void setEvent() throws WSException {
        try {
            this.phoneCertBtn.setOnClickListener(this);
            this.emailCertBtn.setOnClickListener(this);
            this.phoneNationTxt.setOnClickListener(this);
            this.findViewById(R.id.password_layout).setOnClickListener(this.PassWordModifyListener);
            this.emailTxt.getEditTextObj().addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    try {
                        UserInfoActivity.this.emailCertification = false;
                        UserInfoActivity.this.setCertButton();
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            this.phone.getEditTextObj().addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    try {
                        UserInfoActivity.this.phoneCertification = false;
                        UserInfoActivity.this.setCertButton();
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setEmail() throws WSException {
        try {
            this.emailTxt.getEditTextObj().setText(this.memberModel.getEMAIL());
            // Only an exact "Y" counts as certified; a null or any other value leaves the email
            // uncertified.
            this.emailCertification = this.memberModel.getEMAIL_CERT_YN() != null && this.memberModel.getEMAIL_CERT_YN().equals("Y");
            WSDisabledValidator confirmValidator = new WSDisabledValidator((TextView) this.findViewById(R.id.email_cert_btn), false);
            confirmValidator.addControls((WSValidatorControl) this.findViewById(R.id.email));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Each button is handled on its own: certified shows the "completion" label and disables the
     * button, while uncertified shows the request label and enables it.
     */
    private void setCertButton() throws WSException {
        try {
            String emailBtnString;
            String phonBtnString;
            boolean emailIsEnabled;
            boolean phoneIsEnabled;
            if (this.emailCertification) {
                emailBtnString = this.getResources().getString(R.string.label_cert_by_email_completion);
                emailIsEnabled = false;
            } else {
                emailBtnString = this.getResources().getString(R.string.label_cert_by_email);
                emailIsEnabled = true;
            }

            if (this.phoneCertification) {
                phonBtnString = this.getResources().getString(R.string.label_cert_by_phone_completion);
                phoneIsEnabled = false;
            } else {
                phonBtnString = this.getResources().getString(R.string.label_cert_by_phone);
                phoneIsEnabled = true;
            }

            this.emailCertBtn.setText(emailBtnString);
            this.phoneCertBtn.setText(phonBtnString);
            this.emailCertBtn.setEnabled(emailIsEnabled);
            this.phoneCertBtn.setEnabled(phoneIsEnabled);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Fills the read-only ID and account-name texts from the loaded model.
     */
    private void setIdName() {
        TextView id = this.findViewById(R.id.member_id);
        id.setText(this.memberModel.getID());
        TextView name = this.findViewById(R.id.member_name);
        name.setText(this.memberModel.getACCOUNTNAME());
    }

    private void registReceiver() throws WSException {
        try {
            this.registWSReceiver(this.ModifyReceiver, new IntentFilter("com.mellevan.MODIFY_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Builds an empty adapter, attaches it to the spinner, then hands it to the callback to fill.
     * The first entry is drawn in the drop-down as a zero-height GONE view, so it appears only as
     * the closed spinner's text.
     */
    private void setSpinnerAdapter(final Spinner spinner, UserInfoActivity.WithSeaSpinnerAdapter wssa) throws WSException {
        try {
            final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, android.R.id.text1) {
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v;
                    // the first entry is hidden from the drop-down list
                    if (position == 0) {
                        TextView tv = new TextView(this.getContext());
                        tv.setHeight(0);
                        tv.setVisibility(8);
                        v = tv;
                    } else {
                        // Passing null for convertView keeps a recycled zero-height row from being
                        // reused for a visible entry.
                        v = super.getDropDownView(position, (View) null, parent);
                    }

                    return v;
                }
            };
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            spinner.setAdapter(spinnerAdapter);
            wssa.set(spinnerAdapter);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Fills the language spinner from the "language" code list and records where the member's
     * language sits. Example: entries a, b, c where b's value equals the member's language give
     * languageData [a,b,c values] and languageDefaultPosition 1. getPosition searches by
     * description, so it returns the first entry with that description.
     */
    private void setLanguageData() throws WSException {
        try {
            Spinner languageSpinner = this.findViewById(R.id.language);
            this.setSpinnerAdapter(languageSpinner, new WithSeaSpinnerAdapter() {
                public void set(ArrayAdapter<String> spinnerAdapter) {
                    Iterator iterator = WSUtil.getArrayByCodeKind("language").iterator();

                    while (iterator.hasNext()) {
                        Hashtable<String, String> ht = (Hashtable) iterator.next();
                        UserInfoActivity.this.languageData.add(ht.get("value"));
                        spinnerAdapter.add(ht.get("desc"));
                        if (ht.get("value").equals(UserInfoActivity.this.memberModel.getLANGUAGE())) {
                            UserInfoActivity.this.languageDefaultPosition = spinnerAdapter.getPosition(ht.get("desc"));
                        }
                    }

                    spinnerAdapter.notifyDataSetChanged();
                }
            });
            // Position 0 is drawn in the hint color and every other position in the input color,
            // all at 14sp.
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    if (pos == 0 && view != null) {
                        ((TextView) parent.getChildAt(0)).setTextColor(UserInfoActivity.this.getResources().getColor(R.color.color_edithint));
                        ((TextView) parent.getSelectedView()).setTextSize(14.0F);
                    } else {
                        ((TextView) parent.getSelectedView()).setTextColor(UserInfoActivity.this.getResources().getColor(R.color.color_userinfo_input));
                        ((TextView) parent.getSelectedView()).setTextSize(14.0F);
                    }

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Selects the member's language, or the hidden first entry when no code matched.
            languageSpinner.setSelection(this.languageDefaultPosition);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Converts the stored nation code to a list value: "1" becomes "USA", null, empty or "82"
     * becomes "KOR", and any other value is kept. Code entries with an empty value are skipped in
     * both lists, so the two lists stay the same length and order.
     */
    private void setPhoneNation() throws WSException {
        try {
            String strPhoneNation = this.memberModel.getPHONE_NATION();
            if ("1".equals(strPhoneNation)) {
                strPhoneNation = "USA";
            } else if (StringUtils.isEmpty(strPhoneNation) || strPhoneNation.equals("82")) {
                strPhoneNation = "KOR";
            }

            // rebuilt on every call so refreshes do not duplicate entries
            this.nationSendData.clear();
            this.phoneNationData.clear();
            Iterator iterator = WSUtil.getArrayByCodeKind("phonenation").iterator();

            while (iterator.hasNext()) {
                Hashtable<String, String> ht = (Hashtable) iterator.next();
                if (!StringUtils.isEmpty(ht.get("value"))) {
                    this.nationSendData.add(ht.get("value"));
                    this.phoneNationData.add(ht.get("desc"));
                }
            }

            int index = this.nationSendData.indexOf(strPhoneNation);
            // A value missing from the list falls back to index 1, the second entry. With fewer
            // than two entries get throws, and the exception is rethrown as WSException.
            index = index == -1 ? 1 : index;
            this.phoneNationTxt.setText(this.phoneNationData.get(index));
            this.nationSeq = index;
            this.nationSend = strPhoneNation;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Shows the stored phone and sets its flag by the same "Y" rule as email; the cursor is moved
     * to the end only when there is a number.
     */
    private void setPhone() throws WSException {
        try {
            this.phone.getEditTextObj().setText(this.memberModel.getPHONE());
            this.phoneCertification = this.memberModel.getPHONE_CERT_YN() != null && this.memberModel.getPHONE_CERT_YN().equals("Y");
            if (this.memberModel.getPHONE() != null && !this.memberModel.getPHONE().equals("")) {
                Editable eText = this.phone.getText();
                Selection.setSelection(eText, eText.length());
            }

            WSDisabledValidator confirmValidator = new WSDisabledValidator((TextView) this.findViewById(R.id.phone_cert_btn), false);
            confirmValidator.addControls((WSValidatorControl) this.findViewById(R.id.phone));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * A null or empty BIRTH leaves the layout's own text in place.
     */
    private void setBirthData() throws WSException {
        try {
            this.birthDayTxt = this.findViewById(R.id.birthDay);
            String strBirth = this.memberModel.getBIRTH();
            if (strBirth != null && !strBirth.equals("")) {
                this.birthDayTxt.setText(strBirth);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Sets the result code that the caller receives when this activity finishes.
     */
    private void actiSetResult(int rcode) {
        this.setResult(rcode);
    }

    /**
     * Turns the confirm menu item on; confirmBtn is assigned in onCreateOptionsMenu.
     */
    private void setModifyEnabled() {
        this.confirmBtn.setEnabled(true);
    }

    private void setModifyDisabled() {
        this.confirmBtn.setEnabled(false);
    }

    /**
     * Builds the birth-date picker preset to the shown date, or to today when the text is empty or
     * has fewer than three "-" parts. Month and day go in 0-based and come back with 1 added.
     * Example: "1990-05-07" gives build(4, 1990, 6, …), and confirming that date writes
     * "1990-5-7", without zero padding. Non-numeric parts throw NumberFormatException, which is
     * wrapped in WSException.
     */
    private void monthYearPickerListener() throws WSException {
        try {
            String[] array;
            if (StringUtils.isEmpty(this.birthDayTxt.getText())) {
                array = WSUtil.getDateStr().split("-");
            } else {
                array = this.birthDayTxt.getText().toString().split("-");
            }

            if (array.length <= 2) {
                array = WSUtil.getDateStr().split("-");
            }

            this.monthYearDayPicker = new MonthYearDayPicker(this);
            this.monthYearDayPicker.build(Integer.valueOf(array[1]) - 1, Integer.valueOf(array[0]), Integer.valueOf(array[2]) - 1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    UserInfoActivity.this.birthY = UserInfoActivity.this.monthYearDayPicker.getSelectedYear() + "";
                    UserInfoActivity.this.birthM = UserInfoActivity.this.monthYearDayPicker.getSelectedMonth() + 1 + "";
                    UserInfoActivity.this.birthD = UserInfoActivity.this.monthYearDayPicker.getSelectedDay() + 1 + "";
                    String birthStr = UserInfoActivity.this.birthY + "-" + UserInfoActivity.this.birthM + "-" + UserInfoActivity.this.birthD;
                    UserInfoActivity.this.birthDayTxt.setText(birthStr);
                }
            }, (DialogInterface.OnClickListener) null);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Opens the birth-date picker, and does nothing when it was never built, as happens when
     * monthYearPickerListener failed during onCreate.
     */
    public void show(View view) throws WSException {
        try {
            if (this.monthYearDayPicker == null) {
                return;
            }

            this.monthYearDayPicker.show();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Request 1 is email and request 2 is phone, matching onClick. Result code 3 counts as
     * completion: it shows an alert, sets the flag and reloads the data. Any other result code
     * clears that flag. Button states are redrawn in every case.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == 1) {
                if (resultCode == 3) {
                    WSAlert.show(this, R.string.msg_certification_completion);
                    this.emailCertification = true;
                    this.refreshData();
                } else {
                    this.emailCertification = false;
                }
            } else if (requestCode == 2) {
                if (resultCode == 3) {
                    WSAlert.show(this, R.string.msg_certification_completion);
                    this.phoneCertification = true;
                    this.refreshData();
                } else {
                    this.phoneCertification = false;
                }
            }

            this.setCertButton();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }

    }

    /**
     * Sends each click by view. The nation text opens a single-choice list dialog. The two
     * certification buttons start CertificationActivity with action "modify" and certDiv "P" or
     * "E", but only when the place status equals "SHORE"; otherwise the desc_user_info alert is
     * shown.
     */
    public void onClick(View v) {
        try {
            String place = WSUtil.getStatus(WSStatusTypeEnum.place);
            final AlertDialog dialog;
            if (v.equals(this.phoneNationTxt)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                LayoutInflater inflater = this.getLayoutInflater();
                View convertViewTitle = inflater.inflate(R.layout.vessel_list_title, (ViewGroup) null);
                View convertView = inflater.inflate(R.layout.vessel_list_item, (ViewGroup) null);
                alertDialog.setCustomTitle(convertViewTitle);
                alertDialog.setView(convertView);
                ((TextView) convertViewTitle.findViewById(R.id.vesselTitle)).setText(R.string.title_activity_language_code);
                ImageView closeBtn = (ImageView) convertViewTitle.findViewById(R.id.vesselTitleClose);
                // The adapter reads phoneNationData directly, so list positions match
                // nationSendData and nationSeq.
                ArrayAdapter<String> nationAdapter = new ArrayAdapter(this, R.layout.faq_category_list_item_single_choice, this.phoneNationData);
                ListView convertListView = (ListView) convertView.findViewById(R.id.vesselListView);
                convertListView.setAdapter(nationAdapter);
                convertListView.setItemChecked(this.nationSeq, true);
                dialog = alertDialog.show();
                dialog.show();
                // A choice updates the display text, the value sent and the index from the same
                // position, then closes the dialog.
                convertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            dialog.dismiss();
                            UserInfoActivity.this.phoneNationTxt.setText(UserInfoActivity.this.phoneNationData.get(position));
                            UserInfoActivity.this.nationSend = UserInfoActivity.this.nationSendData.get(position);
                            UserInfoActivity.this.nationSeq = position;
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }

                    }
                });
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                Intent i;
                if (v.equals(this.phoneCertBtn)) {
                    if (!place.equals("SHORE")) {
                        String msg = this.getResources().getString(R.string.desc_user_info);
                        WSAlert.show(this, msg, true);
                        return;
                    }

                    i = new Intent(this, CertificationActivity.class);
                    i.putExtra("action", "modify");
                    i.putExtra("certDiv", "P");
                    // The number sent comes from the field's current text, not from the stored
                    // model, together with the chosen nation value.
                    i.putExtra("phone", this.phone.getText().toString());
                    i.putExtra("phoneNation", this.nationSend);
                    // Request code 2 must match the phone branch in onActivityResult.
                    this.startActivityForResult(i, 2);
                } else if (v.equals(this.emailCertBtn)) {
                    if (!place.equals("SHORE")) {
                        String msg = this.getResources().getString(R.string.desc_user_info);
                        WSAlert.show(this, msg, true);
                        return;
                    }

                    i = new Intent(this, CertificationActivity.class);
                    i.putExtra("action", "modify");
                    i.putExtra("certDiv", "E");
                    i.putExtra("email", this.emailTxt.getText().toString());
                    // Request code 1 must match the email branch in onActivityResult.
                    this.startActivityForResult(i, 1);
                }
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    /**
     * Captures the confirm item for setModifyEnabled and setModifyDisabled. Only WITHSEA login
     * members get a menu validator over the password fields. The method returns true, so the menu
     * shows even after a logged failure.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            this.getMenuInflater().inflate(R.menu.with_popmsg_confirm, menu);
            this.confirmBtn = menu.findItem(R.id.confirm);
            if (this.memberModel.getLOGINTYPE() == MemberModel.LoginType.WITHSEA) {
                this.validator = new WSDisabledValidatorMenu(this.confirmBtn, false, true);
                this.validator.addControls((WSValidatorControl) this.findViewById(R.id.password));
                this.validator.addControls((WSValidatorControl) this.findViewById(R.id.password_confirm));
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return true;
    }

    /**
     * Handles only the confirm item, and only when the place status equals "SHORE". A non-empty
     * password must pass validator.checkAll; otherwise it returns false and nothing is sent. An
     * empty password skips the check and is sent as an empty string.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.confirm) {
                if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")) {
                    boolean ret = true;
                    String password = ((WSEditText) this.findViewById(R.id.password)).getText().toString();
                    if (!password.isEmpty()) {
                        ret = this.validator.checkAll();
                        if (!ret) {
                            return false;
                        }
                    }

                    // This progress dialog stays up until ModifyReceiver dismisses it.
                    this.ringProgressDialog = (new WSProgressDialog()).show(this, this.getResources().getString(R.string.msg_wait_for_a_minute), this.getResources().getString(R.string.msg_receive_data), true, 10000);
                    String birth = this.birthDayTxt.getText().toString();
                    // The model takes the shown birth text even when it is empty, but the message
                    // body gets "birth" only when it is not empty.
                    this.memberModel.setBIRTH(birth);
                    // A language picked in place of the one shown at start is stored and sent.
                    int language = ((Spinner) this.findViewById(R.id.language)).getSelectedItemPosition();
                    if (language != this.languageDefaultPosition)
                        this.memberModel.setLANGUAGE(this.languageData.get(language));
                    WSSMessgeMaker maker = new WSSMessgeMaker();
                    maker.setHeader("work", "modify");
                    maker.setHeader("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                    if (!StringUtils.isEmpty(birth)) {
                        maker.setBody("birth", birth);
                    }

                    // Always sends the model's language, which is either the original one or the
                    // newly picked one.
                    maker.setBody("language", this.memberModel.getLANGUAGE());
                    maker.setBody("password", password);
                    // Built on the calling thread and kept final so the anonymous messenger can
                    // return it later.
                    final JSONObject cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclRegist.class);
                    // The request is handed to the service asynchronously; the result comes back
                    // through the "com.mellevan.MODIFY_INTENT" broadcast.
                    this.mConnection.work(new WSSWorker() {
                        // The messenger ignores its WSSData argument and gives the service the
                        // prebuilt message.
                        public void doWork(WSService service) {
                            WSSMessenger worker = new WSSMessenger() {
                                public JSONObject work(WSSData data) {
                                    return cbjson;
                                }
                            };
                            service.serviceWork(worker);
                        }
                    });
                } else {
                    String msg = this.getResources().getString(R.string.desc_user_info);
                    WSAlert.show(this, msg, true);
                }
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        // Every path except a failed password check returns the superclass result, so confirm is
        // not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback through which setSpinnerAdapter hands the new, attached adapter to the caller to
     * fill.
     */
    private interface WithSeaSpinnerAdapter {
        void set(ArrayAdapter<String> arrayAdapter);
    }
}
