/*
 * Runs three self-diagnosis checks from buttons and shows each outcome in the matching result
 * text. A click clears that check's result, shows a progress dialog held in the inherited
 * ringProgressDialog, and hands a SelfDiagnosisWorker tagged with a kind string to the inherited
 * mConnection; the second check asks for confirmation first. Outcomes come back as broadcasts. One
 * receiver handles successes and the other handles failures, and both pick the row from the "kind"
 * extra, so the three kind strings used here must match the ones the receivers compare against.
 * Both receivers are registered in onCreate before the click listeners are attached.
 */
package com.mellevan.withsea.more.selfdiagnosis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.more.serviceworker.SelfDiagnosisResponseWorker;
import com.mellevan.withsea.more.serviceworker.SelfDiagnosisWorker;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

/**
 * self diagnosis Activity
 */
public class SelfDiagnosisActivity extends WSAppCompatActivity implements View.OnClickListener {

    /************************************************************************
     * private field
     ***********************************************************************/
    /* 세팅박스 연결 */
    private Button check1Btn;

    /* 공유기(IP Hub) 연결 */
    private Button check2Btn;

    /* 세팅박스 상태 */
    private Button check3Btn;
    /**
     * Result rows for the three checks, in button order. Each is cleared when its check starts,
     * then filled in green on success or red on failure by the receivers below.
     */
    private TextView result1TextView;
    private TextView result2TextView;
    private TextView result3TextView;


