/*
 * Supplies the counselor pager's three fixed pages: the call list, the CALLING rooms and the
 * CALLDONE rooms. Each page view is built once by makeTabs, added to the container and kept in
 * viewBox. Later requests return the cached view, and destroyItem does nothing, so pages are never
 * rebuilt or removed. Each page's list adapter is also registered with a singleton manager so it
 * can be reached through that manager.
 */
package com.mellevan.withsea.counselor;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;
import com.mellevan.withsea.withtalkroom.WithTalkRoomListItemClickListener;

import java.util.ArrayList;

class CounselorPagerAdapter extends PagerAdapter {
    protected WSAppCompatActivity activity;
    protected WSSConnection mConnection;
    /**
     * Page views by position; filled in instantiateItem and never emptied.
     */
    private SparseArray<View> viewBox = new SparseArray<View>();
    public CounselorPagerAdapter(WSAppCompatActivity activity, WSSConnection mConnection){
    	this.activity = activity;
    	this.mConnection = mConnection;
    }
    @Override
    public int getCount() {
        return 3;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return o == view;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
    	// Positions outside 0 to 2 get an empty title; the titles reuse the friend list, withtalk
    	// and withpop activity titles.
    	String retvalue = "";
    	try{
            Context ctx = WithSeaApp.getContext();
        	switch(position){
        	case 0:
        		retvalue = ctx.getString(R.string.title_activity_friend_list);
        		break;
        	case 1:
        		retvalue = ctx.getString(R.string.title_activity_withtalk);
        		break;
        	case 2:
        		retvalue = ctx.getString(R.string.title_activity_withpop);
        		break;
        	}
    	}catch(Exception e){
    		WSUtil.saveExceptionInfo(new WSException(e));
    	}
    	return retvalue;
    }

    @Override
    public Object instantiateItem(ViewGroup box, int pos) {
    	View view = null;
        try{
            View retView = viewBox.get(pos);
            // A cached view is returned without addView because it is still in the container,
            // since destroyItem never removes it.
            if (retView != null) {
                return retView;
            } else {
                Context context = this.activity;
                LayoutInflater li = this.activity.getLayoutInflater();
                view = makeTabs(box, pos, view, context, li);
                box.addView(view);
                viewBox.put(pos, view);
            }

    	}catch(Exception e){
    		// If makeTabs throws, the error is logged and null is returned.
    		WSUtil.saveExceptionInfo(new WSException(e));
    	}
		return view;
    }

    /**
     * Dispatches by position; any other position returns the view argument unchanged, which
     * instantiateItem passes as null.
     */
    protected View makeTabs(ViewGroup box, int pos, View view, Context context, LayoutInflater li) throws Exception, WSException {
        if(pos == 0) {
            view = makeCallTab(box, context, li);
        } else if(pos == 1) {
            view = makeIngTab(box, context, li);
        } else if(pos == 2) {
            view = makeDoneTab(box, context, li);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

	private View makeCallTab(ViewGroup box, Context context, LayoutInflater li) throws WSException {
		int layout = R.layout.counselor_call_list;
		try{
			View view = li.inflate(layout, box, false);
			ListView lv = (ListView)view.findViewById(R.id.counselor_call_list);
			// The call tab lists CallLogModel.getCallList() through a CallListAdapter that is also
			// handed to CallListAdapterManager.
			ArrayList<CallLogModel> items = CallLogModel.getCallList();
			CallListAdapter cla = new CallListAdapter(activity, items, mConnection);
			CallListAdapterManager manager = CallListAdapterManager.getInstance();
			manager.setAdater(cla);
			lv.setAdapter(cla);
			return view;
		}catch(Exception e){
			throw new WSException(e);
		}
	}

    private View makeIngTab(ViewGroup box, Context context, LayoutInflater li) throws WSException {
        int layout = R.layout.counselor_ing_list;
        try{
            View view = li.inflate(layout, box, false);
            ListView lv = (ListView)view.findViewById(R.id.counselor_ing_list);
            // CALLING rooms are listed with an empty first argument, and taps go to
            // WithTalkRoomListItemClickListener.
            ArrayList<WithTalkRoomListModel> items = WithTalkRoomModel.getRoomsForList("", WithTalkRoomAdapterManager.WiTalkRoomListType.CALLING);
            CounselIngListArrayAdapter adapter = new CounselIngListArrayAdapter(activity, R.layout.counsel_ing_list_row, items);
            WithTalkRoomAdapterManager manager = WithTalkRoomAdapterManager.getInstance();
            manager.setIngAdater(adapter);
            lv.setAdapter(adapter);
            WithTalkRoomListItemClickListener ev = new WithTalkRoomListItemClickListener(context);
            lv.setOnItemClickListener(ev);
            return view;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    private View makeDoneTab(ViewGroup box, Context context, LayoutInflater li) throws WSException {
        int layout = R.layout.counselor_done_list;
        try{
            View view = li.inflate(layout, box, false);
            ListView lv = (ListView)view.findViewById(R.id.counselor_done_list);
            // Same as the previous tab but with CALLDONE rooms, the done-row layout and
            // registration as the manager's done adapter.
            ArrayList<WithTalkRoomListModel> items = WithTalkRoomModel.getRoomsForList("", WithTalkRoomAdapterManager.WiTalkRoomListType.CALLDONE);
            CounselDoneListArrayAdapter adapter = new CounselDoneListArrayAdapter(activity, R.layout.counsel_done_list_row, items);
            WithTalkRoomAdapterManager manager = WithTalkRoomAdapterManager.getInstance();
            manager.setDoneAdater(adapter);
            lv.setAdapter(adapter);
            WithTalkRoomListItemClickListener ev = new WithTalkRoomListItemClickListener(context);
            lv.setOnItemClickListener(ev);
            return view;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

}
