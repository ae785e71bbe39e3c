package com.mellevan.withsea;

import android.content.Intent;
import android.os.Bundle;

import com.mellevan.withsea.blacklist.BlackListActivity;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.member.LoginActivity;
import com.mellevan.withsea.settopboxauth.SetTopBoxAuthActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.UUID;

/**
 * Start switch, shown after the permission check and again after the blacklist is lifted or the
 * set-top box is authenticated. It sends the user on, first match wins:
 * a stored blacklist key -> BlackListActivity; on a vessel whose set-top box is not authenticated
 * in this process -> SetTopBoxAuthActivity; signed in (accountSeq stored) -> InitActivity, which
 * loads the friends and opens the main screen; a device language the app has no text for ->
 * LanguageActivity; otherwise -> LoginActivity.
 */
public class GateWayActivity extends WSAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The machine key identifies this installation to the server (login, registration,
            // file sends); it is made once, on the first start.
            if (WSUtil.getStatus(WSStatusTypeEnum.machineKey).isEmpty()) {
                WSUtil.setStatus(WSStatusTypeEnum.machineKey, UUID.randomUUID().toString());
            }

            Intent itnt = new Intent(this, nextScreen());
            startActivity(itnt);
            finish();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private Class<?> nextScreen() throws WSException {
        try {
            if (!WSUtil.getStatus(WSStatusTypeEnum.blackListKey).isEmpty()) {
                return BlackListActivity.class;
            }
            if ("VESSEL".equals(WSUtil.getStatus(WSStatusTypeEnum.place)) && !WSAppCompatActivity.isSetTopBoxAuth) {
                return SetTopBoxAuthActivity.class;
            }
            if (!WSUtil.getStatus(WSStatusTypeEnum.accountSeq).isEmpty()) {
                return InitActivity.class;
            }
            // Same test as LanguageActivity, which asks for a language only in this case.
            String strLanguage = getResources().getConfiguration().locale.getLanguage();
            if (!strLanguage.equals("ko") && !strLanguage.equals("en") && !strLanguage.equals("zh") && !strLanguage.equals("cn")) {
                return LanguageActivity.class;
            }
            return LoginActivity.class;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