    /************************************************************************
     * Activity Lifecycle
     ***********************************************************************/
// @formatter:off
    /**
     * used when Activity created<p>
     * @param savedInstanceState
     * Activity's previous state. "null" in case of first time.<p>
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setMember must run before the listeners are attached, because the buttons are null until
        // it runs. A failure at any step is logged through WSUtil and skips the later steps; for
        // example, the click listeners are not set if receiver registration throws.
        try {
            // Activity연결과 맴버변수 세팅
            setContentView(R.layout.more_selfdiagnosis_activity);
            setBackTitle(getString(R.string.title_activity_selfdiagnosis));

            // member 세팅
            setMember();

            // Receiver Regist
            registReceiver();

            //리스너 설정
            check1Btn.setOnClickListener(this);
            check2Btn.setOnClickListener(this);
            check3Btn.setOnClickListener(this);

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * used when Activity resumed<p>
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * set member variable<p>
     * @throws WSException
     */
    private void setMember() throws WSException {

        // Must run after setContentView, since the views are looked up in the layout set there.
        // Any failure is rethrown as WSException for onCreate to log.
        try {
            // find view with ID
            check1Btn = (Button) this.findViewById(R.id.check1Btn);
            check2Btn = (Button) this.findViewById(R.id.check2Btn);
            check3Btn = (Button) this.findViewById(R.id.check3Btn);
            result1TextView = (TextView) this.findViewById(R.id.result1TextView);
            result2TextView = (TextView) this.findViewById(R.id.result2TextView);
            result3TextView = (TextView) this.findViewById(R.id.result3TextView);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }


// @formatter:on


    /************************************************************************
     * Interface Class Listener
     ***********************************************************************/

    /**
     * 세팅박스 버튼 클릭시<p>
     */
    @Override
    public void onClick(View v) {
        // Dispatches on which button was pressed. In each branch the same kind string is passed to
        // the progress dialog and to the worker, and the receivers choose the row to update by
        // comparing against these strings.
        try {
            if (v.equals(check1Btn)) {

                // 앱 > 세팅박스 연결방법
                String kind = "appSetTopBox";
                // Clearing first keeps an old result from standing beside a new run. The row stays
                // empty until a broadcast for this kind arrives.
                result1TextView.setText("");

                // The dialog is kept in the inherited ringProgressDialog so that the success
                // receiver can dismiss it. A second click replaces the reference with the new
                // dialog.
                ringProgressDialog = new WSProgressDialog()
                        .show(this, this.getResources().getString(R.string.msg_wait_for_a_minute),
                                this.getResources().getString(R.string.msg_request_server), true, 10000, kind);

                // worker request
                SelfDiagnosisWorker work = new SelfDiagnosisWorker(getApplicationContext(), kind);
                // The outcome is not returned here; it arrives only through the broadcasts
                // registered in registReceiver.
                mConnection.work(work);
            } else if (v.equals(check2Btn)) {

                // Cleared at once, even if the user then answers No and no check runs.
                result2TextView.setText("");

                // alert dialog 생성
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

                // inflate alert
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.alert_view, null);

                TextView alert_title = (TextView) view.findViewById(R.id.alertTitle);
                TextView alert_content = (TextView) view.findViewById(R.id.alertContent);

                alert_title.setText(R.string.label_warning);
                alert_content.setText(R.string.msg_dialog_selfdiagnosis_content);

                // button alert once
                alert.setView(view);

                // Only the Yes button starts the hub check. No is given a null listener, which
                // just closes the dialog.
                alert.setPositiveButton(getApplicationContext().getResources().getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                    /**
                     * 확인 버튼 클릭시<p>
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Runs later, when Yes is tapped. Inside this listener, this refers to the
                        // listener, so the activity is reached through SelfDiagnosisActivity.this.
                        // Errors are caught here because they occur outside the outer try block.
                        try {

                            String kind = "setTopBoxHub";

                            // 세팅박스 > 공유기 연결방법
                            ringProgressDialog = new WSProgressDialog()
                                    .show(SelfDiagnosisActivity.this, SelfDiagnosisActivity.this.getResources().getString(R.string.msg_wait_for_a_minute),
                                            SelfDiagnosisActivity.this.getResources().getString(R.string.msg_request_server), true, 10000, kind);

                            // worker request
                            SelfDiagnosisWorker work = new SelfDiagnosisWorker(getApplicationContext(), kind);
                            mConnection.work(work);


                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                });
                alert.setNegativeButton(getApplicationContext().getResources().getString(R.string.label_no), null);
                // show() must come first, because it creates the dialog object that
                // AlertDialogCustomUtil receives.
                AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
            } else if (v.equals(check3Btn)) {

                String kind = "setTopBox";
                // 세팅박스 과부화 상태 체크
                result3TextView.setText("");

                ringProgressDialog = new WSProgressDialog()
                        .show(this, this.getResources().getString(R.string.msg_wait_for_a_minute),
                                this.getResources().getString(R.string.msg_request_server), true, 10000, kind);

                // worker request
                SelfDiagnosisWorker work = new SelfDiagnosisWorker(getApplicationContext(), kind);
                mConnection.work(work);
            }

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

// @formatter:off


    /************************************************************************
     * Receiver
     ***********************************************************************/
  /* 자가진단 성공 결과 리시버  */
    private BroadcastReceiver SelfDiagnosisResult = new BroadcastReceiver() {

        // Handles success broadcasts. It dismisses the progress dialog and then fills the row
        // chosen by the "kind" extra in green. An unknown kind changes no row. A missing extras
        // bundle throws after the dismiss, and that error is only logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // The null check covers a broadcast that arrives before any click has created a
                // dialog.
                if (ringProgressDialog != null) {
                    ringProgressDialog.dismiss();
                }

                String kind = intent.getExtras().getString("kind");

                if ("appSetTopBox".equals(kind)) {
                    result1TextView.setText(R.string.msg_dialog_selfdiagnosis_result1_success);
                    result1TextView.setTextColor(Color.parseColor("#0BC904"));

                } else if ("setTopBoxHub".equals(kind)) {
                    result2TextView.setText(R.string.msg_dialog_selfdiagnosis_result2_success);
                    result2TextView.setTextColor(Color.parseColor("#0BC904"));

                    // Only a successful hub check goes on to start a SelfDiagnosisResponseWorker
                    // through mConnection.
                    SelfDiagnosisResponseWorker work = new SelfDiagnosisResponseWorker(getApplicationContext());
                    mConnection.work(work);

                } else if("setTopBox".equals(kind)) {

                    // Both sizes are parsed as byte counts. A null or non-numeric value makes
                    // Long.parseLong throw, so the row stays empty and the error is only logged.
                    String totalSize = intent.getExtras().getString("totalSize");
                    String freeSize = intent.getExtras().getString("freeSize");

                    // si is true, so units are 1000-based. For example, "2000000000" becomes "2.0
                    // GB".
                    String strTotalSize = humanReadableByteCount(Long.parseLong(totalSize), true);
                    String strFreeSize = humanReadableByteCount(Long.parseLong(freeSize), true);

                    result3TextView.setText("TotalSize: "+strTotalSize+", FreeSize: "+strFreeSize);
                    result3TextView.setTextColor(Color.parseColor("#0BC904"));
                }

            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    /* 자가진단 실패 결과 리시버  */
    private BroadcastReceiver SelfDiagnosisDialogResult = new BroadcastReceiver() {

        // Handles failure broadcasts by writing the matching fail message in red. It selects the
        // row by the same three kind strings as the success receiver, and a missing extras bundle
        // is only logged.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                String kind = intent.getExtras().getString("kind");
                if ("appSetTopBox".equals(kind)) {
                    result1TextView.setText(R.string.msg_dialog_selfdiagnosis_result1_fail);
                    result1TextView.setTextColor(Color.parseColor("#FF0000"));
                } else if ("setTopBoxHub".equals(kind)) {
                    result2TextView.setText(R.string.msg_dialog_selfdiagnosis_result2_fail);
                    result2TextView.setTextColor(Color.parseColor("#FF0000"));
                } else if ("setTopBox".equals(kind)) {
                    result3TextView.setText(R.string.msg_dialog_selfdiagnosis_result3_fail);
                    result3TextView.setTextColor(Color.parseColor("#FF0000"));
                }

            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    /**
     * regist Receiver<p>
     * @throws WSException
     */
    private void registReceiver() throws WSException {
        // Successes come in on one action and failures on another, each with its own receiver. A
        // registration error is rethrown for onCreate to log.
        try {
            // registering activity inner Receiver
            registWSReceiver(SelfDiagnosisResult, new IntentFilter("com.mellevan.SELF_DIAGNOSIS_RESULT_INTENT"));

            // registering activity inner Receiver
            registWSReceiver(SelfDiagnosisDialogResult, new IntentFilter("com.mellevan.SELF_DIAGNOSIS_DIALOG_INTENT"));

        } catch (Exception e) {
            throw new WSException(e);
        }
    }
// @formatter:on







    public static String humanReadableByteCount(long bytes, boolean si) throws WSException{
        // Formats a byte count with one decimal place and a unit prefix. The method is static, so
        // it needs no activity instance.
        try {
            int unit = si ? 1000 : 1024;
            // Values below one unit, including zero and negatives, are returned unscaled. For
            // example, 999 with si gives "999 B".
            if (bytes < unit) return bytes + " B";
            // exp is the number of whole unit steps. For 1500000 with si, log(1500000)/log(1000)
            // is about 2.06, so exp is 2.
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            // The prefix letter is taken at index exp-1, and "i" is appended for binary units;
            // with si false, 2048 gives exp 1 and "Ki". The letters stop at E, the largest prefix
            // any long value can reach.
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
            // Divides by unit^exp and prints one decimal: 1500000 gives "1.5 MB" and 2048 gives
            // "2.0 KiB". String.format uses the default locale, so the decimal mark can vary.
            return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }catch(Exception e){
            throw new WSException(e);
        }
    }


}
