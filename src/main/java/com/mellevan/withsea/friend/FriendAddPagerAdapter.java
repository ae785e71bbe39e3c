/*
 * Supplies the pages of a tabbed friend-adding screen to a ViewPager. When the stored place status
 * is "MPS" there are two pages (invite, add by id); otherwise there are four (recommend,
 * maybe-known, invite, add by id), and getPageTitle and makeTabs must keep the same position
 * mapping. Each page view is built once in instantiateItem, cached in viewBox and never removed.
 * The host pushes data in through setiInviteContactList and setMayBeFriendListData, which may run
 * before or after the matching page exists, so the adapter is kept in a field and attached by
 * whichever side runs second. Count changes go back to the host through the two listener
 * interfaces, and friend additions are announced with a local broadcast.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.OnListItemChangeListener;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendAddRequestModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.more.friend.FriendAddByIdListAdapter;
import com.mellevan.withsea.more.friend.FriendManageInviteListArrayAdapter;
import com.mellevan.withsea.more.friend.MoreFriendItemClickListener;
import com.mellevan.withsea.more.friend.MoreFriendListArrayAdapter;
import com.mellevan.withsea.more.serviceworker.AddFriendByIdWorker;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.validation.WSValidatorControl;
import com.mellevan.withsea.validation.controls.WSEditText;
import com.mellevan.withsea.validation.disabledvalidator.WSDisabledValidator;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

class FriendAddPagerAdapter extends PagerAdapter {
    /**
     * Serves as the layout inflater source, the context for the list adapters and the owner of the
     * alert dialogs.
     */
    protected WSAppCompatActivity activity;
    private OnRecommendFriendCountChangeListener recommendFriendCountChangeListener;

    private OnMayBeFriendCountChangeListener mayBeFriendCountChangeListener;

    /**
     * The default of 4 matches the non-MPS layout; in MPS mode makeTabs only builds positions 0
     * and 1.
     */
    private int pageCount = 4; // 4개의 탭만큼 초기화
    private FriendManageInviteListArrayAdapter inviteAdapter;
    private FriendAddMayBeFriendArrayAdapter mayBeFriendArrayAdapter;
    private FriendAddByIdListAdapter friendAddByIdListAdapter;
    /**
     * Rebuilt each time the add-by-id page is made, and read by that page's confirm click handler.
     */
    private WSDisabledValidator mValidator;
    /**
     * Kept so an adapter supplied after the page is built can still be attached to its list.
     */
    private ListView inviteListView, mayBeFriendListView;
    /**
     * Runs the background workers started from this adapter and is passed to each list adapter it
     * creates.
     */
    protected WSSConnection mConnection;
    /**
     * Page views keyed by position; they live as long as this adapter because destroyItem leaves
     * them in place.
     */
    private SparseArray<View> viewBox = new SparseArray<>();

    FriendAddPagerAdapter(WSAppCompatActivity activity, WSSConnection connection){
        this.activity = activity;
        this.mConnection = connection;
    }

    public void setOnRecommendFriendCountChangeListener(OnRecommendFriendCountChangeListener listener){
        recommendFriendCountChangeListener = listener;
    }

    public void setOnMayBeFriendCountChangeListener(OnMayBeFriendCountChangeListener listener){
        mayBeFriendCountChangeListener = listener;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    // 외부에서 탭 개수를 변경할 필요성이 있다면 이 메소드 활용 가능
    public void setCount(int count) {
        pageCount = count;
    }

    // 해당 pager view가 tag인지, page 자체인지 판단하는 메소드
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return object == view;
    }

    // 각 tab의 제목 설정. 여기선 간단하게 현재 탭 위치로 결정. CharSequence 자리엔 String을 대입해도 ok
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions the switches below do not cover, such as 2 or 3 in MPS mode, return this empty
        // title.
        String retvalue = "";

        try {
            Context ctx = WithSeaApp.getContext();
            // Must use the same status test as makeTabs so each title matches the page built at
            // that position.
            if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")){
                switch (position) {
                    case 0:
                        retvalue = ctx.getString(R.string.label_friend_add_invite_friend);
                        break;
                    case 1:
                        retvalue = ctx.getString(R.string.label_add_friend_with_id);
                        break;
                }
            }else{
                switch (position) {
                    case 0:
                        retvalue = ctx.getString(R.string.label_friend_add_recommend_friend);
                        break;
                    case 1:
                        retvalue = ctx.getString(R.string.label_friend_add_maybe_known_friend);
                        break;
                    case 2:
                        retvalue = ctx.getString(R.string.label_friend_add_invite_friend);
                        break;
                    case 3:
                        retvalue = ctx.getString(R.string.label_add_friend_with_id);
                        break;
                }
            }
        } catch (Exception e) {
            // On any failure the error is logged and whatever title was set so far, usually empty,
            // is returned.
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return retvalue;

    }

    // 위치별 탭 뷰를 생성해 viewBox에 보관한다. 이미 만든 뷰가 있으면 그대로 재사용한다.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View in_tab = null;
        try {
            // A cached view is already a child of the container, since destroyItem never removes
            // it, so it is returned without calling addView again.
            View b = viewBox.get(position);
            if (b != null)
                return b;
            Context ct = activity;
            LayoutInflater inflate = activity.getLayoutInflater();
            // in_tab is null here, so makeTabs returns null for any position its switch does not
            // handle.
            in_tab = makeTabs(container, position, in_tab, ct, inflate);
            container.addView(in_tab);
            viewBox.put(position, in_tab);
        } catch (Exception e) {
            // Errors are logged rather than rethrown, and the method then returns the view it had
            // reached, which may be null.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return in_tab;
    }

    protected View makeTabs(ViewGroup container, int position, View in_tab, Context ct, LayoutInflater inflate) throws Exception, WSException {
        // Same status test and position mapping as getPageTitle; for example position 1 gives the
        // add-by-id page in MPS mode and the maybe-known page otherwise.
        if(WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")){
            switch (position) {
                case 0:
                    in_tab = makeInviteTab(container, ct, inflate);     // inflater로부터 Layout을 가져옴.
                    break;
                case 1:
                    in_tab = makeAddByIdTab(container, ct, inflate);
                    break;
            }
        }else{
            switch (position) {
                case 0:
                    in_tab = makeRecommendTab(container, ct, inflate);
                    break;
                case 1:
                    in_tab = makeMaybeKnownTab(container, ct, inflate);
                    break;
                case 2:
                    in_tab = makeInviteTab(container, ct, inflate);     // inflater로부터 Layout을 가져옴.
                    break;
                case 3:
                    in_tab = makeAddByIdTab(container, ct, inflate);
                    break;
            }
        }
        return in_tab;
    }

    private View makeRecommendTab(ViewGroup container, Context context, LayoutInflater inflate) throws WSException {
        try{
            View in_tab = inflate.inflate(R.layout.friend_add_friend_recommend, container, false);
            final ListView lv = in_tab.findViewById(R.id.f_list);
            // The same "5" code is passed to the list adapter below.
            ArrayList<FriendModel> items = (ArrayList<FriendModel>) FriendModel.getFriendList("5");

            // Reports the initial count once, and the item-change listener below reports every
            // later change.
            if(recommendFriendCountChangeListener != null)
                recommendFriendCountChangeListener.onChane(items.size());

            MoreFriendListArrayAdapter adapter = new MoreFriendListArrayAdapter(context,  items, "5", mConnection, null, null);
            adapter.setOnListItemChangeListener(new OnListItemChangeListener<FriendModel>() {
                @Override
                public void onChange(ArrayList<FriendModel> list) {
                    if(recommendFriendCountChangeListener != null)
                        recommendFriendCountChangeListener.onChane(list.size());
                }
            });

            // Click handling gets the same adapter instance that is set on the list, so both act
            // on one data set.
            lv.setOnItemClickListener(new MoreFriendItemClickListener(activity, mConnection, adapter));
            lv.setAdapter(adapter);

            return in_tab;

        }catch (Exception e){
            throw new WSException(e);
        }
    }

    private View makeMaybeKnownTab(final ViewGroup container, final Context context, LayoutInflater inflate) throws WSException {
        try{
            View in_tab = inflate.inflate(R.layout.friend_add_friend_maybefriend, container, false);
            // Stored in a field so setMayBeFriendListData can attach an adapter that arrives after
            // this page is built.
            mayBeFriendListView = in_tab.findViewById(R.id.f_list);

            // For "VESSEL" the list group is hidden and only the alert is shown, but the list and
            // its click handler are still set up.
            if("VESSEL".equals(WSUtil.getStatus(WSStatusTypeEnum.place))) {
                in_tab.findViewById(R.id.only_shore_alert).setVisibility(View.VISIBLE);
                in_tab.findViewById(R.id.maybe_friend_vg).setVisibility(View.GONE);
            }

            // Present only if setMayBeFriendListData ran before this page was built. In that case
            // no item-change listener is registered here; setMayBeFriendListData adds it only when
            // the list view already exists.
            if(mayBeFriendArrayAdapter != null){
                mayBeFriendListView.setAdapter(mayBeFriendArrayAdapter);
            }

            mayBeFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        Intent intent = new Intent(context, FriendProfileActivity.class);
                        // The field is read at click time, so the adapter set most recently by
                        // setMayBeFriendListData is used.
                        intent.putExtra("fseq", ((FriendModelMayBeFriendWrapper)mayBeFriendArrayAdapter.getItem(position)).getFriendModel().getFRIENDSEQ());
                        intent.putExtra("maybe", "Y");
                        // The wrapper goes into the intent as a Serializable extra. If the cast
                        // fails, the exception is logged and no activity starts.
                        intent.putExtra("fmmw", ((Serializable)mayBeFriendArrayAdapter.getItem(position)));
                        context.startActivity(intent);
                    }catch (Exception e){
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });
            return in_tab;
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    // 친구 초대 탭 뷰를 생성한다.
    private View makeInviteTab(ViewGroup container, Context context, LayoutInflater inflate) throws WSException {
        try{
            View in_tab = inflate.inflate(R.layout.friend_add_friend_invite_friend, container, false);
            // Stored so setiInviteContactList can attach its adapter later if the contacts arrive
            // after this page is built.
            inviteListView = in_tab.findViewById(R.id.f_list);

            if (inviteAdapter != null) {
                inviteListView.setAdapter(inviteAdapter);
            }

            return in_tab;
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    // ID로 친구추가하기 탭 뷰를 생성한다.
    private View makeAddByIdTab(final ViewGroup container, Context context, LayoutInflater inflate) throws WSException {
        try{
            final View in_tab = inflate.inflate(R.layout.more_friend_manage_add_by_id_activity, container, false);

            final ListView pList = in_tab.findViewById(R.id.p_list);
            // Seeded with the stored add requests, so rows from earlier sessions appear;
            // setFriendAddByIdItem appends to this adapter afterwards.
            friendAddByIdListAdapter = new FriendAddByIdListAdapter(context);
            friendAddByIdListAdapter.addAll(FriendAddRequestModel.getList());
            pList.setAdapter(friendAddByIdListAdapter);

            final LinearLayout confirmLayout = (LinearLayout)in_tab.findViewById(R.id.confirm_layout);
            confirmLayout.setVisibility(View.VISIBLE);

            final Button confirmBtn = (Button)in_tab.findViewById(R.id.confirm_btn);

            // The validator is bound to the confirm button and given the id field as its only
            // control.
            mValidator = new WSDisabledValidator(confirmBtn, false);
            WSValidatorControl idControl = in_tab.findViewById(R.id.friend_id);
            mValidator.addControls(idControl);

            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        WSEditText idText = (WSEditText)in_tab.findViewById(R.id.friend_id);
                        // Lower-cases the input and writes it back into the field before
                        // validation, so "Abc" is checked and stored as "abc".
                        String friend_id = StringUtils.lowerCase(idText.getText().toString());
                        idText.setText(friend_id);

                        if (!mValidator.checkAll()) return;

                        // Adding your own id only shows an alert; no request is stored.
                        if (friend_id.equals(WSUtil.getStatus(WSStatusTypeEnum.userid))) {
                            WSAlert.show(activity, R.string.msg_not_add_friend_self);
                        } else {
                            // A non-null result means the id matches a known friend record, and
                            // the branches below act on that record's status code; status codes
                            // not listed show nothing.
                            String temp_fseq = FriendModel.getFriendSeqById(friend_id);

                            if (temp_fseq != null) {
                                String friendStatus = FriendModel.makeFriendWithId(temp_fseq);

                                if (friendStatus.equals("NEW")) {
                                    WSAlert.show(activity, R.string.msg_add_friend);
                                    doBroadCast();
                                }
                                else if (friendStatus.equals("2")) {
                                    WSAlert.show(activity, R.string.msg_hide_friend);
                                }
                                else if (friendStatus.equals("3")) {
                                    WSAlert.show(activity, R.string.msg_block_friend);
                                }
                                else if (friendStatus.equals("5")) {
                                    // The request row is inserted, marked "02" and read back, so
                                    // the row added to the list carries that status.
                                    FriendAddRequestModel.insertAddRequest(friend_id);
                                    FriendAddRequestModel.changeStatus(friend_id, "02");
                                    FriendAddRequestModel friendAddRequestModel = FriendAddRequestModel.getModel(friend_id);

                                    setFriendAddByIdItem(friendAddRequestModel);

                                    String msg = activity.getResources().getString(R.string.msg_add_friend);
                                    WSAlert.show(activity, msg);

                                    // The local friend status is set to "1" before the sync worker
                                    // is queued for the same friend sequence, and then listeners
                                    // are notified.
                                    FriendModel.changeStatus(temp_fseq, "1");
                                    StatusSyncWorker statusSyncWorker = new StatusSyncWorker(context);
                                    statusSyncWorker.init(temp_fseq);
                                    mConnection.work(statusSyncWorker);
                                    doBroadCast();

                                }
                                else if (friendStatus.equals("1")) {
                                    WSAlert.show(activity, R.string.msg_already_friend);
                                }
                                else if (friendStatus.equals("6")) {
                                    WSAlert.show(activity, R.string.msg_exit_friend);
                                }
                            } else {
                                // insertAddRequest returns false when a request for this id
                                // already exists; then only an alert is shown and no worker is
                                // started.
                                boolean isInsert = FriendAddRequestModel.insertAddRequest(friend_id);

                                if(isInsert){
                                    FriendAddRequestModel friendAddRequestModel= FriendAddRequestModel.getModel(friend_id);
                                    setFriendAddByIdItem(friendAddRequestModel);

                                    // A row appears in the list at once, and the server request is
                                    // left to the worker on the shared connection.
                                    AddFriendByIdWorker addFriendByIdWorker = new AddFriendByIdWorker(activity, friend_id);
                                    mConnection.work(addFriendByIdWorker);
                                }
                                else WSAlert.show(activity, R.string.msg_already_friend_request_list);
                            }
                        }
                    }catch (Exception e){
                        // Every failure in the click handler is logged, and the page stays as it
                        // is.
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            return in_tab;
        }catch (Exception e){
            throw new WSException(e);
        }
    }



    // 탭 뷰는 viewBox에 보관해 재사용하므로 제거하지 않는다.
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    public void doBroadCast() throws WSException {
        try{
            // Only receivers registered with LocalBroadcastManager for this exact action string
            // inside the app process get it.
            Intent itnt = new Intent("com.mellevan.FriendAdd_CHANGE_INTENT");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(itnt);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Replaces any previous invite adapter. It attaches now if the invite page exists; otherwise
     * makeInviteTab attaches it when the page is built.
     */
    public void setiInviteContactList(ArrayList<ContactInfoBucket> values) throws WSException {
        try{
            inviteAdapter = new FriendManageInviteListArrayAdapter(activity, values, mConnection);

            if (inviteListView != null) {
                inviteListView.setAdapter(inviteAdapter);
            }
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void refreshiInviteContactListAfterSend(String friend_phone) throws WSException {
        try {
            // Requires setiInviteContactList to have run; a null adapter raises an exception that
            // is rethrown as WSException.
            ArrayList<ContactInfoBucket> ar = inviteAdapter.getItems();
            for (ContactInfoBucket c : ar) {
                // Every entry whose phone equals the given number is incremented, so duplicate
                // contacts with the same number all count the send.
                if (c.phone.equals(friend_phone)) {
                    c.count += 1;
                }
            }
            inviteAdapter.notifyDataSetChanged();
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void setMayBeFriendListData(ArrayList<FriendModelMayBeFriendWrapper> fmmwList) throws WSException {
        try{
            // A new adapter replaces the previous one each call; the click handler in
            // makeMaybeKnownTab always reads this field.
            mayBeFriendArrayAdapter = new FriendAddMayBeFriendArrayAdapter(activity, fmmwList, mConnection);

            if (mayBeFriendListView != null) {
                mayBeFriendListView.setAdapter(mayBeFriendArrayAdapter);
                // The change listener is registered only on this path, where the list view already
                // exists.
                mayBeFriendArrayAdapter.setOnListItemChangeListener(new OnListItemChangeListener<FriendModelMayBeFriendWrapper>() {
                    @Override
                    public void onChange(ArrayList<FriendModelMayBeFriendWrapper> list) {
                        if(mayBeFriendCountChangeListener != null) {
                            mayBeFriendCountChangeListener.onChane(list.size());
                        }
                    }
                });
            }

            // The initial size is reported even when the page is not built yet, so the host count
            // is set before the tab is shown.
            if(mayBeFriendCountChangeListener != null){
                mayBeFriendCountChangeListener.onChane(fmmwList.size());
            }

        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void setFriendAddByIdItem(FriendAddRequestModel friendAddRequestModel) throws WSException {
        try{
            // Does nothing until the add-by-id page has been built and its adapter exists.
            if (friendAddByIdListAdapter != null) {
                friendAddByIdListAdapter.add(friendAddRequestModel);
                friendAddByIdListAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void refreshMayBeFriendList() throws WSException {
        try{
            // Notifies whichever adapter the list view currently holds, which may be one attached
            // in makeMaybeKnownTab or here.
            if(mayBeFriendListView != null) {
                ((ArrayAdapter)mayBeFriendListView.getAdapter()).notifyDataSetChanged();
            }
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void removeMayBeFriend(FriendModelMayBeFriendWrapper fmmw) throws WSException {
        try{
            // No-op until the maybe-known page exists.
            if(mayBeFriendListView != null) {
                ((ArrayAdapter)mayBeFriendListView.getAdapter()).remove(fmmw);
                // Also out of the full list, so a later filter pass does not bring it back.
                mayBeFriendArrayAdapter.getOriginalItems().remove(fmmw);
                ((ArrayAdapter)mayBeFriendListView.getAdapter()).notifyDataSetChanged();
            }
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    public void removeFriendAddById(FriendAddRequestModel friendAddRequestModel) throws WSException {
        try{
            if (friendAddByIdListAdapter != null) {
                // The item is removed and then reinserted at the index it had, so the list keeps
                // its order and size before it is notified.
                int pos = friendAddByIdListAdapter.getPosition(friendAddRequestModel);
                friendAddByIdListAdapter.remove(friendAddRequestModel);

                friendAddByIdListAdapter.insert(friendAddRequestModel, pos);
                friendAddByIdListAdapter.notifyDataSetChanged();
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public void sendSMSByPermission() throws WSException {
        try{
            // Requires setiInviteContactList to have run first; otherwise the null adapter fails
            // and the error is rethrown as WSException.
            inviteAdapter.sendSMS();
        }catch(Exception e){
            throw new WSException(e);
        }
    }


    /**
     * Receives the current size of the recommend list, first when the page is built and again
     * after each change the adapter reports.
     */
    interface OnRecommendFriendCountChangeListener{
        void onChane(int count);
    }

    /**
     * Receives the maybe-known list size, both when data is set and after changes reported through
     * the listener registered in setMayBeFriendListData.
     */
    interface OnMayBeFriendCountChangeListener{
        void onChane(int count);
    }
}
