package com.mellevan.withsea.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendCursorWrapper;
import com.mellevan.withsea.friend.FriendListCursorAdapter;
import com.mellevan.withsea.guide.GuideActivity;
import com.mellevan.withsea.model.board.BoardModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.partner.CounselorModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.guide.GuideType;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPAdapterManager;
import com.mellevan.withsea.withPOP.WithPOPPageListener;
import com.mellevan.withsea.withPOProom.WithPOPRoomListArrayAdapter;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;
import com.mellevan.withsea.withtalkroom.WithTalkRoomListArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**친구, WITH TALK, 승선 , voyage*/
public class MmscLayoutFragment extends Fragment {
    /**
     * Shared with setWithPOPChangeList; the adapter passed to the pager in resetSlidingTabLayout
     * is whatever this holds at that moment, which is null unless setWithPOPChangeList ran first.
     */
    private ListAdapter adapter;
    /**
     * Day threshold for setGuide: the call-center guide opens again once this many days have
     * passed since the last read date, unless today's read flag is "Y".
     */
    public static int notRead =7; // 공지사항 N 일 이후 읽지 않음

    /** 액티비티의 서비스 연결 클래스를 받기 위한 멤버 */
    private WSSConnection mConnection;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private View view;

    /**
     * Guard against re-entering refreshTab. It is cleared only at the end of a successful pass, so
     * an exception inside refreshTab leaves it true and every later refreshFragment call does
     * nothing.
     */
    private boolean refreshTaskIng = false;

