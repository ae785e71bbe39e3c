/*
 * Runs Google Play Billing for the app by matching the server's product list against Play Store
 * details, then registering, recording and finishing purchases. doConnect clears the shared lists,
 * builds a new BillingClient and connects only when the stored place is "SHORE". Successful setup
 * starts ProductAsyncTask, which fills serverProductItems and has makePlayStoreProductInfo query
 * the store. Each store response fills productItems, inAppItems and subscriptItems, then
 * checkPurchase passes owned purchases to sendPurchaseInfo, which registers unknown orders with
 * the server before doProcProduct stores BillingModel rows, consumes in-app items and updates
 * subscription status. Every callback is optional, and the static checks read only stored status
 * values.
 */
package com.mellevan.withsea.more.billing;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingManager {
    private static BillingManager instance;
    /**
     * Optional outside observers. Each callback below checks for null before forwarding, so an
     * unset listener just skips that notification.
     */
    private BillingManagerClientStateListener clientStateListener;
    private BillingManagerPurchasesUpdatedListener billingManagerPurchasesUpdatedListener;


    private ArrayList<ServerProductItem> serverProductItems = new ArrayList<>(); // 서버에서 정의해 놓은 상품 리스트
    private ArrayList<ProductItem> productItems= new ArrayList<>(); // 서버에서 받은 리스트와 스토어에서 받은 상세정보 리스트가 합쳐진 리스트
    /**
     * Both type lists are filled only from SKUs the store returned. doProcProduct and
     * PurchaseInfoUpdateAsyncTask decide in-app versus subscription by membership here, so a
     * purchase whose SKU is in neither list is treated as unknown.
     */
    private ArrayList<String> subscriptItems = new ArrayList<>(); // 서버에서 받은 리스트에서 SUBS 를 분류한 리스트
    private ArrayList<String> inAppItems = new ArrayList<>(); // 서버에서 받은 리스트에서 INAPP 를 분류한 리스트

    /**
     * A new client is built on every doConnect. endConnection, makePlayStoreProductInfo,
     * checkPurchase and doProcProduct all use this field, so doConnect must have run before any of
     * them.
     */
    private BillingClient mBillingClient;

    /**
     * Progress callbacks for each stage of the load-and-purchase chain. Any of them may be left
     * null.
     */
    private ServerProductItemsGetCompleteListener serverProductItemsGetCompleteListener;
    private PlayStoreItemsGetCompleteListener playStoreItemsGetCompleteListener;
    private LocalDBInputCompleteListener localDBInputCompleteListener;
    private InAppConsumeListener inAppConsumeListener;
    private PurchaseCompleteListener purchaseCompleteListener;
    private BillingManagerErrorListener errorListener;

    private BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(int responseCode) {
            try {
                if (clientStateListener != null) {
                    clientStateListener.onBillingSetupFinished(responseCode);
                }

                // Product loading starts only when BillingModel maps the code to "ok". For any
                // other code the outside listener is told, and nothing else happens.
                if (BillingModel.billingResult(responseCode).equals("ok")) {
                    new ProductAsyncTask(BillingManager.this).execute();
                }
            } catch (Exception e) {
                // Exceptions are logged rather than rethrown, because this method is called by the
                // billing library, not by app code.
                WSUtil.saveExceptionInfo(e);
            }

        }

        @Override
        public void onBillingServiceDisconnected() {
            try {
                if (clientStateListener != null) {
                    clientStateListener.onBillingServiceDisconnected();
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }

        }
    };


    /**
     * Receives the purchases that the client built in doConnect reports. Each one goes through
     * sendPurchaseInfo with retry false, so its result is OK rather than RETRYOK.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchasesList) {
            try {
                // The library may pass a null list, so only a non-null list is walked.
                if (purchasesList != null) {
                    for (Purchase purchase: purchasesList) {
                        sendPurchaseInfo(purchase, false);
                    }
                }

                // The outside listener gets the raw code and list right after processing is
                // started. That processing is asynchronous and has not finished at this point.
                if (billingManagerPurchasesUpdatedListener != null) {
                    billingManagerPurchasesUpdatedListener.onPurchasesUpdated(responseCode, purchasesList);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }

        }
    };

    /*
    스토어로 부터 정보를 수신 했으면, productItems 에 정보를 넣어준다.
     */
    private SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
        // makePlayStoreProductInfo sends two queries, so this runs once for the INAPP response and
        // once for the SUBS response. Both runs add to the same lists.
        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
            try {
                for (SkuDetails item: skuDetailsList) {
                    ProductItem pItem = new ProductItem();
                    pItem.playStoreItem = item;

                    // Copies display data from the server item with the same productId. If several
                    // server items match, the last one wins. If none matches, the extra fields
                    // keep their defaults.
                    for (ServerProductItem sItem: serverProductItems) {
                        if (sItem.productId.equals(item.getSku())) {
                            // The store's localized price replaces the placeholder. For example,
                            // "Only [#cost]" with price "$1.99" becomes "Only $1.99".
                            pItem.descHtml = sItem.descHtml.replace("[#cost]", item.getPrice());
                            pItem.itemOrder = sItem.itemOrder;
                            pItem.paidTerm = sItem.paidTerm;
                            pItem.itemName = sItem.itemName;
                            pItem.freeHtml = sItem.freeHtml;
                            pItem.freeYN = sItem.freeYN;
                            pItem.itemType = sItem.itemType;
                        }
                    }

                    // Keeps at most one entry per SKU across both responses and repeated calls.
                    // The first entry added wins.
                    boolean dup = false;

                    for (ProductItem prevIn: productItems) {
                        if (pItem.playStoreItem.getSku().equals(prevIn.playStoreItem.getSku())) {
                            dup = true;
                            break;
                        }
                    }

                    if (!dup) {
                        productItems.add(pItem);

                        if (item.getType().equals(BillingClient.SkuType.INAPP)) {
                            inAppItems.add(item.getSku());
                        } else if (item.getType().equals(BillingClient.SkuType.SUBS)) {
                            subscriptItems.add(item.getSku());
                        }
                    }
                }

                // Called after each store response. The first call sees only that response's type,
                // and the second sees both types merged.
                if (playStoreItemsGetCompleteListener != null) {
                    playStoreItemsGetCompleteListener.onComplete(serverProductItems, productItems, subscriptItems, inAppItems);
                }

                // Runs after each of the two responses, each time with whatever type lists are
                // filled so far.
                checkPurchase();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }

        }
    };

    /*
    자동 인앱 소비 부분
     */
    private ConsumeResponseListener consumeResponseWithPurchase = new ConsumeResponseListener() {
        // Handles the result of consumeAsync from doProcProduct. A non-"ok" result is dropped
        // without any notification.
        @Override
        public void onConsumeResponse(int responseCode, String purchaseToken) {
            try {
                if (BillingModel.billingResult(responseCode).equals("ok")) {
                    // Marks the local row as consumed before the listeners run, so they see the
                    // updated row.
                    BillingModel.updateConsumeYN(purchaseToken, "Y");

                    if (inAppConsumeListener != null) {
                        inAppConsumeListener.onConsume(responseCode, purchaseToken);
                    }

                    WSUtil.setStatus(WSStatusTypeEnum.purchaseCompleteYN, "Y");

                    if (purchaseCompleteListener != null) {
                        // The model is looked up again by token because this callback receives
                        // only the token.
                        purchaseCompleteListener.onComplete(BillingModel.getBillingModelByPurchaseToken(purchaseToken));
                    }
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }

        }
    };

    /*
    프리미엄 서비스 가능 여부 리턴
    0: 사용가능
    1: 시간만료로 사용불가
    2: 이용량 초과로 사용불가
    3: 사용 불가 장소
     */
    public static int checkPremiumService() {
        // The limits are checked only when transmissionQuality is "M". Any other value returns 0
        // straight away.
        if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
            // A usage overrun returns 2 before the time limit is looked at.
            if (WSUtil.getStatus(WSStatusTypeEnum.mpsUsageOverYN).equals("Y")) {
                return 2;
            } else {
                String str = WSUtil.getStatus(WSStatusTypeEnum.mpsLimitTime);

                // An empty value counts as 0, which is always in the past. A non-numeric value
                // makes Long.parseLong throw, and that exception reaches the caller.
                long i = TextUtils.isEmpty(str) ? 0 : Long.parseLong(str);

                // -1 means no time limit, so it returns 0 even when mpsUseYN is "D".
                if (i == -1) {
                    return 0;
                }

                // The limit is compared in epoch milliseconds. For example, a limit of 1000
                // against a current time of 2000 returns 1.
                if (i < new Date().getTime()) {
                    return 1;
                }

                if (WSUtil.getStatus(WSStatusTypeEnum.mpsUseYN).equals("D")) {
                    return 3;
                }
            }
        }
        return 0;
    }


    /*
    프리미엄 서비스 유료 구매 여부
     */
    public static boolean checkPremiumServiceAnyWhere() {
        // Ignores transmissionQuality and usage. It returns true only for -1 or a limit not yet
        // passed, and false for an empty value because that counts as 0.
        String str = WSUtil.getStatus(WSStatusTypeEnum.mpsLimitTime);

        long i = TextUtils.isEmpty(str) ? 0 : Long.parseLong(str);

        if (i == -1) {
            return true;
        }

        return (i >= new Date().getTime());
    }



    public void setErrorListener(BillingManagerErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Errors are dropped silently when no error listener is set.
     */
    private void speakError(BillingManagerErrorCode eCode) {
        if (errorListener != null) {
            errorListener.onError(eCode);
        }
    }

    public void setClientStateListener(BillingManagerClientStateListener billingManagerClientStateListener) {
        this.clientStateListener = billingManagerClientStateListener;
    }

    public void setPurchasesUpdatedListener(BillingManagerPurchasesUpdatedListener billingManagerPurchasesUpdatedListener) {
        this.billingManagerPurchasesUpdatedListener = billingManagerPurchasesUpdatedListener;
    }

    public void setServerProductItemsGetCompleteListener(ServerProductItemsGetCompleteListener serverProductItemsGetCompleteListener) {
        this.serverProductItemsGetCompleteListener = serverProductItemsGetCompleteListener;
    }

    public void setPlayStoreItemsGetCompleteListener(PlayStoreItemsGetCompleteListener playStoreItemsGetCompleteListener) {
        this.playStoreItemsGetCompleteListener = playStoreItemsGetCompleteListener;
    }

    public void setLocalDBInputCompleteListener(LocalDBInputCompleteListener localDBInputCompleteListener) {
        this.localDBInputCompleteListener = localDBInputCompleteListener;
    }

    public void setInAppConsumeListener(InAppConsumeListener inAppConsumeListener) {
        this.inAppConsumeListener = inAppConsumeListener;
    }

    public void setPurchaseCompleteListener(PurchaseCompleteListener purchaseCompleteListener) {
        this.purchaseCompleteListener = purchaseCompleteListener;
    }

    public enum BillingManagerErrorCode {
        NOTSHORE,
        SERVERCONNECTFAIL,
        SYSTEMERROR,
        NOSERVERITEMS
    }

    public interface BillingManagerPurchasesUpdatedListener {
        void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
    }

    public interface BillingManagerClientStateListener {
        void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode);
        void onBillingServiceDisconnected();
    }

    public interface BillingManagerErrorListener {
        void onError(BillingManagerErrorCode e);
    }

    public interface ServerProductItemsGetCompleteListener {
        void onComplete(List<ServerProductItem> serverItems);
    }

    /**
     * Called once per store response, so normally twice for each connection.
     */
    public interface PlayStoreItemsGetCompleteListener {
        void onComplete(List<ServerProductItem> serverItems, List<ProductItem> productItems, List<String> subscriptItems, List<String> inAppItems);
    }

    /**
     * From the code shown, it receives OK for live purchases or RETRYOK for purchases found by
     * checkPurchase.
     */
    public interface LocalDBInputCompleteListener {
        void onComplete(SendPurchaseInfoResult ret);
    }

    public interface InAppConsumeListener {
        void onConsume(@BillingClient.BillingResponse int responseCode, String purchaseToken);
    }

    public interface PurchaseCompleteListener {
        void onComplete(BillingModel billing);
    }

    /**
     * hasUnCompletedProduct passes this manager back with the result, so the caller can go on to
     * use it.
     */
    public interface PurchaseCheckListener {
        void onComplete(boolean hasUncompletedProduct, BillingManager bm);
    }

    public void doConnect() throws WSException {
        try {
            // Clearing first keeps products from an earlier connection out of the merged lists.
            itemsClear();

            // The client is built even when the place check fails, so endConnection still has a
            // client to close.
            mBillingClient = BillingClient.newBuilder(WithSeaApp.getContext()).setListener(purchasesUpdatedListener).build();

            // Any place other than "SHORE" reports NOTSHORE and never connects, so no products are
            // loaded.
            if (!WSUtil.getStatus(WSStatusTypeEnum.place).equals("SHORE")) {
                speakError(BillingManagerErrorCode.NOTSHORE);
            } else {
                mBillingClient.startConnection(billingClientStateListener);
            }
        } catch (Exception e) {
            // Every failure reaches the caller wrapped in WSException.
            throw new WSException(e);
        }
    }

    private void itemsClear() throws WSException {
        try {
            serverProductItems.clear();
            productItems.clear();
            inAppItems.clear();
            subscriptItems.clear();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void endConnection() throws WSException {
        try {
            // The lists are emptied before the client is closed. A later doConnect then starts
            // from empty lists either way.
            itemsClear();

            mBillingClient.endConnection();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void sendPurchaseInfo(final Purchase purchase, boolean retry) throws WSException {
        try {
            // The retry flag only selects the result passed on to LocalDBInputCompleteListener.
            SendPurchaseInfoResult pass = retry ? SendPurchaseInfoResult.RETRYOK : SendPurchaseInfoResult.OK;

            // If a local row exists for this order, server registration is skipped and processing
            // starts directly. Otherwise the server must first answer "ok" to purchaseRequest.
            BillingModel bm = BillingModel.getBillingModelByOrderId(purchase.getOrderId());

            if (bm != null) {
                doProcProduct(pass, purchase);
            } else {
                new PurchaseInfoUpdateAsyncTask(this, pass, purchase).execute();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void makePlayStoreProductInfo() throws WSException {
        try {
            List<String> skuList = new ArrayList<>();

            // The IDs are already lowercased by ProductAsyncTask, so they must match store SKUs
            // written in lowercase.
            for (ServerProductItem item: serverProductItems) {
                skuList.add(item.productId);
            }

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // The same ID list is queried once as INAPP and once as SUBS. Each ID then resolves
            // under whichever type the store knows it by, and both answers go to
            // skuDetailsResponseListener.
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    skuDetailsResponseListener);

            params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    skuDetailsResponseListener);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public BillingClient getBillingClient() throws WSException {
        try {
            return mBillingClient;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public enum SendPurchaseInfoResult {
        OK, RETRYOK, ALREADYDONE, FAIL
    }

    /**
     * Acts only on OK or RETRYOK. It asks the server for the purchase's details by token and order
     * ID, then stores, consumes or activates the purchase based on the reply.
     */
    private void doProcProduct(final SendPurchaseInfoResult ret, final Purchase purchase) throws WSException {
        try {
            if (ret == SendPurchaseInfoResult.OK || ret == SendPurchaseInfoResult.RETRYOK) {
                // Set before the server replies, so it stays set even when the reply is empty or
                // fails to parse.
                WSUtil.setStatus(WSStatusTypeEnum.prevBuyYN, "Y");

                WSWebServiceManager manager = new WSWebServiceManager();
                manager.addParam("work", "purchaseInfo");
                manager.addParam("key1", purchase.getPurchaseToken());
                manager.addParam("key2", purchase.getOrderId());
                manager.addParam("os", "G");
                manager.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse() {
                    @Override
                    public void onEnd(String response) {
                        try {
                            // An empty reply ends processing without any callback.
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }

                            JSONObject pObject = new JSONObject(response);
                            // Every field here is required. A missing key makes getString throw,
                            // and the catch below logs it, so nothing is stored or consumed.
                            String productId = pObject.getString("productId");
                            String productDiv = pObject.getString("productDiv");
                            String productName = pObject.getString("productName");
                            String productDesc = pObject.getString("productDesc");
                            String purchaseTime = pObject.getString("purchaseTime");
                            String purchaseToken = pObject.getString("purchaseToken");
                            String paidTerm = pObject.getString("paidTerm");
                            String paidTermUnit = pObject.getString("paidTermUnit");
                            String orderId = pObject.getString("orderId");
                            String saleNo = pObject.getString("saleNo");
                            String finishTime = pObject.getString("finishTime");

                            // The lookup uses the store purchase's order ID, not the one in the
                            // reply. A row is built and inserted only when none exists yet.
                            BillingModel billingModel = BillingModel.getBillingModelByOrderId(purchase.getOrderId());

                            if (billingModel == null) {
                                billingModel = new BillingModel();

                                billingModel.setACTIVATIONDIV("N");
                                billingModel.setACTIVATIONEND("");
                                billingModel.setACTIVATIONSTART("");
                                billingModel.setCONSUMEYN("N");
                                billingModel.setORDERID(orderId);
                                billingModel.setPRODUCTID(productId);
                                billingModel.setPRODUCTDIV(productDiv);
                                billingModel.setPRODUCTNAME(productName);
                                billingModel.setPRODUCTDESC(productDesc);
                                billingModel.setPURCHASETIME(purchaseTime);
                                billingModel.setPURCHASETOKEN(purchaseToken);
                                billingModel.setPAIDTERM(paidTerm);
                                billingModel.setPAIDTERMUNIT(paidTermUnit);
                                billingModel.setSALENO(saleNo);

                                if (inAppItems.contains(purchase.getSku())) {
                                    billingModel.setSUBSCRIPTDIV("N");
                                } else if (subscriptItems.contains(purchase.getSku())) {
                                    billingModel.setSUBSCRIPTDIV("Y");
                                    WSUtil.setStatus(WSStatusTypeEnum.subscriptionStartTime, purchaseTime);
                                }

                                // A SKU found in neither type list gets no subscription flag. In
                                // that case the purchase is logged and left unstored and
                                // unconsumed.
                                if (TextUtils.isEmpty(billingModel.getSUBSCRIPTDIV())) {
                                    Exception e = new Exception("No subscriptdiv Exception");
                                    WSUtil.saveExceptionInfo(e);
                                    return;
                                }

                                // saleNo may hold several comma-separated numbers, and each one
                                // gets its own inserted row. For example, "11,12" inserts the same
                                // model twice, first with SALENO "11" and then "12". An empty
                                // saleNo yields no pieces and inserts nothing.
                                String[] saleNos = TextUtils.split(saleNo, ",");

                                for (String saleNoOne: saleNos) {
                                    billingModel.setSALENO(saleNoOne);
                                    BillingModel.insert(billingModel);
                                }
                            }


                            // This step also runs when the row already existed, so an in-app
                            // purchase left unconsumed earlier gets another consume attempt. The
                            // local-DB listener fires before the consume result arrives.
                            if (inAppItems.contains(purchase.getSku())) {
                                mBillingClient.consumeAsync(purchase.getPurchaseToken(), consumeResponseWithPurchase);

                                if (localDBInputCompleteListener != null) {
                                    localDBInputCompleteListener.onComplete(ret);
                                }
                            } else if (subscriptItems.contains(purchase.getSku())) {
                                if (localDBInputCompleteListener != null) {
                                    localDBInputCompleteListener.onComplete(ret);
                                }

                                WSUtil.setStatus(WSStatusTypeEnum.mpsSubscriptionYN, "Y");
                                // The server's finishTime becomes the limit that
                                // checkPremiumService compares against the current epoch
                                // milliseconds, where -1 means no limit.
                                WSUtil.setStatus(WSStatusTypeEnum.mpsLimitTime, finishTime);
                                WSUtil.setStatus(WSStatusTypeEnum.mpsUseYN, "Y");
                                WSUtil.setStatus(WSStatusTypeEnum.purchaseCompleteYN, "Y");

                                if (purchaseCompleteListener != null) {
                                    purchaseCompleteListener.onComplete(billingModel);
                                }
                            }
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }

                    }
                });

            }
        } catch (Exception e) {
            // Failures while building the request are logged and not passed to the caller.
            WSUtil.saveExceptionInfo(e);
        }
    }

    public void hasUnCompletedProduct(final PurchaseCheckListener listener) throws WSException {
        try {
            // Uses a separate short-lived client with a no-op purchase listener. It works without
            // doConnect and leaves mBillingClient untouched.
            final BillingClient bc = BillingClient.newBuilder(WithSeaApp.getContext()).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {

                }
            }).build();

            bc.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    try {
                        // An owned in-app purchase has not been consumed yet, so any one of them
                        // means unfinished work. The response code is not checked before querying.
                        Purchase.PurchasesResult ret = bc.queryPurchases(BillingClient.SkuType.INAPP);

                        if (ret.getPurchasesList() != null) {
                            for (Purchase purchase: ret.getPurchasesList()) {
                                listener.onComplete(true, BillingManager.this);
                                return;
                            }
                        }

                        ret = bc.queryPurchases(BillingClient.SkuType.SUBS);

                        if (ret.getPurchasesList() != null) {
                            // A subscription counts as unfinished only when no local row exists
                            // for its order ID.
                            for (Purchase purchase: ret.getPurchasesList()) {
                                BillingModel bm = BillingModel.getBillingModelByOrderId(purchase.getOrderId());

                                if (bm == null) {
                                    listener.onComplete(true, BillingManager.this);
                                    return;
                                }
                            }
                        }

                        // Reached only when nothing is unfinished. Only this outcome sets
                        // purchaseCompleteYN.
                        listener.onComplete(false, BillingManager.this);
                        WSUtil.setStatus(WSStatusTypeEnum.purchaseCompleteYN, "Y");
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    } finally {
                        try {
                            // The temporary client is closed whatever the outcome, including early
                            // returns.
                            bc.endConnection();
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    try {
                        bc.endConnection();
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
    private void checkPurchase() throws WSException {
        try {
            // Every owned in-app purchase is resent with retry true. sendPurchaseInfo itself
            // chooses between registering and direct processing.
            Purchase.PurchasesResult ret = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

            if (ret.getPurchasesList() != null) {
                for (Purchase purchase: ret.getPurchasesList()) {
                    sendPurchaseInfo(purchase, true);
                }
            }

            ret = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

            if (ret.getPurchasesList() != null) {
                for (Purchase purchase: ret.getPurchasesList()) {
                    // Subscriptions stay owned after processing, so only those without a local row
                    // are resent. This keeps recorded ones from being processed again.
                    BillingModel bm = BillingModel.getBillingModelByOrderId(purchase.getOrderId());

                    if (bm == null) {
                        sendPurchaseInfo(purchase, true);
                    }
                }
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
    /**
     * 서버와 통신하여 아이템 리스트를 가져온다
     */
    private static class ProductAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * The weak reference keeps the manager from being held alive by the task.
         */
        private WeakReference<BillingManager> ref;

        ProductAsyncTask(BillingManager billingManager) {
            this.ref = new WeakReference<>(billingManager);
        }

        @Override
        protected String doInBackground(Void... args) {
            // Any failure leaves the result empty, and onPostExecute treats an empty result as a
            // connection failure.
            String ret = "";

            try {
                WSWebServiceManager manager = new WSWebServiceManager();
                manager.addParam("work", "productItem");
                manager.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                manager.addParam("appCode", WSConfig.appCode);
                manager.addParam("itemType", "P,K,C");
                ret = manager.requestWebService();
            } catch (Exception e) {
                // This runs on the worker thread, so the error listener is called off the main
                // thread here. onPostExecute then also reports SERVERCONNECTFAIL for the same
                // attempt.
                ref.get().speakError(BillingManagerErrorCode.SYSTEMERROR);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);

            try {
                if (TextUtils.isEmpty(ret)) {
                    ref.get().speakError(BillingManagerErrorCode.SERVERCONNECTFAIL);
                } else {
                    // Replaces any earlier server list instead of adding to it.
                    ref.get().serverProductItems.clear();

                    JSONArray jarr = new JSONArray(ret);


                    for (int idx = 0; idx < jarr.length(); idx++) {
                        JSONObject jobj = jarr.getJSONObject(idx);

                        String itemName = jobj.getString("itemName");
                        // itemDesc is the only optional key. Any other missing key throws, which
                        // stops the parse with the list partly filled and no store query.
                        String itemDesc = jobj.has("itemDesc") ? jobj.getString("itemDesc") : "";
                        String itemCode = jobj.getString("itemCode");
                        String itemDiv = jobj.getString("itemDiv");
                        String paidTerm = jobj.getString("paidTerm");
                        String paidTermUnit = jobj.getString("paidTermUnit");
                        String subscriptDiv = jobj.getString("subscriptDIv");
                        String descHtml = jobj.getString("descHtml");
                        String freeHtml = jobj.getString("freeHtml");
                        String freeYN = jobj.getString("freeYN");
                        int itemOrder = jobj.getInt("itemOrder");
                        String itemType = jobj.getString("itemType");

                        ServerProductItem item = new ServerProductItem();
                        item.itemName = itemName;
                        item.itemDesc = itemDesc;
                        // Lowercased so the IDs match the store SKUs. For example, "PREM_30"
                        // becomes "prem_30".
                        item.productId = itemCode.toLowerCase();
                        item.productDiv = itemDiv;
                        item.paidTerm = paidTerm;
                        item.paidTermUnit = paidTermUnit;
                        item.subscriptDiv = subscriptDiv;
                        item.descHtml = descHtml;
                        item.itemOrder = itemOrder;
                        item.freeHtml = freeHtml;
                        item.freeYN = freeYN;
                        // Enum.valueOf throws for text that names no constant, and that ends
                        // parsing the same way as a missing key.
                        item.itemType = ServerProductItem.ItemType.valueOf(itemType);

                        ref.get().serverProductItems.add(item);
                    }

                    // An empty array reports NOSERVERITEMS, and the store is never queried.
                    if (jarr.length() == 0) {
                        ref.get().speakError(BillingManagerErrorCode.NOSERVERITEMS);
                    } else {
                        if (ref.get().serverProductItemsGetCompleteListener != null) {
                            ref.get().serverProductItemsGetCompleteListener.onComplete(ref.get().serverProductItems);
                        }

                        ref.get().makePlayStoreProductInfo();
                    }
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }

    /**
     * Registers a newly seen purchase with the server along with its store price. Processing
     * continues in doProcProduct only on an "ok" reply.
     */
    private static class PurchaseInfoUpdateAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<BillingManager> ref;
        private SendPurchaseInfoResult spr;
        private Purchase purchase;

        PurchaseInfoUpdateAsyncTask(BillingManager billingManager, SendPurchaseInfoResult spr, Purchase purchase) {
            this.ref = new WeakReference<>(billingManager);
            this.spr = spr;
            this.purchase = purchase;
        }

        @Override
        protected String doInBackground(Void... args) {
            String ret = "";

            try {
                String currencyCode = "";
                String price = "";

                // Price data comes from the merged list. If the SKU hasn't been loaded from the
                // store, currencyCode and price are sent empty.
                for (ProductItem pi: ref.get().productItems) {
                    if (pi.playStoreItem.getSku().equals(purchase.getSku())) {
                        currencyCode = pi.playStoreItem.getPriceCurrencyCode();
                        // Micros become units with two decimals. For example, 1990000 micros gives
                        // 1.99 and is sent as "1.99".
                        price = String.format(Locale.KOREA, "%.2f", pi.playStoreItem.getPriceAmountMicros() / 1000000.0f);
                    }
                }

                WSWebServiceManager manager = new WSWebServiceManager();
                manager.addParam("work", "purchaseRequest");
                manager.addParam("purchaseToken", purchase.getPurchaseToken());
                manager.addParam("productId", purchase.getSku());
                manager.addParam("currencyCode", currencyCode);
                manager.addParam("price", price);
                manager.addParam("os", "G");
                manager.addParam("appCode", WSConfig.appCode);

                if (ref.get().inAppItems.contains(purchase.getSku())) {
                    manager.addParam("subscriptDiv", "N");
                } else if (ref.get().subscriptItems.contains(purchase.getSku())) {
                    manager.addParam("subscriptDiv", "Y");
                }

                // A SKU that is in neither type list throws here. It is logged and reported as
                // SYSTEMERROR, and the empty result stops processing.
                if (!ref.get().inAppItems.contains(purchase.getSku())
                        && !ref.get().subscriptItems.contains(purchase.getSku())) {
                    Exception e = new Exception("No subscriptdiv Exception");
                    throw e;
                }

                ret = manager.requestWebService();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
                ref.get().speakError(BillingManagerErrorCode.SYSTEMERROR);
            }

            return ret;
        }

        @Override
        protected void onPostExecute(String ret) {
            super.onPostExecute(ret);

            try {
                // Only the exact reply "ok" continues to doProcProduct. Any other reply ends the
                // task silently.
                if (ret.equals("ok")) {
                    ref.get().doProcProduct(spr, purchase);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }
}
