/*
 * Builds the four pages of the main tabbed screen (friends, chat rooms, pop rooms, settings) for a
 * ViewPager, creating each page once and caching it in a SparseArray keyed by position.
 * instantiateItem hides the keyboard, returns a cached page if there is one, and otherwise goes
 * through makeTabs to the builder for that position, then attaches the page and caches it. Each
 * builder inflates a layout, sets list adapters and click listeners, and hands some adapters to
 * singleton managers. The settings builder keeps its handler so refreshTab can run it again, and
 * destroyItem does nothing, so built pages stay attached.
 */
package com.mellevan.withsea.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendAddActivity;
import com.mellevan.withsea.friend.FriendCursorWrapper;
import com.mellevan.withsea.friend.FriendListCursorAdapter;
import com.mellevan.withsea.friend.FriendListItemClickListener;
import com.mellevan.withsea.friend.FriendListItemLongClickListener;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.more.MorePageHandler;
import com.mellevan.withsea.more.billing.BillingManager;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.IndexableListView;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPAdapterManager;
import com.mellevan.withsea.withPOP.WithPOPMsgWriteActivity;
import com.mellevan.withsea.withPOP.WithPOPPageListener;
import com.mellevan.withsea.withPOProom.WithPOPRoomListArrayAdapter;
import com.mellevan.withsea.withtalkroom.SmsButtonClickListener;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;
import com.mellevan.withsea.withtalkroom.WithTalkRoomListArrayAdapter;
import com.mellevan.withsea.withtalkroom.WithTalkRoomListItemClickListener;
import com.mellevan.withsea.withtalkroom.WithTalkRoomListItemLongClickListener;

import java.util.ArrayList;

// 메인 탭 페이지 셋팅의 base class
class MMSCPagerAdapter extends PagerAdapter {
    protected Activity activity;
    protected WSSConnection mConnection;
    /**
     * Set only by makeMoreTab, so it stays null and refreshTab does nothing until page 3 has been
     * built.
     */
    private MorePageHandler pageHandler;
    /**
     * Starts as the constructor argument and is replaced by the pop-room adapter in makeWiPopTab;
     * the chat and friend builders use local adapters with the same name instead.
     */
    private ListAdapter adapter;

    /**
     * Page cache by pager position; entries are never removed because destroyItem is empty.
     */
    private SparseArray<View> viewBox = new SparseArray<View>();

    public MMSCPagerAdapter(Activity activity, WSSConnection mConnection, ListAdapter adapter) {
        this.activity = activity;
        this.mConnection = mConnection;
        this.adapter = adapter;
    }

