/*
 * Shows this account's purchase history from the web service, but only when the stored place
 * status is "SHORE"; in any other place it shows a notice instead. getData sends a purchaseHistory
 * request with the account sequence and app code. The response handler parses the history array
 * into BillingHistoryModel entries and binds them to the ListView through
 * BillingHistoryArrayAdapter. The status text moves from a loading message to either a no-history
 * message or a hidden box.
 */
package com.mellevan.withsea.more.billing;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingHistoryModel;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@PremiumChangeCant
public class BillingHistoryActivity extends WSAppCompatActivity {
    private ListView historyList;
    private TextView serviceMsg;
    private View serviceMsgBox;

    /**
     * This list is filled by the response handler, and the same list object is passed to the
     * adapter in makeList.
     */
    private ArrayList<BillingHistoryModel> purchaseItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.more_billing_billing_history_activity);

            setBackTitle(getString(R.string.label_product_premium_history));

            // setView must run first because getData writes to serviceMsg immediately.
            setView();

            getData();

            WSUtil.checkPurchase();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setView() throws WSException {
        try {
            historyList = (ListView) findViewById(R.id.history_list);
            serviceMsg = (TextView) findViewById(R.id.service_msg);
            serviceMsgBox = findViewById(R.id.service_msg_box);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void getData() throws WSException {
        try {
            String place = WSUtil.getStatus(WSStatusTypeEnum.place);

            // The stored place is compared literally against "SHORE". Only then is a request sent,
            // so elsewhere the list stays empty and the notice remains.
            if (!place.equals("SHORE")) {
                serviceMsg.setText(R.string.msg_purchase_history_only_shore);
            } else {
                // The list is cleared before requesting so a repeated call does not append a
                // second copy of the history.
                purchaseItems.clear();
                serviceMsg.setText(R.string.msg_purchase_history_down);

                final WSWebServiceManager WSM = new WSWebServiceManager();
                WSM.addParam("work", "purchaseHistory");
                WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                WSM.addParam("appCode", WSConfig.appCode);

                WSM.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse() {
                    @Override
                    public void onEnd(String ret) {
                        try {
                            // The response must be a JSON object with a "history" array, and every
                            // entry needs all twelve keys read below. A missing key makes
                            // getString throw, so parsing stops, the error is logged, and makeList
                            // is skipped.
                            JSONObject jObj = new JSONObject(ret);
                            JSONArray jArr = jObj.getJSONArray("history");

                            for (int i = 0; i < jArr.length(); i++) {
                                BillingHistoryModel model = new BillingHistoryModel();

                                JSONObject obj = jArr.getJSONObject(i);
                                model.purchaseTime = obj.getString("purchaseTime");
                                model.purchaseAmt = obj.getString("purchaseAmt");
                                model.purchaseCurrency = obj.getString("purchaseCurrency");

                                model.itemName = obj.getString("itemName");
                                model.itemDesc = obj.getString("itemDesc");
                                model.itemDiv = obj.getString("itemDiv");
                                model.itemCode = obj.getString("itemCode");

                                model.useYN = obj.getString("useYN");
                                model.subscriptionDiv = obj.getString("subscriptionDiv");
                                model.subscriptionExpiry = obj.getString("subscriptionExpiry");
                                model.useTime = obj.getString("useTime");

                                model.saleNo = obj.getString("saleNo");

                                purchaseItems.add(model);
                            }

                            // A new adapter is built only after every entry has been parsed, which
                            // replaces any previous adapter.
                            makeList();

                            // With an empty array the no-history message stays visible in its box.
                            // Otherwise the text is cleared and the whole box is hidden.
                            if (jArr.length() == 0) {
                                serviceMsg.setText(R.string.msg_purchase_history_no);
                            } else {
                                serviceMsg.setText("");
                                serviceMsgBox.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void makeList() throws WSException {
        try {
            historyList.setAdapter(new BillingHistoryArrayAdapter(this, purchaseItems));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
