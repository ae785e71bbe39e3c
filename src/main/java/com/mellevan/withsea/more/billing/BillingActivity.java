/*
 * Shows the premium purchase screen, which is a tabbed pager of products fed by a BillingManager,
 * or a message card when the store or server reports a problem. onCreate builds the views and the
 * manager first, then registers every listener on that manager, and only then calls doConnect, so
 * the handlers are in place before connecting starts. The final item callback copies the manager's
 * lists into this activity, sorts products by itemOrder, flags the first in-app and first
 * subscription entries, appends two footer rows and hands the result to the pager adapter.
 * Purchase and consume failures appear as toasts or alerts, and a completed purchase opens
 * BillingUseActivity. Scan results arriving in onActivityResult go to the callback registered
 * through setOnQrResult.
 */
package com.mellevan.withsea.more.billing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@PremiumChangeCant
public class BillingActivity extends WSAppCompatActivity {
    /**
     * Message card that switchMessage fills and shows; it is hidden again once the server item
     * list arrives.
     */
    private CardView connectionMessage;

    private ViewPager pager;

    private BillingManager billingManager;

    private BillingPagerAdapter billingPagerAdapter;

    /**
     * Holds the single callback set by setOnQrResult; while it is null, scan results are ignored.
     */
    private BillingQRResult resultCallBack;

    /**
     * These four lists belong to the activity and are refilled in place, cleared before each
     * refill, rather than replaced, so any holder of the same list object sees the new contents;
     * clearList empties all four.
     */
    private ArrayList<ServerProductItem> serverProductItems = new ArrayList<>();

    private ArrayList<ProductItem> productItems = new ArrayList<>();

    private ArrayList<String> subscriptItems = new ArrayList<>();

    private ArrayList<String> inAppItems = new ArrayList<>();

