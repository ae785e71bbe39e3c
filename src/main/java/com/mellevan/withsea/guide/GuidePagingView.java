/*
 * Draws the page indicator as a row of dots centred across the view: the dot for the current page
 * is filled, the others are outlined. The owner sets the count with setTotalPage, then updates
 * setPageIndex and calls invalidate on each page change. With zero pages nothing is drawn.
 */
package com.mellevan.withsea.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mellevan.withsea.R;
import com.mellevan.withsea.util.WSUtil;

public class GuidePagingView extends View {
	private Paint paint = new Paint();
	private int pageCount;
	private int pageIdx = 0;
	

	public GuidePagingView(Context context, AttributeSet attrs) {
		super (context, attrs);
	}
	
	
	public void setTotalPage(int pageCount) {
		this.pageCount = pageCount;
	}
	
	public void setPageIndex(int pageIdx) {
		this.pageIdx = pageIdx;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Dots are 20dp apart; at 1px per dp and width 1000, xStart = (1000+16)/2 − (5·20)/2 =
		// 458, so five dots sit at 458…538.
		int xStart = ((this.getWidth() + WSUtil.dipToPx(16))/2) - ((pageCount * WSUtil.dipToPx(20))/2);
		
		for (int idx = 0; idx < pageCount; idx++) {
			// Only outlined dots set a stroke width, and the paint keeps it for later dots.
			if (idx == pageIdx) paint.setStyle(Paint.Style.FILL_AND_STROKE);
			else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(WSUtil.dipToPx(2));
			}
			
			paint.setColor(this.getResources().getColor(R.color.color_guide_paging));
			canvas.drawCircle(xStart + WSUtil.dipToPx(idx * 20) , (this.getHeight()/2), WSUtil.dipToPx(5), paint);
		}
	}

}
