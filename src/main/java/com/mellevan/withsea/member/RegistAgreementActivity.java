package com.mellevan.withsea.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.regist.WSPrtclIdCheck;
import com.mellevan.withsea.protocol.regist.WSPrtclRegist;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.type.WSWorkType;
import com.mellevan.withsea.type.regist.WSPrtclIdCheckResultType;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * Sign-up, opened from the login screen once registration is available: the user agrees to the
 * terms and the privacy policy, picks an ID (checked with "IdCheck", answered on
 * DUPLICATION_ID_CHECK_INTENT as newId/dupId), a password and a name, and sends "regist". The
 * result comes on REGIST_CHECK_INTENT (regSuccess/regFail); after success the user logs in.
 */
public class RegistAgreementActivity extends WSAppCompatActivity implements View.OnClickListener {

    private CheckBox agreeTerms, agreePrivacy;
    private EditText idEdit, passwordEdit, passwordConfirmEdit, nameEdit;
    private View idCheckBtn, registBtn;

    /** The ID the server last reported as free; registration needs the typed ID to equal it. */
    private String checkedId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.member_regist_agreement_activity);
            setBackTitle(getString(R.string.title_activity_regist));
            setView();
            registWSReceiver(idCheckReceiver, new IntentFilter("com.mellevan.DUPLICATION_ID_CHECK_INTENT"));
            registWSReceiver(registReceiver, new IntentFilter("com.mellevan.REGIST_CHECK_INTENT"));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setView() throws WSException {
        try {
            WebView terms = (WebView) findViewById(R.id.regist_terms);
            terms.setWebViewClient(new WebViewClient());
            terms.loadUrl(WSUtil.getHtmlUrlWithLang(WSConfig.ClauseService, this));
            WebView privacy = (WebView) findViewById(R.id.regist_privacy);
            privacy.setWebViewClient(new WebViewClient());
            privacy.loadUrl(WSUtil.getHtmlUrlWithLang(WSConfig.ClausePersonalInfo, this));

            agreeTerms = (CheckBox) findViewById(R.id.regist_agree_terms);
            agreePrivacy = (CheckBox) findViewById(R.id.regist_agree_privacy);
            idEdit = (EditText) findViewById(R.id.regist_id);
            passwordEdit = (EditText) findViewById(R.id.regist_password);
            passwordConfirmEdit = (EditText) findViewById(R.id.regist_password_confirm);
            nameEdit = (EditText) findViewById(R.id.regist_name);
            idCheckBtn = findViewById(R.id.regist_id_check_btn);
            registBtn = findViewById(R.id.regist_btn);
            idCheckBtn.setOnClickListener(this);
            registBtn.setOnClickListener(this);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // IDs are kept in lower case, as the friend-by-ID search looks them up.
            String id = idEdit.getText().toString().trim().toLowerCase();
            if (v.equals(idCheckBtn)) {
                if (id.isEmpty()) {
                    WSAlert.show(this, R.string.msg_member_input_id);
                    return;
                }
                WSSMessgeMaker maker = new WSSMessgeMaker();
                maker.setHeader("work", WSWorkType.IDCHECK);
                maker.setBody(WSPrtclIdCheck.userID, id);
                send(maker.getMESSAGE(WSPrtclHeader.class, WSPrtclIdCheck.class));
            } else if (v.equals(registBtn)) {
                regist(id);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void regist(String id) throws WSException {
        try {
            String password = passwordEdit.getText().toString();
            String name = nameEdit.getText().toString().trim();

            if (!agreeTerms.isChecked() || !agreePrivacy.isChecked()) {
                WSAlert.show(this, R.string.msg_regist_need_agree);
            } else if (id.isEmpty() || !id.equals(checkedId)) {
                WSAlert.show(this, R.string.msg_regist_need_id_check);
            } else if (!WSUtil.isCorrectPassword(password)) {
                WSAlert.show(this, R.string.msg_regist_password_rule);
            } else if (!password.equals(passwordConfirmEdit.getText().toString())) {
                WSAlert.show(this, getString(R.string.msg_need_password_compare)
                        .replace("#label", getString(R.string.hint_regist_password_confirm))
                        .replace("#clabel", getString(R.string.label_password)));
            } else if (name.isEmpty()) {
                WSAlert.show(this, R.string.msg_regist_need_name);
            } else {
                String[] phoneInfo = WSUtil.getUserPhoneInfo();
                WSSMessgeMaker maker = new WSSMessgeMaker();
                maker.setHeader("work", WSWorkType.REGIST);
                maker.setBody(WSPrtclRegist.id, id);
                maker.setBody(WSPrtclRegist.password, password);
                maker.setBody(WSPrtclRegist.name, name);
                maker.setBody(WSPrtclRegist.accountName, name);
                maker.setBody(WSPrtclRegist.machineKey, WSUtil.getStatus(WSStatusTypeEnum.machineKey));
                maker.setBody(WSPrtclRegist.language, WSUtil.getSystemLanguage());
                maker.setBody(WSPrtclRegist.phoneNation, phoneInfo[0]);
                maker.setBody(WSPrtclRegist.phone, phoneInfo[1]);
                send(maker.getMESSAGE(WSPrtclHeader.class, WSPrtclRegist.class));
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void send(final JSONObject cbjson) throws WSException {
        ringProgressDialog = new WSProgressDialog().show(this, getString(R.string.msg_wait_for_a_minute), getString(R.string.msg_sending_data), true, 10000);
        sendMessage(cbjson);
    }

    private BroadcastReceiver idCheckReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ringProgressDialog != null) {
                    ringProgressDialog.dismiss();
                }
                if (WSPrtclIdCheckResultType.newId.equals(intent.getStringExtra("IdCheck"))) {
                    checkedId = idEdit.getText().toString().trim().toLowerCase();
                    WSAlert.show(RegistAgreementActivity.this, R.string.msg_regist_id_available);
                } else {
                    checkedId = "";
                    WSAlert.show(RegistAgreementActivity.this, R.string.msg_regist_id_dup);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    private BroadcastReceiver registReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ringProgressDialog != null) {
                    ringProgressDialog.dismiss();
                }
                if (WSWorkType.REGIST_SUCCESS.equals(intent.getStringExtra("result"))) {
                    WSAlert.show(RegistAgreementActivity.this, R.string.msg_regist_success, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else {
                    WSAlert.show(RegistAgreementActivity.this, R.string.msg_regist_fail);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };
}
