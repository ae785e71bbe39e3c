/*
 * Draws a filled circle badge holding a count, 10dp from the right edge and vertically centred,
 * over the normal TextView text. setNumber only stores the count: zero hides the badge, values of
 * 100 or more are drawn as 99, and since it does not invalidate, a change appears on the next
 * redraw.
 */
package com.mellevan.withsea.more;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mellevan.withsea.R;
import com.mellevan.withsea.util.WSUtil;

public class BoardListNumberView extends TextView {

    private int number=1;
    private final Paint mCirclePaint;
    private final Paint mCircleNumberPaint;

    public BoardListNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCirclePaint = new Paint();
        mCirclePaint.setColor(context.getResources().getColor(R.color.C_accent_alarm));

        mCircleNumberPaint = new Paint();
        mCircleNumberPaint.setAntiAlias(true);
        mCircleNumberPaint.setColor(context.getResources().getColor(R.color.color_withtalk_newmessage_text));
        mCircleNumberPaint.setTextSize(WSUtil.dipToPx(10));

    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (number == 0){
            return;
        }
        int x = getWidth() - WSUtil.dipToPx(10);
        int y = getHeight() / 2;
        // Two-digit counts start 6dp left of the circle centre instead of 4dp so the wider text
        // stays roughly centred, e.g. 42 starts at x minus 6dp; the baseline sits 3dp below
        // centre.
        int nx = x - WSUtil.dipToPx( number > 9 ? 6 : 4);
        int num = number >= 100 ? 99 : number;
        canvas.drawCircle(x, y, WSUtil.dipToPx(10), mCirclePaint);
        canvas.drawText(""+num, nx, y + WSUtil.dipToPx(3), mCircleNumberPaint);
    }
}
