/*
 * Checks the typed ID, sends it to the server, and turns the single string reply into an alert.
 * The button handler calls requestFindPassword, which shows a progress dialog before sending. The
 * receiver registered in onCreate dismisses that dialog and picks an alert by comparing the reply
 * with PasswordResultType values. Only a mailSend reply closes the screen, and only after its
 * alert is dismissed. Every other outcome leaves the user on the form to try again.
 */
package com.mellevan.withsea.member;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.login.WSPrtclFindPassword;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.type.WSWorkType;
import com.mellevan.withsea.type.login.PasswordResultType;
import com.mellevan.withsea.util.WSUtil;

import org.json.JSONObject;

/**
 * Find password: sends "findPassword" with the user ID; the server mails a new password to the
 * account's address and answers on FIND_PASSWORD_INTENT (mailSend, noId, notSmtp, noEmail,
 * onVessel).
 */
public class FindPasswordActivity extends WSAppCompatActivity {

    private EditText idEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.member_find_password_activity);
            setBackTitle(getString(R.string.title_activity_find_password));
            // Registered in onCreate, before the button can trigger a request.
            registWSReceiver(findPasswordReceiver, new IntentFilter("com.mellevan.FIND_PASSWORD_INTENT"));

            idEdit = (EditText) findViewById(R.id.find_password_id);
            findViewById(R.id.find_password_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // requestFindPassword wraps any failure in a WSException; here it is only
                        // recorded and the screen stays as it was.
                        requestFindPassword();
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void requestFindPassword() throws WSException {
        try {
            // Trimmed so that an entry of only spaces counts as empty; the ID is otherwise sent in
            // the case it was typed.
            String id = idEdit.getText().toString().trim();
            if (id.isEmpty()) {
                WSAlert.show(this, R.string.msg_member_input_id);
                return;
            }

            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setHeader("work", WSWorkType.FIND_PASSWORD);
            maker.setBody(WSPrtclFindPassword.userID, id);
            // The message holds only the work header and the user ID.
            final JSONObject cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclFindPassword.class);

            // The dialog is kept in the inherited field so that the receiver can dismiss it when
            // the answer arrives.
            ringProgressDialog = new WSProgressDialog().show(this, getString(R.string.msg_wait_for_a_minute), getString(R.string.msg_sending_data), true, 10000);
            sendMessage(cbjson);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private BroadcastReceiver findPasswordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ringProgressDialog != null) {
                    ringProgressDialog.dismiss();
                }
                // A missing extra gives null, which equals none of the compared types, so it ends
                // in the generic failure alert.
                String result = intent.getStringExtra("findPasswordResponse");
                if (PasswordResultType.mailSend.equals(result)) {
                    // The new password is on its way: back to the login screen once read.
                    WSAlert.show(FindPasswordActivity.this, R.string.msg_find_password_mail_send, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                } else if (PasswordResultType.noId.equals(result)) {
                    WSAlert.show(FindPasswordActivity.this, R.string.msg_not_exist_id);
                } else if (PasswordResultType.noEmail.equals(result)) {
                    WSAlert.show(FindPasswordActivity.this, R.string.msg_find_password_no_email);
                } else if (PasswordResultType.onVessel.equals(result)) {
                    WSAlert.show(FindPasswordActivity.this, R.string.msg_find_password_on_vessel);
                } else {
                    // Any reply not tested above ends here, including notSmtp and unknown values.
                    WSAlert.show(FindPasswordActivity.this, R.string.msg_find_password_fail);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };
}
