/*
 * Shows the user's premium service status and the billing items that were bought but not yet
 * activated. onCreate binds the views, writes a status line with updateMsg, and builds the list
 * with makeList. It then registers a receiver that rebuilds the list when the product refresh
 * broadcast arrives. makeList puts a header first, whose guidance texts and BillingUseCase come
 * from getMsg, followed by one row per NOTACTIVATED BillingModel. getMsg and updateMsg both read
 * stored status through WSUtil.getStatus, where "Y" marks a flag as on and the limit and start
 * times are millisecond strings.
 */
package com.mellevan.withsea.more.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.model.freeservice.FreeServiceModel;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@PremiumChangeCant
public class BillingUseActivity extends WSAppCompatActivity {
    private RecyclerView purchaseList;
    private TextView serviceMsg;
    /**
     * Set to true only when the launching intent's FROM_ACTIVITY extra equals "BillingActivity";
     * otherwise it stays false.
     */
    public boolean fromPurchaseActivity;//from BillingActivity

    /**
     * Each makeList call replaces this with the freshly queried list of not-yet-activated items.
     */
    private ArrayList<BillingModel> purchaseItems = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.more_billing_billing_use_activity);
            setBackTitle(getString(R.string.label_my_premium_coupon));

            // setView must run first because updateMsg and makeList use the views it looks up.
            setView();
            updateMsg();
            makeList();
            makeBroadcast();

            WSUtil.checkPurchase();

            String fromActivity = getIntent().getStringExtra("FROM_ACTIVITY");
            if(fromActivity!=null && fromActivity.equals("BillingActivity")){
                fromPurchaseActivity = true;
            }
        }catch(Exception e){
            // A setup failure is logged rather than rethrown, so the screen can open with later
            // steps skipped.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setView() throws WSException {
        try{
            purchaseList = findViewById(R.id.purchase_list);
            serviceMsg = findViewById(R.id.service_msg);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Chooses one of three texts. No limit time means no premium service. The use and subscription
     * flags both "Y" give the subscription text. Otherwise the limit time is shown as an end date.
     */
    public void updateMsg() throws WSException {
        try{
            String limitDateStr = WSUtil.getStatus(WSStatusTypeEnum.mpsLimitTime);
            if(TextUtils.isEmpty(limitDateStr)){
                serviceMsg.setText(getString(R.string.msg_billing_not_use_p_service));
            }else if(WSUtil.getStatus(WSStatusTypeEnum.mpsUseYN).equals("Y")
                    && WSUtil.getStatus(WSStatusTypeEnum.mpsSubscriptionYN).equals("Y")){
                // "%s" with one string argument yields that string unchanged.
                String msg = String.format("%s", getString(R.string.msg_using_mps_subscription));
                serviceMsg.setText(msg);
            }else{
                // The stored limit is parsed as epoch milliseconds and formatted in the default
                // time zone and locale as year-month-day hours:minutes:seconds before being passed
                // to WSUtil.getSystemDateStr.
                long date = Long.parseLong(limitDateStr);
                Date utcDate = new Date(date);
                SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String to = transFormat.format(utcDate);

                String msg = getString(R.string.msg_billing_service_limit);
                // Fills the {#date} placeholder in the resource string; if the string has no
                // placeholder, replace leaves it as it is.
                msg = msg.replace("{#date}", WSUtil.getSystemDateStr(to));
                serviceMsg.setText(msg);
            }
        }catch(Exception e){
            // A non-numeric limit string reaches here as a NumberFormatException and is rethrown
            // wrapped in WSException.
            throw new WSException(e);
        }
    }

    /**
     * Derives four flags from stored status and billing models, then maps them to a BillingUseCase
     * with its guidance texts.
     */
    public CurrentUseMeta getMsg() throws WSException {
        try {
            CurrentUseMeta ret;
            FreeServiceModel fModel = FreeServiceModel.getFreeServiceModel();

            boolean freeserviceTime = false;
            boolean premiumServiceLimitTime = false;
            boolean hasPeriodTicket = false;
            boolean isUseSubsciption = false;
            boolean isUsePeriod = true;

            // Free service counts as active when ENDDATE is "-1" or lies in the future, meaning
            // now minus the end is negative. A null model leaves it false.
            if(fModel != null && (fModel.getENDDATE().equals("-1") ||(new Date().getTime() - Long.parseLong(fModel.getENDDATE()) < 0)))
                freeserviceTime = true;

            premiumServiceLimitTime = false;
            if(WSUtil.getStatus(WSStatusTypeEnum.mpsUseYN).equals("Y")){
                premiumServiceLimitTime = true;
            }

            // Any not-yet-activated billing item counts as a period ticket. This repeats the query
            // that makeList also makes.
            ArrayList<BillingModel> models = BillingModel.getInAppBillingModels(BillingModel.BillingQueryType.NOTACTIVATED);
            if(models.size() > 0){
                hasPeriodTicket = true;
            }

            // isUsePeriod starts true and becomes false only when the subscription flag is on, so
            // while premium is on exactly one of the two is true.
            if(WSUtil.getStatus(WSStatusTypeEnum.mpsSubscriptionYN).equals("Y")){
                isUseSubsciption = true;
                isUsePeriod = !isUseSubsciption;
            }

            String limitDateStr = WSUtil.getStatus(WSStatusTypeEnum.mpsLimitTime);
            String expireDate = "";
            if(!TextUtils.isEmpty(limitDateStr)){
                Date limitDate = new Date(Long.parseLong(limitDateStr));
                expireDate =  WSUtil.getSystemDateStr(limitDate);
            }

            String subscriptionStartDateStr = WSUtil.getStatus(WSStatusTypeEnum.subscriptionStartTime);
            String subscriptionStartDate = "";
            if(!TextUtils.isEmpty(subscriptionStartDateStr)){
                Date subscriptionStartDate2 = new Date(Long.parseLong(subscriptionStartDateStr));
                subscriptionStartDate =  WSUtil.getSystemDateStr(subscriptionStartDate2);
            }

            // Branch order decides the case, and free service wins only while premium is off.
            // Example: premium "Y", subscription "N" and one NOTACTIVATED item fail the first five
            // tests and land on USE_PERIOD_AND_HAVE_PERIOD_COUPON.
            if(!premiumServiceLimitTime && freeserviceTime) {
                ret = new CurrentUseMeta();
                ret.useCase = BillingUseCase.NOT_PREMIUM_SERVICE_AND_FREESERVICE;
                ret.msg1 = getString(R.string.msg_product_use_guide_freeservice);
                ret.msg2 = getString(R.string.msg_product_use_guide_freeservice_desc1);
                ret.msg3 = getString(R.string.msg_product_use_guide_freeservice_desc2);
                ret.msg4 = getString(R.string.msg_product_use_guide_freeservice_desc3);
                return ret;
            }else if(!premiumServiceLimitTime && !hasPeriodTicket) {	// 쿠폰 아예 없는 경우
                // Both not-premium coupon cases show the same four texts and differ only in
                // useCase. msg5 is never set in any not-premium case.
                ret = new CurrentUseMeta();
                ret.useCase = BillingUseCase.NOT_PREMIUM_SERVICE_AND_NOT_HAVE_PERIOD_COUPON;
                ret.msg1 = getString(R.string.msg_product_use_guide_no_using);
                ret.msg2 = getString(R.string.msg_product_use_guide_to_use_in_app);
                ret.msg3 = getString(R.string.msg_product_use_guide_to_use_in_app2);
                ret.msg4 = getString(R.string.msg_product_use_guide_to_buy_only_internet);
                return ret;

            }else if(!premiumServiceLimitTime && hasPeriodTicket) {	// 쿠폰을 가지고 있는 경우
                ret = new CurrentUseMeta();
                ret.useCase = BillingUseCase.NOT_PREMIUM_SERVICE_AND_HAVE_PERIOD_COUPON;
                ret.msg1 = getString(R.string.msg_product_use_guide_no_using);
                ret.msg2 = getString(R.string.msg_product_use_guide_to_use_in_app);
                ret.msg3 = getString(R.string.msg_product_use_guide_to_use_in_app2);
                ret.msg4 = getString(R.string.msg_product_use_guide_to_buy_only_internet);
                return ret;

            }else if(premiumServiceLimitTime && isUseSubsciption && hasPeriodTicket) {	// 자동결제 이용 + 쿠폰 보유
                // The two subscription cases share the same five texts, and only useCase tells
                // them apart.
                ret = new CurrentUseMeta();
                ret.useCase = BillingUseCase.USE_SUBSCRIPTION_AND_HAVE_PERIOD_COUPON;
                ret.msg1 = getString(R.string.msg_product_use_guide_using_subscription);
                ret.msg2 = getString(R.string.msg_product_use_guide_service_period);
                ret.msg3 = getString(R.string.msg_product_use_guide_service_period2);
                ret.msg4 = getString(R.string.msg_product_use_guide_service_change_money);
                ret.msg5 = getString(R.string.msg_product_use_guide_service_dup_no);
                return ret;
            }else if(premiumServiceLimitTime && isUseSubsciption && !hasPeriodTicket){	// 자동결제 이용 + 쿠폰 미보유
                ret = new CurrentUseMeta();
                ret.useCase = BillingUseCase.USE_SUBSCRIPTION_AND_NOT_HAVE_PERIOD_COUPON;
                ret.msg1 = getString(R.string.msg_product_use_guide_using_subscription);
                ret.msg2 = getString(R.string.msg_product_use_guide_service_period);
                ret.msg3 = getString(R.string.msg_product_use_guide_service_period2);
                ret.msg4 = getString(R.string.msg_product_use_guide_service_change_money);
                ret.msg5 = getString(R.string.msg_product_use_guide_service_dup_no);
                return ret;
            }else if(premiumServiceLimitTime && isUsePeriod && hasPeriodTicket) {	// 기간제 이용 + 쿠폰 보유
                // The two period cases also share their texts and differ only in useCase.
                ret = new CurrentUseMeta();
                ret.useCase = BillingUseCase.USE_PERIOD_AND_HAVE_PERIOD_COUPON;
                ret.msg1 = getString(R.string.msg_product_use_guide_using_inapp);
                ret.msg2 = getString(R.string.msg_product_use_guide_service_period_end);
                ret.msg3 = getString(R.string.msg_product_use_guide_to_delay);
                ret.msg4 = getString(R.string.msg_product_use_guide_to_delay2);
                ret.msg5 = getString(R.string.msg_product_use_guide_to_subscription_benefit);
                return ret;
            }else if(premiumServiceLimitTime && isUsePeriod && !hasPeriodTicket) {	// 기간제 이용 + 쿠폰 미보유
                ret = new CurrentUseMeta();
                ret.useCase = BillingUseCase.USE_PERIOD_AND_NOT_HAVE_PERIOD_COUPON;
                ret.msg1 = getString(R.string.msg_product_use_guide_using_inapp);
                ret.msg2 = getString(R.string.msg_product_use_guide_service_period_end);
                ret.msg3 = getString(R.string.msg_product_use_guide_to_delay);
                ret.msg4 = getString(R.string.msg_product_use_guide_to_delay2);
                ret.msg5 = getString(R.string.msg_product_use_guide_to_subscription_benefit);
                return ret;

            }

        }catch(Exception e){
            throw new WSException(e);
        }

        // Every flag combination matches one branch above. This line is needed because the chain
        // ends without a plain else.
        return null;
    }

    /**
     * Carries the chosen case and up to five texts from getMsg into the header item; msg5 stays
     * null for the not-premium cases.
     */
    private static class CurrentUseMeta{
        public BillingUseCase useCase;

        public String msg1;
        public String msg2;
        public String msg3;
        public String msg4;
        public String msg5;
    }

    private void makeList() throws WSException {
        try{
            purchaseList.setHasFixedSize(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            purchaseList.setLayoutManager(layoutManager);

            ArrayList<ProductUseItem> items = new ArrayList<>();

            // The header is always added first. If getMsg returned null, its texts and useCase
            // stay unset.
            ProductUseItem headerItem = new ProductUseItem();
            headerItem.itemType = ProductUseItem.UseItemType.HEADER;

            CurrentUseMeta currentUseMeta = getMsg();
            if(currentUseMeta!=null){
                headerItem.msg1 = currentUseMeta.msg1;
                headerItem.msg2 = currentUseMeta.msg2;
                headerItem.msg3 = currentUseMeta.msg3;
                headerItem.msg4 = currentUseMeta.msg4;
                headerItem.msg5 = currentUseMeta.msg5;
                headerItem.useCase = currentUseMeta.useCase;
            }

            items.add(headerItem);

            // A fresh query on each call, so a refresh broadcast picks up items activated or added
            // since the last build.
            ArrayList<BillingModel> models = BillingModel.getInAppBillingModels(BillingModel.BillingQueryType.NOTACTIVATED);
            purchaseItems = models;

            for(BillingModel model : purchaseItems){
                ProductUseItem item = new ProductUseItem();
                item.itemType = ProductUseItem.UseItemType.ROW;
                item.billingModel = model;
                items.add(item);
            }

            // A new adapter is created and set on each call, replacing the whole list instead of
            // updating the old adapter.
            BillingUseListRecyclerAdapter adapter = new BillingUseListRecyclerAdapter(this, items);

            purchaseList.setAdapter(adapter);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private void makeBroadcast() throws WSException {
        try{
            // The action string must match the refresh broadcast's action exactly for the receiver
            // to fire.
            registWSReceiver(this.updateMsgBroadcast, new IntentFilter("com.mellevan.PRODUCT_REFRESH_INTENT"));
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Field initializers run when the activity object is constructed, before onCreate, so the
     * receiver exists by the time makeBroadcast registers it.
     */
    private BroadcastReceiver updateMsgBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // Only the header and list are rebuilt; the serviceMsg text set by updateMsg is
                // left as it was.
                makeList();
            }catch(Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    public enum useCase{
    }
}
