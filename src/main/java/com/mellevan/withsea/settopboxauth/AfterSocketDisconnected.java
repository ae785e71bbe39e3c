package com.mellevan.withsea.settopboxauth;

/**
 * Called by the set-top box socket listener once its socket has disconnected.
 */
public interface AfterSocketDisconnected {
    void doAfter();
}
