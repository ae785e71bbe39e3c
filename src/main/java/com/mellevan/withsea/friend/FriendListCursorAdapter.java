/*
 * Binds rows of a friend list cursor into a list row layout and gives the list a section index for
 * fast scrolling. bindView reads one cursor row, hides every optional header and panel, then turns
 * back on the parts that row needs: the own-profile block with its SMS and partner panels, a group
 * header at the first row of each group, a search header, and a place-and-date line.
 * getPositionForSection scans the adapter's own cursor, so it moves the same cursor that bindView
 * and the item click listener read. getSections gives the labels that section indexes refer to.
 */
package com.mellevan.withsea.friend;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.SailingManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.partner.PartnerListActivity;
import com.mellevan.withsea.sms.SMSListActivity;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.JamoUtils;
import com.mellevan.withsea.util.WSUtil;

import java.util.Locale;

public class FriendListCursorAdapter extends CursorAdapter implements SectionIndexer {

    /**
     * Kept so click handlers can start activities and so colours and drawables can be read outside
     * bindView's own context argument.
     */
    private Context ctx;

    public FriendListCursorAdapter(Context context, Cursor cursor) {
        // Passing false turns off automatic requery, so the caller must swap or change the cursor
        // to refresh the list.
        super(context, cursor, false);
        this.ctx = context;
    }

