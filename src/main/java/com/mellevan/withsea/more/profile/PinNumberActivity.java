/*
 * Takes one code typed into a text field and, when the toolbar confirm item is pressed, sends it
 * to the web service chosen by its prefix. An AA code registers an agent code. An "ok" reply
 * becomes a local billing row and the agent code is saved in status, while known reply words show
 * a notice. A PC code asks for a free provision and, on success, chains a coupon refresh whose
 * JSON reply goes to WSUtil.makePrevBilling; the exact text "withsea" runs that refresh directly.
 * Each request sends the stored account sequence and the app code, and its reply is handled in a
 * callback given to requestWebServiceAsync.
 */
package com.mellevan.withsea.more.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.controls.WSEditText;

import org.json.JSONObject;

/**
 * Screen for entering a code; it builds no dialog until the confirm item is pressed.
 */
public class PinNumberActivity extends WSAppCompatActivity {

    /**
     * Set in onCreate and read on every confirm, so a failed layout inflation leaves it null and
     * the confirm path then throws into its own catch.
     */
    private WSEditText pinNumber;
    private MenuItem confirmBtn=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Inflation and view lookup share one try, so a failure here is logged and the screen
            // keeps running with whatever was set before it.
            setContentView(R.layout.more_my_profile_pin_number_activity);
            setBackTitle(getString(R.string.label_account_pinnumber));

