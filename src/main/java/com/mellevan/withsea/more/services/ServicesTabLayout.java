/*
 * Shows a horizontally scrolling row of service tabs, each with the service's name and an add
 * icon. Tapping a tab highlights it, scrolls to it and opens a yes/no dialog. On yes, an async web
 * request toggles the service's client-use flag between "Y" and "N". When the response arrives,
 * the local model is flipped and saved, SOS shake detection is re-initialised for the SOS service,
 * and the completion listener is called. Shared state is serviceList, whose order matches the
 * strip's children, and ctx, which must be set through setContext before a tab is tapped.
 */
package com.mellevan.withsea.more.services;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.services.ServiceModel;
import com.mellevan.withsea.sos.SosShakingManager;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class ServicesTabLayout extends HorizontalScrollView {

    /**
     * Converted to pixels into mTitleOffset by multiplying by screen density.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    /**
     * Horizontal padding on each side of every tab, converted with WSUtil.dipToPx.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 16;

    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private int mTitleOffset;

    private int mTabViewLayoutId;

    private int mTabViewTextViewId;

    /**
     * Holds one child frame per service, in serviceList order; the click handler turns a child's
     * index straight into a serviceList index.
     */
    private final ServicesTabStrip mTabStrip;
    /**
     * Null until setServices is called, so getCount and tab clicks depend on that call.
     */
    private ArrayList<ServiceModel> serviceList;

    /**
     * Context used by the click handler for colours, strings, the inflater and the dialog; it is
     * separate from the view's own context and must be set first.
     */
    private Context ctx;
    /**
     * Optional; called only after a toggle request's response has been applied.
     */
    private OnCompleteListener completeListener;

    int defaultCount = 3;

    public ServicesTabLayout(Context context) throws WSException {
        this(context, null);
    }

    public ServicesTabLayout(Context context, AttributeSet attrs) throws WSException {
        this(context, attrs, 0);
    }

    /**
     * Every constructor chains here, and any failure during setup is rethrown as WSException.
     */
    public ServicesTabLayout(Context context, AttributeSet attrs, int defStyle) throws WSException {
        super(context, attrs, defStyle);
        try {
            // Disable the Scroll Bar
            setHorizontalScrollBarEnabled(false);
            // Make sure that the Tab Strips fills this View
            setFillViewport(true);

            // Truncates to int; at density 2.625 the 24 dp offset becomes 63 px.
            mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

            mTabStrip = new ServicesTabStrip(context);
            mTabStrip.setBackgroundColor(getResources().getColor(R.color.C_white));
            // The strip is the scroll view's only child, and fillViewport stretches it when the
            // tabs are narrower than the view.
            addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void setSelectedIndicatorColors(int... colors) throws WSException {
        try {
            mTabStrip.setSelectedIndicatorColors(colors);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * A null list fails on size() and is rethrown as WSException; an empty list leaves the strip
     * empty and does not update its tab count.
     */
    public void setServices(ArrayList<ServiceModel> modelList) throws WSException {
        try {
            // Remove any existing tab views
            serviceList = modelList;
            // Clearing first keeps a repeat call from adding a second set of tabs.
            mTabStrip.removeAllViews();

            if (serviceList.size() > 0) populateTabStrip();
        } catch (Exception e) {
            throw new WSException(e);
        }

    }

    /** Builds the tab view for the service at the given index: its name with an add icon, centred in a frame.
     */
    protected FrameLayout createDefaultTabView(Context context, int tabIndex) throws WSException {
        try {
            FrameLayout fl = new FrameLayout(context);
            final TextView tv = new TextView(context);
            fl.addView(tv);
            // The text fills the frame's height and is centred in it.
            FrameLayout.LayoutParams txt_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            txt_params.gravity = Gravity.CENTER;
            tv.setLayoutParams(txt_params);
            tv.setTextColor(context.getResources().getColor(R.color.T_C_lev3));
            // The dimension resource is already in pixels, so the PX unit avoids scaling it a
            // second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.medium_font_size));
            final int size = serviceList.size();
            // tabIndex must be a valid index into serviceList.
            final ServiceModel selectedService = serviceList.get(tabIndex);
            tv.setText(selectedService.getSERVICENAME());
            tv.setGravity(Gravity.CENTER);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_add, 0,0,0);
            tv.setCompoundDrawablePadding(WSUtil.dipToPx(5));

            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((AppCompatActivity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // A 108 dp minimum keeps tabs with short names wide enough to tap.
            fl.setMinimumWidth(WSUtil.dipToPx(108));
            fl.setMinimumHeight((int)context.getResources().getDimension(R.dimen.Longtab_height));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            fl.setLayoutParams(params);
            // 16 dp of padding on the left and right, and 2 dp at the bottom.
            fl.setPadding(WSUtil.dipToPx(TAB_VIEW_PADDING_DIPS), 0, WSUtil.dipToPx(TAB_VIEW_PADDING_DIPS), WSUtil.dipToPx(2));

            return fl;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void populateTabStrip() throws WSException {
        try {
            // One listener serves all tabs; it finds the tapped tab by comparing view identity
            // with the strip's children.
            View.OnClickListener tabClickListener = new TabClickListener();

            for (int i = 0; i < serviceList.size(); i++) {
                View tabView = null;

                if (tabView == null) {
                    tabView = createDefaultTabView(getContext(), i);
                }

                tabView.setOnClickListener(tabClickListener);

                mTabStrip.addView(tabView);
            }
            // The count is set after all tabs are added, so it always equals the number of
            // children.
            mTabStrip.setTabCount(serviceList.size());
        } catch (Exception e) {
            throw new WSException(e);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void scrollToTab(int tabIndex, int positionOffset) throws WSException {
        try {
            final int tabStripChildCount = mTabStrip.getChildCount();
            // Indices outside the strip are ignored rather than thrown.
            if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
                return;
            }

            View selectedChild = mTabStrip.getChildAt(tabIndex);
            if (selectedChild != null) {
                // Aligns the tab's left edge with the viewport's left edge plus the offset; a tab
                // whose left is 216 px with offset 0 gives scrollX 216, which HorizontalScrollView
                // clamps to its scroll range.
                int targetScrollX = selectedChild.getLeft() + positionOffset;
                scrollTo(targetScrollX, 0);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }

    }

    public void setNumbers(int[] numbers) throws WSException {
        try {
            mTabStrip.setNumbers(numbers);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Throws WSException if setServices was never called.
     */
    public int getCount() throws WSException {
        try {
            return serviceList.size();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public interface OnCompleteListener {
        void OnComplete();
    }

    public void setOnCompleteListener(OnCompleteListener l) {
        completeListener = l;
    }

    /**
     * Supplies an indicator colour and a divider colour for each tab position.
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);

    }

    public void setContext(final Context c) {
        ctx = c;
    }

    /**
     * Stops at the first child that matches the tapped view; taps on anything that is not a strip
     * child do nothing.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // The strip stays selected while the dialog is open and is cleared in onDismiss.
                mTabStrip.setSelected(true);
                for (int position = 0; position < mTabStrip.getChildCount(); position++) {
                    if (view == mTabStrip.getChildAt(position)) {
                        /* create custom dialog */
                        TextView tv = (TextView) ((ViewGroup) view).getChildAt(0);
                        // Child 0 of a tab frame is the TextView built in createDefaultTabView, so
                        // these casts depend on that layout.
                        tv.setTextColor(ctx.getResources().getColor(R.color.C_main_lev3));
                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_add_on, 0, 0, 0);
                        // Moves the strip's indicator to the tapped position with no fractional
                        // offset.
                        mTabStrip.onViewPagerPageChanged(position, 0f);
                        scrollToTab(position, 0);

                        // The model is captured for the dialog callbacks and looked up by the
                        // strip position.
                        ServiceModel sm = serviceList.get(position);
                        AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);

                        // Inflated without a parent because the dialog supplies the container.
                        View view1 = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_view, null, false);
                        TextView alertTitle = (TextView)view1.findViewById(R.id.alertTitle);
                        TextView alertContent = (TextView) view1.findViewById(R.id.alertContent);
                        alertTitle.setText(R.string.label_service_use);
                        if (true)
                            alertContent.setText(R.string.msg_service_use_question);

                        alert.setView(view1);
                        alert.setPositiveButton(ctx.getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    WSWebServiceManager ws = new WSWebServiceManager();
                                    ws.addParam("work", "serviceUseAdd");
                                    ws.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                                    ws.addParam("serviceCode", sm.getSERVICECODE());
                                    // Sends the opposite of the current flag: "Y" sends "N", and
                                    // any other value sends "Y".
                                    ws.addParam("clientUseYN", (sm.getCLIENTUSEYN().equals("Y") ? "N" : "Y"));
                                    ws.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse() {
                                        @Override
                                        public void onEnd(String response) {
                                            try {
                                                // The local flag is flipped only in the response
                                                // callback, with the same rule as the request; the
                                                // response text is not checked.
                                                sm.setCLIENTUSEYN((sm.getCLIENTUSEYN().equals("Y") ? "N" : "Y"));
                                                // Persists the flipped model so that later reads see
                                                // the new flag.
                                                ServiceModel.updateServiceInfo(sm);
                                                if (sm.getSERVICECODE().equals(ServiceModel.ServiceCode.SOS.getCode())) {
                                                    /* SOS service toggled: re-initialise shake detection */
                                                    SosShakingManager.init();
                                                }
                                                if (completeListener != null)
                                                    completeListener.OnComplete();
                                            } catch (Exception e) {
                                                // Errors here are logged, not thrown, because the
                                                // async callback has no caller to pass them to.
                                                WSUtil.saveExceptionInfo(new WSException(e));
                                            }
                                        }
                                    });
                                } catch (Exception e) {WSUtil.saveExceptionInfo(e);}
                            }
                        });
                        // A null listener only closes the dialog, and closing still triggers
                        // onDismiss.
                        alert.setNegativeButton(ctx.getString(R.string.label_no), null);
                        // Runs after yes, no or cancel, and resets every tab, not just the tapped
                        // one, to the default colour and icon.
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                try {
                                    mTabStrip.setSelected(false);
                                    for (int position = 0; position < mTabStrip.getChildCount(); position++) {
                                        ViewGroup ll = (ViewGroup) mTabStrip.getChildAt(position);
                                        TextView tv = (TextView) ll.getChildAt(0);
                                        tv.setTextColor(ctx.getResources().getColor(R.color.T_C_lev3));
                                        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_menu_add, 0, 0, 0);
                                    }
                                } catch (Exception e) {
                                    WSUtil.saveExceptionInfo(e);
                                }
                            }
                        });
                        AlertDialog ad = alert.show();
                        // Buttons are customised after show() because AlertDialog creates its
                        // buttons only when shown.
                        AlertDialogCustomUtil.alertDialogButtonCustom(ad);
                        break;
                    }
                }
            } catch (Exception e) {
                // onClick cannot throw the checked WSException, so failures are logged instead.
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }
    }
}
