/*
 * Builds the premium-use screen as a RecyclerView whose entries are either headers or coupon rows,
 * all taken from one list of ProductUseItem. The view type comes from each item's itemType. A
 * header picks its texts, placeholder values and buy-button visibility from its useCase and the
 * times stored in WSUtil status, while a row shows one BillingModel coupon with its purchase or
 * registration time and, for PTYPE "A", an agent code. Tapping a row's use button opens a confirm
 * dialog; confirming sends a purchaseUse request whose async reply updates the model, the shared
 * status values and the list, shows an alert, and broadcasts a local refresh intent. The buy
 * button leaves this screen through the owning BillingUseActivity.
 */
package com.mellevan.withsea.more.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.model.freeservice.FreeServiceModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BillingUseListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder tests for the literal 0,
     * which equals HEADER.
     */
    private static final int HEADER = 0;
    private static final int ROW = 1;
    /**
     * The owning screen; its fromPurchaseActivity flag and finish() decide where the buy button
     * leads, and it supplies strings, colors and the dialog's inflater.
     */
    private BillingUseActivity activity;
    /**
     * Header and coupon entries in display order; a successful use removes the matching entry from
     * this same list.
     */
    private ArrayList<ProductUseItem> items;
    /**
     * Turns a row's purchase time into local "yyyy-MM-dd HH:mm:ss" text before WSUtil converts it
     * for display.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public BillingUseListRecyclerAdapter(BillingUseActivity activity, ArrayList<ProductUseItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so 0 means a header layout and any other value a
        // coupon row.
        if(viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_billing_billing_use_list_header, parent, false);
            UseListHeaderHolder h = new UseListHeaderHolder(v);
            return h;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_billing_billing_use_list_row, parent, false);
            UseListRowHolder h = new UseListRowHolder(v);
            return h;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header entries get HEADER; every other itemType is drawn as a coupon row.
        ProductUseItem pui =items.get(position);
        if(pui.itemType == ProductUseItem.UseItemType.HEADER) {
            return HEADER;
        } else {
            return ROW;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            // An exception anywhere in binding, such as a non-numeric time string, is logged and
            // leaves the holder partly bound.
            final ProductUseItem pitem = items.get(position);
            if(pitem.itemType == ProductUseItem.UseItemType.HEADER) {
                UseListHeaderHolder h = (UseListHeaderHolder)holder;

                // Each case sets the header views it uses because holders are recycled; a useCase
                // not listed here leaves the previous binding's texts in place.
                switch (pitem.useCase) {
                    // Without premium service, the header shows the stored texts with msg1 in an
                    // accent color, hides the fifth line and offers the premium ticket purchase.
                    case NOT_PREMIUM_SERVICE_AND_NOT_HAVE_PERIOD_COUPON:
                    case NOT_PREMIUM_SERVICE_AND_HAVE_PERIOD_COUPON: {
                        h.msg1.setTextColor(Color.parseColor("#C45A11"));
                        h.msg1.setText(pitem.msg1);
                        h.msg2.setText(pitem.msg2);
                        h.msg3.setText(pitem.msg3);
                        h.msg4.setText(pitem.msg4);
                        h.msg5Layout.setVisibility(View.GONE);
                        h.buyBtn.setVisibility(View.VISIBLE);
                        h.buyBtn.setText(R.string.msg_buy_premium_ticket);
                        break;
                    }
                    case NOT_PREMIUM_SERVICE_AND_FREESERVICE: {
                        FreeServiceModel fsm = FreeServiceModel.getFreeServiceModel();

                        // ENDDATE is epoch milliseconds in a string; "-1" or empty means no end
                        // date and leaves the {#date} placeholder as it is.
                        if(fsm != null && !fsm.getENDDATE().equals("-1") && !TextUtils.isEmpty(fsm.getENDDATE())) {
                            // The replacement is written back into pitem.msg2, so later binds of
                            // this item find no placeholder and keep the date from the first bind.
                            pitem.msg2 = pitem.msg2.replace("{#date}", WSUtil.getSystemDateStr(new Date(Long.parseLong(fsm.getENDDATE()))));
                        }

                        h.msg1.setTextColor(Color.parseColor("#C45A11"));
                        h.msg1.setText(pitem.msg1);
                        h.msg2.setText(pitem.msg2);
                        h.msg3.setText(pitem.msg3);
                        h.msg4.setText(pitem.msg4);
                        h.msg5Layout.setVisibility(View.GONE);
                        h.buyBtn.setVisibility(View.VISIBLE);
                        h.buyBtn.setText(R.string.msg_buy_premium_ticket);
                        break;
                    }
                    case USE_PERIOD_AND_NOT_HAVE_PERIOD_COUPON: {
                        //message 설정
                        //사용중인 사항
                        String date = "";
                        // mpsLimitTime holds the end of the current period in epoch milliseconds;
                        // when it is empty the {#enddate} placeholder becomes an empty string.
                        String limitStr = WSUtil.getStatus(WSStatusTypeEnum.mpsLimitTime);
                        if(!TextUtils.isEmpty(limitStr)){
                            date = WSUtil.getSystemDateTimeStr(new Date(Long.parseLong(limitStr)));
                        }

                        h.msg1.setTextColor(activity.getResources().getColor(R.color.color_text_defult));
                        h.msg1.setText(pitem.msg1);
                        // msg2 is wrapped in bold and parsed as HTML, so the stored text may carry
                        // markup; msg4 below is parsed the same way without the bold.
                        h.msg2.setText(Html.fromHtml("<b>" + pitem.msg2.replace("{#enddate}", date) + "</b>"), TextView.BufferType.SPANNABLE);

                        h.msg3.setText(pitem.msg3);
                        h.msg4.setText(Html.fromHtml(pitem.msg4), TextView.BufferType.SPANNABLE);
                        h.msg5.setText(pitem.msg5);
                        h.msg5Layout.setVisibility(View.VISIBLE);
                        h.buyBtn.setVisibility(View.VISIBLE);
                        // With a period pass running, the buy button offers a subscription instead
                        // of a ticket.
                        h.buyBtn.setText(R.string.label_product_buy_subscription);
                        break;
                    }
                    case USE_SUBSCRIPTION_AND_NOT_HAVE_PERIOD_COUPON: {
                        //message 설정
                        //사용중인 사항
                        String nextdate = "";
                        // For a subscriber, mpsLimitTime is shown as the next date (date only) and
                        // subscriptionStartTime as the start date with time; an empty status
                        // leaves its placeholder blank.
                        String limitStr = WSUtil.getStatus(WSStatusTypeEnum.mpsLimitTime);
                        if(!TextUtils.isEmpty(limitStr)){
                            nextdate = WSUtil.getSystemDateStr(new Date(Long.parseLong(limitStr)));
                        }
                        String startdate = "";
                        String startStr = WSUtil.getStatus(WSStatusTypeEnum.subscriptionStartTime);
                        if(!TextUtils.isEmpty(startStr)) {
                            startdate = WSUtil.getSystemDateTimeStr(new Date(Long.parseLong(startStr)));
                        }

                        h.msg1.setTextColor(activity.getResources().getColor(R.color.color_text_defult));
                        h.msg1.setText(pitem.msg1);
                        h.msg2.setText(Html.fromHtml("<b>" + pitem.msg2.replace("{#startdate}", startdate)+"</b>" ), TextView.BufferType.SPANNABLE);
                        h.msg3.setText(pitem.msg3.replace("{#nextdate}", nextdate));
                        h.msg4.setText(pitem.msg4);
                        h.msg5.setText(pitem.msg5);
                        h.msg5Layout.setVisibility(View.VISIBLE);
                        // The buy button is hidden while a subscription is in use.
                        h.buyBtn.setVisibility(View.GONE);
                        h.buyBtn.setText(R.string.msg_buy_premium_ticket);
                        break;
                    }
                    // Bound exactly like the subscription case without a period coupon.
                    case USE_SUBSCRIPTION_AND_HAVE_PERIOD_COUPON: {
                        //message 설정
                        //사용중인 사항
                        String nextdate = "";
                        String limitStr = WSUtil.getStatus(WSStatusTypeEnum.mpsLimitTime);
                        if(!TextUtils.isEmpty(limitStr)){
                            nextdate = WSUtil.getSystemDateStr(new Date(Long.parseLong(limitStr)));
                        }
                        String startdate = "";
                        String startStr = WSUtil.getStatus(WSStatusTypeEnum.subscriptionStartTime);
                        if(!TextUtils.isEmpty(startStr)) {
                            startdate = WSUtil.getSystemDateTimeStr(new Date(Long.parseLong(startStr)));
                        }

                        h.msg1.setTextColor(activity.getResources().getColor(R.color.color_text_defult));
                        h.msg1.setText(pitem.msg1);
                        h.msg2.setText(Html.fromHtml("<b>" + pitem.msg2.replace("{#startdate}", startdate)+"</b>" ), TextView.BufferType.SPANNABLE);
                        h.msg3.setText(pitem.msg3.replace("{#nextdate}", nextdate));
                        h.msg4.setText(pitem.msg4);
                        h.msg5.setText(pitem.msg5);
                        h.msg5Layout.setVisibility(View.VISIBLE);
                        h.buyBtn.setVisibility(View.GONE);
                        h.buyBtn.setText(R.string.msg_buy_premium_ticket);
                        break;
                    }
                    // Bound like USE_PERIOD_AND_NOT_HAVE_PERIOD_COUPON: end date with time in bold
                    // msg2 and a subscription offer on the buy button.
                    case USE_PERIOD_AND_HAVE_PERIOD_COUPON: {
                        //message 설정
                        //사용중인 사항
                        String date = "";
                        String limitStr = WSUtil.getStatus(WSStatusTypeEnum.mpsLimitTime);
                        if(!TextUtils.isEmpty(limitStr)){
                            date = WSUtil.getSystemDateTimeStr(new Date(Long.parseLong(limitStr)));
                        }
                        h.msg1.setTextColor(activity.getResources().getColor(R.color.color_text_defult));
                        h.msg1.setText(pitem.msg1);
                        h.msg2.setText(Html.fromHtml("<b>" + pitem.msg2.replace("{#enddate}", date) + "</b>"), TextView.BufferType.SPANNABLE);
                        h.msg3.setText(pitem.msg3);
                        h.msg4.setText(Html.fromHtml(pitem.msg4), TextView.BufferType.SPANNABLE);
                        h.msg5.setText(pitem.msg5);
                        h.msg5Layout.setVisibility(View.VISIBLE);
                        h.buyBtn.setVisibility(View.VISIBLE);
                        h.buyBtn.setText(R.string.label_product_buy_subscription);
                        break;
                    }
                }

                // Set on every header bind, replacing any listener left from an earlier item.
                h.buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the screen was opened from the purchase flow, finishing alone
                        // returns there; otherwise BillingActivity is started first and this
                        // screen still finishes.
                        if(!activity.fromPurchaseActivity) {
                            Intent itnt = new Intent(activity, BillingActivity.class);
                            activity.startActivity(itnt);
                        }
                        activity.finish();
                    }
                });
            } else {
                UseListRowHolder h = (UseListRowHolder)holder;
                final BillingModel item = pitem.billingModel;

                // Only the row bound at position 1, the slot right after position 0, shows
                // listFirst; every other position hides it so recycled holders don't carry it
                // over.
                if(position == 1){
                    h.listFirst.setVisibility(View.VISIBLE);
                } else {
                    h.listFirst.setVisibility(View.GONE);
                }

                // W marks a coupon the server has not confirmed; the label is the same either way
                // and only clickability differs.
                if(item.getACTIVATIONDIV().equals(BillingModel.ACTIVATIONDIVENUM.W)) {
                    h.useBtn.setText(activity.getString(R.string.label_premium_use_coupon));
                    h.useBtn.setClickable(false);
                } else {
                    h.useBtn.setText(activity.getString(R.string.label_premium_use_coupon));
                    h.useBtn.setClickable(true);
                }

                // PURCHASETIME is epoch milliseconds in a string; PTYPE "A" labels it as a
                // purchase time and any other type as a registration time.
                Date pDate = new Date(Long.parseLong(item.getPURCHASETIME()));
                String labelPurchaseTime;
                if(item.getPTYPE().equals("A")) {
                    labelPurchaseTime = activity.getString(R.string.label_purchase_time);
                } else {
                    labelPurchaseTime = activity.getString(R.string.label_regist_time);
                }
                h.saleDate.setText(String.format("%s : %s", labelPurchaseTime , WSUtil.getSystemDateTimeStr(sdf.format(pDate))));

                // The coupon number is placed inside an HTML font tag and parsed, so it shows in
                // blue after its label.
                h.saleNo.setText(Html.fromHtml(String.format("%s : <font color='#3565DA'>%s</font>", activity.getString(R.string.label_coupon_number), item.getSALENO())), TextView.BufferType.SPANNABLE);

                // An active subscription disables the button and dims its text; otherwise it is
                // enabled with white text, set on both paths for recycled holders.
                if(WSUtil.getStatus(WSStatusTypeEnum.mpsSubscriptionYN).equals("Y")) {
                    h.useBtn.setEnabled(false);
                    h.useBtn.setTextColor(activity.getResources().getColor(R.color.T_C_lev2_70));
                } else {
                    h.useBtn.setEnabled(true);
                    h.useBtn.setTextColor(activity.getResources().getColor(R.color.T_C_white));
                }

                h.useBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            //product 사용 버튼 click

                            if(WSUtil.getStatus(WSStatusTypeEnum.mpsSubscriptionYN).equals("Y")) {
                                WSAlert.show(activity, R.string.msg_billing_product_use_alert_by_subscription);
                            } else {

                                AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
                                View dialogView = activity.getLayoutInflater().inflate(R.layout.alert_view_purchase_use, null);

                                // The confirmation text gets the product name and paid term
                                // substituted for {#item} and {#period}, then is parsed as HTML.
                                String content = activity.getString(R.string.msg_preium_use_alert);
                                content = content.replace("{#item}", pitem.billingModel.getPRODUCTNAME());
                                content = content.replace("{#period}", pitem.billingModel.getPAIDTERM());

                                TextView dialogText = (TextView)dialogView.findViewById(R.id.alert_content);
                                dialogText.setText(Html.fromHtml(content), TextView.BufferType.SPANNABLE);

                                alert.setView(dialogView);
                                alert.setPositiveButton(R.string.label_premium_ticket_use_now, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Besides token and order ID the request carries the
                                            // sale number; os is "C" for PTYPE "A" coupons and "G"
                                            // for all others.
                                            WSWebServiceManager WSM = new WSWebServiceManager();
                                            WSM.addParam("work", "purchaseUse");
                                            WSM.addParam("purchaseToken", item.getPURCHASETOKEN());
                                            WSM.addParam("orderId", item.getORDERID());
                                            WSM.addParam("saleNo", item.getSALENO());

                                            if(item.getPTYPE().equals("A")) {
                                                WSM.addParam("os","C");
                                            } else {
                                                WSM.addParam("os","G");
                                            }
                                            WSM.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse() {
                                                @Override
                                                public void onEnd(String ret) {
                                                    try {
                                                        // A success reply is "ok", a pipe and the new end
                                                        // time: "ok|123" splits into ["ok","123"] and "123"
                                                        // becomes mpsLimitTime. A bare "ok" or null falls
                                                        // through to the failure alert.
                                                        if(ret != null && ret.length() > 2 && ret.substring(0,2).equals("ok")) {
                                                            String[] finishTime = TextUtils.split(ret, "\\|");
                                                            String finishTimeStamp = finishTime[1];

                                                            // Marks the coupon used, switches the stored state
                                                            // from subscription to an active period pass, and
                                                            // clears subscriptionStartTime.
                                                            BillingModel.updateActivationDiv(BillingModel.ACTIVATIONDIVENUM.Y, item.getPURCHASETOKEN(), item.getSALENO());
                                                            WSUtil.setStatus(WSStatusTypeEnum.mpsSubscriptionYN, "N");
                                                            WSUtil.setStatus(WSStatusTypeEnum.mpsLimitTime, finishTimeStamp);
                                                            WSUtil.setStatus(WSStatusTypeEnum.mpsUseYN, "Y");
                                                            WSUtil.setStatus(WSStatusTypeEnum.subscriptionStartTime, "");
                                                            //리스트에서 해당 model 삭제, 이용중상태 변경
                                                            items.remove(pitem);
                                                            BillingUseListRecyclerAdapter.this.notifyDataSetChanged();
                                                            WSAlert.show(activity, R.string.msg_product_use_ok);
                                                        } else if("notexist".equals(ret)) {
                                                            // The failure branches still notify so the rows are
                                                            // rebound from their current state.
                                                            BillingUseListRecyclerAdapter.this.notifyDataSetChanged();
                                                            WSAlert.show(activity, R.string.msg_purchase_not_in_server);
                                                        } else {
                                                            BillingUseListRecyclerAdapter.this.notifyDataSetChanged();
                                                            WSAlert.show(activity, R.string.msg_product_use_fail);
                                                        }

                                                        //리스트 갱신시 활용하기 위한 내부 intent
                                                        Intent itnt = new Intent("com.mellevan.PRODUCT_REFRESH_INTENT");
                                                        // Sent after every reply branch, success or failure
                                                        // alike.
                                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(itnt);

                                                    } catch (Exception e) {
                                                        WSUtil.saveExceptionInfo(e);
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            WSUtil.saveExceptionInfo(new WSException(e));
                                        }
                                    }
                                });

                                // Cancel only dismisses; no request is sent and the row is
                                // unchanged.
                                alert.setNegativeButton(R.string.label_confirm_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch(Exception e) {
                                            WSUtil.saveExceptionInfo(new WSException(e));
                                        }
                                    }
                                });

                                // show() displays the dialog and returns it, and that instance is
                                // handed to AlertDialogCustomUtil.
                                AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());

                            }

                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }
                    }
                });

                h.productName.setText(item.getPRODUCTNAME());
                h.productDesc.setText(item.getPRODUCTDESC());

                // PTYPE "A" coupons show the agent code read from WSUtil status; other types hide
                // the agent box.
                if(item.getPTYPE().equals("A")){
                    h.agentCode.setText(Html.fromHtml(String.format("%s : <font color='#3565DA'>%s</font>", activity.getString(R.string.label_agent_code), WSUtil.getStatus(WSStatusTypeEnum.agentCode))), TextView.BufferType.SPANNABLE);
                    h.agentBox.setVisibility(View.VISIBLE);
                } else {
                    h.agentBox.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    @Override
    public int getItemCount() {
        // Counts headers and rows together, matching the positions used by getItemViewType and
        // onBindViewHolder.
        return items.size();
    }

    /**
     * Caches the header's views once per inflated layout so binding avoids repeated lookups;
     * msg5Layout is toggled as a whole to show or hide the fifth line.
     */
    public static class UseListHeaderHolder extends RecyclerView.ViewHolder{
        TextView msg1;
        TextView msg2;
        TextView msg3;
        TextView msg4;
        TextView msg5;
        View msg5Layout;
        Button buyBtn;

        public UseListHeaderHolder(View v) {
            super(v);
            msg1 = (TextView) v.findViewById(R.id.msg1);
            msg2 = (TextView) v.findViewById(R.id.msg2);
            msg3 = (TextView) v.findViewById(R.id.msg3);
            msg4 = (TextView) v.findViewById(R.id.msg4);
            msg5 = (TextView) v.findViewById(R.id.msg5);
            msg5Layout = v.findViewById(R.id.msg5_layout);
            buyBtn = (Button)v.findViewById(R.id.buy_btn);
        }
    }

    /**
     * Caches a coupon row's views once per inflated layout; agentBox and listFirst are shown or
     * hidden per item during binding.
     */
    public static class UseListRowHolder extends RecyclerView.ViewHolder{
        TextView productName;
        TextView productDesc;
        TextView saleDate;
        TextView saleNo;
        Button useBtn;
        View listFirst;
        View agentBox;
        TextView agentCode;

        public UseListRowHolder(View v) {
            super(v);
            productName = (TextView)v.findViewById(R.id.product_name);
            productDesc = (TextView)v.findViewById(R.id.product_desc);
            saleDate = (TextView)v.findViewById(R.id.sale_date);
            saleNo = (TextView)v.findViewById(R.id.sale_no);
            useBtn = (Button)v.findViewById(R.id.use_btn);
            listFirst = v.findViewById(R.id.list_first);
            agentBox = v.findViewById(R.id.agent_box);
            agentCode = (TextView)v.findViewById(R.id.agent_code);
        }
    }
}
