package com.mellevan.withsea.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.common.WSSConstant;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.WSPrtclAuth;
import com.mellevan.withsea.protocol.WSPrtclHeader;
import com.mellevan.withsea.service.connection.WSSConnectingManager;
import com.mellevan.withsea.service.connection.WSSConnectionType;
import com.mellevan.withsea.service.messenger.WSSMessenger;
import com.mellevan.withsea.service.sailing.SailingWorkChecker;
import com.mellevan.withsea.service.socketlistener.SocketListener;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JsonCsvConverter;
import com.mellevan.withsea.util.WSAlarmUtils;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.util.WSZip;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import teltetix.Ipport;
import teltetix.IpportDisconnectedEvent;

/**
 * Owns the main server socket: one JSON object a line, "p" being the server's keep-alive. It
 * connects to the address WSSConnectingManager picked (c_ip, c_port, or the one
 * AddressManageActivity saved), authenticates when an account is logged in, hands every line to
 * SocketListener, and reconnects after a dropped link, first waiting as a retry does; a fresh
 * connect (connection type NONE) and each retry after a failed attempt take the manager's next
 * address. Retries and reconnects wait longer each time until resetConnectionTryTime.
 */
public class WSServerConnector {

	private static WSServerConnector instance;
	/** Milliseconds between two nudges of WSAlarmReceiver: the silence eventConnect tolerates. */
	private static final int ALARM_TIME = 90 * 1000;

	private volatile Ipport ipport;
	private long latestReceiveTime;
	private int connectionTryTime = 0;
	/** Raised by each connect request, so that an older retry loop stops. */
	private volatile int connectRound = 0;
	/** A round asked for on the main thread, until the main looper comes round to it. */
	private volatile int sparedRound = -1;
	private final Object connectLock = new Object();
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	public static synchronized WSServerConnector getInstance() {
		if (instance == null) {
			instance = new WSServerConnector();
			instance.doConnectThread();
		}
		return instance;
	}

