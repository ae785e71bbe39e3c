/*
 * Sets up and refreshes the counselor screen's three-page pager and its tab strip inside a given
 * view. doPageProcess attaches a CounselorPagerAdapter, links the CounselorTabLayout and restores
 * the last selected sub-tab from saved status. refresh later updates the three tab badge counts
 * and asks the call and done list adapters to redraw. doPageProcess has to run first, since
 * refresh looks for list views the pager creates.
 */
package com.mellevan.withsea.counselor;

import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

public class CounselorPageHandler {
	
	private View view;
	private WSAppCompatActivity activity;
	private WSSConnection mConnection;

    public CounselorPageHandler(WSAppCompatActivity activity, View view, WSSConnection mConnection) {
        this.view  = view;
        this.activity  = activity;
        this.mConnection  = mConnection;
    }

	public void doPageProcess() throws WSException {
		try{
			CounselorPagerAdapter mCounselorPagerAdaptor;
            ViewPager mViewPager = (ViewPager) view.findViewById(R.id.counsel_pager);
            // With three pages, a limit of 3 keeps every page alive, in line with the adapter's
            // own view cache.
            mViewPager.setOffscreenPageLimit(3);
            mCounselorPagerAdaptor = new CounselorPagerAdapter(activity, mConnection);
            mViewPager.setAdapter(mCounselorPagerAdaptor);
            CounselorTabLayout mSlidingTabLayout = (CounselorTabLayout) view.findViewById(R.id.sliding_tabs);
            mSlidingTabLayout.setViewPager(mViewPager);
            int c1 = Color.rgb(252,187,62);
            int c2 = Color.rgb(252,187,62);
            int c3 = Color.rgb(252,187,62);
            mSlidingTabLayout.setSelectedIndicatorColors(c1, c2, c3);

            int savetab = 0;
            String savetabstr = WSUtil.getStatus(WSStatusTypeEnum.counselSubTab);
            // An empty saved value means the first tab; otherwise it must parse as an integer,
            // e.g. "2" selects the third page.
            if(!savetabstr.isEmpty()) savetab = Integer.parseInt(savetabstr);
            mViewPager.setCurrentItem(savetab);
		}catch(Exception e){
			throw new WSException(e);
		}
	}
	
	public void refresh() throws WSException{
		try{
			if(view != null){
				int num = CallLogModel.getNewCallCount();
				int intNum = CallLogModel.getIngCallCount();
				int doneNum = WithTalkModel.getNotViewCount(WithTalkRoomAdapterManager.WiTalkRoomListType.CALLDONE);
	            CounselorTabLayout cl = (CounselorTabLayout) view.findViewById(R.id.sliding_tabs);
				// Badge values follow page order: new call count, getIngCallCount, and the
				// unviewed count of CALLDONE talks.
				cl.setNumbers(new int[]{num,intNum,doneNum});
			}
            ViewPager mViewPager = (ViewPager) view.findViewById(R.id.counsel_pager);
            ListView listview = mViewPager.findViewById(R.id.counselor_call_list);
            // A list is found only once the pager has built its page; the casts assume each list
            // holds an ArrayAdapter, and the list on the middle page is not notified here.
            if(listview != null){
            	ArrayAdapter<CallLogModel> adapter = (ArrayAdapter<CallLogModel>)listview.getAdapter();
            	adapter.notifyDataSetChanged();
            }
            listview = mViewPager.findViewById(R.id.counselor_done_list);
            if(listview != null){
            	ArrayAdapter<WithTalkRoomListModel> adapter = (ArrayAdapter<WithTalkRoomListModel>)listview.getAdapter();
            	adapter.notifyDataSetChanged();
            }
		}catch(Exception e){
			throw new WSException(e);
		}
	}
}
