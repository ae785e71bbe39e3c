/*
 * Draws a room's unread count as a filled circle of 10dp radius at the view's center, with the
 * number in white text on top. The count is set from outside and drawn only in onDraw.
 */
package com.mellevan.withsea.withtalkroom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.util.WSUtil;

/**
 * Badge with a room's unread message count; nothing is drawn for 0, and counts above 99 show
 * "99".
 */
public class WithTalkRoomListMessageNumberView extends View {
    private int number = 0;
    private final Paint mCirclePaint = new Paint();
    private final Paint mCircleNumberPaint = new Paint();

    public WithTalkRoomListMessageNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(context.getResources().getColor(R.color.C_accent_alarm));

        mCircleNumberPaint.setAntiAlias(true);
        mCircleNumberPaint.setColor(context.getResources().getColor(R.color.T_C_white));
        mCircleNumberPaint.setTextSize(WSUtil.dipToPx(10));
        mCircleNumberPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Only stores the value; the caller must invalidate the view to redraw, as the list adapter
     * does after setting it.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Zero or negative counts leave the view empty.
            if (number <= 0) {
                return;
            }
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            canvas.drawCircle(x, y, WSUtil.dipToPx(10), mCirclePaint);
            // Counts of 100 and above are capped: 150 draws "99", while 42 draws "42".
            String text = (number < 100) ? String.valueOf(number) : "99";
            // Because Paint.Align.CENTER centers the text on x, only the baseline needs moving:
            // 4dp below the center brings the 10dp digits roughly to the middle of the circle.
            canvas.drawText(text, x, y + WSUtil.dipToPx(4), mCircleNumberPaint);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }
}
