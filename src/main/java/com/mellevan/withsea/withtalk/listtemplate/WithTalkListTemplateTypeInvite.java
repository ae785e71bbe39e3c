/*
 * Shows an invitation as one line of text built from the msg_invite_someone template. The #inviter
 * placeholder becomes the user's own stored name when the sender is this account, and otherwise
 * the message's NAME. The #names placeholder becomes MSGBODY. No grouping with neighbouring rows
 * is done.
 */
package com.mellevan.withsea.withtalk.listtemplate;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;

public class WithTalkListTemplateTypeInvite extends WithTalkListTemplate {
    private View convertView;
    private Context ctx;
    private WithTalkModel wtm;

    public WithTalkListTemplateTypeInvite(Context ctx, WithTalkModel wtm, View convertView) {
        this.wtm = wtm;
        this.convertView = convertView;
        this.ctx = ctx;
    }

    @Override
    public void make(
            ArrayList<WithTalkModel> items,
            int position
    ) throws WSException {
        try {
            convertView.findViewById(R.id.rowMsg).setTag(wtm.getMSGSEQ());

            TextView msg = convertView.findViewById(R.id.rowMsg);
            String inviteMsg = ctx.getString(R.string.msg_invite_someone);
            // The sender is compared with the stored account sequence to decide whose name fills
            // #inviter.
            if(wtm.getSENDERSEQ().equals(WSUtil.getStatus(WSStatusTypeEnum.accountSeq))) {
                inviteMsg = inviteMsg.replace("#inviter",WSUtil.getStatus(WSStatusTypeEnum.name));
                inviteMsg = inviteMsg.replace("#names", wtm.getMSGBODY());
            }else {
                inviteMsg = inviteMsg.replace("#inviter",wtm.getNAME());
                inviteMsg = inviteMsg.replace("#names", wtm.getMSGBODY());
            }
            // Each newline becomes a space, so "A\nB" shows as "A B".
            msg.setText(inviteMsg.replaceAll("\\n"," "));
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(wtm);
        }

    }
}