    /**
     * Any exception from the settings handler is rethrown wrapped in WSException.
     */
    public void refreshTab() throws WSException {
        try {
            if (pageHandler != null)
                pageHandler.doPageProcess();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    public int getCount() {
        // Fixed page count; positions 0 to 3 match the cases in getPageTitle and makeTabs.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as the key object, so identity comparison
        // is enough.
        return object == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays empty for a position outside 0 to 3 or when reading the string fails; the failure
        // is logged, not thrown.
        String retvalue = "";
        try {
            Context ctx = WithSeaApp.getContext();
            switch (position) {
                case 0:
                    retvalue = ctx.getString(R.string.title_activity_friend_list);
                    break;
                case 1:
                    retvalue = ctx.getString(R.string.title_activity_withtalk);
                    break;
                case 2:
                    retvalue = ctx.getString(R.string.title_activity_withpop);
                    break;
                case 3:
                    retvalue = ctx.getString(R.string.title_activity_setting);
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
            hideKeyboard();
            // A cached page is still attached to the container because destroyItem never removes
            // it, so it is returned without calling addView again.
            View retView = viewBox.get(pos);
            if (retView != null) {
                return retView;
            }

            Context context = activity;
            LayoutInflater li = activity.getLayoutInflater();

            // view is passed in as null and comes back unchanged for a position that has no
            // builder.
            view = makeTabs(box, pos, view, context, li);

            box.addView(view);
            viewBox.put(pos, view);
        } catch (Exception e) {
            // Errors are logged and swallowed; the caller then gets whatever view was built before
            // the failure, possibly null.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return view;
    }

    /**
     * Chooses the builder by position: 0 friends, 1 chat rooms, 2 pop rooms, 3 settings.
     */
    protected View makeTabs(ViewGroup box, int pos, View view, Context context, LayoutInflater li) throws Exception, WSException {
        if (pos == 0)
            view = makeFriendTab(box, context, li);
        else if (pos == 1)
            view = makeWiTalkTab(box, context, li);
        else if (pos == 2)
            view = makeWiPopTab(box, context, li);
        else if (pos == 3)
            view = makeMoreTab(box, li);
        return view;
    }

    // Setting Tab 생성
    protected View makeMoreTab(ViewGroup box, LayoutInflater li) throws WSException {
        View view;
        int layout = R.layout.more;
        view = li.inflate(layout, box, false);

        // Runs the handler once right away to fill the page, and keeps it so refreshTab can run it
        // again later.
        pageHandler = new MorePageHandler(activity, view, mConnection);
        pageHandler.doPageProcess();
        return view;
    }

    // WithPOP Tab 생성
    protected View makeWiPopTab(ViewGroup box, Context context, LayoutInflater li) throws WSException {
        View view;
        int layout = R.layout.withpop_withpoproom_list;
        view = li.inflate(layout, box, false);

        int listId = R.id.withpop_room_list;
        ListView listview = (ListView) view.findViewById(listId);
        int writeBtn = R.id.write_pop_btn;
        ImageView writePopBtn = (ImageView) view.findViewById(writeBtn);

        // The same listener object supplies the initial rows and then receives the list's scroll
        // events.
        WithPOPPageListener listener = new WithPOPPageListener(activity);
        ArrayList<WithPOPModel> data = listener.getData();

        listview.setOnScrollListener(listener);

        adapter = new WithPOPRoomListArrayAdapter(context, data, mConnection);
        listview.setAdapter(adapter);
        // The cast cannot fail because adapter was assigned a WithPOPRoomListArrayAdapter two
        // lines above; registering it lets code outside this class reach this list's adapter
        // through the manager.
        WithPOPAdapterManager.getInstance().setAdater((WithPOPRoomListArrayAdapter) adapter);

        // The empty message is shown only when the list starts with no rows.
        if (adapter.getCount() > 0)
            view.findViewById(R.id.empty_message).setVisibility(View.GONE);
        else {
            view.findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
        }

        writePopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // checkPremiumService is called again for each branch. A result of 1, 2 or 3
                    // shows its own alert and stops, and any other value opens the writer screen.
                    // For example, a result of 2 fails the first test, matches the second, and
                    // shows msg_premium_capa_excess.
                    if (BillingManager.checkPremiumService() == 1) {
                        WSAlert.show(activity, R.string.msg_need_to_use_premium_service);
                        return;
                    } else if (BillingManager.checkPremiumService() == 2) {
                        WSAlert.show(activity, R.string.msg_premium_capa_excess);
                        return;
                    } else if (BillingManager.checkPremiumService() == 3) {
                        WSAlert.show(activity, R.string.msg_need_to_update_credit);
                        return;
                    }
                    Intent intent = new Intent(activity, WithPOPMsgWriteActivity.class);
                    intent.putExtra("roomseq", "0");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(e);
                }
            }
        });

        return view;
    }

