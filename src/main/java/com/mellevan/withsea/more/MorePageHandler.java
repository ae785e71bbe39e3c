/*
 * Builds the "more" page inside a given view: each menu entry opens its own screen through the
 * stored Context, and a hidden developer panel appears after repeated taps plus a password check.
 * doPageProcess must run first. It binds every listener, fills the unread-notice badge through
 * setNumber, and then posts setServicesList one second later on the Handler, cancelling any
 * earlier post. setServicesList asks the server for the service list. processServiceList then
 * merges each entry into the local ServiceModel store and hands the not-in-use ones to the tab
 * strip. setServicesList also re-registers itself as the strip's completion callback, so the list
 * is fetched again after the strip reports it is done.
 */
package com.mellevan.withsea.more;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.faq.FAQListActivity;
import com.mellevan.withsea.model.board.BoardModel;
import com.mellevan.withsea.model.services.ServiceModel;
import com.mellevan.withsea.more.billing.BillingManageActivity;
import com.mellevan.withsea.more.board.BoardListActivity;
import com.mellevan.withsea.more.freeservice.FreeServiceDetailActivity;
import com.mellevan.withsea.more.friend.FriendManageActivity;
import com.mellevan.withsea.more.monitor.MonitorActivity;
import com.mellevan.withsea.more.monitor.StatusSettingActivity;
import com.mellevan.withsea.more.profile.MyProfileActivity;
import com.mellevan.withsea.more.selfdiagnosis.SelfDiagnosisActivity;
import com.mellevan.withsea.more.services.MyServiceActivity;
import com.mellevan.withsea.more.services.ServicesTabLayout;
import com.mellevan.withsea.more.setting.SettingActivity;
import com.mellevan.withsea.more.setting.TransmissionQualitySettingActivity;
import com.mellevan.withsea.more.sos.SosReceiverManageActivity;
import com.mellevan.withsea.more.usage.PointActivity;
import com.mellevan.withsea.more.usage.UsageActivity;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.sos.SOSReceptionListActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MorePageHandler {
    private WSSConnection mConnection = null;
    private Context ctx = null;
    private View view = null;
    /**
     * Created with the no-argument constructor in the class constructor, so it posts to the looper
     * of the thread that built this object. The delayed service-list task therefore runs on that
     * thread and touches views from it.
     */
    private Handler handler;
    /**
     * Holds the last delayed service-list task so a later doPageProcess call can cancel it before
     * posting a new one.
     */
    private Runnable runnable;

    /**
     * Counts developer-button taps for the whole life of this object and is never reset, so once
     * it passes five every further tap opens the password dialog again.
     */
    private int devButtonClickCount = 0;

    public MorePageHandler(Context ctx, View view, WSSConnection mConnection) {
        this.view = view;
        this.ctx = ctx;
        this.mConnection = mConnection;
        handler = new Handler();
    }

    /**
     * Any failure while binding, such as a null view from a missing id, is rethrown as a
     * WSException and stops the remaining setup. Failures inside the click listeners are only
     * logged through saveExceptionInfo and never reach the caller.
     */
    public void doPageProcess() throws WSException {
        try {
            ImageView addFriendBtn = view.findViewById(R.id.button1);
            ImageView addressBtn = view.findViewById(R.id.button2);
            ImageView monitorBtn = view.findViewById(R.id.button4);

            View goProfile = view.findViewById(R.id.go_profile);
            View goFriend = view.findViewById(R.id.go_friend);
            View goNotice = view.findViewById(R.id.go_notice);
            View goStat = view.findViewById(R.id.go_stat);
            View goSetting = view.findViewById(R.id.go_setting);
            View goFAQ = view.findViewById(R.id.go_faq);
            View goSelfDiagnosis = view.findViewById(R.id.go_SelfDiagnosis);
            View goSosReceiver = view.findViewById(R.id.go_SosReceiver);
            View goPremiumModeDetailPage = view.findViewById(R.id.go_PremiumModeDetailPage);
            View goTransmissionQualityPage = view.findViewById(R.id.go_transmissionQuality);
            View goUsage = view.findViewById(R.id.go_usage);
            View goMyService = view.findViewById(R.id.go_myService);
            View goFreeService = view.findViewById(R.id.go_freeService);

            final View devLayout = view.findViewById(R.id.dev_layout);
            final View devBtn = view.findViewById(R.id.dev_button);

            // equals is called on the returned value, so a null place status would throw here,
            // before any listener is bound.
            String place = WSUtil.getStatus(WSStatusTypeEnum.place);
            //자가진단 리스트 설정
            //진단 가능한 장소상태일때만 현황판에 자가진단 표시
            if(place.equals("VESSEL")) {
                // Shown only when the place status is exactly "VESSEL", compared case-sensitively;
                // any other value hides the entry.
                goSelfDiagnosis.setVisibility(View.VISIBLE);
            } else {
                goSelfDiagnosis.setVisibility(View.GONE);
            }

            // Despite the variable name, this button opens the status-setting screen. Unlike the
            // other listeners it has no try/catch, so a failure to start the activity propagates
            // out of onClick.
            addFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //상태설정 팝업
                    Intent intent = new Intent(ctx, StatusSettingActivity.class);
                    ctx.startActivity(intent);
                }
            });

            // server address and port (developer)
            addressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ctx, AddressManageActivity.class);
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            monitorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ctx, MonitorActivity.class);
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            goProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, MyProfileActivity.class);
                        ctx.startActivity(itnt);
                    } catch(Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            goNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, BoardListActivity.class);
                        // The "boardType" extra set to "notice" is the only difference from a
                        // plain launch of BoardListActivity.
                        itnt.putExtra("boardType", "notice");
                        ctx.startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            goFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, FriendManageActivity.class);
                        ctx.startActivity(itnt);
                    } catch(Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            goStat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, PointActivity.class);
                        ctx.startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            goSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The Context is cast to Activity so the result comes back to that
                        // activity's onActivityResult with request code 2222. If the Context is
                        // not an Activity, the ClassCastException is caught below and only logged.
                        Intent itnt = new Intent(ctx, SettingActivity.class);
                        ((Activity) ctx).startActivityForResult(itnt, 2222);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            goFAQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, FAQListActivity.class);
                        ctx.startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            devBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        //여러 번 누르면 개발자 메뉴 암호 입력창 표시
                        devButtonClickCount++;
                        // The counter is incremented before the test, so taps one to five do
                        // nothing, tap six opens the dialog, and tap seven opens another one.
                        if(devButtonClickCount > 5) {
                            AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
                            ad.setTitle("암호");
                            ad.setMessage("암호를 입력해 주세요");

                            final EditText et = new EditText(ctx);
                            // The password variation masks the typed characters in the field.
                            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            ad.setView(et);

                            ad.setPositiveButton("Go", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The text is hashed exactly as typed, as UTF-8 bytes, so
                                        // leading or trailing spaces change the digest and the
                                        // check fails.
                                        String value = et.getText().toString();
                                        // Static getInstance method is called with hashing SHA
                                        MessageDigest md = MessageDigest.getInstance("SHA-256");
                                        // digest() method called
                                        // to calculate message digest of an input
                                        // and return array of byte
                                        byte[] hash = md.digest(value.getBytes(StandardCharsets.UTF_8));
                                        // Turns the 32-byte SHA-256 digest into a 64-character
                                        // lowercase hex string, two characters per byte.
                                        StringBuffer sb = new StringBuffer();
                                        for (int i = 0; i < hash.length; i++) {
                                            // Masking with 0xff turns the signed byte into 0 to
                                            // 255. Byte -1 gives "ff" rather than "ffffffff", and
                                            // byte 10 gives "a", which the next line pads to "0a".
                                            String hex = Integer.toHexString(0xff & hash[i]);
                                            if (hex.length() == 1) sb.append('0');
                                            sb.append(hex);
                                        }
                                        // The hex string must match the fixed lowercase digest
                                        // exactly. On a match only the developer layout is made
                                        // visible; a mismatch gives no message and the dialog just
                                        // closes.
                                        if (sb.toString().equals("9ccbaf9b9564ab9dd17a0e24b925aafc0b87e42fa7f8128af8aa05ed929b1142")) {
                                            devLayout.setVisibility(View.VISIBLE);
                                        }
                                        // Reached on both a match and a mismatch, so every attempt
                                        // needs a fresh tap to reopen the dialog.
                                        dialog.dismiss();
                                    } catch(Exception e) {
                                        // Logs the raw exception here, while the other handlers
                                        // wrap it in a WSException first.
                                        WSUtil.saveExceptionInfo(e);
                                    }
                                }
                            });

                            ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // A new builder, field and dialog are made on each qualifying tap, so
                            // fast repeated taps can stack several dialogs.
                            ad.show();
                        }
                    } catch(Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            //자가진단 진입시
            goSelfDiagnosis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, SelfDiagnosisActivity.class);
                        ctx.startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            //프리미엄모드 자세히보기 클릭시
            goPremiumModeDetailPage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, BillingManageActivity.class);
                        ctx.startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            //긴급정보 수신자 관리 진입시
            goSosReceiver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, SosReceiverManageActivity.class);
                        ctx.startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            // received SOS list
            view.findViewById(R.id.go_SosReception).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ctx.startActivity(new Intent(ctx, SOSReceptionListActivity.class));
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            //전송 품질 설정 페이지 진입시
            goTransmissionQualityPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, TransmissionQualitySettingActivity.class);
                        ctx.startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            goUsage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, UsageActivity.class);
                        ctx.startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            goMyService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, MyServiceActivity.class);
                        ctx.startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            goFreeService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, FreeServiceDetailActivity.class);
                        ctx.startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            // The badge is filled synchronously. An exception here jumps to the outer catch, so
            // the service-list task below is not scheduled.
            setNumber();

            if (runnable != null) {
                // Without removing the pending task, calling doPageProcess twice within a second
                // would queue two service-list fetches.
                handler.removeCallbacks(runnable);
            }

            runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        setServicesList();
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            };

            // The fetch starts one second after setup. Any exception inside it is logged, not
            // thrown, since no caller is waiting.
            handler.postDelayed(runnable, 1000);
        } catch(Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Reads the unread-notice count from BoardModel.getNotViewCount and draws it into the badge
     * view. invalidate makes the custom view redraw with the new number.
     */
    private void setNumber() throws WSException {
        try {
            int boardNumber = BoardModel.getNotViewCount();

            BoardListNumberView s_count = view.findViewById(R.id.number);
            s_count.setNumber(boardNumber);
            s_count.invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Sends the request, handles the reply in the callback, and then right away sets the
     * SOS-receiver entry from local data. A failure while building or sending the request, or in
     * the SOS step, is rethrown as a WSException.
     */
    public void setServicesList() throws WSException {
        try {
            WSWebServiceManager manager = new WSWebServiceManager();
            // The server call is selected by the "work" parameter "serviceList" and scoped to the
            // stored account sequence.
            manager.addParam("work", "serviceList");
            manager.addParam("accountSeq", WSUtil.getStatus(WSStatusTypeEnum.accountSeq));

            manager.requestWebServiceAsync(new WSWebServiceManager.WebServiceEndResponse() {
                @Override
                public void onEnd(String response) {
                    try {
                        final ServicesTabLayout stl = view.findViewById(R.id.sliding_tabs);
                        // An empty response or one that WEBServiceError.check flags hides both the
                        // tab strip and its title, without touching the local store.
                        if (!StringUtils.isEmpty(response) && !WSWebServiceManager.WEBServiceError.check(response)) {
                            processServiceList(stl, response);

                            // A successful response can still yield zero tabs, for example when
                            // every returned service is already in client use. In that case the
                            // strip and its title are hidden the same way as on error.
                            if (stl.getCount() == 0) {
                                stl.setVisibility(View.GONE);
                                view.findViewById(R.id.service_list_title).setVisibility(View.GONE);
                            } else {
                                stl.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.service_list_title).setVisibility(View.VISIBLE);
                            }
                        } else {
                            stl.setVisibility(View.GONE);
                            view.findViewById(R.id.service_list_title).setVisibility(View.GONE);
                        }

                        // Set again on every response. When the strip fires OnComplete,
                        // setServicesList runs again and sends a fresh request, which in turn
                        // registers this listener again.
                        stl.setOnCompleteListener(new ServicesTabLayout.OnCompleteListener() {
                            @Override
                            public void OnComplete() {
                                try{
                                    setServicesList();
                                } catch (Exception e) {
                                    WSUtil.saveExceptionInfo(e);
                                }
                            }
                        });
                        // The context is given to the strip after the services and the listener
                        // are set.
                        stl.setContext(ctx);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            // SOS 서비스를 사용 중일 때만 긴급정보 수신자 관리 표시
            View go_sosReceiver = view.findViewById(R.id.go_SosReceiver);
            // Starts hidden, then becomes visible if any locally stored in-use service carries the
            // SOS code. It reads the stored list, not the response handled in the callback above.
            go_sosReceiver.setVisibility(View.GONE);
            // CLIENTUSE_Y selects the locally stored services marked as in client use.
            ArrayList<ServiceModel> useList = (ArrayList<ServiceModel>) ServiceModel.getServiceList(ServiceModel.ListType.CLIENTUSE_Y);
            for (ServiceModel model : useList) {
                if (model.getSERVICECODE().equals(ServiceModel.ServiceCode.SOS.getCode())) {
                    go_sosReceiver.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Parses the response as a JSON array of objects, each needing string fields serviceName,
     * serviceCode, createDate, finishDate and useYN. A missing field makes getString throw, which
     * aborts the remaining entries and is rethrown as a WSException.
     */
    private void processServiceList(ServicesTabLayout stl, String data) throws WSException {
        try {
            ArrayList<ServiceModel> serviceList = new ArrayList<>();
            JSONArray jarr = new JSONArray(data);
            for(int idx = 0; idx < jarr.length(); ++idx) {
                JSONObject jobj = jarr.getJSONObject(idx);

                String serviceName = jobj.getString("serviceName");
                String serviceCode = jobj.getString("serviceCode");
                String createDate = jobj.getString("createDate");
                String finishDate = jobj.getString("finishDate");
                String useYN = jobj.getString("useYN");

                // Looks up a stored model by the service code from the response, so entries with
                // the same code update the same row.
                ServiceModel sm = ServiceModel.getServiceModelByCode(ServiceModel.ServiceCode.get(serviceCode));
                if(sm == null) {
                    // A code not yet stored is inserted with client use set to "N", so every newly
                    // seen service ends up in the tab list.
                    sm = new ServiceModel();
                    sm.setCLIENTUSEYN("N");
                    sm.setCREATEDATE(createDate);
                    sm.setFINISHDATE(finishDate);
                    sm.setSERVICECODE(serviceCode);
                    sm.setSERVICENAME(serviceName);
                    sm.setUSEYN(useYN);
                    ServiceModel.insert(sm);
                } else {
                    // An existing row keeps its stored client-use flag and code; only the dates,
                    // name and useYN come from the server.
                    sm.setCREATEDATE(createDate);
                    sm.setFINISHDATE(finishDate);
                    sm.setSERVICENAME(serviceName);
                    sm.setUSEYN(useYN);
                    ServiceModel.updateServiceInfo(sm);
                }
                // Only services not in client use become tabs. For example, a new service A is
                // inserted with "N" and listed, while a stored service B marked "Y" is updated but
                // left out, so the strip gets one tab.
                if (sm.getCLIENTUSEYN().equals("N")) {
                    serviceList.add(sm);
                }
                // Called after each element with the list built so far, so the last call carries
                // the full filtered list. An empty array means setServices is not called at all.
                stl.setServices(serviceList);
            }
        } catch(Exception e) {
            throw new WSException(e);
        }
    }
}
