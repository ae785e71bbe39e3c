/*
 * Probes candidate servers over UDP and opens a TCP connection to the first one that answers
 * positively. Each probe runs a UdpChecker on its own thread, and replies arrive asynchronously in
 * its callback. lastUDPPlace is shared by all the callbacks and settles which reply may connect.
 * Each public entry point clears lastUDPPlace before starting its probes. startUdpCheck limits
 * each place to one send per two seconds under a lock. It also updates the connection status and
 * broadcasts CONNECTION_STATUS_CHANGE_INTENT so listeners can react.
 */
package com.mellevan.withsea.service.sailing;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSServerConnector;
import com.mellevan.withsea.socket.UdpChecker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.NetworkUtil;
import com.mellevan.withsea.util.WSUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * Singleton
 * UDP 셋팅 클래스
 */
public class UDPSender {

    /**
     * Records which place's reply has claimed the connection in the current round; it is read and
     * written by the probe callbacks on their own threads.
     */
    private String lastUDPPlace = "";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UDPSender instance;
    /**
     * The latest checker for each place; a new probe for the same place replaces the stored one.
     */
    private UdpChecker shoreDataChecker = null;
    private UdpChecker vesselDataChecker = null;
    private UdpChecker mpsDataChecker = null;

    /**
     * The minimum gap, in milliseconds, between two sends to the same place.
     */
    private final int sendCheckTime = 2 * 1000;
    /**
     * Maps each place name to the time of its last accepted send.
     */
    private HashMap<String, Long> placeTimeMap = new HashMap<>();
    /**
     * Guards placeTimeMap, so the check and the update of a place's send time happen as one step.
     */
    private Object lockObject = new Object();

    private UDPSender() throws WSException {

    }

