/*
 * Presents a filtered view of a cursor: the constructor builds an index array that maps each
 * visible position to an underlying row, and every navigation method goes through moveToPosition,
 * which translates the position. With a blank filter, all rows stay in their order; otherwise only
 * rows whose nickname, or name when the nickname is empty, pass JamoUtils.isFilterContain remain.
 * Failures during setup are rethrown as WSException.
 */
package com.mellevan.withsea.friend;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.JamoUtils;

import org.apache.commons.lang.ArrayUtils;

public class FriendCursorWrapper extends CursorWrapper {

    /**
     * Only the first count entries are meaningful, because the array is sized to the unfiltered
     * row count.
     */
    private int[] index;
    private int count = 0;
    private int pos = 0;

    public FriendCursorWrapper(Cursor cursor, String filter) throws WSException {
        super(cursor);
        try {
            // Whitespace is stripped first, so a filter of only spaces counts as empty and shows
            // every row.
            filter = filter.replaceAll("\\s","");
            count = super.getCount();
            index = new int[count];
            if(filter.isEmpty()) {
                for (int i = 0; i < count; i++) {
                    index[i] = i;
                }
            }
            else {
                doFiltering(filter);
                // pos counted the matches, so with rows 1 and 3 of five matching, index starts
                // {1,3} and count becomes 2.
                count = pos;
                super.moveToFirst();
            }
            // Like a new cursor, the wrapper starts before its first row, so moveToNext gives row 0.
            pos = -1;
        } catch (Exception ex) {
            throw new WSException(ex);
        }
    }

    private void doFiltering(String filter) throws WSException {
        try {
            char[] filterarr = filter.toCharArray();
            char[] filterjamo = JamoUtils.getJaMoArray(filterarr);
            Character[] filterbox = ArrayUtils.toObject(filterjamo);
            for(int i=0; i < count; i++) {
                super.moveToPosition(i);
                int col = getColumnIndex("NICKNAME");
                String oristr = getString(col);
                if (oristr == null || oristr.isEmpty()) {
                    oristr = getString(getColumnIndex("NAME"));
                }
                boolean toAdd = JamoUtils.isFilterContain(filterarr, filterbox, oristr);
                if(toAdd) {
                    index[pos++] = i;
                }
            }
        } catch (Exception ex) {
            throw new WSException(ex);
        }
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(pos + offset);
    }

    public boolean moveToNext() {
        return moveToPosition(pos + 1);
    }

    public boolean moveToPrevious() {
        return moveToPosition(pos - 1);
    }

    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    public boolean moveToLast() {
        return moveToPosition(count - 1);
    }

    public boolean moveToPosition(int position) {
        // Out-of-range requests return false and leave pos unchanged; moveToPrevious from the
        // start tries -2 and fails.
        if (position >= count || position < 0) {
            return false;
        }
        pos = position;
        // Filtered position 1 in the example above moves the wrapped cursor to row 3.
        return super.moveToPosition(index[position]);
    }

    public int getCount() {
        return count;
    }

    public boolean isFirstPosition() {
        // getPosition is not overridden, so this compares the wrapped cursor's row with the first
        // kept row.
        return getPosition() == index[0];
    }
}
