/*
 * Handles a tap on a friend's location button: it either opens FriendLocationActivity directly or
 * asks whether to send a location-share request. The user's own seq counts as shared; otherwise
 * the status comes from FriendModel.getLocationShareFriend. onClick stores that status in
 * isShareLocation, and showDialog and DialogListener read it, so the dialog wording matches the
 * status found at tap time. Confirming the dialog hands a FriendLocationShareMessageWorker to the
 * connection and then shows a notice. The wording uses the "first request" text when the status is
 * before, and the "request again" text for any other unshared status.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.FriendLocationShareMessageWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.friend.FriendModel.LocationShareStatus;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;

public class ShareBtnListener implements View.OnClickListener {

    private String friendseq;
    private Context ctx;
    public WSSConnection mConnection;
    /**
     * Status from the most recent tap. It is null until onClick runs, so the dialog code relies on
     * onClick having set it first.
     */
    FriendModel.LocationShareStatus isShareLocation;

    /**
     * Any failure while storing the arguments is rethrown as WSException, so callers deal with a
     * single checked type.
     */
    public ShareBtnListener(String fseq, Context contents, WSSConnection conn) throws WSException{
        try {
            this.ctx = contents;
            this.friendseq = fseq;
            this.mConnection = conn;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void onClick(View v) {
        try {

            String mySeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            // Tapping one's own entry skips the lookup and is treated as already shared, so it
            // always opens the location screen.
            isShareLocation = friendseq.equals(mySeq) ? LocationShareStatus.shared
                    : FriendModel.getLocationShareFriend(this.friendseq);

            // Only the shared status opens the map directly. The before status and every other
            // status fall through to the request dialog.
            if(isShareLocation.equals(LocationShareStatus.shared)) {
                //call friend location
                Intent itnt = new Intent(ctx, FriendLocationActivity.class);
                itnt.putExtra("friendseq", this.friendseq);
                ctx.startActivity(itnt);
            } else {
                //dialog show
                showDialog();
            }

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    /**
     * This is a non-static inner class because it needs ctx, friendseq, mConnection and
     * isShareLocation from the listener that created it.
     */
    private class DialogListener implements DialogInterface.OnClickListener {

        DialogListener(){

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                FriendLocationShareMessageWorker locationShareMsgWorker =
                        new FriendLocationShareMessageWorker(ctx);

                //do location share message worker
                locationShareMsgWorker.init(friendseq);
                mConnection.work(locationShareMsgWorker);

                //do confirm alert
                AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);
                // The notice title uses the same before/other split as showDialog, so it matches
                // the question the user just answered.
                String title =  isShareLocation.equals(LocationShareStatus.before) ?
                        ctx.getString(R.string.label_show_friend_location) :
                        ctx.getString(R.string.label_show_friend_location_re);
                alert.setTitle(title)
                        .setMessage(ctx.getString(R.string.label_friend_location_request_ok))
                        .setCancelable(false)
                        .setPositiveButton(ctx.getString(R.string.label_counselor_btn_confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // cancel only closes the notice; the request was already
                                        // handed off above.
                                        dialog.cancel();
                                    }
                                });

                // show() both displays the dialog and returns it, and that dialog is then passed
                // to the shared button styling helper.
                AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());

            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }

    private void showDialog() throws WSException {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(ctx, R.style.AlertDialogStyle);
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with a null parent because the dialog supplies its own
            // container through setView.
            View view = inflater.inflate(R.layout.alert_view_share_location, null);

            TextView alert_title =  view.findViewById(R.id.alertTitle);
            TextView alert_content = view.findViewById(R.id.alertContent);

            // before means no request has been sent yet, so the first-request title and message
            // are used. Any other unshared status gets the re-request wording.
            if(isShareLocation.equals(LocationShareStatus.before)) {
                alert_title.setText(R.string.label_show_friend_location);
                alert_content.setText(R.string.msg_friend_location_request) ;
            } else {
                alert_title.setText(R.string.label_show_friend_location_re) ;
                alert_content.setText(R.string.msg_friend_location_re_request) ;
            }

            alert.setView(view);
            alert.setPositiveButton(ctx.getString(R.string.label_yes), new DialogListener());
            // A null listener on "No" leaves the dialog's default behaviour of closing when a
            // button is tapped, and sends nothing.
            alert.setNegativeButton(ctx.getString(R.string.label_no), null);
            AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());

        } catch (Exception e) {
            // Errors are wrapped and rethrown, and onClick catches them and logs them.
            throw new WSException(e);
        }
    }
}