    public static UDPSender getInstance() throws WSException {
        try {
            if (instance == null) {
                instance = new UDPSender();
            }
            return instance;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }


    /**
     * 모든 접속할 서버에 udp 체크
     *
     * @throws WSException 접속서버의 UDP를 세팅하고, 먼저 체킹이 오면 체킹된 곳에 tcp socket을 연결함.
     */
    public void startUdpCheckAllPlace() throws WSException {
        // Clearing the claim first lets this round's replies connect. The call order does not set
        // the priority, because replies come back asynchronously and are ranked in the callback.
        try {
            lastUDPPlace = "";
            //1. 접속할 서버 세팅
            //2. 모두 접속.
            //3. 서버에서 udp 신호가 먼저 오는곳에 접속
            startUdpCheck("SHORE");
            startUdpCheck("VESSEL");
            startUdpCheck("MPS");
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void startUdpCheckWithoutMPSPlace() throws WSException {
        try {
            lastUDPPlace = "";

            //1. 접속할 서버 세팅
            //2. 모두 접속.
            //3. 서버에서 udp 신호가 먼저 오는곳에 접속

            startUdpCheck("SHORE");
            startUdpCheck("VESSEL");
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void startUdpCheckMPSPlace() throws WSException {
        try {
            lastUDPPlace = "";
            // When MpsWorkData is "Y", this connects TCP to MPS straight away without a probe;
            // SailingModeTimer.check sets it to "N", which forces a UDP probe here.
            if (WSUtil.getStatus(WSStatusTypeEnum.MpsWorkData).equals("Y")) {

                WSServerConnector.getInstance().ConnectTask(WSConfig.MPSIp, WSConfig.MPSport + "");
            } else {

                startUdpCheck("MPS");
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * udp 체크. 계정 이용제한 체크
     */
    public void startUdpCheckMPSUsage() throws WSException {
        try {
            String c_ip = null;
            int c_port = 0;

            if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("N")) {
                c_ip = WSConfig.serverIP;
                c_port = WSConfig.serverPort;
            } else if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("S")) {
                c_ip = WSConfig.WithSeaIp1;
                c_port = WSConfig.serverPort;
            } else if (WSUtil.getStatus(WSStatusTypeEnum.transmissionQuality).equals("M")) {
                c_ip = WSConfig.MPSUDPIp;
                c_port = WSConfig.MPSport;
            }

            // The payload is the account sequence, the "uc" marker and the app code, separated by
            // pipes.
            String sendData = WSUtil.getStatus(WSStatusTypeEnum.accountSeq) + "|uc|" + WSConfig.appCode;
            UdpChecker checker = new UdpChecker(c_ip, c_port, sendData, new UdpChecker.UdpDataInListener() {
                @Override
                public void dataIn(String header, String rcv) {
                    try {
                        // Only a "uc" reply clears the usage-over flag; other replies leave it
                        // unchanged, and callback errors are logged, not thrown.
                        if (header.equals("uc")) {
                            WSUtil.setStatus(WSStatusTypeEnum.mpsUsageOverYN, "N"); //이용제한 초과 여부 셋팅.
                        }
                    }catch (Exception e){
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });

            // This checker is not stored in any field; it lives only on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checker.run();
                }
            }).start();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 접속하는 서버에 udp 전송.
     *
     * @param place 접속하는 서버 지역. SHORE, VESSEL, MPS 중에 하나.
     * @throws WSException send address setting 오류 UDP 소켓 오류. 접속서버 정보 공란.
     */
    private void startUdpCheck(String place) throws WSException {

        // Serializes probes from different threads, so two calls for one place cannot both pass
        // the two-second check.
        synchronized (lockObject) {

            try {
                Long time = placeTimeMap.get(place);
                Long currentTime = new Date().getTime();

                String c_ip = null;
                int c_port = 0;
                String sendData = "";

                // Example: a send recorded at 10,000 blocks a call at 11,500 (1,500 < 2,000),
                // while a call at 12,000 sends again. The time is recorded before the network
                // check, so an offline attempt also starts the two-second window.
                if (time == null) {
                    placeTimeMap.put(place, currentTime);
                } else {
                    if ((currentTime - time) < sendCheckTime) {
                        WSUtil.saveLog("UDP_SENDER", "SEND CHECK TIME RETURN");
                        return;
                    } else {
                        placeTimeMap.put(place, currentTime);
                    }
                }

                if (place.equals("SHORE")) {
                    sendData = "|ud";
                    c_ip = WSConfig.serverIP;
                    c_port = WSConfig.serverPort;
                } else if (place.equals("VESSEL")) {
                    sendData = "|ud";
                    c_ip = WSConfig.WithSeaIp1;
                    c_port = WSConfig.serverPort;
                } else if (place.equals("MPS")) {
                    // MPS is marked connectionfail and listeners are notified before the probe; a
                    // later reply moves the status to mpssuccess.
                    WSUtil.setStatus(WSStatusTypeEnum.connectionStatus, "connectionfail");
                    LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(new Intent("com.mellevan.CONNECTION_STATUS_CHANGE_INTENT"));
                    String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                    // Only the MPS probe carries the account sequence ahead of the "ud" marker.
                    sendData = accountSeq + "|ud";
                    c_ip = WSConfig.MPSUDPIp;
                    c_port = WSConfig.MPSport;
                }

                // With no network, nothing is sent, and for MPS the connectionfail status stays in
                // place.
                if (!NetworkUtil.isConnected()) {
                    return;
                }

                // These copies exist because c_ip and c_port are reassigned above, so the
                // anonymous listener cannot capture them directly.
                String finalC_ip = c_ip;
                int finalC_port = c_port;

                UdpChecker checker = new UdpChecker(c_ip, c_port, sendData, new UdpChecker.UdpDataInListener() {
                    @Override
                    public void dataIn(String header, String rcv) {

                        try {
                            // Only a "ud" reply of "Y" can connect. SHORE always connects. VESSEL
                            // connects unless SHORE has already claimed the round. MPS connects
                            // only while nothing has claimed it. A higher-ranked reply that
                            // arrives later can therefore start a second connection.
                            if (header.equals("ud")) {
                                if (rcv.equals("Y")) {
                                    if (place.equals("SHORE")) {
                                        lastUDPPlace = "SHORE";
                                        WSServerConnector.getInstance().ConnectTask(finalC_ip, finalC_port + "");
                                    } else if (place.equals("VESSEL")) {
                                        if (!lastUDPPlace.equals("SHORE")) {
                                            lastUDPPlace = "VESSEL";
                                            WSServerConnector.getInstance().ConnectTask(finalC_ip, finalC_port + "");
                                        }
                                    } else if (place.equals("MPS")) {

                                        if (TextUtils.isEmpty(lastUDPPlace)) {
                                            lastUDPPlace = "MPS";

                                            WSUtil.setStatus(WSStatusTypeEnum.connectionStatus, "mpssuccess");
                                            LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(new Intent("com.mellevan.CONNECTION_STATUS_CHANGE_INTENT"));

                                            // MPS connects TCP to MPSIp, not to the UDP probe
                                            // address, and uses the same port.
                                            WSServerConnector.getInstance().ConnectTask(WSConfig.MPSIp, finalC_port + "");
                                        }
                                    }
                                } else {
                                    // Any other "ud" reply from MPS still sets mpssuccess but
                                    // opens no connection.
                                    if (place.equals("MPS")) {
                                        WSUtil.setStatus(WSStatusTypeEnum.connectionStatus, "mpssuccess");
                                        LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(new Intent("com.mellevan.CONNECTION_STATUS_CHANGE_INTENT"));
                                    }
                                }
                            } else {
                                // A reply with another header also sets mpssuccess for MPS without
                                // connecting.
                                if (place.equals("MPS")) {
                                    WSUtil.setStatus(WSStatusTypeEnum.connectionStatus, "mpssuccess");
                                    LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(new Intent("com.mellevan.CONNECTION_STATUS_CHANGE_INTENT"));
                                }
                            }
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(e);
                        }
                    }
                });

                // An unknown place name matches none of these branches, so its checker, built with
                // an empty payload and a null ip, is not stored but still runs.
                if (place.equals("SHORE")) {
                    shoreDataChecker = checker;
                } else if (place.equals("VESSEL")) {
                    vesselDataChecker = checker;
                } else if (place.equals("MPS")) {
                    mpsDataChecker = checker;
                }

                // Each probe runs on its own thread, so this method returns before any reply
                // arrives.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checker.run();
                    }
                }).start();
            } catch (Exception e) {
                throw new WSException(e);
            }
        }
    }


}
