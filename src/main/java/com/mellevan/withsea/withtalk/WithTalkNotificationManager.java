/*
 * Process-wide registry of open message pop-ups. It lets a new pop-up finish the earlier ones
 * before it registers itself. The lazily created instance is guarded by the class lock, and the
 * list by its own lock.
 */
package com.mellevan.withsea.withtalk;

import java.util.ArrayList;
import java.util.List;

public class WithTalkNotificationManager {
    private static WithTalkNotificationManager instance;
    private List<WithTalkNotificationActivity> box = new ArrayList<WithTalkNotificationActivity>();

    public static synchronized WithTalkNotificationManager getInstance() {
        if (instance == null) {
            instance =  new WithTalkNotificationManager();
        }

        return instance;
    }

    private WithTalkNotificationManager() {
    }

    public void clearPrev() {
        synchronized (box) {
            for (WithTalkNotificationActivity noti :box) {
                // finish only requests closing, so each activity's onDestroy runs later, after the
                // list has been cleared.
                noti.finish();
            }

            box.clear();
        }
    }

    public void addNoti(WithTalkNotificationActivity noti) {
        synchronized (box) {
            box.add(noti);
        }
    }
}