    // WithTalk Tab 생성
    protected View makeWiTalkTab(ViewGroup box, Context context, LayoutInflater li) throws Exception {
        View view;
        int layout = R.layout.withtalk_withtalkroom_list;
        view = li.inflate(layout, box, false);
        int listId = R.id.withtalk_room_list;
        ListView listview = (ListView) view.findViewById(listId);
        ImageView smsButton = (ImageView) view.findViewById(R.id.sms_button);

        AdapterView.OnItemClickListener itemClickListener = new WithTalkRoomListItemClickListener(context);
        AdapterView.OnItemLongClickListener itemLongClickListener = new WithTalkRoomListItemLongClickListener(context, mConnection);
        View.OnClickListener smsClickListener = new SmsButtonClickListener();
        listview.setOnItemClickListener(itemClickListener);
        listview.setOnItemLongClickListener(itemLongClickListener);
        smsButton.setOnClickListener(smsClickListener);

        // Loads the chat-type room list with an empty string as the first argument.
        ArrayList<WithTalkRoomListModel> items = WithTalkRoomModel.getRoomsForList("", WithTalkRoomAdapterManager.WiTalkRoomListType.CHAT);
        WithTalkRoomListArrayAdapter adapter = new WithTalkRoomListArrayAdapter(context, R.layout.withtalk_withtalkroom_list_row, items);
        listview.setAdapter(adapter);
        // Registering the adapter with the manager lets other code reach this chat list's adapter
        // through the manager.
        WithTalkRoomAdapterManager.getInstance().setChatAdater(adapter);
        if (adapter.getCount() > 0)
            view.findViewById(R.id.witalk_empty_message).setVisibility(View.GONE);
        else {
            view.findViewById(R.id.witalk_empty_message).setVisibility(View.VISIBLE);
        }
        return view;
    }

    // Tab 이동시 keypad 감춤
    protected void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    // Friend Tab 생성
    protected View makeFriendTab(ViewGroup box, Context context, LayoutInflater li) throws Exception, WSException {
        View view;
        int layout = R.layout.friend_friend_list;
        view = li.inflate(layout, box, false);
        int listId = R.id.f_list;
        // The cast to IndexableListView is checked at runtime, so the layout's f_list view must be
        // of that type.
        final ListView listview = (IndexableListView) view.findViewById(listId);
        int header = R.layout.friend_friend_list_row_header;
        // The header holds the search box. It is inflated without a parent and added before
        // setAdapter, so the list's item positions count it as row 0.
        View headerv = li.inflate(header, null, false);
        int addFriend = R.id.add_friend_btn;
        ImageView addFriendBtn = (ImageView) view.findViewById(addFriend);
        listview.addHeaderView(headerv);

        AdapterView.OnItemClickListener itemClickListener = new FriendListItemClickListener(context, mConnection);
        AdapterView.OnItemLongClickListener itemLongClickListener = new FriendListItemLongClickListener(context, (WSAppCompatActivity) activity);
        listview.setOnItemClickListener(itemClickListener);
        listview.setOnItemLongClickListener(itemLongClickListener);
        final EditText et = (EditText) headerv.findViewById(R.id.search_edit);
        // The header was just inflated, so this reads the layout's initial text. If that text is
        // empty, isSearch is false and the list opens with getDataCursor(false, false).
        String search_text = et.getText().toString();
        boolean isSearch = (search_text != null && !search_text.isEmpty());
        Cursor cursor = FriendModel.getDataCursor(isSearch, false);
        FriendCursorWrapper fcw = new FriendCursorWrapper(cursor, search_text);
        final FriendListCursorAdapter adapter = new FriendListCursorAdapter(context, fcw);

        listview.setFastScrollEnabled(true);

        listview.setAdapter(adapter);

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    Cursor c;
                    // Each keystroke builds a new cursor. Typing "k" gives getDataCursor(true,
                    // false) wrapped with "k", and clearing the box goes back to
                    // getDataCursor(false, false).
                    if (s.toString().isEmpty()) {
                        c = FriendModel.getDataCursor(false, false);
                    } else {
                        c = FriendModel.getDataCursor(true, false);
                    }

                    // Stores the current search string as a status value.
                    WSUtil.setStatus(WSStatusTypeEnum.friendSearchStr, s.toString());
                    FriendCursorWrapper fcw = new FriendCursorWrapper(c, s.toString());
                    // Puts the new wrapped cursor in place of the one the list adapter was using.
                    adapter.changeCursor(fcw);
                    // This is the pager's own notifyDataSetChanged, not the list adapter's.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FriendAddActivity.class);
                activity.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Left empty so pages are never detached, which is what lets instantiateItem return a cached
     * page without adding it again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
