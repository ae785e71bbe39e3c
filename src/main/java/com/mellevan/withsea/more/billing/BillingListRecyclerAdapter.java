/*
 * Fills the billing screen's RecyclerView from a list of ProductItem rows, using three row
 * layouts: a subscription row, an in-app purchase row and one footer row. getItemViewType and
 * onCreateViewHolder map each item to its holder, and onBindViewHolder loads the item's HTML into
 * the row's WebView and wires its buttons. Each purchase path stores purchaseCompleteYN as "N" and
 * then calls launchBillingFlow on the BillingManager's client with the item's SkuDetails. The
 * footer also opens an agent-code dialog that checks a typed code with the web service and buys
 * the product given to setAgentSubscriptionItem, so that setter must run before the dialog's buy
 * paths are used.
 */
package com.mellevan.withsea.more.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.more.setting.PrivacyHandleActivity;
import com.mellevan.withsea.more.setting.UseTermsActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * The adapter keeps the caller's list itself rather than a copy, so after the list changes the
 * caller has to use the usual RecyclerView notify methods to refresh the rows.
 */
public class BillingListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static boolean resized = false;

    private BillingManager billingManager;

    /**
     * View type codes are 0, 1 and 2 in that order; onCreateViewHolder treats any code other than
     * SUBS and INAPP as FOOTER.
     */
    private static final int SUBS = 0;
    private static final int INAPP = SUBS + 1;
    private static final int FOOTER = INAPP + 1;

    //상품리스트
    private ArrayList<ProductItem> items;

    //결제 액티비티
    private BillingActivity billingActivity;

    //대리등록용 상품
    private AlertDialog agentDialog;
    /**
     * Product that the agent-code dialog buys; both agent branches that offer a purchase read its
     * playStoreItem and descHtml, so it must be set before the footer's agent button is tapped.
     */
    private ProductItem agentSubscriptionItem;

    /**
     * The activity serves as the Context for dialogs, inflaters and intents, and as the Activity
     * passed to launchBillingFlow. The BillingClient is fetched from billingManager at each
     * purchase click, not here.
     */
    public BillingListRecyclerAdapter(BillingActivity billingActivity, ArrayList<ProductItem> items, BillingManager billingManager) {
        this.billingActivity = billingActivity;
        this.items = items;
        this.billingManager = billingManager;

        resized = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SUBS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_billing_billing_list_row_subs, parent, false);
            SubsHolder h = new SubsHolder(v);
            return h;
        } else if (viewType == INAPP) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_billing_billing_list_row_inapp, parent, false);
            InAppHolder h = new InAppHolder(v);
            return h;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_billing_billing_list_footer, parent, false);
            FooterHolder h = new FooterHolder(v, billingActivity);
            return h;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer flag is checked first, so a footer item's playStoreItem is never read here; a
        // non-footer item whose SKU type is not SUBS falls through to INAPP.
        ProductItem pi = items.get(position);
        if (pi.footer) {
            return FOOTER;
        } else if (pi.playStoreItem.getType().equals(BillingClient.SkuType.SUBS)) {
            return SUBS;
        }

        return INAPP;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // One try covers the whole bind: any exception is logged through saveExceptionInfo, and
        // the row may be left partly bound instead of the list crashing.
        try {
            final ProductItem item = items.get(position);

            if (item.footer) {
                final FooterHolder fHolder = (FooterHolder) holder;
                // Footer HTML comes from item.freeHtml and is loaded from a string with an empty
                // base URL; the transparent background lets the row layout show through.
                fHolder.webView.getSettings().setJavaScriptEnabled(true);
                fHolder.webView.setBackgroundColor(Color.TRANSPARENT);
                fHolder.webView.loadDataWithBaseURL("", item.freeHtml, "text/html", "UTF-8", "");

                //대리등록 설정
                fHolder.agentCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The agent dialog has three cases: a past buyer (prevBuyYN "Y") gets a
                        // layout that cannot register a code and only shows any stored code; a
                        // user with a stored code sees it locked in with a button that starts the
                        // subscription; anyone else can type a code and confirm it with the
                        // server.
                        try {
                            //대리등록여부
                            AlertDialog.Builder alert = new AlertDialog.Builder(billingActivity, R.style.AlertDialogStyle);

                            //코드가 있는지
                            String agentCode = WSUtil.getStatus(WSStatusTypeEnum.agentCode);
                            View dialogView;

                            //과거에 구매자인지 (딱 한번만 등록할 수 있음)
                            if(WSUtil.getStatus(WSStatusTypeEnum.prevBuyYN).equals("Y")) {
                                //대리등록을 할 수 없음
                                dialogView = billingActivity.getLayoutInflater().inflate(R.layout.agent_dialog_case_not_use, null);
                                // The earlier-code area is shown only when a code is stored;
                                // otherwise it is hidden.
                                if(!TextUtils.isEmpty(agentCode)) {
                                    dialogView.findViewById(R.id.bef_agent_code_area).setVisibility(View.VISIBLE);
                                    ((TextView)dialogView.findViewById(R.id.bef_agent_code_txt)).setText(agentCode);
                                } else {
                                    dialogView.findViewById(R.id.bef_agent_code_area).setVisibility(View.GONE);
                                }
                            } else {
                                if (!TextUtils.isEmpty(agentCode)) {
                                    dialogView = billingActivity.getLayoutInflater().inflate(R.layout.agent_dialog_case_normal, null);
                                    TextView agentCodeTxt = dialogView.findViewById(R.id.agent_code_edittext);
                                    agentCodeTxt.setText(WSUtil.getStatus(WSStatusTypeEnum.agentCode));       //초대코드
                                    // The stored code is shown but cannot be edited, and the
                                    // button below buys straight away without asking the server
                                    // again.
                                    agentCodeTxt.setEnabled(false);

                                    Button agentCodeButton = dialogView.findViewById(R.id.agent_code_button);
                                    agentCodeButton.setText(R.string.label_subscription_now);       //구독 바로가기
                                    agentCodeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                //서비스 구입을 위한 파라매터
                                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                        .setSkuDetails(agentSubscriptionItem.playStoreItem)
                                                        .build();

                                                //구매 완료 여부를 N으로 저장
                                                WSUtil.setStatus(WSStatusTypeEnum.purchaseCompleteYN, "N");

                                                //결제창 진입
                                                billingManager.getBillingClient().launchBillingFlow(billingActivity, flowParams);

                                                // agentDialog is read when the button is clicked, so
                                                // this closes the dialog that the outer handler
                                                // created and showed.
                                                agentDialog.dismiss();
                                            } catch (Exception e) {
                                                WSUtil.saveExceptionInfo(e);
                                            }
                                        }
                                    });

                                    WebView webView = (WebView) dialogView.findViewById(R.id.subscription_html);
                                    webView.setBackgroundColor(Color.TRANSPARENT);
                                    webView.loadDataWithBaseURL("", agentSubscriptionItem.descHtml, "text/html", "UTF-8", "");
                                } else {
                                    dialogView = billingActivity.getLayoutInflater().inflate(R.layout.agent_dialog_case_normal, null);
                                    // Declared final because the confirm listener reads the typed
                                    // code when it is clicked.
                                    final TextView agentCodeTxt = dialogView.findViewById(R.id.agent_code_edittext);

                                    //확인 버튼을 눌렀을 경우
                                    Button confirmBtn = dialogView.findViewById(R.id.agent_code_button);
                                    confirmBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Sends work, accountSeq, the typed code and appCode
                                                // asynchronously; the server's reply arrives as a
                                                // string in onEnd.
                                                WSWebServiceManager WSM = new WSWebServiceManager();
                                                WSM.addParam("work", "agentCodeRequest");
                                                WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                                                WSM.addParam("agentCode", agentCodeTxt.getText().toString());
                                                WSM.addParam("appCode", WSConfig.appCode);

                                                WSM.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse() {
                                                    @Override
                                                    public void onEnd(String ret) {
                                                        try {
                                                            // The notice dialog is prepared before the reply is
                                                            // checked but is shown only for the two error
                                                            // replies below.
                                                            AlertDialog.Builder inAlert = new AlertDialog.Builder(billingActivity, R.style.AlertDialogStyle);

                                                            View view = ((LayoutInflater) billingActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_view, null);
                                                            TextView alert_title = view.findViewById(R.id.alertTitle);
                                                            final TextView alert_content = view.findViewById(R.id.alertContent);
                                                            alert_title.setText(R.string.label_withsea_notice);
                                                            inAlert.setView(view);
                                                            inAlert.setNegativeButton(R.string.label_close, null);

                                                            // Success needs at least three characters starting
                                                            // with "ok", so a bare "ok" is not success. The
                                                            // reply is split on the pipe character, escaped
                                                            // because TextUtils.split takes a regular
                                                            // expression: for "ok|note|AB12" retArr is {"ok",
                                                            // "note", "AB12"} and index 2 becomes the stored
                                                            // code.
                                                            if (ret != null && ret.length() > 2 && ret.substring(0, 2).equals("ok")) {
                                                                String [] retArr = TextUtils.split(ret, "\\|");

                                                                final String notification = retArr[1];

                                                                //초대코드
                                                                final String agentCode = retArr[2];
                                                                // Once stored, the next opening of the agent dialog
                                                                // takes the stored-code branch as long as prevBuyYN
                                                                // is not "Y".
                                                                WSUtil.setStatus(WSStatusTypeEnum.agentCode, agentCode);

                                                                //서비스 구입을 위한 파라매터
                                                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                                        .setSkuDetails(agentSubscriptionItem.playStoreItem)
                                                                        .build();

                                                                //구매 완료 여부를 N으로 저장
                                                                WSUtil.setStatus(WSStatusTypeEnum.purchaseCompleteYN, "N");

                                                                //결제창 진입
                                                                billingManager.getBillingClient().launchBillingFlow(billingActivity, flowParams);

                                                                // The agent dialog closes only after the purchase
                                                                // flow has been launched; on the error replies it
                                                                // stays open so the code can be retyped.
                                                                agentDialog.dismiss();
                                                            } else if ("NOTEXISTCODE".equals(ret)) {
                                                                alert_content.setText(R.string.msg_agent_code_wrong);
                                                                AlertDialogCustomUtil.alertDialogButtonCustom(inAlert.show());
                                                            } else if("EXISTACCOUNT".equals(ret)) {
                                                                alert_content.setText(R.string.msg_agent_code_only_one);
                                                                AlertDialogCustomUtil.alertDialogButtonCustom(inAlert.show());
                                                            }
                                                        }
                                                        catch (Exception e) {
                                                            WSUtil.saveExceptionInfo(e);
                                                        }
                                                    }
                                                });
                                            }catch (Exception e) {
                                                WSUtil.saveExceptionInfo(e);
                                            }
                                        }
                                    });

                                    WebView webView = (WebView) dialogView.findViewById(R.id.subscription_html);
                                    webView.setBackgroundColor(Color.TRANSPARENT);
                                    webView.loadDataWithBaseURL("", agentSubscriptionItem.descHtml, "text/html", "UTF-8", "");
                                }
                            }

                            // Each of the three branches has assigned dialogView by this point.
                            // The dialog is stored in agentDialog before it is shown, so the
                            // button handlers that run later can dismiss it.
                            alert.setView(dialogView);

                            agentDialog = alert.create();
                            AlertDialogCustomUtil.alertDialogButtonCustom(agentDialog);
                            agentDialog.show();

                            //화면 너비 구하기
                            Display display = billingActivity.getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);

                            int width = size.x;

                            //너비 설정 (화면 너비)
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(agentDialog.getWindow().getAttributes());
                            lp.width = width;
                            agentDialog.getWindow().setAttributes(lp);
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }
                    }
                });

                //구독 안내서보기
                fHolder.subscriptionGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Shows the guide layout with a single close button; nothing is stored
                            // or bought.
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

                //서비스 이용약관 보기
                fHolder.serviceTermsLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //이용약관 보기로 이동
                        Intent itnt = new Intent();
                        // Explicit intent to the terms screen with no extras; the same pattern is
                        // used for the privacy screen below.
                        itnt.setClass(billingActivity, UseTermsActivity.class);
                        billingActivity.startActivity(itnt);
                    }
                });

                //개인정보 처리방침
                fHolder.servicePrivacyLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //개인정보 보기로 이동
                        Intent itnt = new Intent();
                        itnt.setClass(billingActivity, PrivacyHandleActivity.class);
                        billingActivity.startActivity(itnt);
                    }
                });
            } else if (item.playStoreItem.getType().equals(BillingClient.SkuType.SUBS)) {     //구독
                // Subscription row. The button label set here is replaced further down by the
                // freeYN check.
                SubsHolder sHolder = (SubsHolder) holder;
                sHolder.orderBtn.setText(R.string.label_subscription_now);      //구독 바로가기

                // While mpsSubscriptionYN is "Y" the subscribe button is disabled.
                if(WSUtil.getStatus(WSStatusTypeEnum.mpsSubscriptionYN).equals("Y")) {
                    sHolder.orderBtn.setEnabled(false);
                }

                //구독 버튼 클릭
                sHolder.orderBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {

                            // Clickability is switched off for 1000 ms by a Handler on the click's
                            // thread, so a fast second tap cannot open a second confirmation
                            // dialog.
                            v.setClickable(false);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    v.setClickable(true);
                                }
                            }, 1000);

                            if (item.playStoreItem.getType().equals(BillingClient.SkuType.SUBS)) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(billingActivity, R.style.AlertDialogStyle);
                                View dialogView = billingActivity.getLayoutInflater().inflate(R.layout.alert_view_purchase_subscription, null);
                                alert.setView(dialogView);

                                //ok
                                alert.setPositiveButton(R.string.label_subscription_now, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            //서비스 구입을 위한 파라매터
                                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(item.playStoreItem)
                                                    .build();

                                            //구매 완료 여부를 N으로 저장
                                            WSUtil.setStatus(WSStatusTypeEnum.purchaseCompleteYN, "N");

                                            //결제창 진입
                                            billingManager.getBillingClient().launchBillingFlow(billingActivity, flowParams);
                                        } catch (Exception e) {
                                            WSUtil.saveExceptionInfo(new WSException(e));
                                        }
                                    }
                                });

                                //cancel
                                alert.setNegativeButton(R.string.label_confirm_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            WSUtil.saveExceptionInfo(new WSException(e));
                                        }
                                    }
                                });

                                AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                            }
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }
                    }
                });


                // The description is loaded from item.descHtml with JavaScript on and a
                // transparent background.
                sHolder.webView.getSettings().setJavaScriptEnabled(true);       //자바 스크립트 지원
                sHolder.webView.setBackgroundColor(Color.TRANSPARENT);
                sHolder.webView.loadDataWithBaseURL("", item.descHtml, "text/html", "UTF-8", "");

                // freeYN "Y" shows the free-month label, any other value shows subscribe now; this
                // replaces the text set when the branch began.
                if (item.freeYN.equals("Y")) {
                    sHolder.orderBtn.setText(billingActivity.getString(R.string.label_premium_month_free));
                } else {
                    sHolder.orderBtn.setText(billingActivity.getString(R.string.label_subscription_now));
                }

                // Both headers are hidden first so a recycled row does not keep the previous
                // item's header. The first subscription item then keeps both hidden, and every
                // other subscription item shows the common header.
                sHolder.subscriptionHeader.setVisibility(View.GONE);
                sHolder.commonHeader.setVisibility(View.GONE);

                //프리미엄구독만
                if(item.subscriptionFirstItem) {
                    sHolder.subscriptionHeader.setVisibility(View.GONE);
                }
                else {
                    sHolder.commonHeader.setVisibility(View.VISIBLE);
                }

                //이월금 기록
                String mpsLimitTime = WSUtil.getStatus(WSStatusTypeEnum.mpsLimitTime);
                if(WSUtil.getStatus(WSStatusTypeEnum.mpsUseYN).equals("Y") && !WSUtil.getStatus(WSStatusTypeEnum.mpsSubscriptionYN).equals("Y") && !TextUtils.isEmpty(mpsLimitTime) && Long.parseLong(mpsLimitTime) > new Date().getTime()) {
                    //이월금 설정
                    Date limitTime = new Date(Long.parseLong(mpsLimitTime));

                    //구독혜택이 제한된 상태일때
                    sHolder.carriedForward.setVisibility(View.VISIBLE);

                    String txt = billingActivity.getString(R.string.msg_subscription_remain_period);
                    // Remaining days are the whole days left plus one, so a partial day counts as
                    // a full day: 36 hours left is 129,600,000 ms, which divides to 1 and gives 2;
                    // one millisecond left gives 1.
                    int remainDay = (int)((Long.parseLong(mpsLimitTime) - (new Date()).getTime()) / (1000 * 60 * 60 * 24)) + 1;
                    String txt1 = txt.replace("{#date}", remainDay + "");              //남은 일수
                    // The day count replaces {#date} and the result is parsed as HTML so markup in
                    // the string resource is rendered.
                    sHolder.carriedForward.setText(Html.fromHtml(txt1), TextView.BufferType.SPANNABLE);
                } else {
                    // Hidden in every other case so a recycled row does not keep a stale notice.
                    sHolder.carriedForward.setVisibility(View.GONE);
                }
            } else {     //인앱
                InAppHolder appHolder = (InAppHolder) holder;
                final Button btnInApp = appHolder.orderBtn;
                // Enabled and relabelled on every bind because a recycled holder may still carry
                // the state of an earlier row.
                btnInApp.setEnabled(true);
                btnInApp.setText(R.string.label_buy);
                btnInApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {
                            // Same 1000 ms double-tap guard as the subscription button.
                            v.setClickable(false);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    v.setClickable(true);
                                }
                            }, 1000);

                            AlertDialog.Builder alert = new AlertDialog.Builder(billingActivity, R.style.AlertDialogStyle);
                            View dialogView = billingActivity.getLayoutInflater().inflate(R.layout.alert_view_purchase_inapp, null);

                            //confirm Text
                            String title = billingActivity.getString(R.string.msg_premium_coupon_purchase_title);
                            title = title.replace("{#item}", item.itemName);
                            TextView alertContent1 = dialogView.findViewById(R.id.alert_content);
                            alertContent1.setText(title);

                            String content = billingActivity.getString(R.string.msg_premium_coupon_purchase_content);
                            content = content.replace("{#item}", item.itemName);
                            content = content.replace("{#period}", item.paidTerm);
                            TextView alertContent2 = dialogView.findViewById(R.id.alert_content2);
                            alertContent2.setText(content);
                            alert.setView(dialogView);

                            //ok
                            alert.setPositiveButton(R.string.label_purchase_now, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        //서비스 구입을 위한 파라매터
                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(item.playStoreItem)
                                                .build();

                                        //구매 완료 여부를 N으로 저장
                                        WSUtil.setStatus(WSStatusTypeEnum.purchaseCompleteYN, "N");

                                        //결제창 진입
                                        billingManager.getBillingClient().launchBillingFlow(billingActivity, flowParams);
                                    } catch (Exception e) {
                                        WSUtil.saveExceptionInfo(new WSException(e));
                                    }
                                }
                            });

                            //cancel
                            alert.setNegativeButton(R.string.label_confirm_cancel, new DialogInterface.OnClickListener() {
                                @Override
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

                // The description HTML is loaded the same way as in the subscription row.
                appHolder.webView.getSettings().setJavaScriptEnabled(true);       //자바 스크립트 지원
                appHolder.webView.setBackgroundColor(Color.TRANSPARENT);
                appHolder.webView.loadDataWithBaseURL("", item.descHtml, "text/html", "UTF-8", "");

                // Both headers are hidden first for recycled rows; the first in-app item then
                // shows the in-app header, and every other in-app item shows the common header.
                appHolder.inappHeader.setVisibility(View.GONE);
                appHolder.commonHeader.setVisibility(View.GONE);

                //프리미엄인앱만
                if(item.inAppFirstItem) {
                    appHolder.inappHeader.setVisibility(View.VISIBLE);
                }
                else {
                    appHolder.commonHeader.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the footer item, which sits in the same list as the products.
        return items.size();
    }

    /**
     * Looks up the footer's WebView and its four tappable views once per holder, so binds do not
     * repeat the findViewById calls.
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
            subscriptionGuide = v.findViewById(R.id.subscription_guide);
            serviceTermsLink = v.findViewById(R.id.service_terms_link);
            servicePrivacyLink = v.findViewById(R.id.service_privacy_link);

            this.billingActivity = billingActivity;
        }
    }

    /**
     * Caches the in-app row's purchase button, description WebView and its two header views.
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
     * Caches the subscription row's views, including the carried-forward notice; the ids are used
     * as they are declared in the layout.
     */
    public static class SubsHolder extends RecyclerView.ViewHolder {
        Button orderBtn;
        WebView webView;
        View subscriptionHeader;
        View commonHeader;
        TextView carriedForward;

        public SubsHolder(View v) {
            super(v);
            orderBtn = (Button) v.findViewById(R.id.subscription_btn);
            webView = (WebView) v.findViewById(R.id.subscription_html);
            subscriptionHeader = v.findViewById(R.id.subscrition_header);
            commonHeader = v.findViewById(R.id.common_header);
            carriedForward = v.findViewById(R.id.carried_forward);
        }
    }

    /**
     * Plain assignment of the agent product; any exception is rethrown wrapped in WSException. It
     * has to be called before the footer's agent dialog reaches either purchase path.
     */
    public void setAgentSubscriptionItem(ProductItem agentSubscriptionItem) throws WSException {
        try {
            this.agentSubscriptionItem = agentSubscriptionItem;
        }
        catch(Exception e) {
            throw  new WSException(e);
        }
    }
}
