/*
 * Shows a suggested friend's profile in a dialog with an add button and a close button, and fills
 * in shared-friend text from a web service. The constructor builds the views from the wrapper's
 * FriendModel and starts a background task. That task sends the own account sequence, the
 * suggested account and the shared-friend count, then splits the reply on "*" into the two
 * shared-friend text views. The add button adds nothing itself: it hands the wrapper to the
 * listener set through setOnAddFriendListener and dismisses the dialog.
 */
package com.mellevan.withsea.friend;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.lang.ref.WeakReference;

/**
 * 친구추천에서 친구프로파일 조회할때
 *
 */
public class FriendProfileDialogForPre extends Dialog implements View.OnClickListener {
    private ImageView close_dialog_btn;
    private FriendModelMayBeFriendWrapper fmw = null;
    private Button addFriendBtn;
    private TextView sharedFriendNameTxt;
    private TextView sharedFriendContentTxt;
    /**
     * Optional; while it is unset, the add button only dismisses the dialog.
     */
    private OnAddFriendListener addFriendListener;

    /**
     * Receives the same wrapper the dialog was built with, at the moment the add button is
     * pressed.
     */
    public interface OnAddFriendListener {
        void onAdded(FriendModelMayBeFriendWrapper fmw);
    }

    FriendProfileDialogForPre(Context context, FriendModelMayBeFriendWrapper fmw) throws WSException {
        super(context);
        this.fmw = fmw;
        init(fmw.getFriendModel());
    }

    void setOnAddFriendListener(OnAddFriendListener listener){
        this.addFriendListener = listener;
    }

    private void init(FriendModel fm) throws WSException {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.friend_profile_for_pre_friend);

            ImageView profileImageView = (ImageView) findViewById(R.id.profile_pic);
            // The profile image is made clickable only when the status is not "6".
            if (!fm.getSTATUS().equals("6")) { // 자신이 아닐경우에만
                profileImageView.setOnClickListener(this);
            }
            TextView nameTxt = (TextView) findViewById(R.id.name);
            sharedFriendNameTxt = (TextView) findViewById(R.id.share_friend_name_txt);
            sharedFriendContentTxt = (TextView) findViewById(R.id.share_friend_content_txt);

            profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            profileImageView.setImageBitmap(FriendModel.getProfilePic(fm.getFRIENDSEQ()));

            nameTxt.setText(fm.getNICKNAME());

            close_dialog_btn = (ImageView) findViewById(R.id.profile_close);
            close_dialog_btn.setOnClickListener(this);

            addFriendBtn = (Button) findViewById(R.id.add_friend_btn);
            addFriendBtn.setOnClickListener(this);

            // The request runs off the main thread, and the dialog is passed through a weak
            // reference so the task does not keep it reachable.
            new MayBeFriendDetailAsyncTask(this).execute();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == close_dialog_btn) {
                this.dismiss();
            } else if (view == addFriendBtn) {
                if (addFriendListener != null) addFriendListener.onAdded(fmw);
                this.dismiss();
            }
        } catch (Exception e) {
            // Click failures are logged with the friend model attached rather than rethrown.
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fmw.getFriendModel()));
        }
    }

    private static class MayBeFriendDetailAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Weak link back to the dialog; get() returns null once the dialog has been collected.
         */
        private WeakReference<FriendProfileDialogForPre> dialog;

        MayBeFriendDetailAsyncTask(FriendProfileDialogForPre dialog) {
            this.dialog = new WeakReference<>(dialog);
        }

        protected String doInBackground(Void... param) {
            // A failed request yields "" rather than null, because the exception is caught and ret
            // keeps its initial value.
            String ret = "";
            try {
                WSWebServiceManager WSM = new WSWebServiceManager();
                WSM.addParam("work", "MayBeFriendWord");
                WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                WSM.addParam("mayBeFriendAccount", dialog.get().fmw.getFriendModel().getFRIENDSEQ());
                WSM.addParam("shareCnt", dialog.get().fmw.getSharedFriendCount());
                ret = WSM.requestWebService();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return ret;
        }

        protected void onPostExecute(String result) {
            try {
                // The reply is split on "*", so "A*B" gives "A" for the name text and "B" for the
                // content text. An empty or star-less reply has one element, so the name text gets
                // the whole reply, msg[1] throws and the exception is only logged.
                String[] msg = result.split("\\*");
                dialog.get().sharedFriendNameTxt.setText(msg[0]);
                dialog.get().sharedFriendContentTxt.setText(msg[1]);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    }
}
