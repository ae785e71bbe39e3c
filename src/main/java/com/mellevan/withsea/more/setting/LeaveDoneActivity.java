package com.mellevan.withsea.more.setting;

import android.os.Bundle;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

/**
 * Last screen after leaving the service: the account data is already wiped, so it only tells the
 * user so and closes the app.
 */
public class LeaveDoneActivity extends WSAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.more_setting_leave_done_activity);
            setBackTitle(getString(R.string.title_activity_leave_done));

            findViewById(R.id.leave_done_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                }
            });
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
