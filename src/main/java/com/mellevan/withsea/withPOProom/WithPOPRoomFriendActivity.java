/*
 * Shows the members of one room, identified by the "roomseq" intent extra, and lets the user drop
 * members or open the add screen. init loads the room and its join list from WithPOPRoomModel,
 * puts the room name and member count in the title, and fills a fresh list adapter. It runs in
 * onCreate and again in every onResume, so the list is reloaded from the model after the user
 * returns from WithPOPRoomFriendAddActivity. Each row's check image deletes that member through
 * the model and the adapter, keeping the title count in step, and refuses to remove the last
 * member.
 */
package com.mellevan.withsea.withPOProom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
 * The type With poproom friend activity.
 */
public class WithPOPRoomFriendActivity extends WSAppCompatActivity implements View.OnClickListener {

    /**
     * The Friend list.
     */
    private ListView friendList;

    /**
     * The Adapter.
     */
    private WithPOPRoomFriendActivity.WithPOPFriendListAdapter adapter;

    /**
     * The Roomseq.
     */
    private String roomseq;

    /**
     * The Wprm.
     */
    private WithPOPRoomModel wprm;

    /**
     * The Add friend btn.
     */
    private Button addFriendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.withpop_withpoproom_friend_activity);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The room key must arrive as the "roomseq" extra; init and the add button both depend
            // on the room loaded from it.
            roomseq = getIntent().getStringExtra("roomseq");

            init();
            setEvent();
        } catch (Exception e) {
            // Any failure here, including a missing view or room, is recorded rather than
            // rethrown, leaving the screen partly set up.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Init.
     *
     * @throws WSException the ws exception
     */
    private void init() throws WSException {
        try {
            // If this lookup throws, wprm keeps its previous value (null on the first call), and
            // that is the value attached to the exception below.
            wprm = WithPOPRoomModel.getRoomDataBySeq(roomseq);
            List<FriendModel> joinlist = WithPOPRoomModel.getJoinsList(roomseq);
            // The title is the room name plus the member count, for example a room "Dive" with 3
            // joiners shows "Dive(3)"; the row delete handler rewrites it in the same format.
            setTitle(wprm.getROOMNAME() + "(" + joinlist.size() + ")");

            friendList = (ListView) findViewById(R.id.friend_list);
            // A new adapter replaces any previous one on every call, so repeated init calls from
            // onResume never stack duplicate rows.
            adapter = new WithPOPRoomFriendActivity.WithPOPFriendListAdapter(this);
            friendList.setAdapter(adapter);

            adapter.addAll(joinlist);
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(wprm);
        }
    }

    /**
     * Sets event.
     */
    private void setEvent() {
        addFriendBtn = (Button) findViewById(R.id.add_friend_btn);
        addFriendBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads the room data and members each time the screen returns to the foreground,
            // which picks up changes saved in the add screen; on first launch this repeats the
            // load done in onCreate.
            init();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the options menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(addFriendBtn)) {
            Intent itnt = new Intent(WithPOPRoomFriendActivity.this, WithPOPRoomFriendAddActivity.class);
            // Passes the key from the loaded room rather than the raw extra, so wprm must have
            // loaded for this click to work.
            itnt.putExtra("roomseq", wprm.getROOMSEQ());
            startActivity(itnt);
        }
    }

    /**
     * The type With poproom friend activity list adapter.
     */
    public class WithPOPFriendListAdapter extends ArrayAdapter<FriendModel> {

        /**
         * Instantiates a new With poproom friend list adapter.
         *
         * @param context the context
         */
        public WithPOPFriendListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // Rows are recycled by the ListView, and a reused view keeps its old content and
                // listener until they are overwritten below, so every field and the click listener
                // are set on each bind.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.withpop_withpoproom_currfriend_list_row, parent, false);
                }

                final FriendModel item = getItem(position);
                String name = item.getNICKNAME();

                ImageView iv = (ImageView) convertView.findViewById(R.id.check);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Keeps at least one member in the room: with a single member left,
                            // the tap only shows a message and nothing is deleted.
                            if(adapter.getCount() == 1) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_need_one_more_for_created_room), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Deletes in the model first and removes from the adapter only if that
                            // call returns normally, so a failed delete leaves the row visible.
                            // The position is the one captured when this row was bound; removing
                            // an item makes the adapter notify the list, which rebinds the rows
                            // with fresh positions.
                            WithPOPRoomModel.deleteJoiners(adapter.getItem(position).getFRIENDSEQ(), wprm.getROOMSEQ());
                            adapter.remove(adapter.getItem(position));

                            // The count now comes from the adapter, for example 3 members minus
                            // one removed gives "Dive(2)".
                            setTitle(wprm.getROOMNAME() + "(" + adapter.getCount() + ")");
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wprm));
                        }
                    }
                });

                TextView friendname = (TextView) convertView.findViewById(R.id.friend_name);
                friendname.setText(name);

                Bitmap pic = FriendModel.getProfilePic(item.getFRIENDSEQ());
                ImageView profileView = (ImageView) convertView.findViewById(R.id.profile_pic);
                profileView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                profileView.setImageBitmap(pic);

                TextView rowMsg = (TextView) convertView.findViewById(R.id.rowMsg);
                TextView rdate = (TextView) convertView.findViewById(R.id.rowDateStr);
                // Fills the date and message views for this friend through the location helper
                // that the add screen also uses.
                FriendLocationHelper.makeLocationViewWithMsg(getContext(), item, rdate, rowMsg);


            } catch (Exception e) {
                // A row that fails is logged, and its view is still returned, possibly only partly
                // filled.
                WSUtil.saveExceptionInfo(new WSException(e));
            }

            return convertView;
        }
    }
}
