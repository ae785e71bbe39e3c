/*
 * Applies connection-dependent theming to the app's screens, based on values read from and written
 * to the WSUtil status store. setActionBarSkin colours the action bar and status bar from
 * transmissionQuality and actionBarStatus. It also sets the satellite icon from connectionStatus,
 * makes the icon open TransmissionQualitySettingActivity, and shows or closes a tooltip. The
 * tooltip and the flag that stops it reappearing live on the single SailingManager instance, so
 * every activity shares them. The static helpers do the same kind of styling for the gateway
 * screen, friend rows, group chat rooms and tab strips, and one of them sends a local place-change
 * broadcast.
 */
package com.mellevan.withsea.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.more.setting.TransmissionQualitySettingActivity;
import com.mellevan.withsea.protocol.PremiumChangeCant;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkMenuFragment;

import io.github.douglasjunior.SimpleTooltip;

/**
 * The tooltip methods and isTouchClose are instance state and must be reached through getInstance;
 * the static helpers keep no state of their own.
 */
public class SailingManager {

    private static SailingManager instance = null;

    /**
     * Set when the user taps the tooltip message; while it is true showToolTip returns before
     * building anything, and only resetTouchClose clears it.
     */
    boolean isTouchClose = false;

    private SailingManager() {
    }

    //싱글톤
    public static SailingManager getInstance() {
        // Created on the first call; later calls return the same object, so the tooltip state is
        // shared by every activity that skins its action bar.
        if (instance == null) {
            instance = new SailingManager();
        }    // 인스터스가 없을때 새로 만들어 준다.
        return instance;
    }

