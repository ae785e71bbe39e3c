package com.mellevan.withsea.withtalkroom;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;
import com.mellevan.withsea.util.WSUtil;
import com.mellevan.withsea.withtalk.WithTalkDateView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 내용 : WithTalk 방 목록 어댑터
 */
public class WithTalkRoomListAdapter extends CursorAdapter {
    /**
     * Auto-requery is turned off; the cursor must be swapped or changed by the caller to refresh
     * the list.
     */
    public WithTalkRoomListAdapter(Context context, Cursor c) {
        super(context, c, false);
    }
    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        try {
            /*컬럼값 받기*/
            String roomseq = cursor.getString(cursor.getColumnIndex("ROOMSEQ"));
            String roomkind = cursor.getString(cursor.getColumnIndex("ROOMKIND"));
            String isfile = cursor.getString(cursor.getColumnIndex("ISFILE"));
            String msgtype = cursor.getString(cursor.getColumnIndex("MSGTYPE"));
            String roomname = cursor.getString(cursor.getColumnIndex("ROOMNAME"));
            String senddate = cursor.getString(cursor.getColumnIndex("SENDDATE"));
            String joins = cursor.getString(cursor.getColumnIndex("JOINS"));
            String msgbody = cursor.getString(cursor.getColumnIndex("MSGBODY"));
            String isAlarm = cursor.getString(cursor.getColumnIndex("ISALARM"));
            int notreadmsgcount = cursor.getInt(cursor.getColumnIndex("NOTREADMSGCOUNT"));

            /*화면 초기화*/
            View roomseqview = view.findViewById(R.id.roomseq);
            ImageView iv = (ImageView) view.findViewById(R.id.profile_pic);
            TextView s_roomname = (TextView) view.findViewById(R.id.rowName);
            TextView s_msg = (TextView) view.findViewById(R.id.rowMsg);
            ImageView voice_img = (ImageView) view.findViewById(R.id.voiceImage);
            ImageView video_img = (ImageView) view.findViewById(R.id.videoImage);
            ImageView s_img = (ImageView) view.findViewById(R.id.rowImage);
            ImageView noticeClear = (ImageView) view.findViewById(R.id.notice_clear);
            WithTalkDateView s_date = (WithTalkDateView) view.findViewById(R.id.rowDate);
            WithTalkRoomListMessageNumberView s_count = (WithTalkRoomListMessageNumberView) view.findViewById(R.id.number);
            TextView groupCount = (TextView) view.findViewById(R.id.group_count);

            /* 단체 대화방인 경우 그룹 카운트 표시*/
            if(roomkind.equals("G")){
                groupCount.setVisibility(View.VISIBLE);
                if (joins ==null) joins="";
                // Member count is the comma-separated joins plus one; for example "a,b" shows 3.
                // StringUtils.split ignores empty tokens, so "" shows 1.
                groupCount.setText(""+(StringUtils.split(joins,",").length+1));
            }else{
                groupCount.setVisibility(View.GONE);

            }

            /*프로필 사진 설정*/
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(WithTalkRoomModel.getRoomPic(roomseq, cursor.getString(cursor.getColumnIndex("JOINSACCOUNT"))));

            // Fallback name order: roomname, then the raw joins string, then the unknown label.
            if(roomname ==null||roomname.isEmpty()) {
                if (joins!=null && !joins.equals("")) {
                    roomname = joins;
                } else {
                    String unKnow = ctx.getResources().getString(R.string.label_unknown);
                    roomname = unKnow;
                }
            }
            s_roomname.setText(roomname);

           s_count.setNumber(notreadmsgcount);
            s_count.invalidate();

            s_msg.setText(WSUtil.clearCodeString(msgbody));
            s_date.setDir("R");

            // Compares the date of senddate (the server's UTC+9) in the phone's zone with today's
            // date; a match shows only the time, anything else shows the app date format. This
            // assumes senddate starts with yyyy-MM-dd.
            SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
            String today = transFormat.format(new Date());
           // StringUtils.substring returns null for a null senddate, and calling equals on that
           // null throws.
           if (StringUtils.substring(WSUtil.getBySecondFromDateStr(senddate), 0, 10).equals(today)) {
                s_date.setFormat(DateFormat.getTimeFormat(ctx));
            }else{
                s_date.setFormat(WSUtil.getAppDateFormat());
            }
            // The time is formatted as it is set, so it is set after the format.
            s_date.setTimeNumber(senddate);
            s_date.invalidate();

            // Only an exact "N" shows the muted-notification icon.
            if(isAlarm.equals("N")){
                noticeClear.setVisibility(View.VISIBLE);
            } else{
                noticeClear.setVisibility(View.GONE);
            }

            // The room sequence is stored as a tag so click handlers can read it from the row.
            roomseqview.setTag(roomseq);

            // For file messages the preview text is replaced by a label. Other msgtype values
            // leave the icon visibility from the row's earlier use, and the text shows the cleaned
            // body.
            if(isfile.equals("Y")){
                if(msgtype.equals("05")) {
                    s_img.setVisibility(View.VISIBLE);
                    voice_img.setVisibility(View.GONE);
                    video_img.setVisibility(View.GONE);
                    s_msg.setText(ctx.getResources().getString(R.string.label_picture));
                }else if(msgtype.equals("14")){
                    s_img.setVisibility(View.GONE);
                    voice_img.setVisibility(View.VISIBLE);
                    video_img.setVisibility(View.GONE);
                    s_msg.setText(ctx.getResources().getString(R.string.label_voice_msg));
                }else if(msgtype.equals("15")){
                    s_img.setVisibility(View.GONE);
                    voice_img.setVisibility(View.GONE);
                    video_img.setVisibility(View.VISIBLE);
                    s_msg.setText(ctx.getResources().getString(R.string.label_video));
                }
            }else {
                s_img.setVisibility(View.GONE);
                voice_img.setVisibility(View.GONE);
                video_img.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.withtalk_withtalkroom_list_row, parent, false);
        return v;
    }
}
