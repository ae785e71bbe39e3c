/*
 * Shows a context menu dialog for a long-pressed friend row, skipping the header and the user's
 * own row. It reads the friend sequence from the tag that FriendListCursorAdapter.bindView sets on
 * the row's friendseq view and compares it with the account sequence status. Every path returns
 * true, so the long press is always consumed and no normal click follows.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

/**
 친구목록 롱클릭 리스너
 */
public class FriendListItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private Context ctx;
    private WSAppCompatActivity activity;

    public FriendListItemLongClickListener(Context c, WSAppCompatActivity activity) {
        this.ctx = c;
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long vid) {
        //헤더는 클릭클릭 하지 않음
        if (pos == 0)
            return true;

        try {
            // If the view has no tag, toString throws and the catch below logs it.
            String friendseq = v.findViewById(R.id.friendseq).getTag().toString();
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            //자신의 계정은 컨텍스트메뉴를 띄우지 않음
            if (friendseq.equals(accountSeq)) {
                return true;
            }
            // 친구 컨텍스트 메뉴 다이아로그
            final FriendLongMenuDialog pd = new FriendLongMenuDialog(ctx, friendseq, (ListView) parent, activity);
            pd.show();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return true;
    }

}
