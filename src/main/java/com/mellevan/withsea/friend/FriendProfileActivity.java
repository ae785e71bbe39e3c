/*
 * Displays one user's profile and turns taps on it into friend-list changes, calls, chat rooms,
 * SOS receiver changes and location views. The intent extras fix the mode: own profile, regular
 * friend, partner ("partner"), or suggested contact ("maybe", backed by the wrapper model). On
 * each resume it reloads the friend row when needed, and it fetches missing profile images through
 * FileTransferAsyncTask. It then looks up views, applies visibility rules and attaches listeners,
 * in that order. Actions write through the FriendModel, SOSReceiverModel and WithTalkRoomModel
 * statics, send local broadcasts so other screens refresh, and queue sync workers on mConnection.
 */
package com.mellevan.withsea.friend;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.common.WSFileTransfer;
import com.mellevan.withsea.common.WSFileTransferFactory;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.ProfileRequestWorker;
import com.mellevan.withsea.friend.serviceworker.StatusSyncWorker;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.model.services.ServiceModel;
import com.mellevan.withsea.model.sos.SOSReceiverModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.more.profile.MyProfileActivity;
import com.mellevan.withsea.more.setting.TransmissionQualitySettingActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.FileHelper;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalkroom.WithTalkRoomActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The screen is its own click listener, and onClick tells its buttons apart by reference, so each
 * view field must be assigned before setEvent registers it.
 */
public class FriendProfileActivity extends WSAppCompatActivity implements View.OnClickListener {

    /**
     * Layout sections and clickable rows; setComponent fills them from the layout on every resume.
     */
    private LinearLayout
            chat_room_btn,
            connect_setting_btn,
            normal,
            self,
            before,
            locationInfo,
            sos_recept,
            friend_info_tel;

    private Button add_friend_btn,
            block_friend_btn,
            hidecancel_friend_btn,
            blockcancel_friend_btn;
    private ImageView
            profileImageView,
            bookmark_btn,
            close_dialog_btn;

    private TextView
            name,
            msg,
            phone,
            accountInfo,
            locationShareTxt,
            locTxt,
            withtalk_txt,
            sos_recept_txt;
    /**
     * Mirrors whether a receiver row exists for this friend; setSosReceptComponent sets it, and
     * the SOS click flips it together with the stored row.
     */
    private boolean isSOSRecept = false;
    /**
     * Friend row shown on screen; onResume replaces it from the database when it is null or after
     * a child screen may have changed it.
     */
    private FriendModel fm;
    /**
     * Only read in suggested-contact mode, by the add branch and by MayBeFriendDetailAsyncTask.
     */
    private FriendModelMayBeFriendWrapper fmmw;
    /**
     * Mode flags set from the mere presence of the "isin", "partner" and "maybe" string extras;
     * the extra's value is ignored.
     */
    private boolean isin, partner, maybeKnown;
    private View memberCodeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registered before the layout is set and removed again in onDestroy, so location
            // updates can arrive for as long as the activity lives.
            registReceiver();
            fseq = getIntent().getStringExtra("fseq");
            // Any non-null value, even "N", turns the flag on; only omitting the extra leaves it
            // false.
            isin = (getIntent().getStringExtra("isin") != null);
            partner = (getIntent().getStringExtra("partner") != null);
            maybeKnown = (getIntent().getStringExtra("maybe") != null);
            // A serialized row may come with the intent; if it is absent, onResume loads it by
            // fseq instead.
            fm = (FriendModel) getIntent().getSerializableExtra("fm");
            fmmw = (FriendModelMayBeFriendWrapper) getIntent().getSerializableExtra("fmmw");
            setContentView(R.layout.friend_profile_activity);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // needUpdate is set before opening the image, name or own-profile screens, so
            // returning from them reloads the row and shows the edits; nothing here resets it, so
            // later resumes also reload.
            if (fm == null || needUpdate) {
                fm = FriendModel.getFriendDataBySeq(fseq);
            }

