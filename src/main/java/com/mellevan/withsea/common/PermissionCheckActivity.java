/*
 * Shows a screen that explains the required permissions and moves on to GateWayActivity once the
 * ESS permission group is granted. The confirm button requests the group through
 * PermissionChecker, or goes straight ahead below Android M. The system's answer is forwarded to
 * PermissionChecker.procResult, and onResume checks the grant again each time the activity returns
 * to the foreground.
 */
package com.mellevan.withsea.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.mellevan.withsea.GateWayActivity;
import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

public class PermissionCheckActivity extends Activity {


    private Button confirmBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.common_permission_check_activity);
            setView();
            setEvent();
        }catch(Exception e){
            WSUtil.saveExceptionInfo( e );
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs again on every resume, including after the system permission dialog closes, so
            // a granted ESS group leads to GateWayActivity without needing a completion listener.
            if (PermissionChecker.getInstance().isPermChecked( this, PermissionChecker.PermissionE.ESS ))
                goGateWay();
            Log.d("PERM","T");
        }catch(Exception e){
            WSUtil.saveExceptionInfo(e);
        }
    }

    private void goGateWay() throws WSException {
        try {
            Intent intent = new Intent(this, GateWayActivity.class);
            // NEW_TASK with CLEAR_TASK starts the gateway in a fresh task and removes this
            // activity, so Back cannot return to it; EXCLUDE_FROM_RECENTS keeps the task out of
            // the recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void setView() throws WSException {
        try {
            this.confirmBtn = (Button) findViewById(R.id.check_btn);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void setEvent() throws WSException {
        try {
            this.confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 필수 권한 요청
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            // Before Android M, permissions are granted at install time, so there
                            // is nothing to request and the gateway opens directly.
                            goGateWay();
                        } else {
                            PermissionChecker.getInstance().requestPerm(PermissionCheckActivity.this, PermissionChecker.PermissionE.ESS);
                        }
                    }catch(Exception e){
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {

            // No listener is passed: procResult shows a message on denial, and success is picked
            // up by onResume.
            PermissionChecker.getInstance().procResult(PermissionCheckActivity.this, requestCode, permissions, grantResults, null);
        }catch(Exception e){
            WSUtil.saveExceptionInfo( e );
        }

    }


}
