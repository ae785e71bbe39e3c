/*
 * Renders each ProductItem as a list row with an order button, an HTML description and a section
 * header, and runs the purchase flow from that button. Tapping the button blocks further taps for
 * one second and opens a confirmation dialog whose layout depends on whether the item is a
 * one-time product or a subscription. Confirming sets purchaseCompleteYN to "N" and then launches
 * the Play billing flow through the shared BillingManager's client. Exceptions in getView, the tap
 * handler and both dialog buttons are passed to WSUtil.saveExceptionInfo instead of propagating.
 */
package com.mellevan.withsea.more.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class BillingListArrayAdapter extends ArrayAdapter<ProductItem> {

    private Activity activity;
    /**
     * Same list handed to the superclass, so getView reads each row's item straight from it by
     * position.
     */
    private ArrayList<ProductItem> items;

    /**
     * Supplies the BillingClient that starts the purchase once the dialog is confirmed.
     */
    private BillingManager billingManager;

    public BillingListArrayAdapter(Activity activity, ArrayList<ProductItem> items, BillingManager billingManager) {
        super(activity, 0, items);
        this.activity = activity;
        this.items = items;
        this.billingManager = billingManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, and a row is inflated only when it is null, so every
        // per-row setting below must be reapplied on each call.
        View view = convertView;
        try {
            final ProductItem item = items.get(position);
            LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null) {
                view = vi.inflate(R.layout.more_billing_billing_list_row, parent, false);
            }

            Button orderBtn = view.findViewById(R.id.order_btn);

            // One-time products get an enabled Buy button; subscriptions get a subscribe label and
            // are disabled when the stored mpsSubscriptionYN status is "Y".
            if(item.playStoreItem.getType().equals(BillingClient.SkuType.INAPP)) {
                orderBtn.setEnabled(true);
                orderBtn.setText(R.string.label_buy);
            } else {
                WSUtil.getSubscriptionPeriodStr(item.playStoreItem.getSubscriptionPeriod());
                orderBtn.setText(R.string.label_subscription_now);
                if(WSUtil.getStatus(WSStatusTypeEnum.mpsSubscriptionYN).equals("Y")) {
                    orderBtn.setEnabled(false);
                }

            }
            orderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    try {
                        // Block repeated taps for one second
                        v.setClickable(false);
                        // The Handler is created inside a click callback on the UI thread, so
                        // clickability is restored on that thread after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                v.setClickable(true);
                            }
                        }, 1000);

                        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
                        View alertDialogView;

                        if(item.playStoreItem.getType().equals(BillingClient.SkuType.INAPP)) {
                            alertDialogView = activity.getLayoutInflater().inflate( R.layout.alert_view_purchase_inapp, null);
                            String title = activity.getString(R.string.msg_premium_coupon_purchase_title);
                            // The {#item} placeholder in the resource string is replaced with the
                            // item name, so a title of "Buy {#item}" with itemName "Gold" becomes
                            // "Buy Gold".
                            title = title.replace("{#item}", item.itemName);
                            ((TextView)alertDialogView.findViewById(R.id.alert_content)).setText(title);

                            String content = activity.getString(R.string.msg_premium_coupon_purchase_content);
                            String content1 = content.replace("{#item}", item.itemName);
                            // Substitutions are chained: {#item} is replaced first, then {#period}
                            // in that result is replaced with paidTerm.
                            String content2 = content1.replace("{#period}", item.paidTerm);
                            ((TextView)alertDialogView.findViewById(R.id.alert_content2)).setText(content2);
                        } else {
                            alertDialogView = activity.getLayoutInflater().inflate( R.layout.alert_view_purchase_subscription, null);
                        }

                        alert.setView(alertDialogView);

                        alert.setPositiveButton(R.string.label_purchase_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(item.playStoreItem).build();
                                    // The status is cleared to "N" before the flow starts, because
                                    // launchBillingFlow returns before the user finishes paying.
                                    WSUtil.setStatus(WSStatusTypeEnum.purchaseCompleteYN, "N");
                                    billingManager.getBillingClient().launchBillingFlow(activity, billingFlowParams);
                                } catch (Exception ex) {
                                    WSUtil.saveExceptionInfo(new WSException(ex));
                                }
                            }
                        });

                        alert.setNegativeButton(R.string.label_confirm_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception ex) {
                                    WSUtil.saveExceptionInfo(new WSException(ex));
                                }
                            }
                        });

                        // show() builds and displays the dialog, and its buttons only exist from
                        // then on, so the styling helper receives the shown dialog.
                        AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                    } catch (Exception ex) {
                        WSUtil.saveExceptionInfo(ex);
                    }
                }
            });

            WebView webView = view.findViewById(R.id.item_html);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // The description HTML is loaded with an empty base URL and runs with JavaScript
            // enabled by the settings above.
            webView.loadDataWithBaseURL("", item.descHtml,"text/html", "UTF-8", "");

            // All three headers are hidden first because a recycled row may still show the
            // previous item's header. At most one is then made visible, and an item flagged
            // subscriptionFirstItem keeps all three hidden.
            view.findViewById(R.id.subscrition_header).setVisibility(View.GONE);
            view.findViewById(R.id.inapp_header).setVisibility(View.GONE);
            view.findViewById(R.id.common_header).setVisibility(View.GONE);
            if(item.subscriptionFirstItem) {
                view.findViewById(R.id.subscrition_header).setVisibility(View.GONE);
            } else if(item.inAppFirstItem) {
                view.findViewById(R.id.inapp_header).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.common_header).setVisibility(View.VISIBLE);
            }
            return view;
        } catch (Exception ex) {
            WSUtil.saveExceptionInfo(new WSException(ex));
            // On failure the row returns whatever view it had. That is null if the error came
            // before inflation, or a recycled row still showing another item's content.
            return view;
        }
    }
}
