/*
 * Orders room list entries by SENDDATE, newest first: compare parses both dates and compares the
 * second against the first, so a sort puts the most recent room at the top.
 */
package com.mellevan.withsea.withtalkroom;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.util.WSUtil;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

//SENDDATE를 비교하여 최신 날짜가 앞에 오도록 정렬한다.
 public class WithTalkRoomComparator<T> implements Comparator<T> { 
     Context ctx;
     SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA);
     public WithTalkRoomComparator(Context ctx) {
         this.ctx = ctx;
     }

     @Override
     public int compare(T before, T after) {
         int ret = 0;
         try{
             WithTalkRoomListModel wtmB = (WithTalkRoomListModel) before;
             WithTalkRoomListModel wtmA = (WithTalkRoomListModel) after;
             
             String dateB = wtmB.getSENDDATE();
             String dateA = wtmA.getSENDDATE();
             
             // Values shorter than 24 characters get ".000" appended, so a value with only whole
             // seconds (19 characters) matches the millisecond pattern.
             if(dateB.length() < 24)
             {
                 dateB = dateB + ".000";
             }
             
             if(dateA.length() < 24)
             {
                 dateA = dateA + ".000";
             }
             
             Date bd = dformat.parse(dateB);
             Date ad = dformat.parse(dateA);
             // Comparing after to before reverses the natural order: if after is later, the result
             // is positive and after sorts first. A parse failure or null date is logged and
             // returns 0, treating the pair as equal.
             ret = ad.compareTo(bd);
        }catch(Exception e) {
        		WSUtil.saveExceptionInfo(new WSException(e));
        }
        return ret;
     }
    
 }
