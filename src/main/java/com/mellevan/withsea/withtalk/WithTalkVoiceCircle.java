package com.mellevan.withsea.withtalk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.util.WSUtil;

/**
 * Ring that fills clockwise from the top up to angle degrees while a voice message is recorded;
 * WithTalkVoiceCircleAnimation moves the angle.
 */
public class WithTalkVoiceCircle extends View {
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private float angle = 0;

    public WithTalkVoiceCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(WSUtil.dipToPx(4));
        paint.setColor(context.getResources().getColor(R.color.color_voice_alert));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // -90 starts the arc at twelve o'clock.
        canvas.drawArc(rect, -90, angle, false, paint);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }
}