    /**
     * Sorts products by ascending itemOrder without subtraction, so large values cannot overflow;
     * for example, orders 3, 1, 2 become 1, 2, 3.
     */
    private Comparator<ProductItem> listComparator = new Comparator<ProductItem>() {
        @Override
        public int compare(ProductItem o1, ProductItem o2) {
            return Integer.valueOf(o1.itemOrder).compareTo(o2.itemOrder);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters because setView creates billingManager, and makePlayStoreConnection
        // attaches listeners to it and connects. An exception at any step is logged rather than
        // rethrown, so the activity stays open in whatever state it reached.
        try {
            setContentView(R.layout.more_billing_billing_activity);

            setBackTitle(getString(R.string.label_product_premium_buy));

            setView();
            setEvent();

            makeList();

            makePlayStoreConnection();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The adapter is null only if setView failed before creating it. Refreshing on every
            // resume updates the pages when the user returns to this screen.
            if (billingPagerAdapter != null) {
                billingPagerAdapter.listNotifyDatasetChanged();
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Ends the store connection tied to this screen and drops the reference, so the
            // listeners registered in makePlayStoreConnection are no longer reachable through this
            // field.
            billingManager.endConnection();

            billingManager = null;
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setView() throws WSException {
        try {
            connectionMessage = (CardView) findViewById(R.id.connection_message);

            pager = (ViewPager) findViewById(R.id.billing_pager);

            // The same manager instance is given to the adapter, so the pages and this activity
            // work against one connection.
            billingManager = new BillingManager();

            billingPagerAdapter = new BillingPagerAdapter(this, mConnection, billingManager);

            pager.setAdapter(billingPagerAdapter);

            BillingTabLayout mSlidingTabLayout = (BillingTabLayout) findViewById(R.id.sliding_tabs);

            // Binds the tab strip to the pager so the tabs track page changes.
            mSlidingTabLayout.setViewPager(pager);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setEvent() throws WSException {

    }

    private void makeList() throws WSException {

    }

    private void makePlayStoreConnection() throws WSException {
        try {
            // Each known error code swaps the tabs for a matching message. Any code not listed in
            // the switch leaves the screen unchanged.
            billingManager.setErrorListener(new BillingManager.BillingManagerErrorListener() {
                @Override
                public void onError(BillingManager.BillingManagerErrorCode code) {
                    try {
                        switch (code) {
                            case NOSERVERITEMS:
                                switchMessage(R.string.msg_billing_no_item);
                                break;
                            case SERVERCONNECTFAIL:
                                switchMessage(R.string.msg_billing_not_connected_to_server);
                                break;
                            case NOTSHORE:
                                switchMessage(R.string.msg_billing_product_pre_message);
                                break;
                        }
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            //구글 플레이 연결 상태
            //정상 연결
            billingManager.setClientStateListener(new BillingManager.BillingManagerClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    try {
                        // billingResult yields the literal "ok" on success and a display message
                        // otherwise. A successful setup only clears stale lists; fresh items come
                        // later through the item callbacks.
                        String msg = BillingModel.billingResult(responseCode);

                        if (msg.equals("ok")) {
                            clearList();
                        } else {
                            switchMessage(msg);
                        }
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }

                //접속 끊어짐
                @Override
                public void onBillingServiceDisconnected() {
                    try {
                        // A lost connection empties the cached lists. The adapter is not told
                        // here, so it keeps showing whatever it last received until
                        // resetProductItems runs again.
                        clearList();
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            //서버 상품 정보 획득 완료
            billingManager.setServerProductItemsGetCompleteListener(new BillingManager.ServerProductItemsGetCompleteListener() {
                @Override
                public void onComplete(List<ServerProductItem> serverProductItems) {
                    try {
                        // Server items arriving only reveal the pager and hide the message card.
                        // The page contents wait for the Play Store callback below.
                        pager.setVisibility(View.VISIBLE);

                        connectionMessage.setVisibility(View.GONE);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            //상품 모두 획득 완료
            billingManager.setPlayStoreItemsGetCompleteListener(new BillingManager.PlayStoreItemsGetCompleteListener() {
                @Override
                public void onComplete(List<ServerProductItem> serverProductItems, List<ProductItem> productItems, List<String> subscriptItems, List<String> inAppItems) {
                    try {
                        // The list is cleared before addAll so that a repeated callback replaces
                        // the items instead of appending duplicates.
                        BillingActivity.this.serverProductItems.clear();
                        BillingActivity.this.serverProductItems.addAll(serverProductItems);

                        BillingActivity.this.productItems.clear();
                        // The items are sorted through an array copy. Arrays.sort on objects is
                        // stable, so items with equal itemOrder keep the order the manager gave
                        // them.
                        ProductItem[] productItemsarr = productItems.toArray(new ProductItem[0]);
                        Arrays.sort(productItemsarr, listComparator);
                        BillingActivity.this.productItems.addAll(Arrays.asList(productItemsarr));

                        BillingActivity.this.subscriptItems.clear();
                        BillingActivity.this.subscriptItems.addAll(subscriptItems);

                        BillingActivity.this.inAppItems.clear();
                        BillingActivity.this.inAppItems.addAll(inAppItems);

                        //itemOrder 순서대로 first 타입 설정
                        boolean isFirstSubscriptionItem = true;
                        boolean isFirstInAppItem = true;

                        String subscriptionHtml = "";
                        for (ProductItem item : BillingActivity.this.productItems) {
                            if (isFirstInAppItem && item.playStoreItem.getType().equals("inapp")) {
                                item.inAppFirstItem = true;
                                isFirstInAppItem = false;
                            } else if (isFirstSubscriptionItem && item.playStoreItem.getType().equals("subs")) {
                                item.subscriptionFirstItem = true;
                                isFirstSubscriptionItem = false;

                                // The footers reuse the freeHtml of the first subscription in
                                // itemOrder. When no subscription product exists, this value stays
                                // the initial empty string.
                                subscriptionHtml = item.freeHtml;
                            } else {
                                item.inAppFirstItem = false;
                                item.subscriptionFirstItem = false;
                            }
                        }

                        //footer 설정
                        ProductItem footerItem1 = new ProductItem();
                        footerItem1.freeHtml = subscriptionHtml;
                        footerItem1.footer = true;
                        footerItem1.itemType = ServerProductItem.ItemType.P;
                        BillingActivity.this.productItems.add(footerItem1);

                        ProductItem footerItem2 = new ProductItem();
                        footerItem2.freeHtml = subscriptionHtml;
                        footerItem2.footer = true;
                        footerItem2.itemType = ServerProductItem.ItemType.K;
                        BillingActivity.this.productItems.add(footerItem2);

                        // The adapter receives the activity's own list, including the two footers.
                        billingPagerAdapter.resetProductItems(BillingActivity.this.productItems);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            billingManager.setPurchasesUpdatedListener(new BillingManager.BillingManagerPurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(int responseCode, List<Purchase> purchasesList) {
                    try {
                        // Only failures are reported here. A successful purchase is handled later
                        // by the local DB and purchase-complete callbacks.
                        String ret = BillingModel.billingResult(responseCode);

                        if (!ret.equals("ok")) {
                            Toast.makeText(BillingActivity.this, ret, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            billingManager.setLocalDBInputCompleteListener(new BillingManager.LocalDBInputCompleteListener() {
                @Override
                public void onComplete(BillingManager.SendPurchaseInfoResult ret) {
                    try {
                        // OK and RETRYOK each show their own alert, and any other result shows
                        // nothing.
                        if (ret == BillingManager.SendPurchaseInfoResult.OK) {
                            WSAlert.show(BillingActivity.this, R.string.msg_purchase_ok);
                        } else if (ret == BillingManager.SendPurchaseInfoResult.RETRYOK) {
                            WSAlert.show(BillingActivity.this, R.string.msg_purchase_retry_ok);
                        }
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            billingManager.setInAppConsumeListener(new BillingManager.InAppConsumeListener() {
                @Override
                public void onConsume(int responseCode, String purchaseToken) {
                    try {
                        // A failed consume shows the billingResult message in an alert, and a
                        // successful one stays silent.
                        String ret = BillingModel.billingResult(responseCode);

                        if (!ret.equals("ok")) {
                            WSAlert.show(BillingActivity.this, ret);
                        }
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            billingManager.setPurchaseCompleteListener(new BillingManager.PurchaseCompleteListener() {
                @Override
                public void onComplete(BillingModel billingModel) {
                    try {
                        // Marks the launch with FROM_ACTIVITY set to "BillingActivity" before
                        // opening the use screen.
                        Intent itnt = new Intent(BillingActivity.this, BillingUseActivity.class);
                        itnt.putExtra("FROM_ACTIVITY", "BillingActivity");
                        startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            // Connecting comes last so that every listener above is registered before the manager
            // can report anything.
            billingManager.doConnect();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Empties the cached lists without notifying the adapter, and wraps any exception in
     * WSException for the caller.
     */
    private void clearList() throws WSException {
        try {
            serverProductItems.clear();
            productItems.clear();
            subscriptItems.clear();
            inAppItems.clear();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void switchMessage(String msg) throws WSException {
        try {
            // Hides the whole tab wrapper, not just the pager, then shows the card with the given
            // text.
            findViewById(R.id.tab_wrapper).setVisibility(View.GONE);

            TextView text = (TextView) connectionMessage.findViewById(R.id.connection_message_txt);
            text.setText(msg);

            connectionMessage.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Resolves the string resource and delegates to the String overload, wrapping its WSException
     * once more.
     */
    private void switchMessage(int msg) throws WSException {
        try {
            this.switchMessage(getString(msg));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Every activity result is parsed as a ZXing scan, and its contents are forwarded to
            // the registered callback.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            if (resultCallBack != null) {
                resultCallBack.result(result.getContents());
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    /**
     * Replaces any earlier callback, because only one scan listener is kept at a time.
     */
    public void setOnQrResult(BillingQRResult callback) throws WSException {
        try {
            resultCallBack = callback;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
