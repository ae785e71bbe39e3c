/*
 * Hosts the app's long-running Android service, which keeps the server connection held by the
 * WSServerConnector singleton going and reacts to device events. Same-process clients bind through
 * LocalBinder and get this instance, and most public methods then delegate to the connector and
 * wrap failures in WSException. onCreate watches the contacts provider to send phone numbers for
 * friend matching, fetches the FCM token on a background thread, and registers receivers so that a
 * connectivity change requests a network-change reconnect. File sends and receives each run on a
 * new thread.
 */
package com.mellevan.withsea.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.mellevan.withsea.common.WSSConstant;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.friend.serviceworker.AddFriendByPhoneNumberRequestWorker;
import com.mellevan.withsea.service.connection.WSSConnectingManager;
import com.mellevan.withsea.service.messenger.WSSFileReceiveMessenger;
import com.mellevan.withsea.service.messenger.WSSFileSendMessenger;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.sailing.SailingWorkChecker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class WSService extends Service {

    /**
     * Returns the running service itself, so binding only works for clients in the same process;
     * WSSConnection casts the binder to this type.
     */
    public class LocalBinder extends Binder {
        public WSService getService() {
            return WSService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * onCreate registers this receiver on every API level. It reconnects only when the active
     * network is Wi-Fi or mobile, ignores other network types, and only logs any error.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String action = intent.getAction();
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        boolean isWiFi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                        boolean isMobile = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                        if (isWiFi) {
                            WSUtil.saveLog("WSCON_Network_change_ENUM", "ISWIFI");
                            WSServerConnector.getInstance().eventConnect(WSSConstant.RECONNECT_TYPE.NETWORK_CHANGE_RECONNECT);
                        } else if (isMobile) {
                            WSUtil.saveLog("WSCON_Network_change_ENUM", "ISMOBILE");
                            WSServerConnector.getInstance().eventConnect(WSSConstant.RECONNECT_TYPE.NETWORK_CHANGE_RECONNECT);
                        }
                        break;
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    };

    /**
     * Registered only by registerReceiver when no ConnectivityManager is returned; unlike
     * mReceiver, it reconnects on any available active network, whatever its type.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetInfo != null) {
                        if (activeNetInfo.isAvailable()) {
                            WSUtil.saveLog("WSCON_Network_change", "By Receiver");
                            WSServerConnector.getInstance().eventConnect(WSSConstant.RECONNECT_TYPE.NETWORK_CHANGE_RECONNECT);
                        }
                    }
                }
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(e);
            }
        }
    };


    public WSService() {
    }

    @Override
    public void onCreate() {
        try {
            WSUtil.saveLog("Service", "onCreate");
            setAddressChange();
            WSServerConnector.getInstance();
            // Fetches the token on its own thread, so onCreate does not wait for it.
            SetFcmToken();

            //Android 7.0 이상 design
            if (Build.VERSION.SDK_INT >= 24) {
                // If this path falls back to connectivityReceiver, both it and mReceiver get each
                // connectivity broadcast, so one change can request the reconnect twice.
                registerReceiver();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mReceiver, filter);
        } catch(Exception e) {
            // An exception in any earlier step skips the remaining registrations, including
            // mReceiver; onDestroy then fails to unregister it, and that error is logged.
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    //Android 7.0 이상 design
    private void registerReceiver() throws WSException {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            ConnectivityManager Mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The request matches cellular transports only, and the filter above is used just by
            // the fallback receiver.
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build();
            if (Mgr != null) {
                Mgr.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                    }
                });
            } else {
                registerReceiver(connectivityReceiver, filter);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void serviceWork(WSSMessenger wssw) {
        WSServerConnector.getInstance().serviceWork(wssw);
    }

    public void justSend(JSONObject serverjson) throws WSException {
        try {
            boolean garrageMpsData =false;
            // When the checker accepts the message, the MpsWorkData status is set to Y before
            // sending, so it stays set even if the send throws; the flag tells sendForMPS which
            // case applies.
            if (SailingWorkChecker.SocketCheck(serverjson)) {
                garrageMpsData = true;
                WSUtil.setStatus(WSStatusTypeEnum.MpsWorkData, "Y");
            }
            WSServerConnector.getInstance().sendForMPS(garrageMpsData, serverjson);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void serviceWorkSync(WSSMessenger wssw) {
        try {
                // Unlike serviceWork, failures here are logged rather than passed to the caller.
                WSServerConnector.getInstance().serviceWorkSync(wssw);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startID) {
        try {
            WSUtil.saveLog("Service", "onCommand");
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        // START_STICKY asks Android to recreate the service after it is killed, calling
        // onStartCommand again with a null intent; the intent is never read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            WSUtil.saveLog("Service", "onDestroy");
            // Kept in its own try so that mReceiver is still unregistered when this receiver was
            // never registered.
            try {
                unregisterReceiver(connectivityReceiver);
            } catch (IllegalArgumentException e) {
                // only registered when no ConnectivityManager was available
            }
            unregisterReceiver(mReceiver);
        } catch (Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    public void resetConnectionTryTime() throws WSException {
        try {
            WSServerConnector.getInstance().resetConnectionTryTime();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void doConnectThread() throws WSException {
        try {
            WSServerConnector.getInstance().doConnectThread();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void notAuthConnect() throws WSException {
        try {
            // Calls clear on WSSConnectingManager first, then starts a connect thread only when
            // the connector is not already connected.
            WSSConnectingManager.getInstance().clear();
            if (!WSServerConnector.getInstance().isConnected())
                WSServerConnector.getInstance().doConnectThread();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void serviceWorkForFileSend(WSSFileSendMessenger wssw, Uri fileUri) throws WSException {
        try {
            // Returns as soon as the thread starts; errors inside FileSendRunnable do not reach
            // this catch, which covers only thread creation.
            new Thread(new FileSendRunnable(wssw, fileUri)).start();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void serviceWorkForFileReceive(WSSFileReceiveMessenger wssw) throws WSException {
        try {
            // As with sending, each call starts one new thread, and only thread-start failures are
            // rethrown.
            new Thread(new FileReceiveRunnable(wssw)).start();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setAddressChange() throws Exception {
        try {
            final ContentResolver cr = getContentResolver();
            // new Handler() binds to the looper of the calling thread; since onCreate calls this
            // method, that is the main thread, so onChange runs there.
            ContentObserver contentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    try {

                        WSUtil.setStatus(WSStatusTypeEnum.phoneSynchro, WSUtil.getCurrentTimeStr());
                        String accountseq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
                        // Contacts are joined with a pipe, so a list of A and B becomes A|B.
                        String phonesStr = StringUtils.join(WSUtil.getContactList(), "|");

                        // The friend request goes out only when an account sequence is stored,
                        // while the sync time above is recorded either way.
                        if (accountseq != null && ! accountseq.equals("")) {
                            AddFriendByPhoneNumberRequestWorker worker = new AddFriendByPhoneNumberRequestWorker(getApplicationContext());
                            worker.init(accountseq, phonesStr);
                            worker.doWork(WSService.this);
                        }

                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            };
            // Passing true also reports changes to URIs below RawContacts, not only the exact URI.
            cr.registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, contentObserver);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void SetFcmToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Creates the token service class directly and calls onTokenRefresh off the
                    // main thread.
                    WSFirebaseInstanceIDService fisrvc = new WSFirebaseInstanceIDService();
                    fisrvc.onTokenRefresh();
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }
        }).start();
    }

    /**
     * Static, so it can be called without a bound instance; it only forwards to the connector's
     * static method.
     */
    public static void connectionFailSendIntent() throws Exception {
        try{
            WSServerConnector.connectionFailSendIntent();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public boolean isConnected() throws WSException {
        try {
            // WSSConnection.isReadToSend reaches the connector's connection state through this
            // method.
            return WSServerConnector.getInstance().isConnected();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

}