            pinNumber = (WSEditText) findViewById(R.id.pin_number);


        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Closes the soft keyboard before any alert appears, so the keyboard does not cover the reply
     * dialog.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view there is no window token to pass, so the call is skipped and
            // nothing happens.
            if(getCurrentFocus()!=null){
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The confirm item comes from this menu resource, and onOptionsItemSelected reacts
            // only to its id.
            getMenuInflater().inflate(R.menu.with_popmsg_confirm, menu);
            confirmBtn = menu.findItem(R.id.confirm);
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        // Returning true keeps the menu shown even if inflation threw and was logged.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Any other item, such as the back arrow, skips the code handling and goes straight to
            // the superclass call at the end.
            if (item.getItemId() == R.id.confirm) {
                try {
                    hideKeyboard();
                    // The text is sent exactly as typed; only the prefix checks below use an
                    // upper-case copy, so "aa12" follows the AA branch but is sent as "aa12".
                    String pin = pinNumber.getText().toString();


                    // Empty input or a single character matches no branch, so nothing is sent and
                    // no message is shown.
                    if (!TextUtils.isEmpty(pin) && pin.length()>=2) {
                        // Prefixes are tested in order AA, KK, PC, then the exact word, and the
                        // first match wins, so each code takes one branch only.
                        if(pin.toUpperCase().startsWith("AA")) {
                            //에이전트 코드

                            WSWebServiceManager WSM = new WSWebServiceManager();
                            WSM.addParam("work", "agentCodeRequest");
                            WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                            // The agent code itself is the only value from the user in this
                            // request.
                            WSM.addParam("agentCode", pin);
                            WSM.addParam("appCode", WSConfig.appCode);
                            WSM.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse(){
                                @Override
                                public void onEnd(String ret) {
                                    try {
                                        // The dialog and its custom view are built before the
                                        // reply is examined, and only the branches that call
                                        // inAlert.show() use them.
                                        AlertDialog.Builder inAlert = new AlertDialog.Builder(PinNumberActivity.this,R.style.AlertDialogStyle);
                                        LayoutInflater inflater = (LayoutInflater) PinNumberActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View view = inflater.inflate(R.layout.alert_view,null);

                                        TextView alert_title = (TextView) view.findViewById(R.id.alertTitle);
                                        TextView alert_content = (TextView) view.findViewById(R.id.alertContent);

                                        alert_title.setText(R.string.label_withsea_notice);

                                        inAlert.setView(view);
                                        // A null listener means the close button only dismisses
                                        // the dialog.
                                        inAlert.setNegativeButton(R.string.label_close, null);

                                        // The length test needs more than two characters, so a
                                        // reply of exactly "ok" fails this check and falls through
                                        // to the later cases.
                                        if(ret!=null&&ret.length()>2&&ret.substring(0,2).equals("ok")) {
                                            // The reply is split on "|", which is escaped because
                                            // the pattern is a regex. Field 0 holds the "ok"
                                            // marker and fields 1 to 8 are read by position, so a
                                            // reply with fewer than nine fields throws inside
                                            // this try. In that case no billing row is written and
                                            // no dialog is shown.
                                            String[] retArr = TextUtils.split(ret,"\\|");
                                            String purchaseTimeStamp = retArr[1];
                                            String agentCode = retArr[2];
                                            String saleNo = retArr[3];
                                            String itemName = retArr[4];
                                            String itemDesc = retArr[5];
                                            String paidTerm = retArr[6];
                                            String paidTermUnit = retArr[7];
                                            String pType = retArr[8];

                                            BillingModel billingModel = new BillingModel();
                                            // The fixed "N" flags and empty activation dates come
                                            // from this code; the product, sale, term and type
                                            // values are copied from the reply fields read above.
                                            billingModel.setACTIVATIONDIV("N");
                                            billingModel.setACTIVATIONEND("");
                                            billingModel.setACTIVATIONSTART("");
                                            billingModel.setCONSUMEYN("N");
                                            // The agent code from the reply is stored as the order
                                            // id, so the billing row can be traced back to the
                                            // code that created it.
                                            billingModel.setORDERID(agentCode);
                                            billingModel.setSUBSCRIPTDIV("N");
                                            billingModel.setPTYPE(pType);
                                            billingModel.setSALENO(saleNo);
                                            billingModel.setPRODUCTNAME(itemName);
                                            billingModel.setPRODUCTDESC(itemDesc);
                                            billingModel.setPURCHASETIME(purchaseTimeStamp);
                                            billingModel.setPAIDTERM(paidTerm);
                                            billingModel.setPAIDTERMUNIT(paidTermUnit);

                                            // The row is stored before the agent code is saved in
                                            // status, so if the insert throws, neither is saved
                                            // and no success dialog appears.
                                            BillingModel.insert(billingModel);

                                            WSUtil.setStatus(WSStatusTypeEnum.agentCode, agentCode);

                                            String msg = getString(R.string.msg_agent_code_registed);
                                            alert_content.setText(msg);
                                            // The success dialog is shown only after both the
                                            // billing row and the status value are written.
                                            AlertDialogCustomUtil.alertDialogButtonCustom(inAlert.show());
                                        } else if("NOTEXISTCODE".equals(ret)) {
                                            //해당 코드는 존재하지 않습니다.
                                            WSAlert.show(PinNumberActivity.this, R.string.msg_agent_code_wrong);
                                        } else if("EXISTACCOUNT".equals(ret)) {
                                            //이 디바이스에선 이미 등록되었습니다.
                                            alert_content.setText(R.string.msg_agent_code_only_one);
                                            // This reply reuses the shared dialog, while
                                            // NOTEXISTCODE above uses WSAlert instead.
                                            AlertDialogCustomUtil.alertDialogButtonCustom(inAlert.show());
                                        } else if(ret.startsWith("PREVBUY")) {
                                            // The suffix after "PREVBUY" picks the message: "_A"
                                            // and "_B" each show their own text, and any other
                                            // ending shows nothing.
                                            if(ret.endsWith("_A")) {
                                                //이미 다른 디바이스에서 컨텐츠를 구매하었습니다. 고객센터로 문의 하십시오.
                                                alert_content.setText(R.string.msg_agent_failed);
                                                AlertDialogCustomUtil.alertDialogButtonCustom(inAlert.show());
                                            } else if(ret.endsWith("_B")) {
                                                //이미 완료된 사용자입니다. 고객센터로 문의 하십시오.
                                                alert_content.setText(R.string.msg_agent_code_not_user);
                                                AlertDialogCustomUtil.alertDialogButtonCustom(inAlert.show());
                                            }
                                        }

                                    } catch (Exception e) {
                                        // Catches both the short-reply case from the field split
                                        // and any failure while building or showing the dialog.
                                        WSUtil.saveExceptionInfo(e);
                                    }
                                }
                            });
                        } else if(pin.toUpperCase().startsWith("KK")) {
                            //KK로 시작하는 코드는 받아들이지만 처리하지 않는다
                        } else if(pin.toUpperCase().startsWith("PC")) {
                            //쿠폰 업데이트 이관번호

                            WSWebServiceManager WSM = new WSWebServiceManager();
                            // The whole typed code is sent as the provision code, with its "PC"
                            // prefix kept.
                            WSM.addParam("work", "freeProvision");
                            WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                            WSM.addParam("provisionCode", pin);
                            WSM.addParam("appCode", WSConfig.appCode);
                            WSM.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse(){
                                @Override
                                public void onEnd(String ret) {
                                    try {
                                        // Only the exact word "SUCCESS" starts the refresh; the
                                        // other known words each show one alert, and an unknown
                                        // reply shows nothing.
                                        if ("SUCCESS".equals(ret)) {
                                            // A second request is built inside the first reply's
                                            // callback, so the refresh runs only after the
                                            // provision has succeeded.
                                            WSWebServiceManager WSM = new WSWebServiceManager();
                                            WSM.addParam("work", "couponRefresh");
                                            WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                                            WSM.addParam("appCode", WSConfig.appCode);
                                            WSM.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse() {
                                                @Override
                                                public void onEnd(String ret) {
                                                    try {

                                                        // The refresh reply must be a JSON object; if
                                                        // parsing throws, makePrevBilling is not called and
                                                        // the success alert is skipped.
                                                        JSONObject jObj = new JSONObject(ret);
                                                        WSUtil.makePrevBilling(jObj);
                                                        // The success message appears only after
                                                        // makePrevBilling has returned, so the user is not
                                                        // told of success while billing is still
                                                        // unprocessed.
                                                        WSAlert.show(PinNumberActivity.this, R.string.msg_free_provision_success);
                                                    } catch (Exception e) {
                                                        WSUtil.saveExceptionInfo(e);
                                                    }
                                                }
                                            });
                                        } else if ("NOTEXISTCODE".equals(ret)) {
                                            //등록되지 않은 프리다비전 등록번호 입니다.
                                            WSAlert.show(PinNumberActivity.this, R.string.msg_free_provision_notexistcode);
                                        } else if ("WRONGDATE".equals(ret)) {
                                            //유효기간이 만료되었습니다.
                                            WSAlert.show(PinNumberActivity.this, R.string.msg_free_provision_wrongdate);
                                        } else if ("OVERLIMIT".equals(ret)) {
                                            //사용횟수를 초과하였습니다.
                                            WSAlert.show(PinNumberActivity.this, R.string.msg_free_provision_overlimit);
                                        } else if ("EXISTACCOUNT".equals(ret)) {
                                            //이미 등록된 계정입니다.
                                            WSAlert.show(PinNumberActivity.this, R.string.msg_free_provision_existaccount);
                                        } else if ("USEAGENTCODE".equals(ret)) {
                                            //이미 에이전트 코드가 등록 되었습니다.
                                            WSAlert.show(PinNumberActivity.this, R.string.msg_free_provision_useagentcode);
                                        } else if ("SUBSCRIBER".equals(ret)) {
                                            //이미 구독서비스 구독중입니다.
                                            WSAlert.show(PinNumberActivity.this, R.string.msg_free_provision_subscriber);
                                        }
                                    } catch (Exception e) {
                                        WSUtil.saveExceptionInfo(e);
                                    }
                                }
                            });
                        } else if(pin.equals("withsea")) {
                            //"withsea" 입력 시 쿠폰 정보를 서버에서 다시 받아온다
                            WSWebServiceManager WSM = new WSWebServiceManager();
                            // Same refresh request as after a successful PC code, sent without a
                            // provision step; the match is exact and case-sensitive, unlike the
                            // prefix checks.
                            WSM.addParam("work", "couponRefresh");
                            WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                            WSM.addParam("appCode", WSConfig.appCode);
                            WSM.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse(){
                                public void onEnd(String ret) {
                                    try {

                                        // As with the PC path, a reply that is not a JSON object
                                        // is logged and no message is shown.
                                        JSONObject jObj = new JSONObject(ret);
                                        WSUtil.makePrevBilling(jObj);
                                        WSAlert.show(PinNumberActivity.this, R.string.msg_coupon_refresh);
                                    } catch(Exception e) {
                                        WSUtil.saveExceptionInfo(e);
                                    }
                                }
                            });
                        } else {
                            //기타 오입력
                            WSAlert.show(this, R.string.msg_agent_code_wrong);
                        }
                    }

                }catch(Exception e){
                    // Errors thrown while the requests are being set up are logged here; errors
                    // inside the callbacks are caught in the callbacks themselves.
                    WSUtil.saveExceptionInfo(e);
                }
            }

        } catch(Exception e) {
            // This outer handler wraps the exception in a WSException, while the inner handler
            // logs it as it is.
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        // The superclass result is returned even when the confirm item was handled above.
        return super.onOptionsItemSelected(item);
    }

}
