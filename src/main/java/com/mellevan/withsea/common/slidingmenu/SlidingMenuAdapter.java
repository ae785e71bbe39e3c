package com.mellevan.withsea.common.slidingmenu;

/**
 * What the app's sliding screens need from a sliding menu library, so they do not depend on one.
 * triggerAction forwards an activity call (by name, with its argument) and returns its result.
 */
public interface SlidingMenuAdapter {

    void init(Object option);

    Object triggerAction(String action, Object param);

    void open();

    void close();

    void setOnOpenedListener(MenuOpenedListener listener);

    void setOnClosedListener(MenuClosedListener listener);
}