    //액티비티 액션바 색상 변경
    public void setActionBarSkin(SailingManager.Place place, ActionBar actionBar, final WSAppCompatActivity activity) throws WSException {
        // With no action bar nothing is coloured, no listener is attached and the disconnectViewYN
        // step below is skipped.
        if (actionBar == null) {
            return;
        }

        try {
            // Read once here and used twice: first for the bar colour, then for choosing the
            // status icon.
            String transmissionQuality = WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality);

            // A "Counselor" status wins over the quality value and uses the same colours as "M".
            // The icon logic below still runs on transmissionQuality.
            if ("Counselor".equals(WSUtil.getStatus(WSStatusTypeEnum.actionBarStatus))) {
                actionBar.setBackgroundDrawable(
                        new ColorDrawable(WithSeaApp.getContext().getResources().getColor(R.color.C_assist_lev2)));
                activity.setStatusBarColor(R.color.Statusbar_theme2);
            } else {
                // Values other than "N", "S" and "M" leave the bar colour as it was.
                switch (transmissionQuality) {
                    case "N":
                    case "S":
                        actionBar.setBackgroundDrawable(
                                new ColorDrawable(WithSeaApp.getContext().getResources().getColor(R.color.C_main_lev3)));
                        activity.setStatusBarColor(R.color.Statusbar_theme1);
                        break;
                    case "M":
                        actionBar.setBackgroundDrawable(
                                new ColorDrawable(WithSeaApp.getContext().getResources().getColor(R.color.C_assist_lev2)));
                        activity.setStatusBarColor(R.color.Statusbar_theme2);
                        break;
                }
            }

            //특정액티비티 예외케이스
            PremiumChangeCant premiumChangeCant = (PremiumChangeCant) activity.getClass().getAnnotation(PremiumChangeCant.class);
            // For an activity class annotated with PremiumChangeCant, only the colours apply. Its
            // satellite icon, listener and tooltip are left alone, and the disconnectViewYN
            // rewrite is skipped.
            if (premiumChangeCant != null) return;

            // Requires the action bar's custom view to be set already and to contain a view with
            // the satellite id.
            final ImageView satellite = (ImageView) actionBar.getCustomView().findViewById(R.id.satellite);
            satellite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter is stored as a string and an empty value counts as 0, so "3" is
                    // saved back as "4". showToolTip reads this same counter to stop showing the
                    // tooltip after enough visits.
                    String cnt = WSUtil.getStatus(WSStatusTypeEnum.clickIntoConnSetCnt);
                    if (TextUtils.isEmpty(cnt)) cnt = "0";

                    cnt = (Integer.parseInt(cnt) + 1) + "";
                    WSUtil.setStatus(WSStatusTypeEnum.clickIntoConnSetCnt, cnt);
                    // 해상, 기지국 변경 페이지 이동
                    Intent itnt = new Intent(activity, TransmissionQualitySettingActivity.class);
                    activity.startActivity(itnt);
                }
            });

            // 전송 품질별 연결상태 아이콘 표시
            switch (transmissionQuality) {
                // Only the "M" case hides goto_counselor; the other cases never touch its
                // visibility.
                case "M":
                    actionBar.getCustomView().findViewById(R.id.goto_counselor).setVisibility(View.GONE);
                    satellite.setVisibility(View.VISIBLE);
                    // Connection statuses not listed here keep the current icon and leave the
                    // tooltip as it is.
                    switch (WSUtil.getStatus(WSStatusTypeEnum.connectionStatus)) {
                        case "mpssuccess": // 정상
                            satellite.setImageResource(R.drawable.status_premium_ok);
                            closeToolTip();
                            Log.d("CLOSE_TOOL_TIP", "CLOSE TOOL TIP");
                            break;
                        case "connectionfail": // 실패 DISCONNECT
                            satellite.setImageResource(R.drawable.status_premium_error);
                            showToolTip(activity, satellite);
                            Log.d("SHOW_TOOL_TIP", "SHOW TOOL TIP");
                            break;
                    }
                    // 애니메이션 적용
                    AnimationDrawable mpsAd = (AnimationDrawable) satellite.getBackground();
                    if (mpsAd != null && !mpsAd.isRunning())
                        mpsAd.start();
                    break;
                case "S": // 위성 연결
                    satellite.setVisibility(View.VISIBLE);
                    switch (WSUtil.getStatus(WSStatusTypeEnum.connectionStatus)) {
                        case "satellitesuccess": // 정상
                            satellite.setImageResource(R.drawable.status_settop_ok);
                            closeToolTip();
                            break;
                        case "satellitefail": // 위성상태 실패 - 연결설정로 유도하는 툴팁 보여지게
                            satellite.setImageResource(R.drawable.status_settop_error);
                            showToolTip(activity, satellite);
                            break;
                        // This branch does the same as satellitefail, so both failure statuses
                        // show the error icon and the tooltip.
                        case "connectionfail": // 위성상태 실패 - 끊어진 상태 그대로 유지
                            satellite.setImageResource(R.drawable.status_settop_error);
                            showToolTip(activity, satellite);
                            break;
                    }
                    // 애니메이션 적용
                    AnimationDrawable ad = (AnimationDrawable) satellite.getBackground();
                    if (ad != null && !ad.isRunning())
                        ad.start();
                    break;
                // Unlike "M" and "S", this case starts no background animation.
                case "N":
                    satellite.setVisibility(View.VISIBLE);
                    switch (WSUtil.getStatus(WSStatusTypeEnum.connectionStatus)) {
                        case "connectionfail": // 실패 DISCONNECT : -> 재연결
                            satellite.setImageResource(R.drawable.status_general_error);
                            showToolTip(activity, satellite);
                            break;
                        case "shoresuccess": // 정상
                            satellite.setImageResource(R.drawable.status_general_ok);
                            closeToolTip();
                            break;
                    }
                    break;
            }

            // 끊어진 상태 그대로 유지
            if (WSUtil.getStatus(WSStatusTypeEnum.disconnectViewYN).equals("Y")) {
                WSUtil.setStatus(WSStatusTypeEnum.connectionStatus, "connectionfail");
            }
        } catch (Exception e) {
            // Any runtime failure above, including a failing cast or parse, is rethrown wrapped in
            // WSException.
            throw new WSException(e);
        }

    }

    // func - 접속 기지국을 변경하는 경우, 연결상태를 최신으로 유지하기 위해 일회용 브러드캐스트를 보낸다.
    public static void sendBroadcast(SailingManager.Place place) throws WSException {
        // Receivers listen for this action string through LocalBroadcastManager. The extra holds
        // the enum constant's name, for example "Ship".
        try {
            Intent itnt = new Intent("com.mellevan.CONNECT_PLACE_INTENT");
            itnt.putExtra("place", place.toString());

            LocalBroadcastManager.getInstance(WithSeaApp.getContext())
                    .sendBroadcast(itnt);

        }catch (Exception e) {
            throw new WSException(e);
        }
    }

    //게이트 화면 배경 변경
    //   해상선택시, 출항 화면 배경으로 변경
    public static void setGatewayImage(Activity gatewayActivity) throws WSException {

        try {
            // Only the value "VESSEL" changes the background; any other value leaves the layout as
            // it is.
            switch (WSUtil.getStatus(WSStatusTypeEnum.place)) {
                case "VESSEL":
                    gatewayActivity.findViewById(R.id.main_layout).setBackgroundResource(R.drawable.gatebackground_sailing);
                    break;
            }
        }catch (Exception e) {
            throw new WSException(e);
        }


    }
    /**
     * Both branches hide sailing_friend_border; only the row's background differs between shore
     * and non-shore rows.
     */
    public static void setSailingFriendList(boolean isShore,ViewGroup rowLayout) throws WSException {

        try {
            if (isShore) {
                rowLayout.setBackgroundColor(-1);
                rowLayout.findViewById(R.id.sailing_friend_border).setVisibility(View.GONE);
            } else {
                rowLayout.setBackgroundResource(R.color.C_sub_theme1);
                rowLayout.findViewById(R.id.sailing_friend_border).setVisibility(View.GONE);
            }
        }catch (Exception e) {
            throw new WSException(e);
        }


    }

    /**
     * The body is empty, so calling it has no effect.
     */
    public static void setChatRoomSailing(FriendModel fm, ViewGroup vg, Activity room) throws WSException {
    }
    //그룹채팅방 배경 바뀌도록
    public static void setGroupChatRoomSailing(String createPlace, ViewGroup vg) throws WSException {
        try {
            // 기지국 생성 이미지 처리
            if (createPlace.equals("SHORE")) {
                vg.setBackgroundResource(R.color.C_sub_theme1);
                vg.findViewById(R.id.witalk_wave).setVisibility(View.GONE);
                vg.findViewById(R.id.chat_satellite_background).setVisibility(View.GONE);
            }
            else {
                vg.setBackgroundResource(R.color.C_sub_theme1);
                vg.findViewById(R.id.witalk_wave).setVisibility(View.VISIBLE);
                vg.findViewById(R.id.chat_satellite_background).setVisibility(View.GONE);
            }
        }catch (Exception e) {
            throw new WSException(e);
        }
    }

    //그룹채팅방창 바깥에 몇명 있는지 나타내는 아이콘 처리
    public static void setGroupChatRoomSailingOnOff(WithTalkRoomModel wtrm, String currentPik, View messageLayout, WithTalkMenuFragment mFrag) throws WSException {
        try {
            // Matching the room's creator against currentPik decides whether the message layout is
            // shown, and the same boolean is passed on to the fragment.
            if (wtrm.getCREATEPIK().equals(currentPik)) {
                messageLayout.setVisibility(View.VISIBLE);
                mFrag.setGroupRoomLayout(true);
            } else {
                messageLayout.setVisibility(View.GONE);
                mFrag.setGroupRoomLayout(false);
            }
        }catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 말풍선 배경 처리
     */
    public static void setChatBubble(View msg, String msgStartPlace, int bgBallResourceId) {
        msgStartPlace.equalsIgnoreCase(SailingManager.Place.Shore.toString());

        // The background comes only from bgBallResourceId, whatever place string is passed in.
        msg.setBackgroundResource(bgBallResourceId);
    }

    // 탭색상 처리
    public static void setTabColor(SlidingTabStrip mTabStrip ) throws WSException {
        try {
            String transmissionQuality = WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality);

            // "N" and "S" use the same default palette. Any other value, including null, leaves
            // the tab strip unchanged.
            if ("N".equals(transmissionQuality)) {
                refreshTab(mTabStrip, false);
            } else if ("S".equals(transmissionQuality)) {
                refreshTab(mTabStrip, false);

            } else if ("M".equals(transmissionQuality)) {
                refreshTab(mTabStrip, true);

            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }
    /**
     * Colours the strip, gives each child a pressed background and sets icons for children 0 to 3;
     * any later child gets only the background. Each child must be a ViewGroup whose first child
     * is an ImageView, otherwise the casts throw.
     */
    private static void refreshTab(SlidingTabStrip mTabStrip, boolean isMPS) {

        // 탭 바탕색 set
        if (isMPS) {
            mTabStrip.setBackgroundColor(WithSeaApp.getContext().getResources().getColor(R.color.C_assist_lev2));
        } else {
            mTabStrip.setBackgroundColor(WithSeaApp.getContext().getResources().getColor(R.color.C_main_lev3));
        }
        // 탭 아이콘 set
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ViewGroup vg = (ViewGroup) mTabStrip.getChildAt(i);
            ImageView ivTap = (ImageView) vg.getChildAt(0);

            // 탭 클릭배경 set
            if (isMPS) {
                vg.setBackground(WithSeaApp.getContext().getResources().getDrawable(R.drawable.click_shadow_defult_mps));
            } else {
                vg.setBackground(WithSeaApp.getContext().getResources().getDrawable(R.drawable.click_shadow_defult));
            }

            switch (i) {
                case 0:
                    if (isMPS) {
                        ivTap.setImageResource(R.drawable.tab_friend_mps);
                    } else {
                        ivTap.setImageResource(R.drawable.tab_friend);
                    }
                    break;
                case 1:
                    if (isMPS) {
                        ivTap.setImageResource(R.drawable.tab_talk_mps);
                    } else {
                        ivTap.setImageResource(R.drawable.tab_talk);
                    }
                    break;
                case 2:
                    if (isMPS) {
                        ivTap.setImageResource(R.drawable.tab_announce_mps);
                    } else {
                        ivTap.setImageResource(R.drawable.tab_announce);
                    }
                    break;
                case 3:
                    if (isMPS) {
                        ivTap.setImageResource(R.drawable.tab_more_mps);
                    } else {
                        ivTap.setImageResource(R.drawable.tab_more);
                    }
                    break;
            }
        }
    }

    private SimpleTooltip tooltip = null;
    /**
     * Any earlier tooltip is closed first, so this manager shows at most one at a time. It then
     * gives up if the user tapped it closed or the counter is over 10: a count of "11" suppresses
     * the tooltip, while "10" still shows it.
     */
    private void showToolTip(final Activity activity, View satellite) throws WSException {
        try {
            closeToolTip();
            if (isTouchClose)
                return;

            String cnt = WSUtil.getStatus(WSStatusTypeEnum.clickIntoConnSetCnt);
            if(TextUtils.isEmpty(cnt)) cnt = "0";
            if(Integer.parseInt(cnt) > 10) return;

            // Touches inside and outside the tooltip are both set not to dismiss it, so it goes
            // away only through the message click listener or closeToolTip.
            tooltip = new SimpleTooltip.Builder(activity)
                    .anchorView(satellite)
                    .contentView(R.layout.tooltip_connection_view,R.id.msg)
                    .text(R.string.msg_tooltip_setting)
                    .gravity(Gravity.BOTTOM)
                    .animated(true)
                    .transparentOverlay(true)
                    .dismissOnOutsideTouch(false)
                    .dismissOnInsideTouch(false)
                    .build();

            // Tapping the message sets isTouchClose before closing, which blocks later calls from
            // showing it again. Errors are saved through WSUtil instead of thrown, because they
            // happen inside a click callback.
            tooltip.findViewById(R.id.msg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        isTouchClose = true ;
                        closeToolTip();
                    }catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }

                }
            });
            tooltip.show();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void closeToolTip() throws WSException {
        try {
            // The field is null until the first tooltip is built, so close calls made before that
            // do nothing.
            if(tooltip != null) tooltip.dismiss();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Lets showToolTip display the tooltip again after the user has tapped it away.
     */
    public void resetTouchClose() {
        isTouchClose = false;
    }

    /**
     * toString returns the constant's name, which sendBroadcast puts in the "place" extra.
     */
    public static enum Place {
        Shore,Ship,MPS
    }

}
