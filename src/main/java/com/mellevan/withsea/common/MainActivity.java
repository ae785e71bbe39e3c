/*
 * Runs the app's main screen. It puts a MmscLayoutFragment in the content container and registers
 * many app broadcast receivers that redraw that fragment, the action-bar title and badges, or show
 * popups: version update, duplicate login, certification advice and add-friend. On a fresh start
 * it also sends the local friend list to the web service on a background thread. Shared state
 * lives in WSUtil status values keyed by WSStatusTypeEnum, and these gate socket work, MPS checks
 * and one-time dialogs. refreshActivity is the common redraw path for onResume and several
 * receivers, and it does nothing while isForeground is false after onStop.
 */
package com.mellevan.withsea.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.mellevan.withsea.R;
import com.mellevan.withsea.counselor.CounselorActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.freeservice.FreeServiceMainNoticeActivity;
import com.mellevan.withsea.friend.FriendAddActivity;
import com.mellevan.withsea.friend.FriendRefreshRequestTmpStore;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.partner.CallLogModel;
import com.mellevan.withsea.model.partner.CounselorModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.more.serviceworker.BillingMpsCheckWorker;
import com.mellevan.withsea.more.serviceworker.BoardWorker;
import com.mellevan.withsea.more.serviceworker.VersionWorker;
import com.mellevan.withsea.more.setting.UserInfoActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.AlertDialogCustomUtil;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withPOP.WithPOPAdapterManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends WSAppCompatActivity {

    /**
     * Day limit for setGuide: the guide branch is taken only when more than this many days have
     * passed since openguidelast. For example, a gap of 8 passes and a gap of 7 does not.
     */
    public static int notRead = 7;
    private Menu menu;
    /**
     * Current main fragment. It is created on a fresh start, looked up again after recreation and
     * replaced by RefreshMainLayoutReceiver. Most receivers call it directly.
     */
    private MmscLayoutFragment fragment;
    private WSHotFix hotfix;
    /**
     * Stays null until openAddFriendDialog shows the dialog for the first time.
     */
    private AlertDialog addNewFriendDialog;
    /**
     * True from onResume until onStop. While it is false, refreshActivity returns at once, so
     * broadcasts that arrive while the screen is hidden do not redraw it.
     */
    private boolean isForeground = true;

    /**
     * Attached to the counselor button in the custom action bar view during onCreate. A failure to
     * start CounselorActivity is only logged.
     */
    View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //상담사
            try{
                Intent i = new Intent(getApplicationContext(), CounselorActivity.class);
                startActivity(i);
            }catch (Exception e){
                WSUtil.saveExceptionInfo(e);
            }
        }
    };

    /**
     * All setup runs inside one try block. If any step fails, the steps after it are skipped
     * (receivers, workers, friend count, add-friend dialog) and the error is only saved through
     * saveExceptionInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            getSupportActionBar().setElevation(0);

            // When WSConfig.tmpBool is set, the action bar and status bar get the alternate theme
            // colors.
            if(WSConfig.tmpBool){
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.C_main_lev3)));    // 액션바 색상변
                setStatusBarColor(R.color.Statusbar_theme1);
            }

            // 상담사 버튼 클릭 리스너 등록
            getSupportActionBar().getCustomView().findViewById(R.id.goto_counselor).setOnClickListener(menuClickListener);

            setContentView(R.layout.common_main_activity);

            // Read once here so that the VersionWorker below is queued only when the socket is
            // authenticated ("Y").
            String isSocketAuthed = WSUtil.getStatus(WSStatusTypeEnum.isSocketAuthed);

            // A null bundle means a fresh start, so a new fragment is created. Otherwise the
            // fragment manager has already restored MmscLayoutFragment; it is looked up and the
            // service connection is attached to it again.
            if (savedInstanceState == null) {
                // 앱을 처음 실행한 경우

                String createByMsg;
                // A missing CreateByMsg extra counts as "N", so setGuide runs on a normal launch
                // and is skipped when the extra holds any other value.
                if(getIntent().getStringExtra("CreateByMsg")==null){
                    createByMsg = "N";
                }else{
                    createByMsg = getIntent().getStringExtra("CreateByMsg");
                }

                if(createByMsg.equals("N")) {
                    setGuide();
                }

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                fragment = new MmscLayoutFragment();
                fragment.setServiceConnection(mConnection);
                transaction.replace(R.id.content_fragment, fragment);

                transaction.commit();

                // WebServer로 친구정보 요청하는 쓰레드시작
                new Thread(new Runnable() {
                    // The friend upload runs off the main thread. Any error is wrapped in
                    // WSException and saved, and the user is not told.
                    public void run() {
                        try {
                            requestWebServiceFriendInfoSend();
                        }catch (Exception e){
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }
                    }
                }).start();

            }else{
                // The cast expects the content container to hold a MmscLayoutFragment from the
                // earlier transaction.
                fragment = (MmscLayoutFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
                fragment.setServiceConnection(mConnection);
            }

            Log.e("isCertification", "---------isCertification registReceiver");
            registReceiver();

            // equals is called on the stored status, so this check relies on getStatus returning a
            // non-null string.
            if(isSocketAuthed.equals("Y")){
                registWorker();
            }

            registInnerReceiver();

            // The count argument "1" is the same one used in friendRefreshReceiver and
            // getAddNewFriendView, so the title count and the dialog count match.
            int friendCount = FriendModel.getFriendCount("1");
            setTitle(getResources().getString(R.string.title_activity_friend));
            setCount(""+friendCount);

            // The method checks the firstMain status itself, so calling it on every create is
            // expected.
            openAddFriendDialog();

            hotfix = new WSHotFix();

        } catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }

    }

    /**
     * Reads the friend list with getFriendList(null, "N") and serialises it to JSON with Gson. It
     * posts the JSON with work "refreshFriendFromReceive" and the account sequence, and blocks
     * until requestWebService returns. For example, an empty list is sent as "[]". Any failure is
     * rethrown as WSException, which the calling thread catches.
     */
    public void requestWebServiceFriendInfoSend() throws WSException {
        try {

            ArrayList<FriendModel> list;

            list = (ArrayList) FriendModel.getFriendList(null, "N");

            String jsonString = new Gson().toJson(list);

            WSWebServiceManager WSM = new WSWebServiceManager();

            WSM.addParam("work", "refreshFriendFromReceive");
            WSM.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
            WSM.addParam("friendArray", jsonString);

            WSM.requestWebService();

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * mainInfoReceiver is passed to registWSReceiver for four actions, and
     * ConnectionBroadcastReceiver for two. FRIEND_REFRESH_INTENT is registered for both
     * mainInfoReceiver and friendRefreshReceiver, so one friend refresh broadcast triggers a full
     * refreshActivity and the friend-specific update.
     */
    private void registReceiver() throws WSException{
        try {

            registWSReceiver(mainInfoReceiver, new IntentFilter("com.mellevan.MAIN_INTENT"));
            registWSReceiver(mainInfoReceiver, new IntentFilter("com.mellevan.ADD_FRIEND_INTENT"));
            registWSReceiver(mainInfoReceiver,new IntentFilter("com.mellevan.FRIEND_REFRESH_INTENT"));
            registWSReceiver(friendRefreshReceiver,new IntentFilter("com.mellevan.FRIEND_REFRESH_INTENT"));
            registWSReceiver(exitRoomInfoReceiver,new IntentFilter("com.mellevan.WITH_TALK_OUT_RESPONSE_INTENT"));
            registWSReceiver(VersionReceiver, new IntentFilter("com.mellevan.VERSION_INTENT"));
            registWSReceiver(mainInfoReceiver,new IntentFilter("com.mellevan.BOARD_REFRESH_INTENT"));
            registWSReceiver(withPOPRoomStatusRefreshReceiver,new IntentFilter("com.mellevan.WITHPOP_ROOM_LIST_STATUS_CHANGE_INTENT"));
            registWSReceiver(RefreshMainLayoutReceiver,new IntentFilter("com.mellevan.REFRESH_MAIN_LAYOUT_INTENT"));

            // 소켓 연결상태 변경 시.
            registWSReceiver(ConnectionBroadcastReceiver, new IntentFilter("com.mellevan.CONNECTION_STATUS_CHANGE_INTENT"));

            // 위성상태 변경 시.
            registWSReceiver(ConnectionBroadcastReceiver, new IntentFilter("com.mellevan.CONNECT_PLACE_INTENT"));

            registWSReceiver(memberSocketDisconnectReceiver,new IntentFilter("com.mellevan.MEMBER_SOCKET_DISCONNECT_INTENT"));

            registWSReceiver(freeServiceReceiver, new IntentFilter("com.mellevan.FREE_SERVICE_RECEIVE_INTENT"));

            registWSReceiver(certificationRecommendReceiver, new IntentFilter("com.mellevan.CERTIFICATION_RECOMMEND_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Kept apart from registReceiver; it registers only the friend-name-change action for this
     * screen.
     */
    private void registInnerReceiver() throws WSException{
        try {

            // Main에서만 수신하는 리시버.
            registWSReceiver(FriendNameChangeReceiver, new IntentFilter("com.mellevan.FriendNAME_CHANGE_INTENT"));

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Queues one VersionWorker on mConnection. onCreate calls it only for an authenticated socket.
     */
    private void registWorker() throws WSException{
        try {

            VersionWorker worker = new VersionWorker(getApplicationContext());
            mConnection.work(worker);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Queues a BoardWorker with the arguments "notice", "list", "1" and "". onResume calls it each
     * time the socket is authenticated, so board data is requested on every return to the
     * foreground.
     */
    private void boardWorker() throws WSException{
        try {

            BoardWorker boardWorker = new BoardWorker(getApplicationContext(), "notice", "list", "1", "");
            mConnection.work(boardWorker);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Rebuilds the fragment's WithPOP list when a friend name changes. It uses the fragment field
     * directly.
     */
    private BroadcastReceiver FriendNameChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            fragment.setWithPOPChangeList();

        }
    };
    
    /**
     * Throws away the current fragment and commits a new one. The field is reassigned so that
     * later receivers and onResume use the new instance. The service connection has to be set
     * again because the new fragment does not have it.
     */
    private BroadcastReceiver RefreshMainLayoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                fragment = new MmscLayoutFragment();
                fragment.setServiceConnection(mConnection);
                transaction.replace(R.id.content_fragment, fragment);

                transaction.commit();


            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }
    };

    @Override
    public void onResume() {
        // actionBarStatus is reset to "Default" before super.onResume. Any exception later in the
        // method is saved, and the remaining steps are skipped.
        WSUtil.setStatus(WSStatusTypeEnum.actionBarStatus, "Default");
        super.onResume();
        try {

            isForeground = true;

            // Asks for a reconnect only when the connection cannot send and the place status is
            // not "MPS".
            if(!mConnection.isReadToSend()&& !WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")){
                mConnection.doReconnect();
            }

            String isSocketAuthed = WSUtil.getStatus(WSStatusTypeEnum.isSocketAuthed);
            if(isSocketAuthed.equals("Y")){
                boardWorker();
            }

            // 위성일 경우 MPS상태 체크로 구매상태 체크
            if(WSUtil.getStatus(WSStatusTypeEnum.mpsUseYN).equals("Y") || WSUtil.getStatus(WSStatusTypeEnum.mpsUseYN).equals("D")){
                // mps 기간 만료 확인


                String limitTimeStr = WSUtil.getStatus(WSStatusTypeEnum.mpsLimitTime);


                // mpsLimitTime holds epoch milliseconds. An empty value skips the check. A
                // non-numeric value throws NumberFormatException into the outer catch, which also
                // skips the rest of onResume. For example, a limit of 1000 and a current time of
                // 2000 count as expired, so a WMPS BillingMpsCheckWorker is queued.
                if(!TextUtils.isEmpty(limitTimeStr)){
                    if(Long.parseLong(limitTimeStr) < new Date().getTime()){
                        // 만료됨. 다시 조회
                        BillingMpsCheckWorker worker = new BillingMpsCheckWorker(BillingModel.PRODUCTDIVENUM.WMPS);
                        mConnection.work(worker);
                    }
                }
            }


            // Only the exact value "N" starts a purchase check; an empty status does not.
            if(WSUtil.getStatus(WSStatusTypeEnum.purchaseCompleteYN).equals("N")){
                WSUtil.checkPurchase();
            }

            // Starts FreeServiceMainNoticeActivity on every resume while freeServiceShowYN is "Y".
            openFreeServiceDialog();

            // Runs after isForeground is set to true, so the early return in refreshActivity does
            // not skip it.
            refreshActivity();

            // tabstrip, 구독 구매 성공 시 color set
            SailingManager.setTabColor(fragment.getTabStrip());

        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Common redraw used by onResume, mainInfoReceiver and exitRoomInfoReceiver. It updates the
     * counselor badge and the isCounselorYN status, then asks the fragment to update its menu
     * titles and refresh. Errors are rethrown as WSException.
     */
    public void refreshActivity() throws Exception {
        try {

            if(!isForeground) {return;}

            // The badge is updated only for counselors. The Y/N result is saved to status either
            // way.
            if (CounselorModel.isCounselor()) {
                counselorMessageCount();
                WSUtil.setStatus(WSStatusTypeEnum.isCounselorYN, "Y");
            } else {
                WSUtil.setStatus(WSStatusTypeEnum.isCounselorYN, "N");
            }


            // Looked up from the fragment manager each time instead of read from the field. The
            // result is not null-checked.
            MmscLayoutFragment mmscLayoutFragment = (MmscLayoutFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);

            mmscLayoutFragment.updateMenuTitles("");
            mmscLayoutFragment.refreshFragment();

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private BroadcastReceiver mainInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                refreshActivity();
            }catch (Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    /**
     * Compares the broadcast friendSeq with the last friend refresh requested from this app. For
     * example, if the stored seq is "12" and the broadcast carries "12" with isUpdated "N", the
     * reload alert is shown and the stored seq is reset to "". A later broadcast for "12" then no
     * longer matches and shows no alert.
     */
    private BroadcastReceiver friendRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            try {

                String fseq = intent.getExtras().getString("friendSeq");
                String isUpdated = intent.getExtras().getString("isUpdated");
                String lastFSeq = FriendRefreshRequestTmpStore.getInstance().getLastRequestFriendSeq();

                if(fseq!=null && fseq.equals(lastFSeq)) {
                    if(!isUpdated.equals("Y")){
                        WSAlert.show(MainActivity.this, R.string.msg_vessel_friend_info_reload);
                    }
                    FriendRefreshRequestTmpStore.getInstance().setLastRequestFriendSeq("");
                }

                // 친구 선택 탭인 경우만 실행하도록
                String tabNum = WSUtil.getStatus(WSStatusTypeEnum.tab);
                // An empty tab status counts as the friend tab, the same as "0".
                if(tabNum.isEmpty() || tabNum.equals("0")) {

                    int friendCount = FriendModel.getFriendCount("1");
                    setTitle(getResources().getString(R.string.title_activity_friend));
                    setCount("" + friendCount);

                    // A new view is inflated and its alertContent2 text copied across, because the
                    // shown dialog's text has already had #cnt replaced and cannot be substituted
                    // again.
                    if (addNewFriendDialog != null && addNewFriendDialog.isShowing()) {
                        View v = getAddNewFriendView();
                        TextView shownContent2 = (TextView) addNewFriendDialog.findViewById(R.id.alertContent2);
                        if (shownContent2 != null) {
                            shownContent2.setText(((TextView) v.findViewById(R.id.alertContent2)).getText());
                        }
                    }
                }

                // Runs whatever tab is selected.
                fragment.setWithPOPChangeList();

            }catch (Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };

    /**
     * Updates the status of one message sequence in the shared WithPOPAdapterManager instance,
     * then notifies its adapter so the room list redraws.
     */
    private BroadcastReceiver withPOPRoomStatusRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            try {
                String msgseq = intent.getExtras().getString("msgseq");
                String status = intent.getExtras().getString("status");

                WithPOPAdapterManager manager = WithPOPAdapterManager.getInstance();
                manager.setStatus(msgseq, status);
                manager.notifyDataSetChanged();
            }catch (Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };


    /**
     * roomSeq is read outside the try. The room and its last-read record are deleted before the
     * main screen is refreshed, so the refreshed list no longer shows the room.
     */
    private BroadcastReceiver exitRoomInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            String roomseq = intent.getStringExtra("roomSeq");

            try{
                WithTalkRoomModel.delete(roomseq);
                WithTalkRoomModel.deleteMessageLastRead(roomseq);
                // Main 갱신
                refreshActivity();
            }catch (Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }
    };

    /**
     * Shows an update prompt when isLatestVersion rejects the broadcast version. In the message,
     * "#version" is replaced by that version, so "3.1" appears in its place. Afterwards the
     * receiver unregisters itself; if an exception happens first, it stays registered.
     */
    private BroadcastReceiver VersionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try{

                String version = intent.getStringExtra("version");

                if(!WSUtil.isLatestVersion(version)){
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.alert_view, null, false);

                    TextView title = (TextView) view.findViewById(R.id.alertTitle);
                    title.setText(R.string.title_version_update);
                    TextView content = (TextView) view.findViewById(R.id.alertContent);

                    String message = getString(R.string.msg_version_update);
                    message = message.replace("#version", version);


                    content.setText(message);

                    alert.setView(view);
                    // The positive button opens the app's store page with ACTION_VIEW. Failures
                    // are only logged.
                    alert.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // 구글 플레이에 WithSEA 페이지로 이동
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mellevan.withsea"));
                                startActivity(browserIntent);
                            } catch (Exception e) {
                                WSUtil.saveExceptionInfo(e);
                            }
                        }
                    });
                    // A null listener means "no" simply closes the dialog.
                    alert.setNegativeButton(getString(R.string.label_no), null);

                    AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
                }

                removeReceiver(VersionReceiver);

            }catch(Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }

        }
    };

    public Menu getMenu() {
        return menu;
    }

    /**
     * Only the restart result code is handled. It passes the code to this activity's caller,
     * finishes, and starts a new MainActivity so the screen is rebuilt from scratch. Other results
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (resultCode == WSConfig.RESTARTAPPRESULTCODE) {
            setResult(resultCode);
            finish();

            Intent itnt = new Intent(this, MainActivity.class);
            startActivity(itnt);
        }
    }

    /**
     * Handles both the socket status and the place change actions. It rewrites the connection
     * label and tab colors when a fragment exists.
     */
    private BroadcastReceiver ConnectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if(fragment != null) {
                    WSUtil.updateConnectionStatus((TextView) fragment.getView().findViewById(R.id.connection_txt));
                    SailingManager.setTabColor(fragment.getTabStrip());
                }
            }catch (Exception e){
                WSUtil.saveExceptionInfo(e);
            }
        }
    };

    /**
     * Clears all status values and deletes the "MMSC" database before the dialog is built, so
     * local data is gone even if the dialog never shows. The dialog cannot be cancelled, and its
     * only button kills the process.
     */
    private BroadcastReceiver memberSocketDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                // 1. DB데이터 삭제
                WSUtil.clearStatus();
                context.deleteDatabase("MMSC");
                // 2. 로그아웃 처리
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialogStyle);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.alert_view, null, false);
                TextView title = (TextView) view.findViewById(R.id.alertTitle);
                title.setText(R.string.title_duplicate_not_available);
                TextView content = (TextView) view.findViewById(R.id.alertContent);
                content.setText(getString(R.string.msg_duplicate_not_available));
                // 3. app fully close
                alert.setCancelable(false);
                alert.setView(view);
                alert.setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }
                    }
                });

                AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
            }catch (Exception e){
                WSUtil.saveExceptionInfo(e);
            }
        }
    };

    /**
     * The 7-day suppression in showCertificationAlert still applies, so a broadcast does not
     * always show the alert.
     */
    private BroadcastReceiver certificationRecommendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                Log.e("isCertification", "---------isCertification Receive 1");
                showCertificationAlert();
            }catch (Exception e){
                WSUtil.saveExceptionInfo(e);
            }
        }
    };

    private BroadcastReceiver freeServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{

                openFreeServiceDialog();

            }catch (Exception e){
                WSUtil.saveExceptionInfo(e);
            }
        }
    };

    /**
     * Clears isForeground after super.onStop so later broadcasts skip refreshActivity until the
     * next onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
    }

    /**
     * Formats today as yyyy-MM-dd with a Korean locale and computes the day gap from
     * openguidelast. When no date is stored, the gap stays 0, but the condition still passes
     * because of the empty-date check. An empty openguideYN is read as "N".
     */
    private void setGuide() {
        try {
            String nowDate ="";
            String openguidelast ="";
            String openguideYN ="";

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

            // 오늘 날자
            nowDate = sdf.format(new Date());

            if(WSUtil.getStatus(WSStatusTypeEnum.openguidelast).isEmpty()){
                openguidelast = "";
            }else{
                openguidelast = WSUtil.getStatus(WSStatusTypeEnum.openguidelast);
            }

            if(WSUtil.getStatus(WSStatusTypeEnum.openguideYN).isEmpty()){
                openguideYN = "N";
            }else{
                openguideYN = WSUtil.getStatus(WSStatusTypeEnum.openguideYN);
            }

            long dateGap = 0;

            if(!openguidelast.equals("")) {
                dateGap = WSUtil.getDateGap(openguidelast, nowDate);
            }

            if(dateGap > notRead || openguidelast.isEmpty()) {
                if(openguideYN.equals("Y")){

                }
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }


    /**
     * Shown once: any firstMain value other than "N", including empty, shows the dialog. The flag
     * is set to "N" before the dialog is built, so a later failure does not repeat it. If the user
     * is not certified, the certification alert is then shown on top of it.
     */
    private void openAddFriendDialog() throws WSException {
        try {

            if(WSUtil.getStatus(WSStatusTypeEnum.firstMain).equals("N")){
                return;
            }else {
                WSUtil.setStatus(WSStatusTypeEnum.firstMain, "N");
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

            View v = getAddNewFriendView();

            alert.setView(v);
            alert.setPositiveButton(R.string.label_main_addfriend_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent itnt = new Intent(MainActivity.this, FriendAddActivity.class);
                        MainActivity.this.startActivity(itnt);
                        dialog.dismiss();
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });
            alert.setNegativeButton(R.string.label_main_addfriend_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            // Kept so friendRefreshReceiver can update the friend count text shown in the dialog
            // while it is still showing.
            addNewFriendDialog = AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());

            // 친구추가 화면의 인증권장 상세 화면 팝업 호출
            if(!WSUtil.getStatus(WSStatusTypeEnum.isCertification).equals("Y")){
                showCertificationAlert();
            }

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Returns a new, unattached view on each call. It replaces "#name" with the user's name status
     * and "#cnt" with the friend count in the layout text. For example, with 3 friends "#cnt"
     * becomes "3".
     */
    private View getAddNewFriendView() throws WSException {
        try {
            View v = getLayoutInflater().inflate(R.layout.alert_view_add_friend, null);
            TextView title = (TextView) v.findViewById(R.id.alertTitle);
            title.setText(R.string.label_main_addfriend_title);
            String content1 = ((TextView) v.findViewById(R.id.alertContent1)).getText().toString();
            String content2 = ((TextView) v.findViewById(R.id.alertContent2)).getText().toString();
            content1 = content1.replace("#name", WSUtil.getStatus(WSStatusTypeEnum.name));
            content2 = content2.replace("#cnt", String.valueOf(FriendModel.getFriendCount("1")));

            ((TextView) v.findViewById(R.id.alertContent1)).setText(content1);
            ((TextView) v.findViewById(R.id.alertContent2)).setText(content2);
            return v;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * The badge shows new calls plus ongoing calls. For example, 2 new and 1 ongoing show "3" and
     * make the badge visible, and a total of 0 hides it with GONE.
     */
    private void counselorMessageCount() throws WSException {
        try {

            TextView counselor_count;

            counselor_count = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.counselor_count);

            // 상담사 수신 메세지 개수 확인
            int num = CallLogModel.getNewCallCount();
            int intNum = CallLogModel.getIngCallCount();
            int totalNum = num+intNum;



            if(totalNum > 0){

                counselor_count.setText(""+totalNum);
                counselor_count.setVisibility(View.VISIBLE);
            }else{
                counselor_count.setVisibility(View.GONE);
            }

        }catch (Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Defaults to 8 days, so with no stored time the alert always shows. A stored time is parsed
     * as yyyy-MM-dd HH:mm:ss, and whole days are counted by integer division; the absolute value
     * makes future times count as well. For example, 6 days 23 hours gives 6 and returns; 7 days 1
     * hour gives 7 and shows the alert. A parse failure is rethrown as WSException.
     */
    private void showCertificationAlert() throws WSException {
        try{
            long calDateDays = 8;
            String certificationMessageNotViewTime = WSUtil.getStatus(WSStatusTypeEnum.certificationMessageNotViewTime);

            // 시간이 빈 값이 아닌경우
            if(!certificationMessageNotViewTime.isEmpty()) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date notViewDate = simpleDateFormat.parse(certificationMessageNotViewTime);


                // 현재시간
                Date currentTime = Calendar.getInstance().getTime();
                //읽지 않음을 클릭한 시간과 현재시간 계산
                calDateDays = (currentTime.getTime() - notViewDate.getTime()) / (24 * 60 * 60 * 1000);
                calDateDays = Math.abs(calDateDays);
            }

            if(calDateDays < 7) {
                // 7일이 안 됬으면 종료
                return;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.alert_view, null, false);

            TextView title = (TextView) view.findViewById(R.id.alertTitle);
            title.setText(R.string.title_certification_recommend);
            TextView content = (TextView) view.findViewById(R.id.alertContent);

            String message = getString(R.string.msg_certification_recommend);
            content.setText(message);

            // The dialog cannot be cancelled, so the user must choose one of the two buttons.
            alert.setCancelable(false);
            alert.setView(view);
            alert.setPositiveButton(getString(R.string.label_certification), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        Intent intent = new Intent(MainActivity.this, UserInfoActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });
            // "Do not show" stores the current time in the same format, which starts a new 7-day
            // window. The positive button stores nothing, so the alert can come back on the next
            // trigger.
            alert.setNegativeButton(getResources().getString(R.string.label_notview), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String currentTime = mdformat.format(Calendar.getInstance().getTime());
                        WSUtil.setStatus(WSStatusTypeEnum.certificationMessageNotViewTime, currentTime);

                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });
            AlertDialogCustomUtil.alertDialogButtonCustom(alert.show());
        }catch (Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Opens the notice screen without a transition animation whenever freeServiceShowYN is "Y".
     * Nothing here resets that status.
     */
    private void openFreeServiceDialog() throws WSException {
        try {
            // 무료 서비스 안내 화면
            if(WSUtil.getStatus(WSStatusTypeEnum.freeServiceShowYN).equals("Y")){
                Intent intent = new Intent(this, FreeServiceMainNoticeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }

        } catch (Exception e) {
            throw new WSException(e);
        }
    }
}