	private WSServerConnector() {
		// TransmissionQualitySettingActivity asks for the link to be dropped before it refreshes.
		LocalBroadcastManager.getInstance(WithSeaApp.getContext()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				synchronized (WSServerConnector.this) {
					// Sent before the connect asked for since (the screen refreshes right after
					// sending), which drops the old link and stops older retries itself.
					if (sparedRound == connectRound) {
						return;
					}
					connectRound++;
				}
				closeSocket();
			}
		}, new IntentFilter("com.mellevan.FORCE_DISCONNECT_INTENT"));
		// A blacklisted device stays off the server; once the blacklist check clears the key it
		// comes back.
		LocalBroadcastManager.getInstance(WithSeaApp.getContext()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (WSUtil.getStatus(WSStatusTypeEnum.blackListKey).isEmpty() && !isConnected()) {
					doConnectThread();
				}
			}
		}, new IntentFilter("com.mellevan.BLACKLIST_CHANGE_INFO_INTENT"));
		scheduleAlarm();
	}

	/**
	 * Keeps WSAlarmReceiver coming, also while the device dozes: each alarm clears its flag and
	 * calls eventConnect, which schedules the next.
	 */
	private void scheduleAlarm() {
		try {
			WSAlarmUtils.getInstance().registerDozeAlarm(ALARM_TIME);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(e);
		}
	}

	public static void connectionFailSendIntent() {
		LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(new Intent("com.mellevan.SERVER_CONNECT_FAIL_INTENT"));
	}

	public boolean isConnected() {
		Ipport ip = ipport;
		return ip != null && ip.isConnected();
	}

	public void setLatestReceiveTime() {
		latestReceiveTime = new Date().getTime();
	}

	public void resetConnectionTryTime() {
		connectionTryTime = 0;
	}

	/**
	 * Drops the current link and connects again on a new thread, to the next address of the
	 * connecting manager.
	 */
	public void doConnectThread() {
		startConnect(null, 0, -1);
	}

	public void doReconnect() {
		doConnectThread();
	}

	/**
	 * Connects to the given address, one a UDP probe answered.
	 */
	public void ConnectTask(String ip, String port) {
		startConnect(ip, Integer.parseInt(port), -1);
	}

	/**
	 * Reconnects only when the link is down or has been silent for longer than three keep-alive (30 s)
	 * periods.
	 */
	public void eventConnect(WSSConstant.RECONNECT_TYPE type) {
		WSUtil.saveLog("WSCON_eventConnect", type.toString());
		scheduleAlarm();
		if (!isConnected() || new Date().getTime() - latestReceiveTime > ALARM_TIME) {
			doConnectThread();
		}
	}

	public void serviceWork(final WSSMessenger wssw) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				serviceWorkSync(wssw);
			}
		});
	}

	public void serviceWorkSync(WSSMessenger wssw) {
		try {
			JSONObject json = wssw.work(new WSSData());
			if (json == null) {
				return;
			}
			boolean mpsWork = SailingWorkChecker.SocketCheck(json);
			if (mpsWork) {
				WSUtil.setStatus(WSStatusTypeEnum.MpsWorkData, "Y");
			}
			sendForMPS(mpsWork, json);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
		}
	}

	/**
	 * On the premium (MPS) line a work it carries goes LZMA-packed behind "MPS" and ends with
	 * MPSEOL; everything else goes as one plain line.
	 */
	public void sendForMPS(boolean garrageMpsData, JSONObject serverjson) throws WSException {
		try {
			Ipport ip = ipport;
			if (ip == null || !ip.isConnected()) {
				WSUtil.saveLog("WSCON_notConnected", serverjson.toString());
				return;
			}
			if (garrageMpsData && WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")) {
				String work = serverjson.getJSONObject("header").getString("work");
				String csv = JsonCsvConverter.JsonCsvConvert(work, serverjson.toString());
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bos.write("MPS".getBytes("UTF-8"));
				bos.write(WSZip.encode(csv.getBytes("UTF-8")).zipByte);
				bos.write(WSConfig.MPSEOL.getBytes("UTF-8"));
				ip.send(bos.toByteArray());
			} else {
				ip.sendLine(serverjson.toString());
			}
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	/**
	 * dropped is -1 for a connect asked for, else the round of a link that dropped by itself: its
	 * reconnect starts only while no other connect or forced disconnect has come since, and its
	 * first attempt waits as a retry does.
	 */
	private void startConnect(final String ip, final int port, final int dropped) {
		final int round;
		synchronized (this) {
			if (dropped >= 0 && dropped != connectRound) {
				return;
			}
			round = ++connectRound;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// what the main looper delivers after this was sent after it
			sparedRound = round;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (sparedRound == round) {
						sparedRound = -1;
					}
				}
			});
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				connectLoop(round, ip, port, dropped >= 0);
			}
		}).start();
	}

	private void connectLoop(int round, String ip, int port, boolean pause) {
		boolean retry = false;
		while (round == connectRound) {
			if (pause) {
				connectionTryTime++;
				try {
					// 2, 4, 8 ... seconds, at most a minute
					Thread.sleep(Math.min(60000L, 1000L << Math.min(connectionTryTime, 6)));
				} catch (InterruptedException e) {
					return;
				}
			}
			if (connect(round, ip, port, retry)) {
				return;
			}
			retry = pause = true;
		}
	}

	private boolean connect(int round, String ip, int port, boolean retry) {
		synchronized (connectLock) {
			return connectLocked(round, ip, port, retry);
		}
	}

	private boolean connectLocked(int round, String ip, int port, boolean retry) {
		if (round != connectRound) {
			return true;
		}
		closeSocket();
		// A blacklisted device stays off the server.
		if (!WSUtil.getStatus(WSStatusTypeEnum.blackListKey).isEmpty()) {
			return true;
		}
		final Ipport ipp = new Ipport();
		try {
			if (ip == null) {
				// Otherwise the refresh keeps the current type and its address.
				if (retry || WSSConnectingManager.getInstance().getCurrentConnectionType() == WSSConnectionType.NONE) {
					WSSConnectingManager.getInstance().tryNext();
				}
				ip = WSUtil.getStatus(WSStatusTypeEnum.c_ip);
				port = Integer.parseInt(WSUtil.getStatus(WSStatusTypeEnum.c_port));
			}
			ipp.setLinger(false);
			ipp.setSSLStartMode(3);
			ipp.setTimeout(60);
			ipp.addIpportEventListener(new SocketListener() {
				@Override
				public void disconnected(IpportDisconnectedEvent e) {
					// Only a link that dropped by itself is told (as a failed connection, which the
					// transmission setting would take for its new link failing) and retried; one
					// closed here on purpose is neither, and a forced disconnect waits for the next
					// explicit connect.
					if (ipp == ipport) {
						super.disconnected(e);
						if (!WSUtil.getStatus(WSStatusTypeEnum.disconnectViewYN).equals("Y")) {
							startConnect(null, 0, round);
						}
					}
				}
			});
			ipp.setRemoteHost(ip);
			ipp.setRemotePort(port);
			ipp.setEOL(port == WSConfig.MPSport ? WSConfig.MPSEOL : "\n");
			ipp.config("MaxLineLength=4194304");
			ipp.setConnected(true);
			if (!ipp.isConnected()) {
				connectionFailSendIntent();
				return false;
			}
			// auth goes first, before any worker's message can use the link
			auth(ipp);
			ipport = ipp;
			if (round != connectRound || !ipp.isConnected()) {
				// dropped or superseded meanwhile
				closeSocket();
				return round != connectRound;
			}
			setLatestReceiveTime();
			LocalBroadcastManager.getInstance(WithSeaApp.getContext()).sendBroadcast(new Intent("com.mellevan.SERVER_CONNECT_SUCCESS_INTENT"));
			return true;
		} catch (Exception e) {
			ipport = null;
			ipp.disconnect();
			WSUtil.saveLog("WSCON_connectFail", ip + ":" + port + " " + e);
			connectionFailSendIntent();
			return false;
		}
	}

	/**
	 * Sends auth when an account is logged in; the server answers PIKInfo.
	 */
	private void auth(Ipport ipp) throws Exception {
		String token = WSUtil.getStatus(WSStatusTypeEnum.token);
		if (token.isEmpty()) {
			return;
		}
		WSSMessgeMaker maker = new WSSMessgeMaker();
		maker.setHeader(WSPrtclHeader.work, "auth");
		maker.setHeader(WSPrtclHeader.accountSeq, WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
		maker.setBody(WSPrtclAuth.appCode, WSConfig.appCode);
		maker.setBody(WSPrtclAuth.userID, WSUtil.getStatus(WSStatusTypeEnum.userid));
		maker.setBody(WSPrtclAuth.fcmToken, WSUtil.getStatus(WSStatusTypeEnum.fcmToken));
		maker.setBody(WSPrtclAuth.userPIK, WSUtil.getStatus(WSStatusTypeEnum.pik));
		maker.setBody(WSPrtclAuth.machineKey, WSUtil.getStatus(WSStatusTypeEnum.machineKey));
		maker.setBody(WSPrtclAuth.userToken, token);
		maker.setBody(WSPrtclAuth.loginTime, WSUtil.getStatus(WSStatusTypeEnum.loginTime));
		ipp.sendLine(maker.getMESSAGE(WSPrtclHeader.class, WSPrtclAuth.class).toString());
	}

	private void closeSocket() {
		Ipport ip = ipport;
		ipport = null;
		if (ip != null) {
			// its SocketListener is not told of a close made here
			WSUtil.setStatus(WSStatusTypeEnum.isSocketAuthed, "N");
			try {
				ip.disconnect();
				ip.dispose();
			} catch (Exception e) {
				WSUtil.saveExceptionInfo(e);
			}
		}
	}
}
