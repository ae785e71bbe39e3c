/*
 * A VideoView that always measures itself to the default display's full pixel width and height,
 * ignoring the parent's measure specs and the video's own dimensions.
 */
package com.mellevan.withsea.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.VideoView;

public class WithtalkVideoView extends VideoView {

    public WithtalkVideoView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Display dis = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        setMeasuredDimension(dis.getWidth(), dis.getHeight());
    }
}
