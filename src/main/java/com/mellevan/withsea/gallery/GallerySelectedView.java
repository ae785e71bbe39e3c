/*
 * Draws a filled circle with a 1-based pick number near the top-right corner of a selected grid
 * cell; an index of -1 draws nothing.
 */
package com.mellevan.withsea.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.util.WSUtil;

public class GallerySelectedView extends View {
    /**
     * Set by the adapter: the 0-based pick order, or -1 for no number.
     */
    private int idx = 0;
    private final Paint mCirclePaint = new Paint();
    private final Paint mCircleNumberPaint;

    public GallerySelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCirclePaint.setColor(context.getResources().getColor(R.color.C_accent_theme2));

        mCircleNumberPaint = new Paint();
        mCircleNumberPaint.setAntiAlias(true);
        mCircleNumberPaint.setColor(context.getResources().getColor(R.color.T_C_lev1));
        mCircleNumberPaint.setTextSize(WSUtil.dipToPx(10));
        mCircleNumberPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // The centre is at five-sixths of the width and one-sixth of the height, with integer
            // division applied first. For example, a 121x120 px view gives 121/6 = 20, times 5 =
            // 100, so the centre is (100, 20). The text baseline is drawn 4 dp below that centre.
            int x = getWidth() / 6 * 5;
            int y = getHeight() / 6;

            if (idx > -1) {
                canvas.drawCircle(x, y, WSUtil.dipToPx(10), mCirclePaint);
                canvas.drawText((idx + 1) + "", x, y + WSUtil.dipToPx(4), mCircleNumberPaint);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }
}
