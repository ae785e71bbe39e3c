package com.mellevan.withsea.more.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WSProgressDialog;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.protocol.regist.WSPrtclRegist;
import com.mellevan.withsea.service.WSSMessgeMaker;
import com.mellevan.withsea.type.WSWorkType;
import com.mellevan.withsea.type.file.FileKindType;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.MemoryCache;
import com.mellevan.withsea.util.WSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The user's own profile: name and profile message (saved with "modify", answered on
 * MODIFY_INTENT) and the photo. ProfilePhotoDialog returns a gallery pick (request 1), a camera
 * shot (request 2) or calls deleteResult (3). A new photo is stored as the local profile picture
 * and its thumbnail, then uploaded (fileKind WFPP); a deletion sends photo "delete".
 */
public class MyProfileActivity extends WSAppCompatActivity implements View.OnClickListener {

    private static final int THUMB_SIZE = 200;

    private String accountSeq;
    private MemberModel mm;
    private ImageView photoView;
    private EditText nameEdit, messageEdit;
    private View saveBtn, pinBtn;
    private File cameraFile;
    /** True while a name/message change waits for its MODIFY_INTENT answer. */
    private boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.more_my_profile_activity);
            setBackTitle(getString(R.string.title_activity_my_profile));

            accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            mm = MemberModel.getMemberInfoBySeq(accountSeq);

            photoView = (ImageView) findViewById(R.id.my_profile_photo);
            nameEdit = (EditText) findViewById(R.id.my_profile_name);
            messageEdit = (EditText) findViewById(R.id.my_profile_message);
            saveBtn = findViewById(R.id.my_profile_save_btn);
            pinBtn = findViewById(R.id.my_profile_pin_btn);
            nameEdit.setText(mm.getNAME());
            messageEdit.setText(mm.getPROFILEMESSAGE());
            showPhoto();

            photoView.setOnClickListener(this);
            saveBtn.setOnClickListener(this);
            pinBtn.setOnClickListener(this);
            registWSReceiver(modifyReceiver, new IntentFilter("com.mellevan.MODIFY_INTENT"));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.equals(photoView)) {
                cameraFile = new File(FileHelper.getInternalFilePath("/profile/camera"), "camera.jpg");
                Uri cameraUri = FileProvider.getUriForFile(this, "com.mellevan.withsea.fileprovider", cameraFile);
                new ProfilePhotoDialog(this, cameraUri).show();
            } else if (v.equals(saveBtn)) {
                if (nameEdit.getText().toString().trim().isEmpty()) {
                    WSAlert.show(this, R.string.msg_regist_need_name);
                    return;
                }
                WSSMessgeMaker maker = new WSSMessgeMaker();
                maker.setBody(WSPrtclRegist.name, nameEdit.getText().toString().trim());
                maker.setBody(WSPrtclRegist.profileMessage, messageEdit.getText().toString());
                saving = true;
                ringProgressDialog = new WSProgressDialog().show(this, getString(R.string.msg_wait_for_a_minute), getString(R.string.msg_sending_data), true, 10000);
                sendModify(maker);
            } else if (v.equals(pinBtn)) {
                startActivity(new Intent(this, PinNumberActivity.class));
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void sendModify(WSSMessgeMaker maker) throws WSException {
        maker.setHeader("work", WSWorkType.MODIFY);
        maker.setHeader("accountSeq", accountSeq);
        final JSONObject cbjson = maker.getMESSAGE(WSPrtclHeader.class, WSPrtclRegist.class);
        sendMessage(cbjson);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1 && data != null) {
                ArrayList<String> pathes = data.getStringArrayListExtra("pathes");
                if (pathes != null && !pathes.isEmpty()) {
                    setPhoto(pathes.get(0));
                }
            } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                setPhoto(cameraFile.getPath());
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Removes the profile photo here and on the server.
     */
    public void deleteResult(int requestCode) {
        try {
            WSSMessgeMaker maker = new WSSMessgeMaker();
            maker.setBody(WSPrtclRegist.photo, "delete");
            sendModify(maker);

            WSUtil.deleteFolder(FileHelper.getInternalFilePath("/profile/" + accountSeq));
            MemoryCache.getMemoryCache().remove("friend" + accountSeq);
            mm.setPHOTO("");
            MemberModel.updateMemberInfo(mm);
            showPhoto();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private void setPhoto(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> paths = WSUtil.makeProfileFolder();
                    Bitmap photo = BitmapFactory.decodeFile(path);
                    save(photo, paths.get("filePath"));
                    save(Bitmap.createScaledBitmap(photo, THUMB_SIZE, THUMB_SIZE * photo.getHeight() / photo.getWidth(), true), paths.get("fileThumbPath"));
                    MemoryCache.getMemoryCache().remove("friend" + accountSeq);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPhoto();
                        }
                    });

                    WSFileTransfer fileTransfer = WSFileTransferFactory.make(new File(paths.get("filePath")), WSFileTransfer.FileTransferType.SEND);
                    fileTransfer.addParam("accountSeq", accountSeq);
                    fileTransfer.addParam("fileKind", FileKindType.WITHSEA_PROFILE_PHOTO);
                    fileTransfer.addParam("workType", "fileSend");
                    fileTransfer.addParam("isImage", "Y");
                    fileTransfer.startTransfer();
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        }).start();
    }

    private void save(Bitmap bitmap, String filePath) throws Exception {
        FileOutputStream out = new FileOutputStream(filePath);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private void showPhoto() {
        try {
            photoView.setImageBitmap(FriendModel.getProfilePic(accountSeq));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    private BroadcastReceiver modifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!saving) {
                    return;
                }
                saving = false;
                if (ringProgressDialog != null) {
                    ringProgressDialog.dismiss();
                }
                String name = nameEdit.getText().toString().trim();
                mm.setNAME(name);
                mm.setPROFILEMESSAGE(messageEdit.getText().toString());
                MemberModel.updateMemberInfo(mm);
                WSUtil.setStatus(WSStatusTypeEnum.name, name);
                finish();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };
}
