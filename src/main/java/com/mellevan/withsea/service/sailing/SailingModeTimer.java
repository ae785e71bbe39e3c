/*
 * Schedules reconnects with a growing gap between attempts. The last check time and the current
 * step live in shared status values, so the schedule persists between calls and instances. Each
 * check compares the elapsed time against the current step's length. When the step has passed, it
 * stamps the time, moves the step one stage up the CheckTerm ladder, clears MpsWorkData, and asks
 * WSServerConnector to reconnect. Clearing MpsWorkData means the next MPS connect made by
 * UDPSender probes over UDP instead of connecting TCP directly.
 */
package com.mellevan.withsea.service.sailing;

import android.text.TextUtils;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.WSServerConnector;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.util.Date;

/**
 * singleton
 */
public class SailingModeTimer {

    private String LastUdpPlace = "";

    private SailingModeTimer() {

    }

    /**
     * The holder class is loaded only on the first call, so the instance is built lazily and once;
     * any failure is rethrown as WSException.
     */
    public static SailingModeTimer getInstance() throws WSException {
        try {
            return LazyHolder.INSTANCE;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private static class LazyHolder {
        private static final SailingModeTimer INSTANCE = new SailingModeTimer();
    }

    private static int requestTerm = 10 * 1000;

    /**
     * Does nothing until the current step's length has passed since the stored time; each call
     * that fires advances the step, so the gap grows up to one hour and stays there.
     */
    public void check() throws WSException {
        try {
            String lastTime = WSUtil.getStatus(WSStatusTypeEnum.mpsLastUdpCheckTime);
            String step = WSUtil.getStatus(WSStatusTypeEnum.mpsUdpCheckStep);
            // A step must already be stored; an empty one aborts the check with WSException.
            if (TextUtils.isEmpty(step)) {
                throw new Exception("check udp step error");
            }

            // With no stored time the gap is measured from 0, so the first check always fires.
            if (TextUtils.isEmpty(lastTime)) {
                lastTime = "0";
            }

            // The stored step must be an exact CheckTerm name; any other text makes valueOf throw,
            // which is rethrown as WSException.
            CheckTerm term = CheckTerm.valueOf(step);

            long nowTime = new Date().getTime();

            // Example: step FIVE_M, last time 1,000,000 and now 1,400,000 give 400,000 > 300,000,
            // so it reconnects and stores TEN_M; at now 1,200,000 the gap is 200,000 and nothing
            // happens.
            if ((nowTime - Long.parseLong(lastTime)) > term.getValue()) {
                WSUtil.setStatus(WSStatusTypeEnum.MpsWorkData, "N");
                WSUtil.setStatus(WSStatusTypeEnum.mpsLastUdpCheckTime, nowTime + "");
                WSUtil.setStatus(WSStatusTypeEnum.mpsUdpCheckStep, term.next().toString());
                WSUtil.saveLog("SailingModeTimerConnect", step);
                WSServerConnector.getInstance().doReconnect();
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public enum CheckTerm {
        RIGHT_OFF(1000l),
        FIVE_M(300000l),
        TEN_M(600000l),
        TWENTY_M(1200000l),
        THIRTY_M(1800000l),
        ONE_H(3600000l);

        private final long value;

        CheckTerm(long i) {
            this.value = i;
        }

        public long getValue() {
            return this.value;
        }

        /**
         * Maps each step to the next longer one; ONE_H maps to itself, so the ladder tops out
         * there.
         */
        public CheckTerm next() {
            if (this == CheckTerm.RIGHT_OFF) return CheckTerm.FIVE_M;
            if (this == CheckTerm.FIVE_M) return CheckTerm.TEN_M;
            if (this == CheckTerm.TEN_M) return CheckTerm.TWENTY_M;
            if (this == CheckTerm.TWENTY_M) return CheckTerm.THIRTY_M;
            if (this == CheckTerm.THIRTY_M) return CheckTerm.ONE_H;
            if (this == CheckTerm.ONE_H) return CheckTerm.ONE_H;
            return CheckTerm.FIVE_M;
        }
    }
}
