/*
 * Extends the main pager with a fifth page: a counselor tab inserted at position 3, which moves
 * settings to position 4. Titles, builders and refreshTab are all overridden to match this order.
 * The counselor page handler is kept so refreshTab can refresh it after the settings page.
 */
package com.mellevan.withsea.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.counselor.CounselorPageHandler;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class MMSCPagerAdapterForCounselor extends MMSCPagerAdapter{
    private CounselorPageHandler cPageHandler;

    /**
     * Takes a WSAppCompatActivity because makeCounselorTab casts the stored activity to that type.
     */
    public MMSCPagerAdapterForCounselor(WSAppCompatActivity activity, WSSConnection mConnection, ListAdapter adapter) {
        super(activity, mConnection, adapter);
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String retvalue = "";
        try {
            Context ctx = WithSeaApp.getContext();
            if(position == 0) retvalue = ctx.getString(R.string.title_activity_friend_list);
            else if(position == 1) retvalue = ctx.getString(R.string.title_activity_withtalk);
            else if(position == 2) retvalue = ctx.getString(R.string.title_activity_withpop);
            else if(position == 3) {
                String subTabName = WSUtil.getStatus(WSStatusTypeEnum.counselSubTabName);
                // An empty counselSubTabName falls back to the call-list title. Otherwise the
                // stored name is shown, so the tab title can change from one call to the next.
                retvalue = subTabName.isEmpty()?ctx.getString(R.string.title_call_list):subTabName;
            }
            else if(position == 4) retvalue = ctx.getString(R.string.title_activity_setting);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return retvalue;
    }

    @Override
    protected View makeTabs(ViewGroup box, int pos, View view, Context context, LayoutInflater li) throws Exception, WSException {
        if(pos == 0) view = makeFriendTab(box, context, li);
        else if(pos == 1) view = makeWiTalkTab(box, context, li);
        else if(pos == 2) view = makeWiPopTab(box, context, li);
        else if(pos == 3) view = makeCounselorTab(box, li);
        else if(pos == 4) view = makeMoreTab(box, li);
        return view;
    }

    protected View makeCounselorTab(ViewGroup box, LayoutInflater li) throws WSException {
        View view;
        int layout = R.layout.counselor_tab_layout;
        view = li.inflate(layout, box, false);

        // The handler first runs its page process and then refreshes. It is kept in cPageHandler
        // for later refreshTab calls.
        cPageHandler = new CounselorPageHandler((WSAppCompatActivity)this.activity, view, mConnection);
        cPageHandler.doPageProcess();
        cPageHandler.refresh();
        return view;
    }

    @Override
    public void refreshTab() throws WSException {
        try {
            // Refreshes the settings page first, then the counselor page, which is skipped until
            // its tab has been built. A WSException from either is wrapped again in a new
            // WSException.
            super.refreshTab();
            if (cPageHandler != null) cPageHandler.refresh();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
