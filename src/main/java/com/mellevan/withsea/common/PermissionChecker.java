/*
 * Manages Android runtime permissions for four permission groups, each tied to a request code by
 * PermissionE. A caller checks a group with isPermChecked and, if it is not fully granted, calls
 * requestPerm. requestPerm either shows an explanation dialog whose confirm button issues the
 * system request, or, when the group was asked before and the system will no longer show its
 * prompt, shows a dialog leading to the app's settings page. procResult takes the system's result
 * for a request code and records that code in the stored permissionQuestion status, so later
 * requestPerm calls can tell the group was asked; it then shows a denial message or notifies the
 * listener.
 */
package com.mellevan.withsea.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.HashMap;
import java.util.Map;

public class PermissionChecker {

    /**
     * Each constant's value is both the request code passed to requestPermissions and the token
     * stored in permissionQuestion, so the values must stay distinct; with a duplicate value, the
     * static map would keep only the last constant.
     */
    public enum PermissionE {
        AUDIO (1230),
        CAMERA (1231),
        ESS (1232),
        SMS (1233);

        private final int value;

        private static final Map<Integer,PermissionE> PERMISSION_MAP;
        static{
            PERMISSION_MAP = new HashMap<>();
            for(PermissionE useTimePermission : values()){
                PERMISSION_MAP.put(useTimePermission.getValue(),useTimePermission);
            }
        }

        PermissionE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for a code that no constant carries; procResult's switch on that null
         * throws, and the error reaches its caller as WSException.
         */
        public static PermissionE getByValue( int value ){
            return PERMISSION_MAP.get( value );
        }
    }


    /**
     * procResult calls onComplete only when every permission in the result was granted, so
     * isAllowAll is always true there; a denial is reported by an alert instead.
     */
    public interface PermissionCheckerCompleteListener{
        void onComplete(boolean isAllowAll, PermissionE permissionE);
    }

    /**
     * Created eagerly at class load, and the private constructor keeps it the only instance; it
     * holds no per-activity state, so the Activity is passed into every call.
     */
    private static final PermissionChecker ourInstance = new PermissionChecker();

    public static PermissionChecker getInstance(){
        return  ourInstance;
    }

    private PermissionChecker(){
    }

    // 권한(1)전화:READ_PHONE_STATE (2)아웃고잉콜:CALL_PHONE (3)GPS:ACCESS_FINE_LOCATION,(4)데이터:
    // WRITE/READ_EXTERNAL_STORAGE (5)연락처:READ_CONTACTS
    private String[] essPermissions ={Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.CALL_PHONE,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_CONTACTS};
    /**
     * These arrays are read by isPermChecked, by requestPerm and by its confirm handler, so
     * changing one changes what is checked, what is asked for and what decides the settings
     * fallback.
     */
    private String[] cameraPermissions ={Manifest.permission.CAMERA};
    private String[] audioPermissions ={Manifest.permission.RECORD_AUDIO};
    private String[] smsPermissions ={Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS};

    public boolean isPermChecked(Activity act, PermissionE permE ) {

        // Before Android 6.0 (API 23), permissions are granted at install time, so there is
        // nothing to check at runtime.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
            return true;

        // Every constant has a case below, so the empty default remains only if a constant is
        // added without one; the loop then runs zero times and the group is reported as granted.
        String[] selectPermissions = {};         // 요청 권한을 저장할 배열 변수
        switch (permE) {
            case CAMERA:
                selectPermissions=cameraPermissions;
                break;
            case AUDIO:
                selectPermissions=audioPermissions;
                break;
            case SMS:
                selectPermissions=smsPermissions;
                break;
            case ESS:
                selectPermissions=essPermissions;
                break;
        }

        // Stops at the first permission not granted; for ESS, all six must be granted for a true
        // result.
        for(int i=0;i<selectPermissions.length;i++) {
            if(act.checkSelfPermission(selectPermissions[i]) != PackageManager.PERMISSION_GRANTED) { //권한 하나라도 거부면 false
                return false;
            }
        }
        return true;
    }

