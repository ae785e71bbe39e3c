/*
 * Opens a friend's profile when a row in the friend list is tapped. The list's adapter must be a
 * HeaderViewListAdapter around a FriendListCursorAdapter. The tapped position is turned into a
 * cursor row by subtracting the header count, and any failure is logged instead of thrown.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.util.WSUtil;

/**
 친구목록 클릭 리스너
 */
public class FriendListItemClickListener implements AdapterView.OnItemClickListener {

    private Context context;			// 컨텍스트
    private WSSConnection mConnection;  // 서버연결

    public FriendListItemClickListener(Context context, WSSConnection mConnection) {
        this.mConnection = mConnection;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long viewid) {
        try {
            // If the adapter is not this wrapper-and-adapter pair, the casts throw and the tap is
            // only logged.
            HeaderViewListAdapter hvadapter = (HeaderViewListAdapter) parent.getAdapter();
            FriendListCursorAdapter adapter = (FriendListCursorAdapter) hvadapter.getWrappedAdapter();
            // The shared cursor is moved to the tapped row, allowing for the header views, before
            // the friend is read.
            Cursor c = adapter.getCursor();
            // With one header, tapping position 3 reads cursor row 2. Tapping the header itself
            // gives -1, moveToPosition fails, and nothing opens.
            if (!c.moveToPosition(position - hvadapter.getHeadersCount())) return;
            FriendModel thisFriend = FriendModel.getModelByCursor(c);
            Intent intent = new Intent(context, FriendProfileActivity.class);
            // The profile screen receives the friend's number under the "fseq" extra.
            intent.putExtra("fseq", thisFriend.getFRIENDSEQ());
            context.startActivity(intent);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
}
