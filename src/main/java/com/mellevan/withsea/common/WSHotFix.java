package com.mellevan.withsea.common;

/**
 * Held by MainActivity, which creates it once its screen is set up. It carries no fix at
 * present.
 */
public class WSHotFix {

    public WSHotFix() {
    }
}
