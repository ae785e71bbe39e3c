/*
 * Turns accelerometer readings into an SOS send. init() tears down any running instance and, when
 * the SOS service is in use, creates one that binds WSService, registers for accelerometer events
 * and starts position tracking; stop() undoes these three steps. For each reading, the total
 * g-force is checked against the threshold. Close readings are merged into one jolt, and enough
 * jolts in a row call sendSos. sendSos reads the stored position and receiver list and hands a
 * SosSendWorker to the connection. init and disable are synchronized on the class, and each
 * replaces or clears the single instance.
 */
package com.mellevan.withsea.sos;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.services.ServiceModel;
import com.mellevan.withsea.model.sos.SOSReceiverModel;
import com.mellevan.withsea.service.WSSConnection;
import com.mellevan.withsea.service.WSService;
import com.mellevan.withsea.sos.serviceworker.SosSendWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Sends an SOS when the phone is shaken hard, while the SOS service is in use. init() (re)starts
 * the detection from the stored service setting, disable() stops it. A shake is SHAKE_COUNT
 * jolts above SHAKE_THRESHOLD_GRAVITY within SHAKE_COUNT_RESET_TIME_MS; after a send, further
 * shakes are ignored for SOS_SEND_INTERVAL_MS. The position comes from SOSLocationListener.
 */
public class SosShakingManager implements SensorEventListener {

    /**
     * In multiples of Earth gravity; a phone lying still reads about 1 g, so only a strong jolt
     * passes 2.7.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7F;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    /**
     * The count starts over when more than this has passed since the previous counted jolt, not
     * since the first one.
     */
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;
    private static final int SHAKE_COUNT = 3;
    /**
     * Minimum gap between two shake-triggered sends: one minute.
     */
    private static final long SOS_SEND_INTERVAL_MS = 60 * 1000;

    /** senderStatus of a shake SOS: 1 = the sender answers (see WSPrtclSosSend). */
    private static final String SENDER_STATUS = "1";

    /**
     * The running manager, or null; only init and disable change it.
     */
    private static SosShakingManager instance = null;

    private SensorManager sensorManager;
    private SOSLocationListener locationListener = new SOSLocationListener();
    /**
     * Each instance has its own connection; work() hands workers to the bound WSService.
     */
    private WSSConnection mConnection = new WSSConnection();

    /**
     * Starts at 0, so the first jolt after start always counts, and lastSendTime 0 lets the first
     * trigger send at once.
     */
    private long shakeTime = 0;
    private int shakeCount = 0;
    private long lastSendTime = 0;

    private SosShakingManager() {
    }

    public static synchronized void init() throws WSException {
        try {
            // Stopping first means a repeated init replaces the old instance instead of leaving a
            // second listener and binding behind.
            disable();
            if (ServiceModel.isUsed(ServiceModel.ServiceCode.SOS)) {
                instance = new SosShakingManager();
                instance.start();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public static synchronized void disable() throws WSException {
        try {
            if (instance != null) {
                // instance is cleared before stop, so even if stop throws, a later init starts
                // fresh.
                SosShakingManager running = instance;
                instance = null;
                running.stop();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void start() throws WSException {
        try {
            Context ctx = WithSeaApp.getContext();
            // BIND_AUTO_CREATE starts WSService if it is not running; this bind is paired with the
            // unbindService in stop.
            ctx.bindService(new Intent(ctx, WSService.class), mConnection, Context.BIND_AUTO_CREATE);
            sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Without an accelerometer, the service is still bound and the position tracked, but
            // no shake can trigger a send.
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
            locationListener.start();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void stop() throws WSException {
        try {
            sensorManager.unregisterListener(this);
            WithSeaApp.getContext().unbindService(mConnection);
            locationListener.remove();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            // Example: readings (20, 15, 9.81) give about 2.04, 1.53 and 1.0 g, so gForce is
            // sqrt(4.16 + 2.34 + 1.0), about 2.74, which passes 2.7; a phone at rest, at (0, 0,
            // 9.81), gives 1.0 and is ignored.
            float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
            float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
            float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
            double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
            if (gForce <= SHAKE_THRESHOLD_GRAVITY) {
                return;
            }

            long now = System.currentTimeMillis();
            // One jolt produces several readings above the threshold; they count once.
            if (shakeTime + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            // Example: jolts at 10000, 11000 and 12500 ms are each more than 500 ms apart and
            // within 3000 ms of the one before, so the count reaches 3 and an SOS is sent; a later
            // jolt at 16000 ms is 3500 ms after the last one and resets the count to 0 before
            // counting 1.
            if (shakeTime + SHAKE_COUNT_RESET_TIME_MS < now) {
                shakeCount = 0;
            }
            shakeTime = now;
            shakeCount++;

            // The count and the send time are set before sendSos, so a send that throws still
            // starts the one-minute pause.
            if (shakeCount >= SHAKE_COUNT && now - lastSendTime > SOS_SEND_INTERVAL_MS) {
                shakeCount = 0;
                lastSendTime = now;
                sendSos();
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The last fix is stored as "lat|lon" ("" without a fix); an empty msgBody makes the server
     * use its default SOS text.
     */
    private void sendSos() throws Exception {
        String latitude = "";
        String longitude = "";
        String[] gps = StringUtils.split(WSUtil.getStatus(WSStatusTypeEnum.sosGps), "|");
        // Anything other than exactly two parts leaves both coordinates empty.
        if (gps != null && gps.length == 2) {
            latitude = gps[0];
            longitude = gps[1];
        }
        // The receivers are joined by commas; an empty list gives an empty string.
        String sosReceiver = StringUtils.join(SOSReceiverModel.getSosReceiverList(), ",");

        // The toast shows as soon as the worker is handed over, without waiting for the send's
        // result.
        mConnection.work(new SosSendWorker(latitude, longitude, "", SENDER_STATUS, sosReceiver));
        Toast.makeText(WithSeaApp.getContext(), R.string.msg_sos_shake_sent, Toast.LENGTH_LONG).show();
    }
}