    /**
     * Every column read below must exist in the cursor: getColumnIndex returns -1 for a missing
     * column and getString then throws, which the outer catch logs, leaving the row partly bound.
     */
    @Override
    public void bindView(View rv, Context context, Cursor friendscursor) {

        /**
         친구 검색 결과 목록 표시 여부
         */
        String search = "";

        try {
            String tid = "", rowid = "", accountseq = "", friendseq = "", name = "", nickname = "", lastplacedate = "", lastplace = "";
            String isnew = "";
            String pmessage = "";
            String tfavor = "", tnew = "";
            StringBuilder rdate_buf = new StringBuilder();

            tid = friendscursor.getString(friendscursor.getColumnIndex("tid"));
            rowid = friendscursor.getString(friendscursor.getColumnIndex("rowid"));
            accountseq = friendscursor.getString(friendscursor.getColumnIndex("ACCOUNTSEQ"));
            friendseq = friendscursor.getString(friendscursor.getColumnIndex("FRIENDSEQ"));
            name = friendscursor.getString(friendscursor.getColumnIndex("NAME"));
            nickname = friendscursor.getString(friendscursor.getColumnIndex("NICKNAME"));
            pmessage = friendscursor.getString(friendscursor.getColumnIndex("PROFILEMESSAGE"));
            lastplacedate = friendscursor.getString(friendscursor.getColumnIndex("LASTPLACEDATE"));
            lastplace = friendscursor.getString(friendscursor.getColumnIndex("LASTPLACE"));
            tfavor = friendscursor.getString(friendscursor.getColumnIndex("TFAVOR"));
            tnew = friendscursor.getString(friendscursor.getColumnIndex("TNEW"));
            isnew = friendscursor.getString(friendscursor.getColumnIndex("ISNEW"));
            search = friendscursor.getString(friendscursor.getColumnIndex("SEARCH"));

            TextView s_favor = rv.findViewById(R.id.section_favor);
            TextView s_new = rv.findViewById(R.id.section_newfriend);
            TextView s_normal = rv.findViewById(R.id.section_normal);
            TextView s_search = rv.findViewById(R.id.section_search);
            TextView s_myprofile = rv.findViewById(R.id.section_myprofile);
            View s_line = rv.findViewById(R.id.section_line);

            ImageView iv = rv.findViewById(R.id.profile_pic);
            TextView fseq = rv.findViewById(R.id.friendseq);
            TextView rname = rv.findViewById(R.id.rowName);
            TextView rmsg = rv.findViewById(R.id.rowMsg);
            TextView rdate = rv.findViewById(R.id.rowDateStr);
            ViewGroup smsLayout = rv.findViewById(R.id.sms_layout);
            ViewGroup partnerLayout = rv.findViewById(R.id.partner_layout);
            ViewGroup recommendFriendLayout = rv.findViewById(R.id.recommend_friend_layout);
            ViewGroup layout_info = rv.findViewById(R.id.list_friend_info_layout);

            fseq.setTag(friendseq);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(FriendModel.getProfilePic(friendseq));
            // A non-empty nickname takes the place of the name.
            name = (nickname == null || nickname.isEmpty()) ? name : nickname;
            rname.setText(name);
            rmsg.setVisibility(View.INVISIBLE);

            if (!pmessage.isEmpty()) {
                rmsg.setVisibility(View.VISIBLE);
                rmsg.setText(pmessage);
            }

            // Rows are recycled, so every optional header and panel is hidden first and then shown
            // only where this row needs it; without this a reused row would keep another friend's
            // headers.
            s_favor.setVisibility(View.GONE);
            s_new.setVisibility(View.GONE);
            s_normal.setVisibility(View.GONE);
            s_search.setVisibility(View.GONE);
            s_line.setVisibility(View.GONE);
            s_myprofile.setVisibility(View.GONE);
            smsLayout.setVisibility(View.GONE);
            partnerLayout.setVisibility(View.GONE);
            recommendFriendLayout.setVisibility(View.GONE);

            // The row is the user's own profile only when its friend and account numbers match
            // outside a search. Its place comes from the stored status and not from the cursor,
            // and its date text gets its own colour.
            if (accountseq.equals(friendseq) && search.equals("n")) {
                s_myprofile.setVisibility(View.VISIBLE);
                lastplace = WSUtil.getStatus(WSStatusTypeEnum.placeName);
                rdate.setTextColor(ctx.getResources().getColor(R.color.color_friendlist_mineshore));

                String place = WSUtil.getStatus(WSStatusTypeEnum.place);
                if (place.equals("VESSEL")) {
                    smsLayout.setVisibility(View.VISIBLE);
                }

                if (lastplace.equalsIgnoreCase("SHORE") || lastplace.isEmpty()) {
                    SailingManager.setSailingFriendList(true, (ViewGroup) rv);
                } else {
                    SailingManager.setSailingFriendList(false, (ViewGroup) rv);
                }

                // Partner Add Function Section
                partnerLayout.setVisibility(View.VISIBLE);

                // The count sets the partner panel's label: with no partners it shows the
                // add-partner label, and the panel is hidden when the stored place is MPS.
                final int partner_count = FriendModel.getFriendCount("1", "Y");
                TextView partner_cnt_txt = partnerLayout.findViewById(R.id.partner_count);
                partner_cnt_txt.setText(String.valueOf(partner_count));
                // 파트너가 한명이라도 등록 되어 있는경우 리스트 표시 문구
                if (partner_count == 0) {
                    if (WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS")) {
                        partnerLayout.setVisibility(View.GONE);
                    }
                    TextView my_partner_lbl = partnerLayout.findViewById(R.id.my_partner_label);
                    my_partner_lbl.setText(R.string.label_add_new_partner);
                } else {
                    TextView my_partner_lbl = partnerLayout.findViewById(R.id.my_partner_label);
                    my_partner_lbl.setText(R.string.label_my_partner);

                }

            } else {
                rdate.setTextColor(ctx.getResources().getColor(R.color.T_C_main_lev2));
                if (lastplace.equalsIgnoreCase("SHORE") || lastplace.isEmpty()) {
                    SailingManager.setSailingFriendList(true, (ViewGroup) rv);
                } else {
                    SailingManager.setSailingFriendList(false, (ViewGroup) rv);
                }
            }

            // A group header is drawn only on the row where the tid and rowid columns match,
            // outside a search and not on the own profile. Favourite takes precedence over new,
            // and new over normal, so a row flagged both TFAVOR and TNEW gets only the favourite
            // header.
            if (tid.equals(rowid) && search.equals("n") && !accountseq.equals(friendseq)) {
                if (tfavor.equals("y")) {
                    s_line.setVisibility(View.VISIBLE);
                    s_favor.setVisibility(View.VISIBLE);
                } else if (tnew.equals("y")) {
                    s_line.setVisibility(View.VISIBLE);
                    s_new.setVisibility(View.VISIBLE);
                } else {
                    s_line.setVisibility(View.VISIBLE);
                    s_normal.setVisibility(View.VISIBLE);
                }
            }

            // Search results need the cursor to be a FriendCursorWrapper; the header shows once,
            // above its first position.
            if (search.equals("y")) {
                if (((FriendCursorWrapper) friendscursor).isFirstPosition()) {
                    s_search.setVisibility(View.VISIBLE);
                }
            }


            // The place label is chosen in order: the user's own account shows its stored place;
            // SHORE and MPS show as they are; a friend whose location is not shared, or is shared
            // with the vessel info view not set to Y, shows "Vessel"; otherwise the real place.
            // For example a friend who does not share location shows "Vessel (…)" with the
            // formatted date.
            if (lastplace != null && !lastplace.isEmpty() && !lastplace.equals("null")) {
                String place_nm = "";

                if (WSUtil.getStatus(WSStatusTypeEnum.accountSeq).equals(friendseq))
                    place_nm = lastplace;
                else if (lastplace.equals("SHORE") || lastplace.equals("MPS"))
                    place_nm = lastplace;
                else if (!FriendModel.getLocationShareFriend(friendseq).equals(FriendModel.LocationShareStatus.shared))
                    place_nm = "Vessel";
                else if (FriendModel.getLocationShareFriend(friendseq).equals(FriendModel.LocationShareStatus.shared) && !FriendModel.getVesselInfoView(friendseq).equals("Y"))
                    place_nm = "Vessel";
                else
                    place_nm = lastplace;

                // MPS in any letter case is shown as "Premium", so a stored place of "mps" with a
                // date becomes "Premium (date)".
                place_nm = (!TextUtils.isEmpty(place_nm) && place_nm.toUpperCase().equals("MPS")) ? "Premium" : place_nm;

                rdate_buf.append(place_nm);
                if (lastplacedate != null && !lastplacedate.isEmpty()) {
                    rdate_buf.append(" (").append(WSUtil.getSystemDateStr(lastplacedate)).append(")");
                }
                rdate.setText(rdate_buf.toString());
                // Only an exact upper-case SHORE hides the place line; the date text is still
                // built for it.
                if (place_nm.equals("SHORE")) rdate.setVisibility(View.GONE);
                else rdate.setVisibility(View.VISIBLE);
            } else {
                rdate.setText("");
            }

            // The panels open the SMS list, partner list and friend-add screens through the stored
            // context; the SMS handler catches and logs start failures.
            smsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent itnt = new Intent(ctx, SMSListActivity.class);
                        ctx.startActivity(itnt);
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            smsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent itnt = new Intent(ctx, SMSListActivity.class);
                        ctx.startActivity(itnt);

                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(new WSException(e));
                    }
                }
            });

            partnerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent itnt = new Intent(ctx, PartnerListActivity.class);
                    ctx.startActivity(itnt);
                }
            });

            recommendFriendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent itnt = new Intent(ctx, FriendAddActivity.class);
                    ctx.startActivity(itnt);
                }
            });
            // Only a Y flag (in any case) sets the highlight background; any other row has it
            // cleared, since rows are recycled.
            if (isnew != null && isnew.toUpperCase().equals("Y")) {
                rv.setBackground(ctx.getResources().getDrawable(R.color.C_sub_theme2));
            } else {
                rv.setBackground(null);
            }
        } catch (Exception e) {
            WSExceptionDefaultData dd = new WSExceptionDefaultData();
            dd.inputData("search", search);
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup vg) {

        // Returns null when the inflater service is not available or inflation throws; the error
        // is logged.
        View v = null;

        try {

            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (li != null) {
                // Inflated with the parent only for layout parameters and not attached, as a list
                // adapter requires.
                v = li.inflate(R.layout.friend_friend_list_row, vg, false);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return v;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        Cursor c = null;
        try {

            int[] sectioncode = new int[]{0x3131, 0x3134, 0x3137, 0x3139, 0x3141, 0x3142, 0x3145, 0x3147, 0x3148, 0X314a, 0X314b, 0X314c, 0X314d, 0X314e, 0x0061, 0x0066, 0x006b, 0x0074, 0x007a};

            if (sectionIndex == 0) {
                return 0;
            } else {
                int code = sectioncode[sectionIndex - 1];
                c = this.getCursor();
                int len = c.getCount();

                for (int i = 0; i < len; i++) {
                    int col;
                    String str;
                    char[] arr;

                    // Row 0 and rows flagged new, favourite or search are skipped. For the others
                    // the first character of the lower-cased nickname is mapped through
                    // JamoUtils.getJaMoArray before it is compared.
                    c.moveToPosition(i);
                    if (i != 0 &&
                            !c.getString(c.getColumnIndex("TNEW")).equals("y") &&
                            !c.getString(c.getColumnIndex("TFAVOR")).equals("y") &&
                            !c.getString(c.getColumnIndex("SEARCH")).equals("y")) {
                        col = c.getColumnIndex("NICKNAME");
                        str = c.getString(col).toLowerCase(Locale.ENGLISH);
                        arr = new char[]{str.charAt(0)};
                        char[] jarr = JamoUtils.getJaMoArray(arr);
                        char target = jarr[0];

                        // The scan stops at the first row whose code equals the section's code, or
                        // sorts past it within the same range, or lies above 0x314e. For example,
                        // if the first nickname starting with 'a' is at cursor row 7, section 15
                        // stops there.
                        if (target == code) {
                            break;
                        } else if (0x3131 <= code && code <= 0x314e && 0x3131 <= target && target <= 0x314e && code < target) {
                            break;
                        } else if (0x0061 <= target && target <= 0x007a && code < target) {
                            break;
                        } else if (0x314e < target) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        // The result is the cursor's final position plus one, so the example above returns 8. When
        // nothing matches, the scan ends on the last row and the result is the row count. The
        // adapter's cursor is left on that row.
        if (c != null) {
            return c.getPosition() + 1;
        } else {
            return 1;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {

        String[] sections = null;
        try {

            String mSections = "#ㄱㄴㄷㄹㅁㅂㅅㅇㅈㅊㅋㅌㅍㅎAFKTZ";
            sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
        return sections;
    }
}
