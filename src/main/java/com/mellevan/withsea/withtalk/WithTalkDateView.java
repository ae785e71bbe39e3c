/*
 * A TextView that shows a timestamp as head text, formatted time, then tail text. The time arrives
 * as either epoch milliseconds or "yyyy-MM-dd HH:mm:ss" text and is moved from UTC+9 to the
 * device's zone before formatting. The text is built only in setTimeNumber(String), so setHead,
 * setTail and setFormat must be called before it to take effect.
 */
package com.mellevan.withsea.withtalk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mellevan.withsea.util.WSUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WithTalkDateView extends TextView {  
       
    private Paint paint = new Paint(); //텍스트 그려줄 페인트  
    private String dir = "L";          //문자방향  
    private String head = "";          //문자열 -- 머리  
    private String tail = "";          //문자열 -- 꼬리  
    private String date = "";          //문자열 -- 시간  
      
    private long timenumber = 0;        //Long분석 데이터  
      
    /**
     * getContext() works in this initializer because field initializers run after the super
     * constructor. The default is the device's time-of-day format, which follows its 12/24-hour
     * setting.
     */
    private java.text.DateFormat format = DateFormat.getTimeFormat(getContext());  
    /**
     * Namespace used to read the raw android:textColor value from the layout attributes.
     */
    private String androidns="http://schemas.android.com/apk/res/android";  
      
    public WithTalkDateView(Context context, AttributeSet attrs) {  
       super(context, attrs);  
      
       String textColor = attrs.getAttributeValue(androidns, "textColor");  
       if (textColor != null && !textColor.equals("")) {  
           // A literal colour such as "#FF0000" is parsed directly, while an "@" value is read as
           // a decimal resource id and resolved. Any other form leaves the paint's default colour.
           if (textColor.charAt(0) == '#') {  
               paint.setColor(Color.parseColor(textColor));  
           } else if (textColor.charAt(0) == '@') {  
               int resourceColor = Integer.parseInt(textColor.substring(1));  
               int color = context.getResources().getColor(resourceColor);  
               paint.setColor(color);  
           }  
       }  
       paint.setAntiAlias(true);                //안티앨리어싱 설정  
       // getTextSize() already reflects the layout's textSize because the super constructor has
       // applied the attributes.
       paint.setTextSize(getTextSize());    //기본텍스트 크기 적용  
    }  
      
    public void setHead(String head){  
       this.head = head;  
    }  
      
    public void setTail(String tail){  
       this.tail= tail;  
    }  
      
    public void setDir(String dir){  
       this.dir = dir;  
    }  
      
    public void setFormat(java.text.DateFormat format){  
       this.format = format;  
    }  
      
    /**
     * Stores the raw value only: no zone shift and no text update happen here.
     */
    public void setTimeNumber(long timenumber){  
       this.timenumber = timenumber;  
    }  
      
    public void setTimeNumber(String timenumber){  
       try {  
           // An all-digit string is taken as epoch milliseconds.
           this.timenumber = Long.parseLong(timenumber);  
       } catch (NumberFormatException e) {  
           this.timenumber = 0;  
           try {  
               // The fallback parse reads the text in the device's default time zone.
               SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());  
               Date to = transFormat.parse(timenumber);  
               this.timenumber = to.getTime();  
            } catch (ParseException e1) {  
               // Text that fits neither form ends as 0 and is still shifted and shown below.
               this.timenumber = 0;  
           }  
       }  
       try{
           // shift from UTC+9 to the device's time zone offset at that time (summer time included)
           this.timenumber = this.timenumber-32400000+TimeZone.getDefault().getOffset(this.timenumber);
           
           // The date field keeps the full string that was displayed.
           setText(this.date = this.head + this.format.format(new Date(this.timenumber)) + this.tail);
       }catch(Exception e){
           // On failure the exception is recorded and the view keeps its previous text.
           WSUtil.saveExceptionInfo(e);
       }
    }  
}