    public void requestPerm( Activity act, PermissionChecker.PermissionE permE ) throws WSException {
        try {

            // The dialog view is built before the branch is chosen, but only the explanation path
            // uses it, since OpenSetting inflates its own.
            AlertDialog.Builder alert = new AlertDialog.Builder(act, R.style.AlertDialogStyle);
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.alert_view, null, false);

            String msg="";
            String[] permissions = {};
            switch (permE) {
                case CAMERA:
                    msg = act.getString( R.string.msg_perm_use_camera );
                    permissions=cameraPermissions;
                    break;
                case AUDIO:
                    msg = act.getString( R.string.msg_perm_use_mic );
                    permissions=audioPermissions;
                    break;
                case SMS:
                    msg = act.getString( R.string.msg_perm_use_sms );
                    permissions=smsPermissions;
                    break;
                case ESS:
                    msg = act.getString( R.string.msg_perm_use_ess );
                    permissions=essPermissions;
                    break;
            }

            // Example: CAMERA was denied with "don't ask again" after procResult stored "|1231";
            // the camera is not granted, no rationale is shown and "1231" is present, so this
            // becomes true. On a first request the stored string lacks "1231", so the explanation
            // dialog is shown even though no rationale would be offered.
            boolean checkNoShow = false;
            for(int i=0;i<permissions.length;i++) {
                boolean shouldShowRationale = act.shouldShowRequestPermissionRationale(permissions[i]);
                String pQuestion =  WSUtil.getStatus( WSStatusTypeEnum.permissionQuestion );
                // A substring test on the "|"-joined stored codes. A group is treated as
                // permanently denied only when it was asked before and the system no longer shows
                // a rationale for at least one permission that is not granted.
                if (act.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED
                        && !shouldShowRationale && pQuestion.contains( ""+permE.getValue()))
                    checkNoShow = true;
            }

            if( checkNoShow )
            {  //이미 요청했던 권한이 거부된 상태라 Permission Request가 노출되지
                // 않으므로 User가 직접 권한을 설정할 수 있도록 설정 화면을 표시한다.
                OpenSetting( act, permE );
            }else {
                ((TextView) view.findViewById(R.id.alertTitle)).setText(R.string.label_perm_confirm);
                ((TextView) view.findViewById(R.id.alertContent)).setText(msg);
                alert.setView(view);
                // The request code passed here is permE's value, which procResult turns back into
                // the group through getByValue. Exceptions in this handler are saved rather than
                // thrown, because it runs after requestPerm has returned, outside its try block.
                alert.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // 사용자가 확인을 선택하면 해당 권한을 요청
                            switch (permE) {
                                case CAMERA:
                                    act.requestPermissions(cameraPermissions, permE.getValue());
                                    break;
                                case AUDIO:
                                    act.requestPermissions(audioPermissions, permE.getValue());
                                    break;
                                case SMS:
                                    act.requestPermissions(smsPermissions, permE.getValue());
                                    break;
                                case ESS:
                                    act.requestPermissions(essPermissions, permE.getValue());
                                    break;
                            }
                        }catch(Exception e){
                            WSUtil.saveExceptionInfo( e );
                        }
                    }});
                // show() creates and displays the dialog, and the returned dialog is then passed
                // to AlertDialogCustomUtil.
                AlertDialogCustomUtil.alertDialogButtonCustom( alert.show() );
            }
        }catch(Exception e){
            // Any failure while building the dialog, such as a missing resource, reaches the
            // caller wrapped in WSException.
            throw new WSException(e);
        }
    }

    public void procResult(Activity act, int requestCode, String[] permissions, int[] grantResults, PermissionCheckerCompleteListener listener ) throws WSException {

        String msg="";
        try {
            if( grantResults == null || grantResults.length == 0 )
                return;
            // The code is recorded whether the user granted or denied, and before the pass check,
            // so from then on requestPerm treats the group as already asked. Example: an empty
            // status becomes "|1233" after an SMS result, and a later CAMERA result makes it
            // "|1233|1231"; the contains test stops the same code from being appended twice.
            String permissionQuestion = WSUtil.getStatus(WSStatusTypeEnum.permissionQuestion);
            if( !permissionQuestion.contains( ""+requestCode)) {
                WSUtil.setStatus(WSStatusTypeEnum.permissionQuestion, permissionQuestion + "|" + requestCode);
            }

            PermissionE permission = PermissionE.getByValue( requestCode );
            switch( permission ){
                case CAMERA:
                    msg = act.getString( R.string.msg_perm_use_camera );
                    break;
                case AUDIO:
                    msg = act.getString( R.string.msg_perm_use_mic );
                    break;
                case SMS:
                    msg = act.getString( R.string.msg_perm_use_sms );
                    break;
                case ESS:
                    msg = act.getString( R.string.msg_perm_use_ess );
                    break;
            }
            boolean pass = true;
            // Any denial fails the whole group. An empty result array, as when the request is
            // cancelled, returns early above without recording or notifying.
            for( int result : grantResults )
                if( result != PackageManager.PERMISSION_GRANTED )
                    pass = false;
            // A denial shows the group's usage message through WSAlert and does not call the
            // listener, so a caller waiting on onComplete hears nothing in that case.
            if (!pass)
                WSAlert.show(act, msg);
            else if( listener != null )
                listener.onComplete( true, permission );
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Reached only from requestPerm when the system prompt can no longer appear; it explains that
     * the permission is needed to continue and offers to open the settings page.
     */
    private void OpenSetting( Activity act, PermissionE permission ) throws WSException {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(act, R.style.AlertDialogStyle);
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.alert_view, null, false);

            ((TextView) view.findViewById(R.id.alertTitle)).setText(R.string.label_perm_confirm);
            switch( permission ){
                case CAMERA:
                    ((TextView) view.findViewById(R.id.alertContent)).setText(R.string.msg_perm_to_continue_use_camera);
                    break;
                case AUDIO:
                    ((TextView) view.findViewById(R.id.alertContent)).setText(R.string.msg_perm_to_continue_use_mic);
                    break;
                case SMS:
                    ((TextView) view.findViewById(R.id.alertContent)).setText(R.string.msg_perm_to_continue_use_sms);
                    break;
                case ESS:
                    ((TextView) view.findViewById(R.id.alertContent)).setText(R.string.msg_perm_to_continue_use_ess);
                    break;
            }

            alert.setView(view);
            alert.setPositiveButton(R.string.label_perm_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a package URI for this app, so
                        // ACTION_APPLICATION_DETAILS_SETTINGS opens its own details page, where
                        // the user can grant the permission by hand.
                        Uri uri = Uri.fromParts("package", act.getPackageName(), null);
                        intent.setData(uri);
                        act.startActivity(intent);
                    }catch(Exception e){
                        WSUtil.saveExceptionInfo( e );
                    }
                }});
            // A null listener on the cancel button only dismisses the dialog and leaves the
            // permission as it is.
            alert.setNegativeButton(R.string.label_cancel,null);
            AlertDialogCustomUtil.alertDialogButtonCustom( alert.show() );

        }catch(Exception e){
            throw new WSException(e);
        }
    }
}
