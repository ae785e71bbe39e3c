/*
 * Orders gallery grid items by selected index, ascending, so sorting a selection lists the items
 * in the order they were picked. Both arguments must be GalleryGridModel; a failed cast or a null
 * index is logged, and the pair then compares as equal (0).
 */
package com.mellevan.withsea.gallery;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.gallery.GalleryGridModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.Comparator;

public class GalleryComparator<TA> implements Comparator<TA> {
    @Override
    public int compare(TA before, TA after) {
        int ret = 0;
        try {
            GalleryGridModel ggmB = (GalleryGridModel) before;
            GalleryGridModel ggmA = (GalleryGridModel) after;

            Integer idxB = ggmB.getSelectedIdx();
            Integer idxA = ggmA.getSelectedIdx();
            ret = idxB.compareTo(idxA);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return ret;
    }
}
