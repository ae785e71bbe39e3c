/*
 * Text view that, after each draw, cuts any text longer than maxLines lines and ends it with a
 * gray "more" label. onDraw calls remakeText, which reads the laid-out line offsets, rebuilds the
 * text as a shortened prefix plus expandText, colors that suffix and calls setText, replacing the
 * original text. setMaxLines keeps the field in step with TextView's own limit.
 */
package com.mellevan.withsea.withPOProom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class WithPOPMoreTextView extends TextView {
    ViewTreeObserver vto = null;
    int maxLines = 8;
    String expandText = " ...더보기";
    private Spannable WordtoSpan = null;


    public WithPOPMoreTextView(Context context) {
        super(context);
    }

    public WithPOPMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WithPOPMoreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        remakeText();
        Log.d("onDraw","onDraw!");
    }


    private  void remakeText(){

    if(getLineCount() > maxLines)
    {
        // Reads the end offsets of the second-to-last and last allowed lines, so maxLines must be
        // at least 2.
        int prevLineEndIndex = getLayout().getLineEnd(maxLines-2);
        int lineEndIndex = getLayout().getLineEnd(maxLines-1);

        Spannable WordtoSpan;
        // If the last kept line is longer than the label, its end is cut so the label fits: with
        // that line ending at offset 200, the prefix keeps 200 - length + 1 characters. Otherwise
        // only one character is dropped before the label.
        if((lineEndIndex - prevLineEndIndex) > expandText.length())
            WordtoSpan = new SpannableString(getText().subSequence(0, lineEndIndex-expandText.length()+1) + expandText);
        else
            WordtoSpan = new SpannableString(getText().subSequence(0, lineEndIndex-1) + expandText);

        int[][] states = {{android.R.attr.state_enabled}};
        int[] colors = {Color.rgb(0xB0, 0xB0, 0xB0)};
        ColorStateList colorList = new ColorStateList (states, colors);
        // The span covers exactly the appended label and draws it in light gray at the view's
        // current text size.
        WordtoSpan.setSpan(new TextAppearanceSpan(null, 0, (int) this.getTextSize(), colorList, null), WordtoSpan.length()-expandText.length() , WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.setText(WordtoSpan);
    }
}

    @Override
    public void setMaxLines(int maxlines){
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
    }


}
