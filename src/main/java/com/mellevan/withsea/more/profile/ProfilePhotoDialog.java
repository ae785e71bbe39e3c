/*
 * Photo menu dialog for MyProfileActivity offering gallery pick, camera capture and deletion. Each
 * choice hands control back to the activity: the gallery and camera start activities through it,
 * so results arrive there with request codes 1 and 2, and deletion calls its deleteResult(3)
 * directly. When the place status is "VESSEL", only an information line is shown and no option
 * gets a listener.
 */
package com.mellevan.withsea.more.profile;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.PermissionChecker;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.gallery.GalleryFolderActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class ProfilePhotoDialog extends Dialog implements View.OnTouchListener, View.OnClickListener{
    private MyProfileActivity activity;
    private TextView msgProfile, photo, camera, delete;
    /**
     * Output location for the camera capture, passed in by the caller and given to the camera app
     * in sendCameraIntent.
     */
    private Uri contentsUri;

    public ProfilePhotoDialog(MyProfileActivity activity, Uri tmpUri) {
        super(activity, R.style.cust_dialog);
        this.activity = activity;

        contentsUri = tmpUri;

        setTitle(activity.getResources().getString(R.string.title_select_photo));
        setContentView(R.layout.more_my_profile_menu);

        msgProfile = (TextView)findViewById(R.id.item0);
        photo = (TextView)findViewById(R.id.item1);
        camera = (TextView)findViewById(R.id.item2);
        delete = (TextView)findViewById(R.id.item3);

        // VESSEL 위치에서는 안내 메시지만 표시
        String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.place);
        // The local variable holds the place status, not an account value. In the "VESSEL" case no
        // listeners are set, so the dialog can only be dismissed.
        if (accountSeq.equals("VESSEL")) {
            msgProfile.setVisibility(View.VISIBLE);

            photo.setVisibility(View.GONE);
            camera.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        } else {
            msgProfile.setVisibility(View.GONE);

            photo.setVisibility(View.VISIBLE);
            camera.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);

            photo.setOnTouchListener(this);
            camera.setOnTouchListener(this);
            delete.setOnTouchListener(this);

            photo.setOnClickListener(this);
            camera.setOnClickListener(this);
            delete.setOnClickListener(this);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // MenuEffect 처리
        WSUtil.MenuEffect(view, this, event, null);
        // Returning false leaves the touch unconsumed, so the view still delivers its click to
        // onClick after the touch effect runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.equals(photo)) {
                // Gallery 처리
                Intent intent = new Intent(getContext(), GalleryFolderActivity.class);
                intent.putExtra("maxCount", 1);
                // Started through the activity rather than the dialog, so the result comes back to
                // MyProfileActivity with request code 1. maxCount 1 limits the selection to a
                // single image.
                activity.startActivityForResult(intent, 1);

                dismiss();
            } else if (v.equals(camera)) {
                // Without camera permission on API 23 and up, a request is made and the dialog
                // stays open. Below API 23, nothing happens.
                if (PermissionChecker.getInstance().isPermChecked(activity, PermissionChecker.PermissionE.CAMERA)) {
                    sendCameraIntent();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionChecker.getInstance().requestPerm(activity, PermissionChecker.PermissionE.CAMERA);
                }
            } else if (v.equals(delete)) {
                activity.deleteResult(3);

                dismiss();
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void sendCameraIntent() throws WSException {
        try {
            // Intent 설정
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // 사진 Uri 설정
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentsUri);
            // With EXTRA_OUTPUT set, the camera writes the image to contentsUri. The activity gets
            // request code 2 and reads the photo from that Uri. Any failure is rethrown as
            // WSException and then logged by onClick.
            activity.startActivityForResult(cameraIntent, 2);

            // Dialog dismiss
            dismiss();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