            // Runs before the fm null checks below, and uses fseq rather than fm, so image loading
            // starts even if the row lookup fails.
            imageProcess();
            // For the account's own entry, the name and message come from the member record rather
            // than the friend table.
            if (fseq.equals(WSUtil.getStatus(WSStatusTypeEnum.accountSeq))) {
                MemberModel mm = MemberModel.getMemberInfoBySeq(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                fm.setNICKNAME(mm.getNAME());
                fm.setPROFILEMESSAGE(mm.getPROFILEMESSAGE());
            }
            // Viewing the profile clears the "new" marker in storage; the in-memory fm keeps "Y".
            if ("Y".equals(fm.getISNEW())) {
                FriendModel.changeIsNew(fm.getFRIENDSEQ(), "N");
            }
            // Partners and suggested contacts skip the per-friend profile refresh; other profiles,
            // including the user's own, queue one.
            if (!maybeKnown && !partner) {
                ProfileRequestWorker worker = new ProfileRequestWorker(this);
                worker.init(fm.getFRIENDSEQ(), ProfileRequestWorker.ProfileRequestWorkerType.ONE);
                mConnection.work(worker);
            }
            // Order matters: setComponent fills the view fields that handleComponent and setEvent
            // dereference.
            setComponent();
            handleComponent();
            setEvent();
            setSosReceptComponent();
            // Partners and suggested contacts never get location handling, and the broadcast
            // receiver applies the same guard.
            if (!partner && !maybeKnown) {
                setLocationShareComponent();
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }

    /**
     * Looks up every view the rest of the class touches; any lookup failure is wrapped in
     * WSException and stops onResume's remaining steps.
     */
    private void setComponent() throws WSException {
        try {
            close_dialog_btn = (ImageView) this.findViewById(R.id.profile_close);
            locTxt = (TextView) this.findViewById(R.id.loc_text);
            profileImageView = (ImageView) this.findViewById(R.id.profile_pic);
            bookmark_btn = (ImageView) this.findViewById(R.id.bookmark_btn);
            name = (TextView) this.findViewById(R.id.name);
            accountInfo = (TextView) this.findViewById(R.id.account_info);
            msg = (TextView) this.findViewById(R.id.msg);
            normal = (LinearLayout) this.findViewById(R.id.normal);
            self = (LinearLayout) this.findViewById(R.id.self);
            chat_room_btn = (LinearLayout) this.findViewById(R.id.chat_room_btn);
            connect_setting_btn = (LinearLayout) findViewById(R.id.connect_setting_btn);
            withtalk_txt = (TextView) this.findViewById(R.id.withtalk_txt);
            locationInfo = (LinearLayout) this.findViewById(R.id.location_info);
            locationShareTxt = (TextView) this.findViewById(R.id.location_txt);
            friend_info_tel = (LinearLayout) this.findViewById(R.id.friend_info_tel);
            phone = (TextView) findViewById(R.id.phone);
            sos_recept = (LinearLayout) this.findViewById(R.id.sos_recept);
            sos_recept_txt = (TextView) this.findViewById(R.id.sos_recept_txt);
            before = (LinearLayout) findViewById(R.id.before);
            add_friend_btn = (Button) this.findViewById(R.id.add_friend_btn);
            block_friend_btn = (Button) this.findViewById(R.id.block_friend_btn);
            hidecancel_friend_btn = (Button) this.findViewById(R.id.hidecancel_friend_btn);
            blockcancel_friend_btn = (Button) this.findViewById(R.id.blockcancel_friend_btn);
            memberCodeBtn = findViewById(R.id.btn_member_code_copy);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Runs on every resume, so listeners are attached again each time, including a new
     * ShareBtnListener for the location row.
     */
    private void setEvent() throws WSException {
        try {
            chat_room_btn.setOnClickListener(this);
            connect_setting_btn.setOnClickListener(this);
            hidecancel_friend_btn.setOnClickListener(this);
            block_friend_btn.setOnClickListener(this);
            add_friend_btn.setOnClickListener(this);
            blockcancel_friend_btn.setOnClickListener(this);
            close_dialog_btn.setOnClickListener(this);
            friend_info_tel.setOnClickListener(this);
            locationInfo.setOnClickListener(new ShareBtnListener(fm.getFRIENDSEQ(), this, mConnection));
            bookmark_btn.setOnClickListener(this);
            sos_recept.setOnClickListener(this);
            // An unknown user's (status "6") generated picture opens nothing.
            if (!fm.getSTATUS().equals("6")) {
                profileImageView.setOnClickListener(this);
            }

            // The name opens an edit screen only when fm's own two sequence fields match or the
            // status is "1", and never for a partner.
            if ((fm.getFRIENDSEQ().equals(fm.getACCOUNTSEQ()) || fm.getSTATUS().equals("1")) && (!partner)) {
                name.setOnClickListener(this);
            }

            memberCodeBtn.setOnClickListener(this);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Applies visibility rules in sequence, and later blocks override earlier ones: status, then
     * own profile, then partner, then suggested contact, then in-room, then the SOS service check,
     * which alone decides sos_recept.
     */
    private void handleComponent() throws WSException {
        try {
            profileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Starts from the stored picture; status "6" replaces it below, and a downloaded image
            // fades in over profile_pic_whole later.
            profileImageView.setImageBitmap(FriendModel.getProfilePic(fm.getFRIENDSEQ()));
            name.setText(fm.getNICKNAME());
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            if (fm.getFRIENDSEQ().equals(accountSeq)) {
                // The label string carries a {#membercode} token that is swapped for the stored
                // member code.
                String memberCode = getString(R.string.label_member_code).replace("{#membercode}", WSUtil.getStatus(WSStatusTypeEnum.memberCode));
                accountInfo.setText(memberCode);
                accountInfo.setVisibility(View.VISIBLE);
                memberCodeBtn.setVisibility(View.VISIBLE);
            } else {
                accountInfo.setVisibility(View.GONE);
                memberCodeBtn.setVisibility(View.GONE);
            }
            // A status-"5" partner shows its ETCDATA text in the message slot instead of a profile
            // message.
            if (partner && fm.getSTATUS().equals("5")) {
                msg.setText(fm.getETCDATA());
            } else {
                msg.setText(fm.getPROFILEMESSAGE());
            }
            // An empty message hides the line; in suggested-contact mode
            // MayBeFriendDetailAsyncTask later fills it and shows it again.
            if (StringUtils.isEmpty(msg.getText().toString())) {
                msg.setVisibility(View.GONE);
            }

            String lp = fm.getLASTPLACE();
            // Example: "MPS" gives "Premium" and "XYZ" gives "Vessel", while empty or "SHORE"
            // keeps the layout's default text; printFriendLocation may overwrite this later.
            if (!StringUtils.isEmpty(lp) && !lp.equals("SHORE")) {
                if (lp.equals("MPS")) {
                    locTxt.setText("Premium");
                } else {
                    locTxt.setText("Vessel");
                }
            }
            if (StringUtils.isEmpty(fm.getPHONE())) {
                friend_info_tel.setVisibility(View.GONE);
            } else {
                phone.setText(fm.getPHONE());
            }
            // Only status "1" uses the normal action row; every other status gets the "before" row
            // with status-specific buttons and no favorite star.
            if (fm.getSTATUS().equals("1")) {
                normal.setVisibility(View.VISIBLE);
                before.setVisibility(View.GONE);
            } else {
                normal.setVisibility(View.GONE);
                before.setVisibility(View.VISIBLE);

                bookmark_btn.setVisibility(View.GONE);

                String status = fm.getSTATUS();
                // Statuses outside "2", "3", "5" and "6" keep the buttons as the layout defines
                // them.
                switch (status) {
                    case "2":
                        hidecancel_friend_btn.setVisibility(View.VISIBLE);
                        block_friend_btn.setVisibility(View.VISIBLE);
                        add_friend_btn.setVisibility(View.GONE);
                        blockcancel_friend_btn.setVisibility(View.GONE);
                        break;
                    case "3":
                        blockcancel_friend_btn.setVisibility(View.VISIBLE);

                        hidecancel_friend_btn.setVisibility(View.GONE);
                        block_friend_btn.setVisibility(View.GONE);
                        add_friend_btn.setVisibility(View.GONE);
                        phone.setText(R.string.msg_friend_info_block);
                        break;
                    case "5":
                        block_friend_btn.setVisibility(View.VISIBLE);
                        add_friend_btn.setVisibility(View.VISIBLE);
                        hidecancel_friend_btn.setVisibility(View.GONE);
                        blockcancel_friend_btn.setVisibility(View.GONE);
                        phone.setText(R.string.msg_friend_info);
                        break;
                    case "6":
                        // The random picture is scaled to 200x200 without filtering before
                        // display.
                        Bitmap bm = FriendModel.getRandomPicByFriendSeq(fm.getFRIENDSEQ());
                        profileImageView.setImageBitmap(Bitmap.createScaledBitmap(bm, 200, 200, false));

                        block_friend_btn.setVisibility(View.GONE);
                        add_friend_btn.setVisibility(View.GONE);
                        hidecancel_friend_btn.setVisibility(View.GONE);
                        blockcancel_friend_btn.setVisibility(View.GONE);
                        msg.setText("");
                        phone.setText(getString(R.string.msg_friend_info_unknown));
                        name.setText(R.string.label_unknown);
                        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        break;
                    default:
                }
            }


            // Own profile: the self row replaces both action rows and the location text becomes
            // the stored place name.
            if (WSUtil.getStatus(WSStatusTypeEnum.accountSeq).equals(fm.getFRIENDSEQ())) {
                bookmark_btn.setVisibility(View.GONE);
                normal.setVisibility(View.GONE);
                self.setVisibility(View.VISIBLE);
                before.setVisibility(View.GONE);
                locTxt.setText(WSUtil.getStatus(WSStatusTypeEnum.placeName));
                sos_recept.setVisibility(View.GONE);
            } else {
                // The star reflects the stored favorite flag; any value other than "Y" shows it
                // off.
                if (fm.getISFAVORITE().equals("Y")) {
                    bookmark_btn.setImageResource(R.drawable.favolite_on);
                } else {
                    bookmark_btn.setImageResource(R.drawable.favolite_off);
                }
                sos_recept.setVisibility(View.VISIBLE);
                self.setVisibility(View.GONE);
            }

            // Partners keep the add button, relabeled, while blocking, favorites and location are
            // removed.
            if (partner) {
                block_friend_btn.setVisibility(View.GONE);
                bookmark_btn.setVisibility(View.GONE);
                locationInfo.setVisibility(View.GONE);
                sos_recept.setVisibility(View.VISIBLE);
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                withtalk_txt.setText(R.string.label_counsel);
                add_friend_btn.setText(R.string.label_add_partner_txt);
            }

            if (maybeKnown) {
                bookmark_btn.setVisibility(View.GONE);
                name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                chat_room_btn.setVisibility(View.GONE);
                locationInfo.setVisibility(View.GONE);
                sos_recept.setVisibility(View.GONE);
                block_friend_btn.setVisibility(View.GONE);
                hidecancel_friend_btn.setVisibility(View.GONE);
                blockcancel_friend_btn.setVisibility(View.GONE);
                add_friend_btn.setText(R.string.label_add_friend_txt);

                // Fetches the suggestion text from the server; its result replaces the name and
                // message once it returns.
                new MayBeFriendDetailAsyncTask(this).execute();
            }
            // isin hides the chat button when the profile was opened from a chat room, since that
            // room is already open.
            if (isin) chat_room_btn.setVisibility(View.GONE);
            // The SOS service check runs last and overrides the SOS row visibility set by every
            // earlier branch, including the own-profile and suggested-contact cases.
            if (ServiceModel.isUsed(ServiceModel.ServiceCode.SOS)) {
                sos_recept.setVisibility(View.VISIBLE);
            } else {
                sos_recept.setVisibility(View.GONE);
            }


            // Enlarges the close icon's touch area.
            WSUtil.increaseButtonAreaNormal(close_dialog_btn);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setSosReceptComponent() throws WSException {
        try {
            String friendSeq = fm.getFRIENDSEQ();
            WSUtil.getStatus(WSStatusTypeEnum.accountSeq);

            // The assignment inside the condition caches the lookup in isSOSRecept, which the SOS
            // click toggles from then on.
            if (isSOSRecept = SOSReceiverModel.isSosReceiver(friendSeq)) {
                sos_recept_txt.setText(R.string.label_sos_reception_cancel);
            } else {
                sos_recept_txt.setText(R.string.label_sos_reception);

            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * The user's own entry counts as shared without a lookup; for others, null or any non-shared
     * status falls into the not-shared branch of printFriendLocation.
     */
    private void setLocationShareComponent() throws WSException {
        try {
            String friendSeq = fm.getFRIENDSEQ();
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            FriendModel.LocationShareStatus isShareLocation;
            if (friendSeq.equals(accountSeq)) {
                isShareLocation = FriendModel.LocationShareStatus.shared;
            } else {
                isShareLocation = FriendModel.getLocationShareFriend(fm.getFRIENDSEQ());
            }
            printFriendLocation(isShareLocation);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Decides the location label and whether the location row shows, from the friend's status, the
     * share status, the friend's last place and the user's own place.
     */
    private void printFriendLocation(FriendModel.LocationShareStatus isShareLocation) throws WSException {
        try {
            String myPlace = WSUtil.getStatus(WSStatusTypeEnum.place);
            WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            String lp = fm.getLASTPLACE();

            // Repeats the MPS/Vessel labeling from handleComponent, because this method also runs
            // alone when the profile data broadcast arrives.
            if (!StringUtils.isEmpty(lp) && !lp.equals("SHORE")) {
                if (lp.equals("MPS")) {
                    locTxt.setText("Premium");
                } else {
                    locTxt.setText("Vessel");
                }
            }

            // Non-friends, the user's own entry and rows marked ISPARTNER "Y" never show the
            // location row; for them, transmission quality "M" only changes the label to
            // "Premium".
            if (!fm.getSTATUS().equals("1") || WSUtil.getStatus(WSStatusTypeEnum.accountSeq).equals(fm.getFRIENDSEQ()) || "Y".equals(fm.getISPARTNER())) {
                locationInfo.setVisibility(View.GONE);
                if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
                    locTxt.setText("Premium");
                }
            } else if (fm.getSTATUS().equals("1")) {
                locationInfo.setVisibility(View.VISIBLE);
                // When shared, the raw last place replaces the "Vessel" label; "MPS" still reads
                // "Premium".
                if (isShareLocation != null && isShareLocation.equals(FriendModel.LocationShareStatus.shared)) {
                    String lastPlace = fm.getLASTPLACE();
                    if ("MPS".equals(lastPlace)) {
                        locTxt.setText("Premium");
                    } else {
                        locTxt.setText(fm.getLASTPLACE());
                    }
                    // Example: user on "SHORE", friend shared at "ABC": the row shows with the
                    // friend-location title; a friend at "shore" or "mps" in any letter case hides
                    // it.
                    if (myPlace.equals("SHORE")) {
                        if (lastPlace != null && !lastPlace.toUpperCase().equals("SHORE") && !lastPlace.toUpperCase().equals("MPS")) {
                            locationInfo.setVisibility(View.VISIBLE);
                            locationShareTxt.setText(R.string.title_activity_friend_location);
                        } else {
                            locationInfo.setVisibility(View.GONE);
                        }
                    } else {
                        locationInfo.setVisibility(View.GONE);
                    }
                } else {
                    // Without sharing, the row offers to show the friend's location unless the
                    // user's own place is exactly "VESSEL".
                    if (!myPlace.equals("VESSEL")) {
                        locationInfo.setVisibility(View.VISIBLE);
                        locationShareTxt.setText(R.string.label_show_friend_location);
                    } else {
                        locationInfo.setVisibility(View.GONE);
                    }
                }

            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Each branch matches one clicked view by reference; after the branch, a StatusSyncWorker for
     * this friend is queued for every click, including close and copy.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == bookmark_btn) {
                // Storage is toggled first, and the local flag and icon are then flipped to match,
                // assuming fm held the stored value.
                FriendModel.toggleFavorite(fm.getFRIENDSEQ());
                if (fm.getISFAVORITE().equals("Y")) {
                    fm.setISFAVORITE("N");
                    bookmark_btn.setImageResource(R.drawable.favolite_off);

                } else {
                    fm.setISFAVORITE("Y");
                    bookmark_btn.setImageResource(R.drawable.favolite_on);
                }
            } else if (view == connect_setting_btn) {
                Intent intent = new Intent(this, TransmissionQualitySettingActivity.class);
                startActivity(intent);
            } else if (view == chat_room_btn) {
                Intent intent = new Intent(this, WithTalkRoomActivity.class);
                String aseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                String fseq = fm.getFRIENDSEQ();
                // Reuses the one-to-one room with this friend when one exists; otherwise creates
                // one of type "P" with the friend as its only other member.
                String room = WithTalkRoomModel.getRoomSeq(fseq);
                List<String> flist = Arrays.asList(fseq);
                if (room == null) {
                    room = WithTalkRoomModel.createRoom(aseq, flist, null, "P", null);
                }
                intent.putExtra("roomseq", room);
                startActivity(intent);
                // The profile closes so the chat screen replaces it.
                this.finish();
            } else if (view == add_friend_btn) {
                if (partner) {
                    // Adding a partner stores the partner row as status "1" and broadcasts its
                    // sequence as personalSeq for listeners of the follow intent.
                    fm.setSTATUS("1");
                    FriendModel.inputFriend(fm);
                    Intent itnt = new Intent("com.mellevan.PARTNER_FOLLOW_INTENT");
                    itnt.putExtra("personalSeq", fm.getFRIENDSEQ());
                    LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(itnt);
                    // Uses the application context because this activity finishes right after
                    // queuing the worker.
                    ProfileRequestWorker worker = new ProfileRequestWorker(WithSeaApp.getContext());
                    worker.init(fm.getFRIENDSEQ(), ProfileRequestWorker.ProfileRequestWorkerType.ONE);
                    mConnection.work(worker);
                    this.finish();
                } else if (maybeKnown) {
                    // A suggested contact is stored as a new status-"1" friend; a status sync and
                    // a profile fetch follow.
                    fmmw.getFriendModel().setISNEW("Y");
                    fmmw.getFriendModel().setSTATUS("1");
                    FriendModel.inputFriend(fmmw.getFriendModel());
                    StatusSyncWorker worker = new StatusSyncWorker(this);
                    worker.init(fmmw.getFriendModel().getFRIENDSEQ());
                    mConnection.work(worker);

                    ProfileRequestWorker worker2 = new ProfileRequestWorker(this);
                    worker2.init(fmmw.getFriendModel().getFRIENDSEQ(), ProfileRequestWorker.ProfileRequestWorkerType.ONE);
                    mConnection.work(worker2);
                    WSAlert.show(this, R.string.msg_friend_added);
                    Intent itnt = new Intent("com.mellevan.MAYBE_KNOWN_FRIENDS_REMOVE_INTENT");
                    // The wrapper is sent back so the suggestion list can remove this entry.
                    itnt.putExtra("fmmw", fmmw);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(itnt);
                    this.finish();

                } else {
                    // Ordinary add, block and both cancel buttons only change the stored status,
                    // "1" or "3", then broadcast the change and close.
                    FriendModel.changeStatus(fm.getFRIENDSEQ(), "1");
                    doBroadCast();
                    this.finish();
                }
            } else if (view == block_friend_btn) {
                FriendModel.changeStatus(fm.getFRIENDSEQ(), "3");
                doBroadCast();
                this.finish();
            } else if (view == hidecancel_friend_btn) {
                FriendModel.changeStatus(fm.getFRIENDSEQ(), "1");
                doBroadCast();
                this.finish();
            } else if (view == blockcancel_friend_btn) {
                FriendModel.changeStatus(fm.getFRIENDSEQ(), "1");
                doBroadCast();
                this.finish();
            } else if (view == close_dialog_btn) {
                this.finish();
            } else if (view == profileImageView) {
                // Marks the row for reload, since the image screen can change the picture.
                needUpdate = true;
                Intent intent = new Intent(this, FriendProfileImageActivity.class);
                intent.putExtra("friendSeq", fm.getFRIENDSEQ());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (view == friend_info_tel) {
                // Calls are offered only for status-"1" rows with a non-empty phone; anything else
                // shows the no-phone alert.
                if (!fm.getPHONE().equals("") && fm.getPHONE() != null && fm.getSTATUS().equals("1")) {
                    if (!WSUtil.getStatus(WSStatusTypeEnum.accountSeq).equals(fm.getFRIENDSEQ())) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View alertView = layoutInflater.inflate(R.layout.alert_view, null);
                        TextView alert_title = (TextView) alertView.findViewById(R.id.alertTitle);
                        TextView alert_content = (TextView) alertView.findViewById(R.id.alertContent);

                        alert_title.setText(R.string.title_friend_tel_connect);
                        alert_content.setText(R.string.msg_friend_tel);

                        alert.setView(alertView);
                        alert.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // ACTION_CALL dials at once without the dialer's confirmation,
                                    // which is why the dialog above asks first; a failure here,
                                    // such as a refused call permission, is only logged.
                                    Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + fm.getPHONE()));
                                    startActivity(in);
                                } catch (Exception e) {
                                    WSUtil.saveExceptionInfo(new WSException(e));
                                }
                            }
                        });
                        alert.setNegativeButton(getString(R.string.label_no), null);
                        AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                    } else {
                        // On the user's own entry, an alert with no buttons explains that no call
                        // can be made.
                        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View alertView = layoutInflater.inflate(R.layout.alert_view, null);
                        TextView alert_title = (TextView) alertView.findViewById(R.id.alertTitle);
                        TextView alert_content = (TextView) alertView.findViewById(R.id.alertContent);

                        alert_title.setText(R.string.title_phone_connect_fail);
                        alert_content.setText(R.string.msg_not_contact);

                        alert.setView(alertView);
                        AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                    }
                } else {
                    WSAlert.show(this, R.string.msg_no_phone);
                }
            } else if (view == name) {
                if (fm.getFRIENDSEQ().equals(WSUtil.getStatus(WSStatusTypeEnum.accountSeq))) {
                    needUpdate = true;
                    Intent itnt = new Intent(this, MyProfileActivity.class);
                    startActivity(itnt);
                } else {
                    needUpdate = true;
                    Intent intent = new Intent(this, FriendNameActivity.class);
                    intent.putExtra("seq", fm.getFRIENDSEQ());
                    // The name editor starts from the nickname, or from the account name when no
                    // nickname is set.
                    if (fm.getNICKNAME().isEmpty()) {
                        intent.putExtra("name", fm.getNAME());
                    } else {
                        intent.putExtra("name", fm.getNICKNAME());
                    }
                    startActivity(intent);
                }
            } else if (view == sos_recept) {
                String friendSeq = fm.getFRIENDSEQ();
                WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                // The label and flag switch at once while the receiver row is inserted or deleted,
                // so the displayed state follows the local flag.
                if (isSOSRecept == false) {
                    isSOSRecept = true;
                    sos_recept_txt.setText(R.string.label_sos_reception_cancel);
                    SOSReceiverModel.insertReceiver(friendSeq);
                } else {
                    isSOSRecept = false;
                    sos_recept_txt.setText(R.string.label_sos_reception);
                    SOSReceiverModel.delete(friendSeq);
                }
            } else if (view == memberCodeBtn) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the stored member code as plain text labeled "withsea-membercode" and
                // confirms with an alert.
                cm.setPrimaryClip(ClipData.newPlainText("withsea-membercode", WSUtil.getStatus(WSStatusTypeEnum.memberCode)));
                WSAlert.show(this, R.string.msg_copy_member_code);
            }

            StatusSyncWorker worker = new StatusSyncWorker(this);
            worker.init(fm.getFRIENDSEQ());
            // Block and unblock set the worker's first-sync flag to "Y"; other clicks send a plain
            // sync.
            if (view == block_friend_btn || view == blockcancel_friend_btn) {
                worker.initFirstSync("Y");
            }
            mConnection.work(worker);

        } catch (Exception e) {
            // Errors are logged together with the current friend row.
            WSUtil.saveExceptionInfo(new WSException(e).setExceptionData(fm));
        }
    }

    /**
     * With false this does nothing; it never shows the chat button again.
     */
    public void setDialogInRoom(boolean isin) throws WSException {
        if (isin) {
            try {
                chat_room_btn.setVisibility(View.GONE);
            } catch (Exception e) {
                throw new WSException(e);
            }
        }
    }

    /**
     * The broadcast carries no extras, so receivers must reload friend data themselves.
     */
    public void doBroadCast() throws WSException {
        try {
            Intent itnt = new Intent("com.mellevan.FriendStatus_CHANGE_INTENT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(itnt);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Re-runs the location rules when profile data arrives, using the same partner and
     * suggested-contact guard as onResume.
     */
    private BroadcastReceiver ProfileDialogDataResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!partner && !maybeKnown) {
                    setLocationShareComponent();
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ProfileDialogDataResponseReceiver);
        super.onDestroy();
    }

    private void registReceiver() throws WSException {
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver((ProfileDialogDataResponseReceiver), new IntentFilter("com.mellevan.PROFILE_DIALOG_DATA_RESPONSE_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Ensures the profile folders exist, then either shows a cached full-size image or downloads
     * both sizes.
     */
    private void imageProcess() throws WSException {
        try {
            String detailDirTxt = "/profile/" + fseq;
            String thumbDirTxt = detailDirTxt + "/thumb_small";
            File detailImageFolder = new File(FileHelper.getInternalFilePath(detailDirTxt));
            File thumbImageFolder = new File(FileHelper.getInternalFilePath(thumbDirTxt));
            // mkdirs builds the whole path, so the thumb_small folder, which mkdir creates only
            // one level deep, gets its parent first.
            detailImageFolder.mkdirs();
            thumbImageFolder.mkdir();
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            // For others, a fresh copy of the row supplies the photo code; this local fm shadows
            // the field and is not kept.
            if (!fseq.equals(accountSeq)) {
                FriendModel fm = FriendModel.getFriendDataBySeq(fseq);
                String photoCode = fm.getPHOTOCODE();
                // With no photo code, the current time in milliseconds becomes the code, which
                // never matches a cached file name, so a download starts.
                photoCode = StringUtils.isEmpty(photoCode) ? "" + System.currentTimeMillis() : photoCode;
                File thumbImageFile = null;
                for (File thumbImageFileTmp : thumbImageFolder.listFiles()) {
                    if (thumbImageFileTmp.isFile()) {
                        thumbImageFile = thumbImageFileTmp;
                        break;
                    }
                }
                File detailImageFile = null;
                for (File detailImageFileTmp : detailImageFolder.listFiles()) {
                    if (detailImageFileTmp.isFile()) {
                        detailImageFile = detailImageFileTmp;
                        break;
                    }
                }
                // "delete" stops processing, so neither a cached file is shown nor a download
                // starts.
                if (photoCode != null && photoCode.equals("delete")) {
                    return;
                }
                // Example: photo code "p1" with cached full-size file "p1.png" shows that file; a
                // cached "p0.png" or a missing thumbnail starts a fresh download of "p1.png".
                if (thumbImageFile == null || detailImageFile == null) {
                    new FileTransferAsyncTask(photoCode + ".png", this, photoCode).execute();
                } else {
                    if (!detailImageFile.getName().equals(photoCode + ".png")) {
                        new FileTransferAsyncTask(photoCode + ".png", this, photoCode).execute();
                    } else {
                        setImageView(detailImageFile);
                    }
                }
            } else {
                boolean hasDetailFile = false;
                // Every file in the folder is shown in turn, so the last decodable one listed
                // stays on screen.
                for (File detailImageFile : detailImageFolder.listFiles()) {
                    if (detailImageFile.isFile()) {
                        setImageView(detailImageFile);
                        hasDetailFile = true;
                    }
                }
                // With no cached file and a member photo not set to "delete", the account's own
                // picture is fetched under the name accountSeq + ".png".
                if (!hasDetailFile) {
                    MemberModel mm = MemberModel.getMemberInfoBySeq(accountSeq);
                    if (!mm.getPHOTO().equals("delete")) {
                        new FileTransferAsyncTask(accountSeq + ".png", this, accountSeq).execute();
                    }
                }
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Fades a decoded image into the full-size view; files that fail to decode are ignored.
     */
    private void setImageView(final File file) throws WSException {
        if (file == null) return;
        try {
            final ImageView iv = (ImageView) findViewById(R.id.profile_pic_whole);
            final ImageView iv_small = (ImageView) findViewById(R.id.profile_pic);
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null) return;
            Animation anim_in = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
            anim_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Removing the small image's elevation as the fade starts keeps it from
                    // drawing over the large image.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        iv_small.setElevation(0f);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            iv.setImageBitmap(bitmap);
            iv.startAnimation(anim_in);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Sequence of the profile owner from the "fseq" extra; folder paths, downloads and the
     * own-profile checks all key on it.
     */
    private String fseq;
    private boolean needUpdate;

    /**
     * Downloads the thumbnail, then the full-size image, on a background thread; only the
     * activity's weak reference is held.
     */
    private static class FileTransferAsyncTask extends AsyncTask<Void, Long, Void> {
        String newFileName, filePath, photoCode;
        WeakReference<FriendProfileActivity> activity;

        public FileTransferAsyncTask(String fileName, FriendProfileActivity activity, String photoCode) {
            this.newFileName = fileName;
            this.activity = new WeakReference<>(activity);
            this.photoCode = photoCode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Both files go under the same name: the thumbnail into thumb_small, the full
                // image into the profile folder.
                filePath = FileHelper.getInternalFilePath("/profile/" + activity.get().fseq + "/thumb_small") + "/" + newFileName;
                File file = new File(filePath);
                WSFileTransfer wsFileTransfer = WSFileTransferFactory.make(file, WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.PROFILE);
                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("friendSeq", activity.get().fseq);
                wsFileTransfer.addParam("fileKind", "WFPP_TS");
                wsFileTransfer.addParam("photoCode", photoCode);
                wsFileTransfer.startTransfer();

                // filePath is reassigned, so onPostExecute checks only the full-size file.
                filePath = FileHelper.getInternalFilePath("/profile/" + activity.get().fseq) + "/" + newFileName;
                file = new File(filePath);
                wsFileTransfer = WSFileTransferFactory.make(file, WSFileTransfer.FileTransferType.RECEIVE);
                wsFileTransfer.setFileReceiveType(WSFileTransfer.FileReceiveType.PROFILE);
                wsFileTransfer.addParam("workType", "appFileReceive");
                wsFileTransfer.addParam("friendSeq", activity.get().fseq);
                wsFileTransfer.addParam("fileKind", "WFPP");
                wsFileTransfer.addParam("photoCode", photoCode);
                wsFileTransfer.startTransfer();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);

            try {
                File downFile = new File(filePath);
                // A missing or zero-length file leaves the current image in place; an exception,
                // including one from a collected activity, is logged.
                if (downFile.exists() && downFile.length() > 0) {
                    activity.get().setImageView(downFile);
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    }

    /**
     * Fetches the server's suggestion text for a suggested contact, sending the user's sequence,
     * the contact's sequence and the shared friend count.
     */
    private static class MayBeFriendDetailAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<FriendProfileActivity> activity;

        MayBeFriendDetailAsyncTask(FriendProfileActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... param) {
            // A failed request returns the empty string, so the message line is shown empty.
            String ret = "";
            try {
                WSWebServiceManager WSM = new WSWebServiceManager();
                WSM.addParam("work", "MayBeFriendWord");
                WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
                WSM.addParam("mayBeFriendAccount", activity.get().fmmw.getFriendModel().getFRIENDSEQ());
                WSM.addParam("shareCnt", activity.get().fmmw.getSharedFriendCount());
                ret = WSM.requestWebService();
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Asterisks in the server text are stripped before display, and the name switches
                // to the contact's account name.
                String msg = result.replace("*", "");
                activity.get().name.setText(activity.get().fmmw.getFriendModel().getNAME());
                activity.get().msg.setText(msg);
                activity.get().msg.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    }
}