    public void setServiceConnection(WSSConnection sc){
        mConnection = sc;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View v = null;

        try{
            // attachToRoot is false because the fragment manager adds the returned view itself. If
            // inflation fails the error is logged and null is returned, so the fragment shows no
            // view.
            v = inflater.inflate(R.layout.common_mmsc_layout_fragment,
                    container, false);
        }catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // Kept so later code can reach the root view; mViewPager must be found before
            // resetSlidingTabLayout, which uses it.
            this.view = view;
            // ViewPager 에 표시될 collectionPagerAdapter 를 생성하고 지정한다.
            mViewPager = (ViewPager)view.findViewById(R.id.viewpager);


            //슬라이딩 탭설정
            resetSlidingTabLayout(view);
            setGuide();
        }catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Refreshes every time the fragment becomes visible, so unread badges and lists catch
            // up with changes made while another screen was in front.
            refreshFragment();
        }catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /** fragment 갱신*/
    public void refreshFragment() throws WSException {
        try {
            // Skips the refresh while one is already marked running; the call then returns quietly
            // without queueing another pass.
            if(!refreshTaskIng) {
                // * 탭별 view Refresh
                refreshTab();
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }
    /** 탭별 내용 데이터 새로 고침*/
    private void refreshTab(){
        try {
            // Set before any work so a nested call through refreshFragment is ignored until this
            // pass finishes.
            refreshTaskIng=true;
            ListView listview = null;

            //친구 탭 1
            listview = (ListView) mViewPager.findViewById(R.id.f_list);
            if (listview != null) {
                // The friend list is assumed to be wrapped by a header adapter; any other adapter
                // type throws here and ends the whole pass.
                HeaderViewListAdapter hvadapter = (HeaderViewListAdapter) listview.getAdapter();

                FriendListCursorAdapter fAdapter = (FriendListCursorAdapter) hvadapter.getWrappedAdapter();
                EditText et = ((EditText) mViewPager.findViewById(R.id.search_edit));
                String search_text = et.getText().toString();
                // An empty search box means no filter, so the full friend cursor is loaded.
                boolean isSearch = search_text != null && !search_text.isEmpty();

                Cursor cursor = FriendModel.getDataCursor(isSearch,true);
                FriendCursorWrapper fcw = new FriendCursorWrapper(cursor, search_text);
                if(fAdapter !=null) {
                    // The old cursor is closed before the swap. changeCursor closes it again, so
                    // the swap depends on close being harmless on an already closed cursor.
                    fAdapter.getCursor().close();

                    fAdapter.changeCursor(fcw);
                    fAdapter.notifyDataSetChanged();
                }
            }

            //WithTalk 탭2
            listview = (ListView) mViewPager.findViewById(R.id.withtalk_room_list);
            if (listview != null) {
                WithTalkRoomListArrayAdapter wtAdapter = (WithTalkRoomListArrayAdapter) listview.getAdapter();
                if(wtAdapter != null) {
                    // The empty message is shown only when the room list has no rows, and it is
                    // updated before the list is redrawn.
                    if(wtAdapter.getCount() > 0){
                        mViewPager.findViewById(R.id.witalk_empty_message).setVisibility(View.GONE);
                    }else{
                        mViewPager.findViewById(R.id.witalk_empty_message).setVisibility(View.VISIBLE);
                    }
                    wtAdapter.notifyDataSetChanged();
                }
            }

            //WithPOP 탭3
            listview = (ListView) mViewPager.findViewById(R.id.withpop_room_list);
            if (listview != null) {
                WithPOPRoomListArrayAdapter wpAdapter = (WithPOPRoomListArrayAdapter) listview.getAdapter();
                if(wpAdapter != null) {
                    if(wpAdapter.getCount() > 0){
                        mViewPager.findViewById(R.id.empty_message).setVisibility(View.GONE);
                    }else{
                        mViewPager.findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
                    }
                    wpAdapter.notifyDataSetChanged();
                }

            }
            //보이지 않게될 탭의 xml 데이터도 업데이트.
            ((MMSCPagerAdapter)mViewPager.getAdapter()).refreshTab();

            // The tab bar is looked up in the activity, not in this fragment's view, so the
            // activity layout must contain sliding_tabs.
            SlidingTabLayout tl = (SlidingTabLayout) getActivity().findViewById(
                    R.id.sliding_tabs);

            int withTalkNumber = WithTalkModel.getNotViewCount(WithTalkRoomAdapterManager.WiTalkRoomListType.CHAT);
            int withPopNumber = WithPOPModel.getNotViewCount();
            int boardNumber = BoardModel.getNotViewCount();
            //탭별 메세지 개수 표시
            tl.setNumbers(new int[]{0, withTalkNumber, withPopNumber, boardNumber});

            // Reached only when no exception was thrown; see refreshTaskIng.
            refreshTaskIng = false;
        }catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /** ViewPager 의 각각의 page 에 대한 change listener */
    ViewPager.OnPageChangeListener mPageChangeListener
            = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Method Undefined
        }

        @Override
        public void onPageSelected(int pos) {
            try {
                // Every page currently passes an empty title, so switching pages only rechecks
                // whether the counselor button is visible.
                switch (pos){
                    case 0: //친구
                        updateMenuTitles("");
                        break;
                    case 1: // WITH TALK
                        updateMenuTitles("");
                        break;
                    case 2: // WITH POP (선내에서는 승선중 표시)
                        updateMenuTitles("");
                        break;
                    case 3: // Portal
                        updateMenuTitles("");
                }
                // Closes the soft keyboard left open on the previous page, for example by the
                // friend search field.
                hideKeyboard((Activity) getActivity());
            }catch(Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    public void hideKeyboard(Activity activity){
        try {
            // With no focused view there is no window token to pass, so nothing is done.
            if(activity.getCurrentFocus() != null){
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    /**상담원 이동 버튼 표시 여부 갱신
     * @param title 탭 타이틀
     * */
    public void updateMenuTitles(String title)  throws WSException{
        try {
            View cView = ((MainActivity) getActivity()).getSupportActionBar().getCustomView();
            View v = cView.findViewById(R.id.goto_counselor);
            // The button is shown only when placeName is "SHORE" and the user is a counselor.
            // Anywhere else it is always hidden.
            if(!WSUtil.getStatus(WSStatusTypeEnum.placeName).equals("SHORE")) {
                v.setVisibility(View.GONE);
            } else {
                // Compares references with Boolean.TRUE, so only the cached TRUE instance passes.
                // A null result also gives GONE.
                if( CounselorModel.isCounselor() == Boolean.TRUE ) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }

            }
        } catch (Exception e){
            throw new WSException(e);
        }
    }


    /** WITH POP갱신 - 조건 있음 */
    public void setWithPOPChangeList(){
        ListView listview = null;
        try {
            listview = (ListView) mViewPager.findViewById(R.id.withpop_room_list);
            // The listener acts as both the scroll listener and the source of the first page of
            // data, so it is created before the adapter.
            WithPOPPageListener listener = new WithPOPPageListener(getActivity());
            ArrayList<WithPOPModel> data = listener.getData();
            listview.setOnScrollListener(listener);
            adapter = new WithPOPRoomListArrayAdapter(getActivity(), data,  mConnection);
            listview.setAdapter(adapter);
            // The new adapter is registered with the shared manager so code outside this fragment
            // can update the same list.
            WithPOPAdapterManager.getInstance().setAdater((WithPOPRoomListArrayAdapter) adapter);
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setGuide(){
        try {
            Intent guideIntent;
            String guideReadLast;    //공지사항 마지막으로 읽은 날짜값
            String guideYN; //선내: 당일 공지사항 읽음 상태
            String nowDate;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
            nowDate = sdf.format(new Date());
            // Stored value of the last date the guide was read, in "yyyy-MM-dd"; empty means it
            // was never read.
            guideReadLast = WSUtil.getStatus(WSStatusTypeEnum.callcenterguidelast).isEmpty() ? "" : WSUtil.getStatus(WSStatusTypeEnum.callcenterguidelast);//읽은 마지막 날짜
            // A missing read flag counts as not read today ("N").
            guideYN = WSUtil.getStatus(WSStatusTypeEnum.callcenterguideYN).isEmpty() ? "N" : WSUtil.getStatus(WSStatusTypeEnum.callcenterguideYN);//당일 읽었는지 여부

            long dayGap = 0;
            // When there is no stored date the gap stays 0, and the empty-date check below opens
            // the guide instead.
            if(!guideReadLast.equals("")) {
                dayGap = WSUtil.getDateGap(guideReadLast, nowDate);
            }

            // Example: last read 2 Jan, today 9 Jan, gap 7 >= notRead 7, flag "N", so the guide
            // opens. With flag "Y" it never opens.
            if((dayGap >= notRead || guideReadLast.isEmpty()) && !guideYN.equals("Y")) {
                guideIntent = new Intent(getActivity(), GuideActivity.class);
                guideIntent.putExtra("GuideType", GuideType.CALLCENTERGUIDE.toString());
                startActivity(guideIntent);
            }
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /** 슬라이딩 탭 설정*/
    private void resetSlidingTabLayout(View view){


        try {
            // Equals the page count; an offscreen limit this high keeps every page built, which
            // refreshTab relies on when it looks up list views through the pager.
            final int NUM_ITEMS = 4;
            mViewPager.setOffscreenPageLimit(NUM_ITEMS);
            // The adapter field passed here may still be null; see the adapter field.
            mViewPager.setAdapter(new MMSCPagerAdapter(getActivity(),mConnection, adapter));

            /** Slide Tab Custom View 에서, 설정 */
            mSlidingTabLayout = (SlidingTabLayout) view
                    .findViewById(R.id.sliding_tabs);
            // The ViewPager must have its adapter before this call so the tab strip can create one
            // tab per page.
            mSlidingTabLayout.setViewPager(mViewPager);
            mSlidingTabLayout.setOnPageChangeListener(mPageChangeListener);

            int c1 = this.getContext().getResources().getColor(R.color.C_white);
            int c2 = this.getContext().getResources().getColor(R.color.C_white);
            int c3 = this.getContext().getResources().getColor(R.color.C_white);
            int c4 = this.getContext().getResources().getColor(R.color.C_white);

            //Tab 아래에 Indicator color
            mSlidingTabLayout.setSelectedIndicatorColors(c1,c2,c3,c4);

            /** Main Activity로 돌아왔을 때 마지막으로 보던 화면을 띄워줌*/
            int savetab = 0;
            String savetabstr = WSUtil.getStatus(WSStatusTypeEnum.tab);
            if(!savetabstr.isEmpty()) {
                // Restores the last tab the user viewed. A value that is not a number throws and
                // skips setCurrentItem, so the pager stays on page 0.
                savetab = Integer.parseInt(savetabstr);
            }
            mViewPager.setCurrentItem(savetab);

        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public SlidingTabStrip getTabStrip(){
        // Null until resetSlidingTabLayout has set up the tab layout.
        if(mSlidingTabLayout != null)
            return mSlidingTabLayout.getTabStrip();

        return null;
    }

}
