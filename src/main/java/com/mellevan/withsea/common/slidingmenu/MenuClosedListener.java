package com.mellevan.withsea.common.slidingmenu;

/**
 * Told when the sliding menu has finished closing.
 */
public interface MenuClosedListener {
    void onClosed();
}
