package com.mellevan.withsea.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.model.withpop.WithPOPReplyModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.withtalkroom.WithTalkRoomAdapterManager;

/**
 * Helpers shared by the models.
 */
public class WSModel {

    /**
     * Ends a model's database work: closes the cursor. The database and the helper are the one
     * shared WSDBHelper's (WSDBHelperProxy), used by other threads and by cursors still bound to
     * lists, so they stay open.
     */
    public static void Close(Cursor c, SQLiteDatabase db, WSDBHelperProxy wsdb) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Same as above, for models that took a second database handle from the same helper.
     */
    public static void Close(Cursor c, SQLiteDatabase db, SQLiteDatabase db2, WSDBHelperProxy wsdb) {
        Close(c, db, wsdb);
    }

    /**
     * Count for the launcher badge: unread chat messages, posts and post replies.
     */
    public static int getViewCount(Context ctx) throws Exception {
        return WithTalkModel.getNotViewCount(WithTalkRoomAdapterManager.WiTalkRoomListType.ALL)
                + WithPOPModel.getNotViewCount()
                + WithPOPReplyModel.getNotViewCount();
    }
}
