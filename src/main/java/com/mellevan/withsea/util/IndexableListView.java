package com.mellevan.withsea.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Friend list view. Its fast-scroll index comes from the adapter's sections (the friend cursor
 * adapter is a SectionIndexer), so the thumb shows the initial letter of the names passed.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
