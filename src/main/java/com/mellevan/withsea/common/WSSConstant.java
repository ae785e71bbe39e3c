package com.mellevan.withsea.common;

/**
 * Constants shared by the service side.
 */
public class WSSConstant {

    /**
     * Why WSServerConnector.eventConnect is asked to reconnect.
     */
    public enum RECONNECT_TYPE {
        /** the network changed (connectivity broadcast or receiver) */
        NETWORK_CHANGE_RECONNECT,
        /** periodic nudge from the alarm or the scheduled job */
        IDLE_MAINTENANCE
    }
}
