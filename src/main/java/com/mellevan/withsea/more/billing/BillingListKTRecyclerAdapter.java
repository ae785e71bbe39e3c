/*
 * Builds a billing screen list with a header row for entering or QR-scanning a promotion code, one
 * row per product, and footer rows for items flagged footer. Position 0 is always the header, and
 * every later position maps to items at index position - 1. Registering a code or buying a
 * discount item needs certification first. Until isCerted is set, a tap records the pending kind
 * in crk and opens a WebView dialog exposing this adapter as "MobileAdapter". The page's call to
 * endCertification then resumes that request. Codes go to the web service, which stores returned
 * purchases through BillingModel.insert, while discount items go through a confirmation dialog
 * into Play Billing.
 */
package com.mellevan.withsea.more.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.google.zxing.integration.android.IntentIntegrator;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.more.setting.PrivacyHandleActivity;
import com.mellevan.withsea.more.setting.UseTermsActivity;
import com.mellevan.withsea.qr.ZxingActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class BillingListKTRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes, derived in a chain to get 0, 1 and 2. onCreateViewHolder treats any type
     * other than HEADER or INAPP as the footer layout.
     */
    private static final int HEADER = 0;
    private static final int INAPP = HEADER + 1;
    private static final int FOOTER = INAPP + 1;

    /**
     * Records which request to resume after certification succeeds. It is set just before the
     * certification dialog opens and read in endCertification.
     */
    private enum CertRequestKind {
        KTPROMOTION,
        KTDISCOUNT,
    }

    /**
     * Holds product and footer rows only; the header row is not stored here, which is why counts
     * and indexes are shifted by one.
     */
    private ArrayList<ProductItem> items;

    /**
     * Set to true only by endCertification on an "ok" reply and never reset in this class. Once
     * true, both buttons skip the certification dialog and send their request directly.
     */
    public boolean isCerted = false;
    private BillingActivity billingActivity;
    private BillingManager billingManager;
    /**
     * Must be assigned before sendKtDiscountRequest runs, because that method reads its name, paid
     * term and SKU details, possibly later, after certification returns.
     */
    private ProductItem ktSelectedDiscountItem; // kt 할인권 구매시 선택된 아이템
    static boolean resized = false;

    /**
     * Captured from the edit field at tap time so the code is still available when certification
     * finishes and the request is sent.
     */
    private String ktPromotionCode = ""; // 입력된 kt 프로모션 코드

    /**
     * The list reference is stored as given, so later changes the caller makes to it are seen by
     * this adapter's counts and bindings.
     */
    public BillingListKTRecyclerAdapter(BillingActivity billingActivity, ArrayList<ProductItem> items, BillingManager billingManager) {
        this.billingActivity = billingActivity;
        this.items = items;
        this.billingManager = billingManager;
        BillingListKTRecyclerAdapter.resized = false;
    }

    /**
     * Holds the header row's QR button, the promotion code field and its submit button.
     */
    public static class KTHolder extends RecyclerView.ViewHolder {
        View qrBtn;
        Button promotionBtn;
        EditText promotionEdit;

        public KTHolder(View v) {
            super(v);
            qrBtn = v.findViewById(R.id.qr_btn);
            promotionBtn = (Button) v.findViewById(R.id.promotion_btn);
            promotionEdit = (EditText) v.findViewById(R.id.promotion_edit);
        }
    }

    /**
     * Holds a product row with a buy button, a WebView for the item's HTML description, and two
     * alternative header views, of which onBindViewHolder shows exactly one.
     */
    public static class InAppHolder extends RecyclerView.ViewHolder {
        Button orderBtn;
        WebView webView;
        View inappHeader;
        View commonHeader;

        public InAppHolder(View v) {
            super(v);
            orderBtn = (Button) v.findViewById(R.id.order_btn);
            webView = (WebView) v.findViewById(R.id.item_html);
            inappHeader = v.findViewById(R.id.inapp_header);
            commonHeader = v.findViewById(R.id.common_header);
        }
    }

    /**
     * Holds a footer row; the agent code view is hidden at construction and no shown code makes it
     * visible again.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        WebView webView;
        View agentCode;
        View subscriptionGuide;
        View serviceTermsLink;
        View servicePrivacyLink;
        BillingActivity billingActivity;

        public FooterHolder(View v, BillingActivity billingActivity) {
            super(v);
            webView = (WebView) v.findViewById(R.id.webView);
            agentCode = v.findViewById(R.id.agent_code_insert);
            agentCode.setVisibility(View.GONE);
            subscriptionGuide = (View) v.findViewById(R.id.subscription_guide);
            serviceTermsLink = (View) v.findViewById(R.id.service_terms_link);
            servicePrivacyLink = (View) v.findViewById(R.id.service_privacy_link);
            this.billingActivity = billingActivity;
        }
    }

    /**
     * Inflates the layout matching the type chosen by getItemViewType and wraps it in the
     * corresponding holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_billing_billing_list_row_kt_header, parent, false);
            holder = new KTHolder(v);
        } else if (viewType == INAPP) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_billing_billing_list_row_kt_inapp, parent, false);
            holder = new InAppHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_billing_billing_list_footer, parent, false);
            holder = new FooterHolder(v, this.billingActivity);
        }

        return holder;
    }

    /**
     * Maps a position to a view type. For example, with items [A, B, F] where F.footer is true,
     * position 0 is HEADER, position 1 reads A and gives INAPP, and position 3 reads F and gives
     * FOOTER.
     */
    public int getItemViewType(int position) {
        if (position == 0) return HEADER;
        ProductItem pi = items.get(position - 1);
        if (pi.footer) return FOOTER;
        return INAPP;
    }

    /**
     * Binds each row by position; the outer try logs any exception through saveExceptionInfo,
     * leaving that row partly bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (position == 0) { // header
                KTHolder ktHolder = (KTHolder) holder;
                // The result callback is registered on the activity before the scan starts; it
                // writes the scanned text into this header's code field.
                ktHolder.qrBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            billingActivity.setOnQrResult(new BillingQRResult() {
                                @Override
                                public void result(String content) {
                                    ktHolder.promotionEdit.setText(content);
                                }
                            });
                            // Starts a ZXing scan with ZxingActivity as the capture screen and
                            // rotation left free.
                            IntentIntegrator integrator = new IntentIntegrator(billingActivity);
                            integrator.setCaptureActivity(ZxingActivity.class);
                            integrator.setOrientationLocked(false);
                            integrator.initiateScan();
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }
                    }
                });
                // The code text is read at tap time in both branches. A certified user sends it at
                // once; otherwise the certification dialog opens.
                ktHolder.promotionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isCerted) {
                            ktPromotionCode = ktHolder.promotionEdit.getText().toString();
                            sendKtPromotionRequest();
                        } else {
                                // Tells endCertification to resume the promotion request rather
                                // than a discount purchase.
                                crk = CertRequestKind.KTPROMOTION;
                            ktPromotionCode = ktHolder.promotionEdit.getText().toString();
                            // JavaScript is enabled because the certification page reports back by
                            // calling endCertification through the interface added below. The
                            // transparent background and zoom controls only affect display.
                            View dialogView = billingActivity.getLayoutInflater().inflate(R.layout.webview_dialog, null);
                            WebView webView = (WebView) dialogView.findViewById(R.id.webView);
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webView.setBackgroundColor(0);
                            webSettings.setBuiltInZoomControls(true);
                            webSettings.setSupportZoom(true);
                            // Only methods annotated with @JavascriptInterface, here
                            // endCertification, can be called from the page under the name
                            // MobileAdapter.
                            webView.addJavascriptInterface(BillingListKTRecyclerAdapter.this, "MobileAdapter");
                                webView.loadUrl("http://portal.example/KMCert/cert.aspx");
                            AlertDialog.Builder alert = new AlertDialog.Builder(billingActivity, R.style.AlertDialogStyle);
                            alert.setView(dialogView);
                                // Kept in certDialog so endCertification can dismiss it when the
                                // page reports a result.
                                certDialog = AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                            }
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }
                    }
                });
            } else {
                // Shifts past the header row: position 1 reads items[0].
                ProductItem item = items.get(position - 1); // index 조정
                if (item.footer) {
                    final FooterHolder fHolder = (FooterHolder) holder;
                    WebSettings settings = fHolder.webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    fHolder.webView.setBackgroundColor(0);
                    // Renders the item's free HTML with an empty base URL.
                    fHolder.webView.loadDataWithBaseURL("", item.freeHtml, "text/html", "UTF-8", "");
                    // Opens a static subscription guide dialog with a single close button.
                    fHolder.subscriptionGuide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AlertDialog.Builder alert = new AlertDialog.Builder(billingActivity, R.style.AlertDialogStyle);
                                View dialogView = billingActivity.getLayoutInflater().inflate(R.layout.alert_view_subscription_guide, null);
                                alert.setView(dialogView);
                                alert.setPositiveButton(R.string.label_close, null);
                                AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                            } catch (Exception e) {
                                WSUtil.saveExceptionInfo(e);
                            }
                        }
                    });
                    // Opens the terms of use screen.
                    fHolder.serviceTermsLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent itnt = new Intent();
                            itnt.setClass(billingActivity, UseTermsActivity.class);
                            billingActivity.startActivity(itnt);
                        }
                    });
                    // Opens the privacy handling screen.
                    fHolder.servicePrivacyLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent itnt = new Intent();
                            itnt.setClass(billingActivity, PrivacyHandleActivity.class);
                            billingActivity.startActivity(itnt);
                        }
                    });
                } else {
                    final InAppHolder appHolder = (InAppHolder) holder;
                    // Holders are recycled, so the button state and label are reset on every bind.
                    appHolder.orderBtn.setEnabled(true);
                    appHolder.orderBtn.setText(R.string.label_buy);
                    appHolder.orderBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                // Makes the button unclickable for 1000 ms so a quick double tap
                                // cannot open two dialogs or start two purchases.
                                v.setClickable(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        v.setClickable(true);
                                    }
                                }, 1000);
                                if (isCerted) {
                                    // The item is the one bound at this row, captured by the
                                    // listener, and is stored for sendKtDiscountRequest.
                                    ktSelectedDiscountItem = item;
                                    sendKtDiscountRequest();
                                } else {
                                    // Tells endCertification to resume the discount purchase after
                                    // certification.
                                    crk = CertRequestKind.KTDISCOUNT;
                                    ktSelectedDiscountItem = item;
                                    View dialogView = billingActivity.getLayoutInflater().inflate(R.layout.webview_dialog, null);
                                    WebView webView = (WebView) dialogView.findViewById(R.id.webView);
                                    WebSettings webSettings = webView.getSettings();
                                    webSettings.setJavaScriptEnabled(true);
                                    webView.setBackgroundColor(0);
                                    webSettings.setBuiltInZoomControls(true);
                                    webSettings.setSupportZoom(true);
                                    webView.addJavascriptInterface(BillingListKTRecyclerAdapter.this, "MobileAdapter");
                                    webView.loadUrl("http://portal.example/KMCert/cert.aspx");
                                    AlertDialog.Builder alert = new AlertDialog.Builder(billingActivity, R.style.AlertDialogStyle);
                                    alert.setView(dialogView);
                                    // Kept so endCertification can dismiss the certification
                                    // dialog.
                                    certDialog = AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                                }
                            } catch (Exception e) {
                                WSUtil.saveExceptionInfo(e);
                            }
                        }
                    });
                    WebSettings settings = appHolder.webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    appHolder.webView.setBackgroundColor(0);
                    // Renders the product's description HTML with an empty base URL.
                    appHolder.webView.loadDataWithBaseURL("", item.descHtml, "text/html", "UTF-8", "");

                    // Both headers are hidden first because a recycled holder may still show the
                    // previous row's header; then exactly one is made visible.
                    appHolder.inappHeader.setVisibility(View.GONE);
                    appHolder.commonHeader.setVisibility(View.GONE);

                    // The first in-app item gets the in-app header, and every other product row
                    // gets the common header.
                    if (item.inAppFirstItem) {
                        appHolder.inappHeader.setVisibility(View.VISIBLE);
                    } else {
                        appHolder.commonHeader.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, which is not in items; an empty list still shows the
        // header.
        return items.size() + 1;
    }

    /**
     * Most recent certification dialog; it stays null until a button first opens one.
     */
    private AlertDialog certDialog = null;
    /**
     * Stays null until a button opens the certification dialog; on an "ok" reply with crk null,
     * neither request is sent.
     */
    private CertRequestKind crk;

    @JavascriptInterface
    public void endCertification(String ret) {
        try {
            if (certDialog != null) certDialog.dismiss();
            if (ret.equals("ok")) {
                isCerted = true;
                if (this.crk == CertRequestKind.KTPROMOTION) { // kt 프로모션 요청.
                    sendKtPromotionRequest();
                } else if (this.crk == CertRequestKind.KTDISCOUNT) { // kt 할인권 요청.
                    sendKtDiscountRequest();
                }
            } else {
                WSAlert.show(billingActivity, ret);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    /**
     * Builds a ktCPNRequest with the account sequence, the entered code and the app code, sends it
     * asynchronously, and shows the outcome in a notice dialog when onEnd runs.
     */
    private void sendKtPromotionRequest() {
        billingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    WSWebServiceManager WSM = new WSWebServiceManager();
                    WSM.addParam("work", "ktCPNRequest");
                    WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                    WSM.addParam("cpnNumber", ktPromotionCode);
                    WSM.addParam("appCode", WSConfig.appCode);
                    WSM.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse() {
                        @Override
                        public void onEnd(String ret) {
                            try {
                                // The notice dialog is built before the reply is examined so every
                                // branch shares it; a reply matching none of the branches shows
                                // nothing.
                                AlertDialog.Builder inAlert = new AlertDialog.Builder(billingActivity, R.style.AlertDialogStyle);
                                LayoutInflater inflater = (LayoutInflater) billingActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                View view = inflater.inflate(R.layout.alert_view, null);

                                TextView alert_title = (TextView) view.findViewById(R.id.alertTitle);
                                TextView alert_content = (TextView) view.findViewById(R.id.alertContent);
                                alert_title.setText(R.string.label_withsea_notice);

                                inAlert.setView(view);
                                inAlert.setNegativeButton(R.string.label_close, null);

                                // Success needs a reply longer than two characters that starts
                                // with "ok". It is split on a literal pipe, since the pattern is a
                                // regex. For example, "ok|t|o|s1,s2|n|d|p|u|k" gives order "o" and
                                // sale numbers "s1,s2", producing two stored records.
                                if (ret != null && ret.length() > 2 && ret.substring(0, 2).equals("ok")) {
                                    String[] info = TextUtils.split(ret, "\\|");
                                    String PURCHASETIME = info[1];  // time stamp
                                    String ORDERID = info[2];       // order id
                                    String STR_SALENO = info[3];    // sale nos
                                    String PRODUCTNAME = info[4];   // product name
                                    String PRODUCTDESC = info[5];   // product desc
                                    String PAIDTERM = info[6];
                                    String PAIDTERMUNIT = info[7];
                                    String PTYPE = info[8];

                                    // Stores one record per comma-separated sale number. All
                                    // records share the order and product fields and are marked
                                    // "N" for activation, consumption and subscription, with empty
                                    // activation dates.
                                    String[] SALENOS = TextUtils.split(STR_SALENO, ",");
                                    for (String saleno : SALENOS) {
                                        BillingModel bm = new BillingModel();
                                        bm.setACTIVATIONDIV("N");
                                        bm.setACTIVATIONEND("");
                                        bm.setACTIVATIONSTART("");
                                        bm.setCONSUMEYN("N");
                                        bm.setORDERID(ORDERID);
                                        bm.setSUBSCRIPTDIV("N");
                                        bm.setPTYPE(PTYPE);
                                        bm.setSALENO(saleno);
                                        bm.setPRODUCTNAME(PRODUCTNAME);
                                        bm.setPRODUCTDESC(PRODUCTDESC);
                                        bm.setPURCHASETIME(PURCHASETIME);
                                        bm.setPAIDTERM(PAIDTERM);
                                        bm.setPAIDTERMUNIT(PAIDTERMUNIT);
                                        BillingModel.insert(bm);
                                    }

                                    String msg = billingActivity.getString(R.string.msg_kt_code_registed) + "\n\n" + billingActivity.getString(R.string.msg_kt_code_free_guide);
                                    alert_content.setText(msg);
                                    AlertDialogCustomUtil.alertDialogButtonCustom(inAlert.show());
                                } else if ("NOTEXISTCOUPON".equals(ret) || "NOTVALIDCOUPON".equals(ret)) {
                                    alert_content.setText(R.string.msg_wrong_coupon);
                                    AlertDialogCustomUtil.alertDialogButtonCustom(inAlert.show());
                                } else if ("ALREADYUSECOUPON".equals(ret)) {
                                    String msg = billingActivity.getString(R.string.msg_already_used_coupon) + "\n\n" + billingActivity.getString(R.string.msg_inquiry_agency);
                                    alert_content.setText(msg);
                                    AlertDialogCustomUtil.alertDialogButtonCustom(inAlert.show());
                                }
                            } catch (Exception e) {
                                WSUtil.saveExceptionInfo(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(e);
                }
            }
        });
    }

    // kt 할인권 구매 (인증 후 처리)
    private void sendKtDiscountRequest() {
        // 할인권 구매 확인 팝업
        billingActivity.runOnUiThread(new Runnable() {
            // The confirmation dialog is built on the UI thread because this method is also
            // reached from endCertification, off that thread.
            @Override
            public void run() {
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(billingActivity, R.style.AlertDialogStyle);
                    View dialogView = billingActivity.getLayoutInflater().inflate(R.layout.alert_view_purchase_inapp, null);

                    // Fills the {#item} placeholder in the title with the selected item's name;
                    // the title goes into alert_content.
                    String title = billingActivity.getString(R.string.msg_premium_coupon_purchase_title);
                    title = title.replace("{#item}", ktSelectedDiscountItem.itemName);
                    TextView titleTv = (TextView) dialogView.findViewById(R.id.alert_content);
                    titleTv.setText(title);

                    // Fills {#item} and {#period} in the body with the item name and paid term;
                    // the body goes into alert_content2.
                    String content = billingActivity.getString(R.string.msg_premium_coupon_purchase_content);
                    content = content.replace("{#item}", ktSelectedDiscountItem.itemName);
                    content = content.replace("{#period}", ktSelectedDiscountItem.paidTerm);
                    TextView contentTv = (TextView) dialogView.findViewById(R.id.alert_content2);
                    contentTv.setText(content);

                    alert.setView(dialogView);
                    alert.setPositiveButton(R.string.label_purchase_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Builds the purchase from the item's SkuDetails and sets
                                // purchaseCompleteYN to "N" before launching. The purchase result
                                // is not handled in this adapter.
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(ktSelectedDiscountItem.playStoreItem)
                                        .build();
                                WSUtil.setStatus(WSStatusTypeEnum.purchaseCompleteYN, "N");
                                BillingClient billingClient = billingManager.getBillingClient();
                                billingClient.launchBillingFlow(billingActivity, flowParams);
                            } catch (Exception e) {
                                // Wraps the failure in WSException before logging it.
                                WSUtil.saveExceptionInfo(new WSException(e));
                            }
                        }
                    });
                    // Cancelling only closes the dialog; ktSelectedDiscountItem keeps its value
                    // until the next tap.
                    alert.setNegativeButton(R.string.label_confirm_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                WSUtil.saveExceptionInfo(new WSException(e));
                            }
                        }
                    });
                    AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(e);
                }
            }
        });

    }
}
