/*
 * Lets the user pick which friends belong to a room. All friends from FriendModel.getFriendList
 * fill the list, and oldList starts as the keys of the room's current members. Checking or
 * unchecking a row adds or removes that friend's key in oldList and refreshes the title count.
 * Choosing the confirm menu item writes oldList back with updateRoomJoins and closes the screen,
 * but refuses when no one is selected; nothing is saved unless confirm is chosen.
 */
package com.mellevan.withsea.withPOProom;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.FriendLocationHelper;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withpoproom.WithPOPRoomModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.List;

/**
 * The type With poproom friend add activity.
 */
public class WithPOPRoomFriendAddActivity extends WSAppCompatActivity {

    /**
     * The Friend list.
     */
    private ListView friendList;

    /**
     * The Adapter.
     */
    private WithPOPAddFriendListAdapter adapter;

    /**
     * The Wprm.
     */
    private WithPOPRoomModel wprm;

    /**
     * The Old list.
     */
    private List<String> oldList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.withpop_withpoproom_friend_add_activity);

            friendList = (ListView) findViewById(R.id.add_friend_list);
            adapter = new WithPOPAddFriendListAdapter(this);
            friendList.setAdapter(adapter);

            // The adapter is filled before roominit loads oldList. Rows are bound during layout
            // after onCreate returns, and by then oldList is set for the checkbox state read in
            // getView.
            adapter.addAll(FriendModel.getFriendList("1"));


            // The room key comes from the "roomseq" extra set by WithPOPRoomFriendActivity.
            roominit(getIntent().getStringExtra("roomseq"));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Roominit.
     *
     * @param roomseq the roomseq
     * @throws WSException the ws exception
     */
    private void roominit(String roomseq) throws WSException {
        try {
            wprm = WithPOPRoomModel.getRoomDataBySeq(roomseq);
            // The title starts with the saved member count; once the user toggles a checkbox, it
            // switches to the size of oldList.
            List<FriendModel> joinlist = WithPOPRoomModel.getJoinsList(wprm.getROOMSEQ());
            setTitle(wprm.getROOMNAME() + "(" + joinlist.size() + ")");

            // oldList is the working selection: it is seeded with the keys of friends already in
            // the room, edited in place by the row checkboxes, and is what confirm saves.
            oldList = WithPOPRoomModel.getJoinsSeqList(wprm.getROOMSEQ());
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(wprm);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.with_poproom_friend_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FriendModel fm = null;

        try {
            if(item.getItemId() == R.id.confirm) {
                // An empty selection is not saved: the message is shown and the room keeps its
                // previous members.
                if(oldList.size() == 0) {
                    Toast.makeText(this, this.getResources().getString(R.string.msg_select_friend_for_pop), Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }

                // Passes the full edited selection, not just the changes, together with the room
                // key; the screen closes only if this call returns normally.
                WithPOPRoomModel.updateRoomJoins(oldList, wprm.getROOMSEQ());
                finish();
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The type With poproom addfriend list adapter.
     */
    public class WithPOPAddFriendListAdapter extends ArrayAdapter<FriendModel> {

        /**
         * Instantiates a new With poproom addfriend list adapter.
         *
         * @param context the context
         */
        public WithPOPAddFriendListAdapter(Context context) {
            super(context, 0);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.withpop_withpoproom_addfriend_list_row, parent, false);
                }

                final FriendModel item = getItem(position);
                String name = item.getNICKNAME();

                TextView friendname = (TextView) convertView.findViewById(R.id.friend_name);
                friendname.setText(name);

                Bitmap pic = FriendModel.getProfilePic(item.getFRIENDSEQ());
                ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageBitmap(pic);

                TextView rowMsg = (TextView) convertView.findViewById(R.id.rowMsg);
                TextView rdate = (TextView) convertView.findViewById(R.id.rowDateStr);
                FriendLocationHelper.makeLocationViewWithMsg(getContext(), item, rdate, rowMsg);


                LinearLayout checkLayout = (LinearLayout) convertView.findViewById(R.id.check_layout);
                CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
                check.setTag(item.getFRIENDSEQ());

                // The checked state is reset from oldList on every bind because rows are recycled;
                // otherwise a reused row would keep the previous friend's check.
                if (oldList.contains(item.getFRIENDSEQ())) {
                    check.setChecked(true);
                } else {
                    check.setChecked(false);
                }

                // The listener runs after the CheckBox has toggled, so isChecked gives the new
                // state: checked adds the key, and unchecked removes one matching entry. A key is
                // added only on a change to checked, so toggling never adds it twice.
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((CheckBox) v).isChecked()) {
                            oldList.add(item.getFRIENDSEQ());
                        } else {
                            oldList.remove(item.getFRIENDSEQ());
                        }

                        // For example, a room saved with 3 members where the user checks one more
                        // friend shows "(4)".
                        setTitle(wprm.getROOMNAME() + "(" + oldList.size() + ")");
                    }
                });


                checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere on the check area is forwarded to the CheckBox;
                        // performClick toggles it and runs its listener above, which already
                        // updates oldList and the title.
                        CheckBox cb = (CheckBox) v.findViewById(R.id.check);
                        cb.performClick();
                        setTitle(wprm.getROOMNAME() + "(" + oldList.size() + ")");
                    }
                });
            } catch (Exception e) {
                // A row that fails to bind is logged and returned as it stands.
                WSUtil.saveExceptionInfo(new WSException(e));
            }

            return convertView;
        }
    }
}
