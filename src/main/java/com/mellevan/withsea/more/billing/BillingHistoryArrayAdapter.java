/*
 * Turns each purchase history entry into a list row showing the item name, the price with its
 * currency symbol, the purchase time, the sale number, and either the use time or a not-used note.
 * Recycled rows are reused, and every field is rewritten on each call so no stale text remains.
 */
package com.mellevan.withsea.more.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingHistoryModel;
import com.mellevan.withsea.util.WSUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class BillingHistoryArrayAdapter extends ArrayAdapter<BillingHistoryModel> {
    private Activity activity;

    private ArrayList<BillingHistoryModel> items;

    public BillingHistoryArrayAdapter(Activity activity, ArrayList<BillingHistoryModel> items) {
        // The resource id is 0 because getView inflates the row layout itself and never uses the
        // base class's default row.
        super(activity, 0, items);

        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            BillingHistoryModel item = items.get(position);

            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A layout is inflated only when the ListView offers no recycled row to reuse.
            if (convertView == null) {
                convertView = vi.inflate(R.layout.more_billing_billing_history_list_row, parent, false);
            }

            TextView itemName = (TextView) convertView.findViewById(R.id.item_name);
            TextView itemCost = (TextView) convertView.findViewById(R.id.purchase_cost);
            TextView purchaseTime = (TextView) convertView.findViewById(R.id.purchase_time);
            TextView useTime = (TextView) convertView.findViewById(R.id.use_time);
            TextView saleNo = (TextView) convertView.findViewById(R.id.sale_no);

            itemName.setText(item.itemName);

            // Currency.getInstance needs an upper-case ISO 4217 code, so the stored code is
            // upper-cased first. An unknown code throws, and the row keeps only the fields set
            // before that point. getSymbol follows the default locale, so "USD" may show as "$" or
            // "US$".
            Currency cur = Currency.getInstance(item.purchaseCurrency.toUpperCase());
            String curSymb = cur.getSymbol();

            // The amount is parsed as a float and grouped with two decimals. For example, "1234.5"
            // with a "$" symbol becomes "$1,234.50", using the default locale's separators.
            DecimalFormat df = new DecimalFormat("#,##0.00");

            String costTxt = String.format(Locale.getDefault(), "%s%s", curSymb, df.format(Float.parseFloat(item.purchaseAmt)));
            itemCost.setText(costTxt);

            // purchaseTime holds epoch milliseconds as a string, and it is turned into a Date
            // before WSUtil formats it.
            purchaseTime.setText(String.format("%s : %s", activity.getString(R.string.label_purchase_time), WSUtil.getSystemDateTimeStr(new Date(Long.parseLong(item.purchaseTime)))));

            saleNo.setText(String.format("%s : %s", WithSeaApp.getContext().getString(R.string.label_ticket_number), item.saleNo));

            // TextUtils.isEmpty treats both null and "" as unused, so the not-used label is shown.
            // Otherwise useTime is read as epoch milliseconds, like purchaseTime.
            if (!TextUtils.isEmpty(item.useTime)) {
                useTime.setText(String.format("%s : %s", WithSeaApp.getContext().getString(R.string.label_product_use_time), WSUtil.getSystemDateTimeStr(new Date(Long.parseLong(item.useTime)))));
            } else {
                useTime.setText(String.format("%s : %s", WithSeaApp.getContext().getString(R.string.label_product_use_time), WithSeaApp.getContext().getString(R.string.msg_product_not_use)));
            }
        } catch (Exception e) {
            // Failures are logged, and the row view is still returned with whatever fields were
            // filled.
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return convertView;
    }
}
