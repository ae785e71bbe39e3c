package com.mellevan.withsea.common.slidingmenu;

/**
 * Told when the sliding menu has finished opening.
 */
public interface MenuOpenedListener {
    void onOpened();
}
