/*
 * Renders purchased billing items as list rows, each with a use button that asks the server to
 * activate that purchase. getView fills a row from the BillingModel at its position. It sets the
 * button label from the activation state and the enabled flag from the stored mpsSubscriptionYN
 * status, then wires a click that sends a purchaseUse request. The async reply updates the model's
 * activation, the shared WSUtil status values and the list, shows an alert, and broadcasts a local
 * refresh intent.
 */
package com.mellevan.withsea.more.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BillingUseListArrayAdapter extends ArrayAdapter<BillingModel> {
    private Activity activity;
    /**
     * The list whose entries are bound and, after a successful use, removed; holding it lets the
     * click callback remove the exact item it was created for.
     */
    private ArrayList<BillingModel> items;
    /**
     * Turns the purchase time into local "yyyy-MM-dd HH:mm:ss" text before WSUtil converts it for
     * display; one instance serves every row.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);

    public BillingUseListArrayAdapter(Activity activity, ArrayList<BillingModel> items) {
        super(activity, 0, items);
        this.activity = activity;
        this.items = items;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Any failure in binding, such as a non-numeric purchase time, is caught at the end
            // and logged, and the row is returned as far as it was filled.
            final BillingModel item = items.get(position);
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows are reused as they are, so the button state below is set on both
            // branches to clear what a previous item left.
            if (convertView == null) {
                // inflate UI from XML file
                convertView = vi.inflate(R.layout.more_billing_billing_use_list_row, parent, false);
            }

            TextView productName = (TextView)convertView.findViewById(R.id.product_name);
            TextView saleDate = (TextView)convertView.findViewById(R.id.sale_date);
            TextView saleNo = (TextView)convertView.findViewById(R.id.sale_no);
            Button useBtn = (Button)convertView.findViewById(R.id.use_btn);

            // A W activation marks a purchase the server has not yet confirmed; its button reads
            // as waiting and takes no clicks.
            if(item.getACTIVATIONDIV().equals(BillingModel.ACTIVATIONDIVENUM.W)) {
                useBtn.setText(activity.getString(R.string.label_product_use_server_wait));
                useBtn.setClickable(false);
            } else {
                useBtn.setText(activity.getString(R.string.label_product_use));
                useBtn.setClickable(true);
            }

            // The purchase time is held as epoch milliseconds in a string, so parsing fails on
            // anything non-numeric and the whole row falls to the catch below.
            Date pDate = new Date(Long.parseLong(item.getPURCHASETIME()));
            saleDate.setText(String.format("%s : %s", WithSeaApp.getContext().getString(R.string.label_purchase_time), WSUtil.getSystemDateTimeStr(sdf.format(pDate))));

            saleNo.setText(item.getSALENO());

            // While a subscription is active (status "Y") the button is disabled; the click
            // handler checks the same status again and only shows an alert.
            if(WSUtil.getStatus(WSStatusTypeEnum.mpsSubscriptionYN).equals("Y")) {
                useBtn.setEnabled(false);
            } else {
                useBtn.setEnabled(true);
            }

            useBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //product 사용 버튼 click

                        if(WSUtil.getStatus(WSStatusTypeEnum.mpsSubscriptionYN).equals("Y")) {
                            WSAlert.show(activity, R.string.msg_billing_product_use_alert_by_subscription);
                        } else {
                            // Blocks further clicks while the request is in flight;
                            // notifyDataSetChanged in every reply branch rebinds the row and
                            // restores clickability from the activation state.
                            v.setClickable(false);

                            WSWebServiceManager WSM = new WSWebServiceManager();
                            WSM.addParam("work", "purchaseUse");
                            WSM.addParam("purchaseToken", item.getPURCHASETOKEN());
                            WSM.addParam("orderId", item.getORDERID());
                            WSM.addParam("os","G");
                            WSM.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse() {
                                @Override
                                public void onEnd(String ret) {
                                    try {
                                        // A success reply starts with "ok" and carries the finish
                                        // time after a pipe: "ok|123" splits into ["ok","123"] and
                                        // "123" is stored as mpsLimitTime. A bare "ok" or null
                                        // fails the checks and falls to the failure alert.
                                        if(ret != null && ret.length() > 2 && ret.substring(0,2).equals("ok")) {
                                            String[] finishTime = TextUtils.split(ret, "\\|");
                                            String finishTimeStamp = finishTime[1];

                                            // Marks the purchase as used locally, then records
                                            // that a period pass, not a subscription, is now
                                            // active until the server's end time.
                                            BillingModel.updateActivationDiv(BillingModel.ACTIVATIONDIVENUM.Y, item.getPURCHASETOKEN(), item.getSALENO());
                                            WSUtil.setStatus(WSStatusTypeEnum.mpsSubscriptionYN, "N");
                                            WSUtil.setStatus(WSStatusTypeEnum.mpsLimitTime, finishTimeStamp);
                                            WSUtil.setStatus(WSStatusTypeEnum.mpsUseYN, "Y");
                                            //리스트에서 해당 model 삭제, 이용중상태 변경
                                            items.remove(item);
                                            BillingUseListArrayAdapter.this.notifyDataSetChanged();
                                            WSAlert.show(activity, R.string.msg_product_use_ok);
                                        } else if("notexist".equals(ret)) {
                                            // Rebinding here puts the button back to the state its
                                            // model dictates after the click disabled it.
                                            BillingUseListArrayAdapter.this.notifyDataSetChanged();
                                            WSAlert.show(activity, R.string.msg_purchase_not_in_server);
                                        } else {
                                            BillingUseListArrayAdapter.this.notifyDataSetChanged();
                                            WSAlert.show(activity, R.string.msg_product_use_fail);
                                        }

                                        //리스트 갱신시 활용하기 위한 내부 intent
                                        Intent itnt = new Intent("com.mellevan.PRODUCT_REFRESH_INTENT");
                                        // Sent after every reply branch, success or failure alike.
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(itnt);

                                    } catch (Exception e) {
                                        WSUtil.saveExceptionInfo(e);
                                    }
                                }
                            });
                        }

                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            productName.setText(item.getPRODUCTNAME());

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return convertView;
    }


}
