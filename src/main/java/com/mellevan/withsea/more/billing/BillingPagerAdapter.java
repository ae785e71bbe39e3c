/*
 * Builds the pages that hold the billing product lists and keeps the items those lists show.
 * getCount returns 1, so the pager only asks instantiateItem for position 0, the premium page; the
 * page built for position 1 is made only if the count grows. Each built page is cached in viewBox
 * by position. resetProductItems splits incoming items by type into the two lists given to the
 * recycler adapters and then asks the adapters to redraw.
 */
package com.mellevan.withsea.more.billing;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.freeservice.FreeServiceModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Date;

class BillingPagerAdapter extends PagerAdapter {
    protected BillingActivity activity;
    /**
     * Given to the premium page's adapter in makePremiumTab and refilled in place by
     * resetProductItems.
     */
    private ArrayList<ProductItem> normalProductItems = new ArrayList<>();
    /**
     * Built page views keyed by position, so a second instantiateItem for the same position
     * returns the cached view instead of inflating again.
     */
    private SparseArray<View> viewBox;
    protected WSSConnection mConnection;
    private RecyclerView productList;
    private RecyclerView ktProductList;
    private BillingManager billingManager;

    private ArrayList<ProductItem> ktProductItems = new ArrayList<>();

    public BillingPagerAdapter(BillingActivity activity, WSSConnection mConnection, BillingManager billingManager) {
        this.viewBox = new SparseArray<View>();
        this.activity = activity;
        this.mConnection = mConnection;
        this.billingManager = billingManager;

    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key object is the page view itself, so this is a reference check.
        return o == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions other than 0 and 1, and any failure in the lookup, give an empty title.
        String retvalue = "";
        try {
            Context context = WithSeaApp.getContext();
            switch (position) {
                case 0:
                    retvalue = context.getString(R.string.label_premium_subscription);
                    break;
                case 1:
                    retvalue = context.getString(R.string.label_kt_benefit);
                    break;
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return retvalue;
    }


    @Override
    public Object instantiateItem(ViewGroup box, int pos) {
        View view = null;
        try {
            View retView = viewBox.get(pos);
            // A cached view is returned before box.addView, so it is not added to the container a
            // second time.
            if(retView != null) {
                return retView;
            }
            Context ctx = activity;
            LayoutInflater li = activity.getLayoutInflater();


            view = this.makeTabs(box, pos, view, ctx, li);

            box.addView(view);
            viewBox.put(pos, view);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        // After a failure the error is saved and whatever view was built so far is returned, which
        // may be null.
        return view;
    }

    /**
     * For positions other than 0 and 1 the view argument is returned unchanged.
     */
    protected View makeTabs(ViewGroup box, int pos, View view, Context ctx, LayoutInflater li) throws Exception{
        if(pos == 0) {
            view = makePremiumTab(box, ctx, li);
        } else if(pos == 1) {
            view = makeKTTab(box, ctx, li);
        }
        return view;
    }


    private View makePremiumTab(ViewGroup box, Context ctx, LayoutInflater li) throws WSException {

        int layout = R.layout.more_billing_billing_activity_normal_purchase;

        try {
            // Inflated with attachToRoot false because instantiateItem adds the view to the
            // container itself.
            final View view = li.inflate(layout, box, false);
            productList = view.findViewById(R.id.product_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            productList.setLayoutManager(layoutManager);

            productList.setAdapter(new BillingListRecyclerAdapter(activity, normalProductItems, billingManager));

            FreeServiceModel fsm = FreeServiceModel.getFreeServiceModel();
            // The free-service notice is shown only when a model exists and its end date is still
            // ahead.
            if(fsm != null) {
                View freeserviceNoticeWrapper = view.findViewById(R.id.freeservice_notice_wrapper);
                TextView freeserviceNotice = view.findViewById(R.id.freeservice_notice);
                // ENDDATE is read as epoch milliseconds; for example an end of 2000 against a
                // current time of 1000 shows the notice. A non-numeric value throws, and the whole
                // page fails as a WSException.
                Long freeServiceEndDate = Long.parseLong(fsm.getENDDATE());
                if (new Date().getTime() < freeServiceEndDate) {
                    freeserviceNoticeWrapper.setVisibility(View.VISIBLE);
                    String notice = activity.getString(R.string.msg_freeservice_productbuy);

                    // The placeholder is replaced before Html.fromHtml parses the message, so the
                    // date ends up inside the formatted text.
                    notice = notice.replace("{#date}", WSUtil.getSystemDateStr(new Date(freeServiceEndDate)));

                    freeserviceNotice.setText(Html.fromHtml(notice), TextView.BufferType.SPANNABLE);

                }
            }
            return view;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    private View makeKTTab(ViewGroup box, Context ctx, LayoutInflater li) throws WSException {

        int layout = R.layout.more_billing_billing_activity_kt_purchase;

        try {
            final View view = li.inflate(layout, box, false);
            // Both layouts use the same id for their list, so each lookup is scoped to its own
            // inflated view.
            ktProductList = view.findViewById(R.id.product_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            ktProductList.setLayoutManager(layoutManager);

            ktProductList.setAdapter(new BillingListKTRecyclerAdapter(activity, ktProductItems, billingManager));

            return view;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Must be called after page 0 has been built: productList is notified without a null check, so
     * an earlier call ends in a WSException.
     */
    public void resetProductItems(ArrayList<ProductItem> items) throws WSException {
        try {
            normalProductItems.clear();
            ktProductItems.clear();

            for(ProductItem item : items) {
                // Type P goes to the premium list and type K to the KT list. A type C item is not
                // stored in a list but passed to the premium adapter, and it is dropped if that
                // page does not exist yet; items of any other type are ignored.
                if (item.itemType == ServerProductItem.ItemType.P) {
                    normalProductItems.add(item);
                } else if (item.itemType == ServerProductItem.ItemType.K) {
                    ktProductItems.add(item);
                } else if (item.itemType == ServerProductItem.ItemType.C) {
                    if(productList != null) {
                        ((BillingListRecyclerAdapter) productList.getAdapter()).setAgentSubscriptionItem(item);
                    }
                }

            }
            (productList.getAdapter()).notifyDataSetChanged();
            if(ktProductList != null)
                ktProductList.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Redraws only the lists whose pages have been built, so it can be called at any time.
     */
    public void listNotifyDatasetChanged() throws WSException {
        try {
            if(productList != null) {
                productList.getAdapter().notifyDataSetChanged();
            }
            if(ktProductList != null) {
                ktProductList.getAdapter().notifyDataSetChanged();
            }
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

}
