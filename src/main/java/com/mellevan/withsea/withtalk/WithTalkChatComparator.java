/*
 * Orders chat items by their send date strings, parsing both to dates so that earlier messages
 * sort first. Each item is cast to WithTalkModel. A failed cast, a null date or an unparsable date
 * is saved, and that pair compares as equal.
 */
package com.mellevan.withsea.withtalk;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.util.WSUtil;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class WithTalkChatComparator<TA> implements Comparator<TA>{
    
    Context ctx;
    SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA);
    
    public WithTalkChatComparator(Context ctx){
        this.ctx = ctx;
    }
    
    @Override
    public int compare(TA before, TA after) {
        int ret = 0;
        try{
            WithTalkModel wtmB = (WithTalkModel)before;
            WithTalkModel wtmA = (WithTalkModel)after;
            
            String dateB = wtmB.getSENDDATE();
            String dateA = wtmA.getSENDDATE();
            
            // A value without milliseconds, 19 characters as yyyy-MM-dd HH:mm:ss, becomes 23
            // characters and fits the pattern. A value that already has milliseconds also gets the
            // suffix, but parse(String) reads only the leading match and ignores the extra text.
            if(dateB.length() < 24){
                dateB = dateB + ".000";
            }
            
            if(dateA.length() < 24){
                dateA = dateA + ".000";
            }
            
            Date bd = dformat.parse(dateB);
            Date ad = dformat.parse(dateA);
            
            // Negative when the first item is earlier, so sorting is ascending by time.
            ret = bd.compareTo(ad);
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return ret;
    }
}
