/*
 * Runs a two-round exchange over one broadcast receiver. The request button sends the target
 * address without a code; the confirm button sends the same fields plus the stored reqCertSeq and
 * the typed code. The confirming flag, set before each send, tells the receiver which round a
 * reply answers, and the confirm button stays disabled until a first round succeeds. send shows a
 * progress dialog that any reply dismisses. A successful confirmation writes the certified phone
 * or e-mail into the local member record and the status store.
 */
package com.mellevan.withsea.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.member.WSPrtclCertificationData;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.type.WSWorkType;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * Certifies the user's phone (certDiv "P", extras phone and phoneNation) or e-mail (certDiv "E",
 * extra email). Both steps use "requestCertNo" and answer on REQUEST_CERTIFICATION_INTENT:
 * without certNo the server sends a number and returns its reqCertSeq; with reqCertSeq and the
 * typed certNo it checks it and answers "success" or "fail". On success the member is marked
 * certified and the screen ends with result code 3.
 */
public class CertificationActivity extends WSAppCompatActivity implements View.OnClickListener {

    /** Result code UserInfoActivity reads as "certified". */
    private static final int RESULT_CERTIFIED = 3;

    /**
     * These values come from the launching Intent. certDiv selects the channel, and any value
     * other than "P", including null, is handled as e-mail.
     */
    private String certDiv, phone, phoneNation, email;
    /**
     * Filled from the first-round reply and sent back in the confirm round, which ties the typed
     * code to that request.
     */
    private String reqCertSeq = "";
    /**
     * Set to false for the request round and true for the confirm round. Only the most recent
     * round is tracked, so the receiver reads each reply according to the last button that sent a
     * message.
     */
    private boolean confirming = false;

    private Button requestBtn, confirmBtn;
    private EditText certNoEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.member_certification_activity);
            setBackTitle(getString(R.string.label_certification));
            // Registered during onCreate, before either button can send anything.
            registWSReceiver(certReceiver, new IntentFilter("com.mellevan.REQUEST_CERTIFICATION_INTENT"));

            certDiv = getIntent().getStringExtra("certDiv");
            phone = getIntent().getStringExtra("phone");
            phoneNation = getIntent().getStringExtra("phoneNation");
            email = getIntent().getStringExtra("email");

            ((TextView) findViewById(R.id.cert_target)).setText("P".equals(certDiv) ? phone : email);
            requestBtn = (Button) findViewById(R.id.cert_request_btn);
            confirmBtn = (Button) findViewById(R.id.cert_confirm_btn);
            certNoEdit = (EditText) findViewById(R.id.cert_no);
            requestBtn.setOnClickListener(this);
            confirmBtn.setOnClickListener(this);
            // A code cannot be confirmed until a request round has stored a reqCertSeq.
            confirmBtn.setEnabled(false);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The shared part is built first (work type, account sequence, channel, and the phone
            // or e-mail), so both buttons send the same target.
            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", WSWorkType.REQUEST_CERTIFICATION);
            maker.setHeader("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
            maker.setBody(WSPrtclCertificationData.reqCertDiv, certDiv);
            if ("P".equals(certDiv)) {
                maker.setBody(WSPrtclCertificationData.reqPhone, phone);
            } else {
                maker.setBody(WSPrtclCertificationData.reqEmail, email);
            }

            if (v.equals(requestBtn)) {
                confirming = false;
                // Only the phone channel records the send time and starts the button countdown;
                // e-mail requests leave the request button usable.
                if ("P".equals(certDiv)) {
                    // A new number may be asked for again after 60 seconds (the button counts down).
                    WSUtil.setStatus(WSStatusTypeEnum.smsSendTimeLast, String.valueOf(System.currentTimeMillis()));
                    WSUtil.makeTimerEnableButton(this, requestBtn, "PHONE");
                }
            } else if (v.equals(confirmBtn)) {
                String certNo = certNoEdit.getText().toString().trim();
                // An empty code stops here: nothing is sent and confirming keeps its previous
                // value.
                if (certNo.isEmpty()) {
                    WSAlert.show(this, R.string.msg_input_cert_no);
                    return;
                }
                confirming = true;
                maker.setBody(WSPrtclCertificationData.reqCertSeq, reqCertSeq);
                maker.setBody(WSPrtclCertificationData.certNo, certNo);
            }

            // Both rounds go through this one send, and certReceiver dismisses the dialog it
            // opens.
            send(maker.getMESSAGE(WSPrtclHeader.class, WSPrtclCertificationData.class));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void send(final JSONObject cbjson) throws WSException {
        ringProgressDialog = new WSProgressDialog().show(this, getString(R.string.msg_wait_for_a_minute), getString(R.string.msg_sending_data), true, 10000);
        sendMessage(cbjson);
    }

    private BroadcastReceiver certReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ringProgressDialog != null) {
                    ringProgressDialog.dismiss();
                }
                String result = intent.getStringExtra("result");

                // In the request round, only a result of exactly "fail" shows an error. Any other
                // value, even a missing one, counts as a number sent and stores reqCertSeq.
                if (!confirming) {
                    if ("fail".equals(result)) {
                        WSAlert.show(CertificationActivity.this, R.string.msg_cert_request_fail);
                    } else {
                        // Replaced on every successful request round, so a confirmation always
                        // carries the sequence of the newest number.
                        reqCertSeq = intent.getStringExtra("reqCertSeq");
                        confirmBtn.setEnabled(true);
                        WSAlert.show(CertificationActivity.this, R.string.msg_cert_no_sent);
                    }
                } else if ("success".equals(result)) {
                    // Looks up the member record by the stored account sequence, updates it with
                    // the certified value and saves it before the screen closes.
                    MemberModel mm = MemberModel.getMemberInfoBySeq(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                    if ("P".equals(certDiv)) {
                        mm.setPHONE(phone);
                        mm.setPHONE_NATION(phoneNation);
                        mm.setPHONE_CERT_YN("Y");
                    } else {
                        mm.setEMAIL(email);
                        mm.setEMAIL_CERT_YN("Y");
                        // The e-mail branch also updates the status store's e-mail; the phone
                        // branch changes only the member record.
                        WSUtil.setStatus(WSStatusTypeEnum.email, email);
                    }
                    MemberModel.updateMemberInfo(mm);
                    WSUtil.setStatus(WSStatusTypeEnum.isCertification, "Y");

                    CertificationActivity.this.setResult(RESULT_CERTIFIED);
                    finish();
                } else {
                    WSAlert.show(CertificationActivity.this, R.string.msg_cert_no_wrong);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };
}
