/*
 * Lets the user pick friends and a title, then creates a WithPOP room with them. onCreate fills a
 * checkbox list with friends. Each row's checkbox adds or removes that friend's seq in checkList,
 * which is the record of the selection because row views are recycled. Choosing confirm checks the
 * title and selection, creates the room once, and writes the joins for checkList. It then returns
 * the new roomseq to the caller as a result extra.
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
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.List;

public class WithPOPRoomCreateActivity extends WSAppCompatActivity {

    private WithPOPAddFriendListAdapter adapter;
    /**
     * Friend seqs, as strings, of the checked friends in the order they were checked; read on
     * confirm and whenever a row is bound.
     */
    private List<String> checkList;
    private ListView friendList;
    /** Roomseq of a room already created here, reused if writing its joins has to be retried. */
    private String createdRoomseq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.withpop_withpop_create_activity);

            friendList = (ListView) findViewById(R.id.add_friend_list);
            checkList = new ArrayList<>();
            adapter = new WithPOPAddFriendListAdapter(this);
            friendList.setAdapter(adapter);
            // The adapter is filled once here; an exception is only logged, which can leave the
            // list empty.
            adapter.addAll(FriendModel.getFriendList("1"));
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.with_popcreate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        WithPOPRoomModel wprm = null;

        try {
            if (id == R.id.confirm) {
                EditText title = (EditText) findViewById(R.id.room_title);
                // An empty title, or no friend checked below, shows a message and returns before
                // any model is built, so the screen stays open for correction.
                if (title.getText().toString().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.msg_input_room_title), Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }

                if (checkList.size() == 0) {
                    Toast.makeText(this, getResources().getString(R.string.msg_select_friend_for_pop), Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }

                wprm = new WithPOPRoomModel();
                wprm.setACCOUNTSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                wprm.setISALARM("Y");
                wprm.setROOMMAKER(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                wprm.setROOMNAME(title.getText().toString());
                wprm.setROOMTYPE("1");

                // On the first confirm createRoom supplies the seq. It is stored before
                // updateRoomJoins runs, so if writing the joins throws and the user confirms
                // again, the same room gets the joins instead of a second room being created.
                String roomseq = createdRoomseq != null ? createdRoomseq : WithPOPRoomModel.createRoom(wprm);
                createdRoomseq = roomseq;
                WithPOPRoomModel.updateRoomJoins(checkList, roomseq);

                Toast.makeText(this, getResources().getString(R.string.msg_room_created), Toast.LENGTH_SHORT).show();
                // The caller receives the new room's seq under the "roomseq" extra; finish runs
                // only after the joins were written without an exception.
                setResult(RESULT_OK, new Intent().putExtra("roomseq", roomseq));
                finish();
            }
        }catch(Exception e) {
            // wprm is still null here if the failure came before the model was built; after the
            // failure toast the activity stays open.
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(wprm));
            Toast.makeText(this, getResources().getString(R.string.msg_room_create_fail), Toast.LENGTH_SHORT).show();
        }

        // Reached for every other menu item, such as home/up, and after a handled failure.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class, so its listeners can change the enclosing activity's checkList.
     */
    public class WithPOPAddFriendListAdapter extends ArrayAdapter<FriendModel> {

        public WithPOPAddFriendListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                if (convertView == null) {
                    // A reused convertView keeps its old listeners and checkbox state, which is
                    // why each is set again below.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.withpop_withpoproom_addfriend_list_row, parent, false);
                }

                FriendModel item = getItem(position);

                String name = item.getNICKNAME();

                TextView friendname = (TextView) convertView.findViewById(R.id.friend_name);
                friendname.setText(name);

                // 위치 및 메시지 정보 조합
                TextView rowMsg = (TextView) convertView.findViewById(R.id.rowMsg);
                TextView rdate = (TextView) convertView.findViewById(R.id.rowDateStr);
                FriendLocationHelper.makeLocationViewWithMsg(getContext(), item, rdate, rowMsg);

                Bitmap pic = FriendModel.getProfilePic(item.getFRIENDSEQ());

                ImageView iv = (ImageView) convertView.findViewById(R.id.profile_pic);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageBitmap(pic);

                LinearLayout checkLayout = (LinearLayout) convertView.findViewById(R.id.check_layout);
                final CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
                // The tag carries the friend seq so the listener knows which entry to add or
                // remove.
                check.setTag(item.getFRIENDSEQ());
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        // The checkbox has already toggled when onClick runs, so isChecked is the
                        // new state; remove drops only the first matching entry.
                        if (cb.isChecked())
                            checkList.add(cb.getTag().toString());
                        else
                            checkList.remove(cb.getTag().toString());
                    }
                });

                checkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click anywhere on the row layout is forwarded to the checkbox;
                        // performClick toggles it and fires its listener, keeping checkList in
                        // step.
                        CheckBox cb = (CheckBox) v.findViewById(R.id.check);
                        cb.performClick();
                    }
                });

                // The checked state is restored from checkList rather than kept in the view, since
                // a recycled checkbox may still show another friend's state.
                if (checkList.contains(check.getTag()))
                    check.setChecked(true);
                else
                    check.setChecked(false);
            } catch(Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

            // After an exception the view is returned only partly bound.
            return convertView;
        }
    }
}
