/*
 * Static helpers used across the app, most of which read the application context from
 * WithSeaApp.getContext(), so that context must exist before any of them is called. Many methods
 * share the "save_status" SharedPreferences file through getStatus and setStatus: the account
 * sequence, place, connection status, sync time, billing flags and button cool-down times all live
 * there. Date helpers turn server strings in "yyyy-MM-dd HH:mm:ss" form into text for the current
 * locale. Other helpers rotate or crop bitmaps, read phone contacts, look up localized code tables
 * in the local SQLite database, widen touch targets and replay billing data. Most failures are
 * rethrown as WSException, some carrying the failing input.
 */
package com.mellevan.withsea.util;

import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;
import com.mellevan.withsea.common.WithSeaFileType;
import com.mellevan.withsea.contact.ContactInfoBucket;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSBugsLog;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.exception.WSExceptionDefaultData;
import com.mellevan.withsea.member.CountryCodeConverter;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.model.member.MemberModel;
import com.mellevan.withsea.model.withtalk.WithTalkModel;
import com.mellevan.withsea.more.billing.BillingManager;
import com.mellevan.withsea.protocol.billing.BillingCheckResponseDataBody;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no per-instance state. Its only shared mutable field
 * is the menu colour animator used by MenuEffect.
 */
public class WSUtil {

    /**
     * Copies every non-space character into a buffer that is as long as the input. The unused tail
     * stays '\0', and the final String.trim() strips it because trim removes chars up to ' '. For
     * example, "a b " fills 'a','b' and leaves two '\0', and trim returns "ab". Only the ' '
     * character is dropped from the middle; tabs and other whitespace inside the text are kept. A
     * null text throws NullPointerException.
     */
    public static String trim(String text) {
        char[] arr = text.toCharArray();
        int idx = 0;
        char[] ori2 = new char[arr.length];
        for (char o : arr) {
            if (o != ' ') {
                ori2[idx] = o;
                idx++;
            }
        }
        return new String(ori2).trim();
    }

    /**
     * Returns "" when the key was never stored, so callers compare against "" or use isEmpty
     * instead of checking for null. The key name is the enum constant's toString().
     */
    public static synchronized String getStatus(WSStatusTypeEnum key) {
        Context context = WithSeaApp.getContext();
        SharedPreferences save = context.getSharedPreferences("save_status", Context.MODE_PRIVATE);
        String ret = save.getString(key.toString(), "");
        return ret;
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory value is visible to the next
     * getStatus at once. Synchronizing on the class orders this call against the other status
     * methods.
     */
    public static synchronized void setStatus(WSStatusTypeEnum key, String value) {
        Context context = WithSeaApp.getContext();
        SharedPreferences save = context.getSharedPreferences("save_status", Context.MODE_PRIVATE);
        save.edit().putString(key.toString(), value).apply();
    }

    public static synchronized void clearStatus() {
        Context context = WithSeaApp.getContext();
        SharedPreferences save = context.getSharedPreferences("save_status", Context.MODE_PRIVATE);
        // commit() runs synchronously here, unlike the apply() used by the setters, so every
        // stored status is gone from disk before this returns.
        save.edit().clear().commit();
    }

    /**
     * Keys and values are paired by index and written in one edit with a single apply. The loop
     * runs over keys.length, so values must be at least that long or
     * ArrayIndexOutOfBoundsException is thrown part way through the edit, before anything is
     * applied.
     */
    public static synchronized void setStatus(WSStatusTypeEnum[] keys, String[] values) {
        Context context = WithSeaApp.getContext();
        SharedPreferences save = context.getSharedPreferences("save_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = save.edit();

        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i].toString(), values[i]);
        }

        editor.apply();
    }

    public static String getCurrentTimeStr() {
        // No time zone is set, so this is the device's default zone, unlike
        // getCurrentTimeDetailStr, which pins UTC+9. Locale.KOREA only fixes the digits and
        // pattern symbols; it does not change the zone.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        Date now = new Date();
        String strDate = sdfDate.format(now);

        return strDate;
    }

    /** Now, to the millisecond, in the server's zone (UTC+9), as the server dates messages. */
    public static String getCurrentTimeDetailStr() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA);
        sdfDate.setTimeZone(java.util.TimeZone.getTimeZone("GMT+09:00"));
        Date now = new Date();
        String strDate = sdfDate.format(now);

        return strDate;
    }

    /**
     * Parsing and reformatting with the same pattern normalizes the date. parse(String) reads only
     * the leading "yyyy-MM-dd" part, so "yyyy-MM-dd HH:mm:ss" input comes back as its date alone,
     * and the default lenient parser rolls an out-of-range month or day into the next one.
     * Failures carry the input in the exception data.
     */
    public static String getDateStr(String datestr) throws Exception {
        WSExceptionDefaultData data = new WSExceptionDefaultData();
        try {
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
            String strDate = sdfDate.format(sdfDate.parse(datestr));

            return strDate;
        } catch (Exception e) {
            data.inputData("datestr", datestr);
            throw new WSException(e).setExceptionData(data);
        }
    }

    /**
     * Expects server-style "yyyy-MM-dd HH:mm:ss" text and returns only the date, in the locale's
     * SHORT style from getAppDateFormat. Input without a time part fails to parse and is rethrown
     * with datestr attached.
     */
    public static String getSystemDateStr(String datestr) throws Exception {
        WSExceptionDefaultData data = new WSExceptionDefaultData();
        try {
            SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            DateFormat sFormat = getAppDateFormat();
            String strDate = sFormat.format(transFormat.parse(datestr));

            return strDate;
        } catch (Exception e) {
            data.inputData("datestr", datestr);
            throw new WSException(e).setExceptionData(data);
        }
    }

    public static String getSystemDateStr(Date date) throws Exception {
        WSExceptionDefaultData data = new WSExceptionDefaultData();
        try {
            DateFormat sFormat = getAppDateFormat();
            String strDate = sFormat.format(date);

            return strDate;
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(data);
        }
    }

    /**
     * The time format comes from Android and follows the user's 12- or 24-hour setting, so the
     * same input can render as "13:05" or "1:05 PM".
     */
    public static String getSystemTimeStr(String datestr) throws Exception {
        WSExceptionDefaultData data = new WSExceptionDefaultData();
        try {
            SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            DateFormat sFormat = android.text.format.DateFormat.getTimeFormat(WithSeaApp.getContext());
            String strDate = sFormat.format(transFormat.parse(datestr));

            return strDate;
        } catch (Exception e) {
            data.inputData("datestr", datestr);
            throw new WSException(e).setExceptionData(data);
        }
    }

    /**
     * Parses the same string twice, once for each formatter, and joins the SHORT date and the
     * device time format with a single space.
     */
    public static String getSystemDateTimeStr(String datestr) throws Exception {
        WSExceptionDefaultData data = new WSExceptionDefaultData();
        try {
            SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            DateFormat sFormat = getAppDateFormat();
            DateFormat tFormat = android.text.format.DateFormat.getTimeFormat(WithSeaApp.getContext());
            String strDate = sFormat.format(transFormat.parse(datestr)) + " " + tFormat.format(transFormat.parse(datestr));

            return strDate;
        } catch (Exception e) {
            data.inputData("datestr", datestr);
            throw new WSException(e).setExceptionData(data);
        }
    }

    public static String getSystemDateTimeStr(Date date) throws Exception {
        WSExceptionDefaultData data = new WSExceptionDefaultData();
        try {
            DateFormat sFormat = getAppDateFormat();
            DateFormat tFormat = android.text.format.DateFormat.getTimeFormat(WithSeaApp.getContext());
            String strDate = sFormat.format(date) + " " + tFormat.format(date);

            return strDate;
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(data);
        }
    }

    /**
     * Uses the FULL date style, which in most locales spells out the weekday and month names. From
     * API 24 (N) the first locale of the configuration list is used; older releases read the
     * deprecated single locale field.
     */
    public static String getSystemDateStrFull(String datestr) throws Exception {
        WSExceptionDefaultData data = new WSExceptionDefaultData();
        try {
            SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            DateFormat sFormat;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                sFormat = DateFormat.getDateInstance(DateFormat.FULL, WithSeaApp.getContext().getResources().getConfiguration().getLocales().get(0));
            } else {
                //noinspection deprecation
                sFormat = DateFormat.getDateInstance(DateFormat.FULL, WithSeaApp.getContext().getResources().getConfiguration().locale);
            }

            String strDate = sFormat.format(transFormat.parse(datestr));

            return strDate;
        } catch (Exception e) {
            data.inputData("datestr", datestr);
            throw new WSException(e).setExceptionData(data);
        }
    }

    /**
     * Same FULL-style formatting as the string overload, but takes a Date directly, so there is no
     * parse step and the exception data stays empty.
     */
    public static String getSystemDateStrFull(Date date) throws Exception {
        WSExceptionDefaultData data = new WSExceptionDefaultData();
        try {

            DateFormat sFormat;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sFormat = DateFormat.getDateInstance(DateFormat.FULL, WithSeaApp.getContext().getResources().getConfiguration().getLocales().get(0));
            } else {
                //noinspection deprecation
                sFormat = DateFormat.getDateInstance(DateFormat.FULL, WithSeaApp.getContext().getResources().getConfiguration().locale);
            }
            String strDate = sFormat.format(date);

            return strDate;
        } catch (Exception e) {
            throw new WSException(e).setExceptionData(data);
        }
    }

    /**
     * Returns a new SHORT-style DateFormat for the app's current configuration locale on every
     * call. It therefore picks up a language switched by setLanguage, and callers never share a
     * DateFormat instance, which is not thread-safe.
     */
    public static DateFormat getAppDateFormat() {
        DateFormat sFormat;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            sFormat = DateFormat.getDateInstance(DateFormat.SHORT, WithSeaApp.getContext().getResources().getConfiguration().getLocales().get(0));
        } else {
            //noinspection deprecation
            sFormat = DateFormat.getDateInstance(DateFormat.SHORT, WithSeaApp.getContext().getResources().getConfiguration().locale);
        }
        return sFormat;
    }

    /**
     * Today's date in the device's default zone, as "yyyy-MM-dd".
     */
    public static String getDateStr() throws Exception {
        try {
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
            String strDate = sdfDate.format(new Date());

            return strDate;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.0, 8 dip gives
     * 16.5, which becomes 16; at density 1.5, 5 dip gives 8.
     */
    public static int dipToPx(int dip) {
        float scale = WithSeaApp.getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Inverse of dipToPx with the same rounding. At density 2.0, 15 px gives 7.5 + 0.5, which
     * becomes 8 dip.
     */
    public static int pxToDip(int px) {
        float scale = WithSeaApp.getContext().getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Hands the exception to WSBugsLog. Anything thrown while doing so is swallowed, so reporting
     * an error never raises a second one in the caller.
     */
    public static void saveExceptionInfo(final WSException exception) {
        try {
            new WSBugsLog().execute(exception);
        } catch (Exception ignored) {
        }
    }

    /**
     * Wraps a plain exception in WSException before passing it to WSBugsLog. As in the other
     * overload, failures are ignored.
     */
    public static void saveExceptionInfo(final Exception e) {
        try {
            WithSeaApp.getContext();
            new WSBugsLog().execute(new WSException(e));
        } catch (Exception ignored) {
        }
    }

    /**
     * Counts whole days from beforedate to afterdate; both strings are parsed as "yyyy-MM-dd", and
     * extra trailing text is ignored. The millisecond difference is divided by 86,400,000 and
     * truncated, so dates nine days apart give 9, and the same pair in reverse order gives -9. A
     * parse failure is rethrown with both inputs recorded.
     */
    public static int getDateSpan(String beforedate, String afterdate) throws Exception {
        long diffDays;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

            Date dateObj = format.parse(beforedate);
            Date dateObj2 = format.parse(afterdate);

            long diff = dateObj2.getTime() - dateObj.getTime();
            diffDays = diff / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            WSExceptionDefaultData data = new WSExceptionDefaultData();
            data.inputData("beforedate", beforedate);
            data.inputData("afterdate", afterdate);
            throw new WSException(e).setExceptionData(data);
        }
        return (int) diffDays;
    }

    /**
     * Reads the EXIF orientation tag from the file at path, loads a scaled bitmap through
     * WSThumbnailUtil with the given sizer, and then rotates it to match. The EXIF read happens
     * first, so an unreadable file throws before any decoding.
     */
    public static Bitmap getRotateBitmap(String path, WSImageSizer sizer) throws Exception {
        ExifInterface exif = new ExifInterface(path);
        String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        Bitmap bit = WSUtil.getRotateBitmap(WSThumbnailUtil.getThumbBitmap(path, sizer), exifOrientation);

        return bit;
    }

    /**
     * rotate is the raw EXIF orientation string. Null or non-numeric text returns the bitmap
     * untouched. Only the three pure-rotation values are handled; normal and mirrored orientations
     * also fall through and return the input. Each rotation creates a new filtered bitmap, and the
     * input bitmap is not recycled here.
     */
    public static Bitmap getRotateBitmap(Bitmap mBitmap, String rotate) {
        int rotateInt;

        try {
            rotateInt = Integer.parseInt(rotate);
        } catch (Exception e) {
            return mBitmap;
        }

        Matrix matrix;
        switch (rotateInt) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix = new Matrix();
                matrix.postRotate(90.f);
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix = new Matrix();
                matrix.postRotate(180.f);
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix = new Matrix();
                matrix.postRotate(270.f);
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
                break;
        }
        return mBitmap;
    }

    /**
     * Crops the largest centred square. A 300x500 portrait gives std = (500 - 300) / 2 = 100, so a
     * 300x300 square is taken starting at y = 100. A landscape image is trimmed on the left and
     * right in the same way, and a square image returns a full-size copy with std = 0.
     */
    public static Bitmap getCenterCrop(Bitmap bit) {
        Bitmap ret;
        if (bit.getHeight() > bit.getWidth()) {
            int std = ((bit.getHeight() - bit.getWidth()) / 2);
            ret = Bitmap.createBitmap(bit, 0, std, bit.getWidth(), bit.getWidth());
        } else {
            int std = ((bit.getWidth() - bit.getHeight()) / 2);
            ret = Bitmap.createBitmap(bit, std, 0, bit.getHeight(), bit.getHeight());
        }

        return ret;
    }

    /**
     * Returns the manifest versionName of this package; isLatestVersion compares against it. A
     * lookup failure becomes WSException.
     */
    public static String getVersion() throws WSException {
        try {
            PackageInfo i = WithSeaApp.getContext().getPackageManager().getPackageInfo(WithSeaApp.getContext().getPackageName(), 0);
            String version = i.versionName;

            return version;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Rebuilds the path with a size-specific subfolder before the file name. "/a/b/c.jpg" splits
     * into "", "a", "b" and "c.jpg", the folders rejoin as "/a/b", and TSMALL yields
     * "/a/b/thumb_small/c.jpg". WITHTALKSEND and VIDEO share the "thumb" folder, and NORMAL
     * returns the original path. An enum value not listed in the switch leaves just the folder
     * path, without the file name.
     */
    public static String getThumbPathFromPath(String filePath, WithSeaFileType itype) {
        List<String> filePathList = new ArrayList<>(Arrays.asList(filePath.split("/")));
        String filename = filePathList.get(filePathList.size() - 1);
        filePathList.remove((filePathList.size() - 1));
        String path = StringUtils.join(filePathList, "/");
        switch (itype) {
            case NORMAL:
                path += ("/" + filename);
                break;
            case TINY:
                path += ("/thumb_tiny" + "/" + filename);
                break;
            case TSMALL:
                path += ("/thumb_small" + "/" + filename);
                break;
            case WITHTALKSEND:
                path += ("/thumb" + "/" + filename);
                break;
            case TMIDDLE:
                path += ("/thumb_middle" + "/" + filename);
                break;
            case TLARGE:
                path += ("/thumb_large" + "/" + filename);
                break;
            case VIDEO:
                path += ("/thumb" + "/" + filename);
                break;
        }

        return path;
    }

    public static void setLanguage(String pLang) throws WSException {
        try {
            // The code given (KO, EN, CN) as in setLanguage(Context): lowercased, "cn" as "zh".
            // The application-wide Resources are changed in place, so the screens started from now
            // on and getSystemLanguage() read this locale.
            Locale myLocale = new Locale(pLang.toLowerCase(Locale.US).replace("cn", "zh"));
            Resources res = WithSeaApp.getContext().getResources();
            Configuration conf = new Configuration(res.getConfiguration());
            conf.setLocale(myLocale);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Returns a context set to the logged-in member's stored language, or the given ctx unchanged
     * when no accountSeq is saved. From API 17 (JELLY_BEAN_MR1) the caller must use the returned
     * context, because only createConfigurationContext applies the locale; older releases update
     * the shared application Resources instead. Any failure is logged through saveExceptionInfo,
     * and the original ctx is returned.
     */
    public static Context setLanguage(Context ctx) {
        try {
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            if (!TextUtils.isEmpty(accountSeq)) {
                MemberModel mm = MemberModel.getMemberInfoBySeq(accountSeq);
                String lang = mm.getLANGUAGE();
                // The member's language code is lowercased and any "cn" becomes "zh". No country:
                // with "US" Android takes zh-US for Traditional Chinese, and values-zh never applies.
                Locale myLocale = new Locale(lang.toLowerCase(Locale.US).replace("cn", "zh"));
                Resources res = WithSeaApp.getContext().getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    conf.setLocale(myLocale);
                    ctx = ctx.createConfigurationContext(conf);
                } else {
                    conf.locale = myLocale;
                    res.updateConfiguration(conf, dm);
                }
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }

        return ctx;
    }

    /**
     * Uses reflection to reach Spinner's private "mPopup" field and sets the drop-down list height
     * in pixels. The cast requires that popup to be a ListPopupWindow; a missing field, a refused
     * access or a popup of another type throws, and the exception goes to the caller unwrapped.
     */
    public static void setSpinnerHeight(Spinner spinner, int height) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException{
        Field popup = Spinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);

        ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
        popupWindow.setHeight(height);
    }

    /**
     * Reads the int as four bytes, starting from the least significant one. Bytes 0x01, 0x02, 0x03
     * and 0x04, from low to high, print in that order with dots between them. Each byte is masked
     * with 0xFF, so the sign of the int does not matter.
     */
    public static String intToIp(int i) throws WSException {
        try {
            String ret = (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
            return ret;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * True when the installed version is equal to or newer than latestVersion. Identical strings
     * short-circuit to true. Otherwise both versions must have exactly three dot-separated parts,
     * or the result is false. Parts are compared numerically from major to patch, so installed
     * 1.10.0 against latest 1.9.5 is true because 10 > 9 in the second part. A non-numeric part
     * throws NumberFormatException, which is rethrown as WSException.
     */
    public static boolean isLatestVersion(String latestVersion) throws WSException {
        try{
            String currentVersion = WSUtil.getVersion();
            if( latestVersion.equals(currentVersion) ){
                return true;
            }

            String [] lVersionArr = StringUtils.split(latestVersion, ".");
            String [] cVersionArr = StringUtils.split(currentVersion, ".");
            if( lVersionArr.length != 3 || cVersionArr.length != 3 ){
                return false;
            }

            if( Integer.parseInt(cVersionArr[0]) <  Integer.parseInt(lVersionArr[0]) ){
                return false;
            }else if( Integer.parseInt(cVersionArr[0]) >  Integer.parseInt(lVersionArr[0]) ){
                return true;
            }

            if( Integer.parseInt(cVersionArr[1]) <  Integer.parseInt(lVersionArr[1]) ){
                return false;
            }else if( Integer.parseInt(cVersionArr[1]) >  Integer.parseInt(lVersionArr[1]) ){
                return true;
            }

            if( Integer.parseInt(cVersionArr[2]) <  Integer.parseInt(lVersionArr[2]) ){
                return false;
            }else if( Integer.parseInt(cVersionArr[2]) >  Integer.parseInt(lVersionArr[2]) ){
                return true;
            }

            return true;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * "@" followed by a decimal resource id resolves that colour resource; any other text goes to
     * Color.parseColor, for example "#RRGGBB" or a colour name. Null or empty input returns 0, a
     * fully transparent colour. Unparseable text throws WSException instead of falling back.
     */
    public static int getColorByParseString(String color) throws WSException {
        int ret = 0;
        if( color != null &&  !color.equals("") ){
            try {
                if( color.charAt(0) == '@' ){
                    ret =  WithSeaApp.getContext().getResources().getColor(Integer.parseInt(color.substring(1)));
                }else {
                    ret = Color.parseColor(color);
                }
            }catch(Exception e){
                throw new WSException(e);
            }
        }
        return ret;
    }

    /**
     * Returns the phone numbers of every contact phone row, sorted by display name, so a contact
     * with several numbers adds several entries. The list may hold duplicates, and an empty
     * address book gives an empty list. Reading contacts needs the contacts permission; a denied
     * query surfaces as WSException.
     */
    public static List<String> getContactList() throws WSException{
        Cursor contactCursor = null;
        List<String> contactlist;
        try {
            //휴대폰 주소록 데이터를 가진 테이블의 컬럼 정의
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

            String[] projection = new String[] {
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };

            String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

            //데이터를 가져오는 부분 처음으로 커서를 옮기고 컬럼 인덱스를 가져오며 while문을 도는 형식
            contactCursor = WithSeaApp.getContext().getContentResolver().query(uri, projection, null, null, sortOrder);
            contactlist = new ArrayList<String>();

            // moveToFirst is false on an empty result, and the do-while then never runs. The
            // cursor is closed in finally whether the loop completes or throws.
            if(contactCursor.moveToFirst()) {

                do {
                    //가져온 번호에 하이픈(-)을 삭제하는 부분
                    //업체 혹은 개인에 따라 번호를 010-000-0000 혹은 010000000 등을 가질 경우가 있어서
                    String phonenumber = contactCursor.getString(0).replaceAll("[^\\d|^\\+]","");
                    contactlist.add(phonenumber);

                }while(contactCursor.moveToNext());
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            if( contactCursor != null ) {
                contactCursor.close();
            }
        }
        return contactlist;
    }

    /**
     * Same day count as getDateSpan, returned as a long, and a failure carries no input data.
     */
    public static long getDateGap(String start, String end) throws WSException{
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
            Date beginDate = sdf.parse(start);
            Date endDate = sdf.parse(end);

            long diffDays = (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);
            return diffDays; // 일 수

        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Returns a two-element array: the telephone country code for the network country, and the
     * line number with that prefix replaced. Both stay "" when the SIM reports no number. A "+82"
     * prefix or a bare "82" prefix becomes "0". For any other country, "+" plus the converter's
     * code is simply removed, and a number in any other form is returned as read.
     */
    public static String[] getUserPhoneInfo() throws WSException{
        try {
            String[] ret = new String[]{"", ""};
            TelephonyManager telManager = (TelephonyManager) WithSeaApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String phoneNum = telManager.getLine1Number();

            String countryCode = telManager.getNetworkCountryIso();
            if (phoneNum != null && !phoneNum.isEmpty()) {

                CountryCodeConverter ccc = new CountryCodeConverter();
                String tCode = ccc.getTeleCountryCode(countryCode);

                if (phoneNum.startsWith("+82"))
                    phoneNum = phoneNum.replace("+82", "0"); // 번호 변경
                else if (phoneNum.startsWith("82"))
                    phoneNum = phoneNum.replaceFirst("82", "0"); // 번호 변경
                else if (phoneNum.startsWith("+" + tCode)) {
                    phoneNum = phoneNum.replace("+" + tCode, ""); // 번호 변경
                }

                ret[0] = tCode;
                ret[1] = phoneNum;
            }

            return ret;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * pType filters rows by the ContactsContract Phone.TYPE integer, and null means every type.
     * Unlike getContactList, only hyphens are stripped from numbers, so spaces, parentheses and
     * "+" remain. The name and photo thumbnail URI are copied as read and may be null.
     */
    public static ArrayList<ContactInfoBucket> getContactInfoList(ArrayList<Integer> pType) throws WSException{
        Cursor contactCursor = null;
        ArrayList<ContactInfoBucket> contactlist;
        try {
            Context ctx = WithSeaApp.getContext();
            //휴대폰 주소록 데이터를 가진 테이블의 컬럼 정의
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = new String[] {
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                    ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
            };

            String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

            //데이터를 가져오는 부분 처음으로 커서를 옮기고 컬럼 인덱스를 가져오며 while문을 도는 형식
            contactCursor = ctx.getContentResolver().query(uri, projection, null, null, sortOrder);
            contactlist = new ArrayList<ContactInfoBucket>();

            if(contactCursor.moveToFirst()) {

                do {
                    // TYPE is read as text and parsed, so a row with a null type makes parseInt
                    // throw. That aborts the whole list as WSException.
                    int phoneType = Integer.parseInt(contactCursor.getString(2));
                    if( pType == null || pType.contains(phoneType) ){
                        String phonenumber = contactCursor.getString(0).replaceAll("-", "");
                        String userName = contactCursor.getString(1);
                        String photoUri = contactCursor.getString(3);
                        ContactInfoBucket info = new ContactInfoBucket();
                        info.name = userName;
                        info.phone = phonenumber;
                        info.picuri = photoUri;

                        contactlist.add(info);
                    }
                }while(contactCursor.moveToNext());
            }

        } catch (Exception e) {
            throw new WSException(e);
        } finally {
            if( contactCursor != null ) {
                contactCursor.close();
            }
        }
        return contactlist;
    }

    /**
     * Drops contacts whose cleaned phone string exactly equals an entry in the friend phone list.
     * The same number written differently, for example with spaces or a country prefix, is not
     * matched and stays in the result.
     */
    public static ArrayList<ContactInfoBucket> getContactInfoListWithOutFriend(ArrayList<Integer> pType) throws WSException{
        try{
            ArrayList<ContactInfoBucket> oriList = getContactInfoList(pType);

            ArrayList<ContactInfoBucket> modiList = new ArrayList<ContactInfoBucket>();
            ArrayList<String> friendPhoneList = FriendModel.getFriendPhoneList();

            for(ContactInfoBucket bucket : oriList ){
                if(friendPhoneList.contains(bucket.phone) == false ){
                    modiList.add(bucket);
                }
            }

            return modiList;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Builds the URL by appending keyname, unescaped, to a fixed base. A malformed result becomes
     * WSException.
     */
    public static URL getAWSS3UrlForPartner(String keyname, int timetype, int period) throws WSException{
        try {
            URL url = new URL("https://partner-files.example/" + keyname);

            return url;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Upper-cases the current configuration language and maps "ZH" to "CN", the reverse of the
     * mapping in setLanguage, so "zh" reads back as "CN" and "ko" as "KO".
     */
    public static String getSystemLanguage() throws WSException{
        try{
            Locale systemLocale = WithSeaApp.getContext().getResources().getConfiguration().locale;
            String strLanguage = systemLocale.getLanguage().toUpperCase().replace("ZH", "CN");

            return strLanguage;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    public static String getSystemNation2digitWithSim() throws WSException{
        try{
            TelephonyManager manager = (TelephonyManager) WithSeaApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String strNation;
            // Without a SIM card, fall back to the device locale's country
            if( manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT ){
                strNation = Locale.getDefault().getCountry();
            }else{
                strNation = manager.getSimCountryIso().toUpperCase();
            }

            return strNation;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Converts the two-letter country from getSystemNation2digitWithSim into its three-letter ISO
     * code through Locale. An empty country gives "". A code with no three-letter form throws
     * MissingResourceException, which is rethrown as WSException.
     */
    public static String getSystemNation() throws WSException{
        try{
            String strNation = WSUtil.getSystemNation2digitWithSim();
            Locale loc = new Locale("en", strNation);

            return loc.getISO3Country();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Shared between the ACTION_DOWN and ACTION_UP calls of MenuEffect: the down event creates and
     * starts it, and the up event cancels it. An up event must therefore follow a down event.
     */
    private static ValueAnimator colorAnimation;
    public static void MenuEffect(final View view, final Dialog dialog,  MotionEvent e, AnimatorListenerAdapter listener){
        // On press, the view's background fades over 300 ms from white to Color.argb(99, 80, 187,
        // 176), and the optional listener is told of start, end and cancel. On release, the
        // animation stops and every even-indexed child of the view's parent is reset to white;
        // odd-indexed children are left as they are.
        if( e.getAction() == MotionEvent.ACTION_DOWN ){
            colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, Color.argb(99, 80, 187, 176));
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    view.setBackgroundColor((int) animator.getAnimatedValue());
                }

            });

            if( listener != null) {
                colorAnimation.addListener(listener );
            }

            colorAnimation.setDuration(300);
            colorAnimation.start();
        }else if(e.getAction() == MotionEvent.ACTION_UP){
            colorAnimation.cancel();
            ViewGroup vg = (ViewGroup)view.getParent();
            for (int i = 0; i < vg.getChildCount(); i++){
                if( i % 2 == 0 )
                    vg.getChildAt(i).setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Looks up one localized description for a (kind, value) code. Languages other than KO, EN or
     * CN, after "ZH" is mapped to "CN", fall back to EN. When several rows match, the last one
     * read wins, and no match returns "".
     */
    public static String getStringByCode(String kind, String value) {
        Context context = WithSeaApp.getContext();

        String result = "";
        Locale systemLocale = context.getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage().toUpperCase(Locale.US).replace("ZH", "CN");
        if( !strLanguage.equals("KO") && !strLanguage.equals("EN") && !strLanguage.equals("CN") ) strLanguage = "EN";
        WSDBHelperProxy dh = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
        SQLiteDatabase sd = dh.getReadableDatabase();
        Cursor c = sd.rawQuery("SELECT DESC FROM MMSC_COMMON_CODE_LANGUAGE  WHERE KIND=? and VALUE=? and LANGUAGE=?",
                new String[]{String.valueOf(kind), String.valueOf(value), strLanguage});
        if (c.moveToFirst()) {
            do {
                result = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();

        return result;
    }

    /**
     * Returns every enabled code of a kind as maps with "desc" and "value" keys, ordered by
     * MMSC_COMMON_CODE.SORT. The language fallback is the same as in getStringByCode.
     */
    public static ArrayList<Hashtable<String ,String> > getArrayByCodeKind(String kind) {
        Context context = WithSeaApp.getContext();

        ArrayList<Hashtable<String ,String> > result = new ArrayList<>();
        Locale systemLocale = context.getResources().getConfiguration().locale;
        String strLanguage = systemLocale.getLanguage().toUpperCase(Locale.US).replace("ZH", "CN");
        if( !strLanguage.equals("KO") && !strLanguage.equals("EN") && !strLanguage.equals("CN") ) strLanguage = "EN";
        WSDBHelperProxy dh = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
        SQLiteDatabase sd = dh.getReadableDatabase();

        String queryStr = "SELECT A.DESC, A.VALUE FROM MMSC_COMMON_CODE_LANGUAGE as A";
        queryStr += " left join MMSC_COMMON_CODE as B on A.KIND=B.KIND and A.VALUE=B.VALUE";
        queryStr += " WHERE A.KIND=?";
        // The condition on B sits in WHERE, so rows without a matching MMSC_COMMON_CODE entry are
        // dropped despite the left join: only codes marked USEYN 'Y' are returned.
        queryStr += " and B.USEYN='Y'";
        queryStr += " and A.LANGUAGE=?";
        queryStr += " order by B.SORT asc";

        Cursor c = sd.rawQuery(queryStr, new String[]{String.valueOf(kind), strLanguage});
        if (c.moveToFirst()) {
            do {
                Hashtable<String, String> h1 = new Hashtable<String ,String>();
                h1.put("desc", c.getString(0));
                h1.put("value", c.getString(1));
                result.add(h1);
            } while (c.moveToNext());
        }
        c.close();

        return result;
    }

    /**
     * matches() needs the whole string to be 8 to 100 characters long and to contain at least one
     * digit, one ASCII letter and one character from the listed symbol set. "abcdefg1" fails for
     * lack of a symbol, and "abcdef1!" passes.
     */
    public static boolean isCorrectPassword(String password){
        Pattern p =  Pattern.compile("(?=.*\\d)(?=.*[+\u00d7\u00f7=%\u20a9\u2664\u2661\u2606\u2667!@#~/\u2022\u25cb\u25cf\u25a1\u25a0\u25c7$\u20ac\u00a3\u00a5\u00b0\u203b\u00a4\u300a\u300b\u00a1\u00bf^&*()\\[\\]\\-\\':;?`_|<>{}])(?=.*[a-zA-Z]).{8,100}$");
        Matcher m = p.matcher(password);

        if(m.matches()){
            return true;
        } else {
            return false;
        }

    }

    /**
     * Lets inner ScrollViews scroll inside an outer one. Each touch on an inner view asks its
     * parent not to intercept, so the inner view keeps the gesture. Each touch on the outer view
     * withdraws that request for every inner view's parent, handing scrolling back. All listeners
     * return false, so the ScrollViews still handle their own scrolling, and ACTION_UP calls
     * performClick so click listeners run.
     */
    public static void multiScroll(final Activity activity, final int p_id, final ArrayList<Integer> c_ids){
        ScrollView pScrView = (ScrollView)activity.findViewById(p_id);
        pScrView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if( event.getAction() == MotionEvent.ACTION_UP ){
                    v.performClick();
                }

                for( int i = 0; i < c_ids.size() ; i++ ){
                    activity.findViewById(c_ids.get(i)).getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        for( int i = 0; i < c_ids.size() ; i++ ){
            ScrollView cScrView = (ScrollView)activity.findViewById(c_ids.get(i));
            cScrView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if( event.getAction() == MotionEvent.ACTION_UP ){
                        v.performClick();
                    }
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }
    }

    /**
     * Walks the tree depth-first and matches tags with equals. Matches inside a child group are
     * added before the child itself, and root is never tested. A view whose tag is not a String
     * equal to tag is skipped.
     */
    public static ArrayList<View> getViewsByTag(ViewGroup root, String tag){
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }
        return views;
    }

    /**
     * Moves LastWitalkDateTime forward only. An empty stored value always takes newDate; otherwise
     * newDate is stored only when it compares greater. The comparison is on the strings
     * themselves, so it follows time order only for values of the same fixed-width "yyyy-MM-dd
     * HH:mm:ss" layout.
     */
    public static void setLastSyncDateTime(String newDate) throws WSException{
        try{
            String oldDate = WSUtil.getStatus(WSStatusTypeEnum.LastWitalkDateTime);

            if( StringUtils.isEmpty( oldDate ) ){
                WSUtil.setStatus(WSStatusTypeEnum.LastWitalkDateTime, newDate);
            }else{
                if( newDate.compareTo(oldDate) > 0 ){
                    WSUtil.setStatus(WSStatusTypeEnum.LastWitalkDateTime, newDate);
                }
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Removes every occurrence of two fixed marker strings. Text without them comes back equal to
     * the input, and null text throws WSException.
     */
    public static String clearCodeString(String text) throws WSException{
        String ret;

        try{
            ret = text.replace("(*1C2L3O4S5E+)","");
            ret = ret.replace("*C@A#N$N%O^T&T*R(A)N_S+F!E@R*","");
        }catch(Exception e){
            throw new WSException(e);
        }

        return ret;
    }

    /**
     * Removes wtm from the adapter and may first remove the item just before it. If the item
     * before wtm has MSGTYPE "04" and wtm is first, last, or followed by another "04" item, that
     * earlier item goes too. For [A("04"), B, C("04")], removing B deletes A and then B. At
     * position 0 the "before" item is wtm itself, so an "04" item in that slot is simply removed.
     * An item not in the adapter skips the check; remove then has nothing to remove.
     */
    public static void clearDateAdapter(ArrayAdapter<WithTalkModel> adapter, WithTalkModel wtm) throws WSException{
        try{
            int pos = adapter.getPosition(wtm);
            if( pos >= 0 ) {
                WithTalkModel wtmBefore = null;
                WithTalkModel wtmAfter = null;
                if (pos == 0) {
                    wtmBefore = adapter.getItem(pos);
                } else {
                    wtmBefore = adapter.getItem(pos - 1);
                }

                if (pos + 1 < adapter.getCount()) {
                    wtmAfter = adapter.getItem(pos + 1);
                }

                if (wtmBefore.getMSGTYPE().equals("04")) {
                    if (pos == 0 || wtmAfter == null || wtmAfter.getMSGTYPE().equals("04")) {
                        adapter.remove(wtmBefore);
                    }
                }
            }
            adapter.remove(wtm);
            adapter.notifyDataSetChanged();
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Builds the per-account profile image paths, a folder holding "<accountSeq>.png" and a
     * "thumb_small" subfolder holding a copy of the same name, and creates both folders if they
     * are missing. mkdirs results are not checked, so an existing path only shows that the path
     * was built, not that the folders exist.
     */
    public static HashMap<String, String> makeProfileFolder() throws WSException{
        try{
            String accountSeq = WSUtil.getStatus(WSStatusTypeEnum.accountSeq);
            String fileFolderPath = FileHelper.getInternalFilePath("/profile/" + accountSeq);
            String fileThumbFolderPath = FileHelper.getInternalFilePath("/profile/" + accountSeq + "/thumb_small");
            String filePath = fileFolderPath + "/" + accountSeq + ".png";
            String fileThumbPath = fileThumbFolderPath + "/" + accountSeq + ".png";

            File dir = new File(fileFolderPath);
            File thumbDir = new File(fileThumbFolderPath);
            if (!dir.isDirectory()) { dir.mkdirs(); }
            if (!thumbDir.isDirectory()) { thumbDir.mkdirs(); }

            HashMap<String, String> ret = new HashMap<String, String>();
            ret.put("fileFolderPath", fileFolderPath);
            ret.put("fileThumbFolderPath", fileThumbFolderPath);
            ret.put("filePath", filePath);
            ret.put("fileThumbPath", fileThumbPath);

            return ret;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Same as increaseButtonArea with a fixed 8 dip margin.
     */
    public static void increaseButtonAreaNormal(final View view) throws WSException {
        try {
            View parent = (View) view.getParent();
            final int val = dipToPx(8);
            if (parent != null) {
                // Posted to the parent so it runs after the next layout pass, when getHitRect
                // returns the view's real bounds. Before layout the rect would be empty.
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        Rect rect = new Rect();
                        view.getHitRect(rect);

                        rect.top -= val;
                        rect.left -= val;
                        rect.bottom += val;
                        rect.right += val;

                        parent.setTouchDelegate(new TouchDelegate(rect, view));
                    }
                });
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Grows the view's touch area by value dip on every side, so at density 2.0 a value of 10 adds
     * 20 px on each edge. A View holds one TouchDelegate, so calling this for a second child of
     * the same parent replaces the first child's wider area. A view with no parent yet is left
     * unchanged.
     */
    public static void increaseButtonArea( final View view, int value ) throws WSException{
        try {
            View parent = (View) view.getParent();
            final int val = dipToPx(value);
            if (parent != null) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        Rect rect = new Rect();
                        view.getHitRect(rect);

                        rect.top -= val;
                        rect.left -= val;
                        rect.bottom += val;
                        rect.right += val;

                        parent.setTouchDelegate(new TouchDelegate(rect, view));
                    }
                });
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Offset arithmetic: 32,400,000 ms is 9 hours. Server time 12:00:00 on a phone at UTC+1 is
     * parsed as local 12:00, shifted by -9 h and then by +1 h, and returned as 04:00:00, which is
     * the same instant.
     */
    public static String getBySecondFromDateStr(String dateStr) throws WSException {
        try{
            // 19 is the length of "yyyy-MM-dd HH:mm:ss". Longer strings, such as those with
            // milliseconds, are cut to whole seconds, and the server's time (UTC+9) is shown in the
            // phone's zone at that time (summer time included), as WithTalkDateView shows it. Null
            // and shorter strings are returned unchanged.
            if( dateStr != null && dateStr.length() >= 20 ){
                dateStr = dateStr.substring(0,19);
            }
            if( dateStr != null && dateStr.length() == 19 ){
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                long time = format.parse(dateStr).getTime();
                return format.format(new Date(time-32400000+java.util.TimeZone.getDefault().getOffset(time)));
            }

            return dateStr;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Recursively deletes the tree below path, then path itself. The results of delete() are
     * ignored, so a file that cannot be deleted leaves its folder in place without an error. A
     * missing path does nothing.
     */
    public static void deleteFolder(String path) throws WSException{
        try{
            File file = new File(path);
            if( file.exists() ){
                File [] childFileList = file.listFiles();
                for( File childFile : childFileList ){
                    if( childFile.isDirectory() ){
                        deleteFolder( childFile.getAbsolutePath() );
                    }else{
                        childFile.delete();
                    }
                }
                file.delete();
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Hidden by default. It is shown only when place is "VESSEL" and connectionStatus is
     * "satellitefail" or "connectionfail", each with its own message. Any other or empty status
     * leaves it hidden.
     */
    public static void updateConnectionStatus(TextView connectionTxt ) throws WSException{
        try{
            connectionTxt.setVisibility(View.GONE);
            if( !WSUtil.getStatus(WSStatusTypeEnum.place).equals("VESSEL") ){
                return;
            }

            String status = WSUtil.getStatus(WSStatusTypeEnum.connectionStatus);
            switch(status){
                case "satellitesuccess":
                    connectionTxt.setVisibility(View.GONE);
                    break;
                case "satellitefail":
                    connectionTxt.setVisibility(View.VISIBLE);
                    connectionTxt.setText(R.string.msg_connection_satellite_fail);
                    break;
                case "connectionfail":
                    connectionTxt.setVisibility(View.VISIBLE);
                    connectionTxt.setText(R.string.msg_connection_settop_fail);
                    break;
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Writes the message to logcat under title and also sends "title:log" to WSLogger. A failure
     * in either is recorded through saveExceptionInfo instead of being thrown.
     */
    public static void saveLog(String title, String log){
        try{
            Log.d(title,  log);
            new WSLogger().execute(title + ":" + log);
        }catch(Exception e){
            WSUtil.saveExceptionInfo(e);
        }
    }

    /**
     * Asks BillingManager whether any purchase is left uncompleted, and in the callback always
     * calls doConnect on the returned manager, whatever the flag says. Errors from doConnect are
     * only logged; errors while starting the check become WSException.
     */
    public static void checkPurchase() throws WSException{
        try{

            new BillingManager().hasUnCompletedProduct(new BillingManager.PurchaseCheckListener() {
                @Override
                public void onComplete(boolean hasUnCompleted, BillingManager manager) {
                    try {
                        manager.doConnect();
                    }catch(Exception e){
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            });
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Maps a SUBSCRIPTIONPERIOD name in ISO 8601 duration style, such as "P3M", to English text,
     * here "3 Month". valueOf throws for an unknown or null code, which comes back as WSException.
     * A valid constant without a case returns "".
     */
    public static String getSubscriptionPeriodStr(String code) throws WSException{
        try{
            String periodStr = "";
            switch(BillingModel.SUBSCRIPTIONPERIOD.valueOf(code)){
                case P1W:
                    periodStr = "1 Week";
                break;
                case P1M:
                    periodStr = "1 Month";
                    break;
                case P3M:
                    periodStr = "3 Month";
                    break;
                case P6M:
                    periodStr = "6 Month";
                    break;
                case P1Y:
                    periodStr = "1 Year";
                    break;
            }

            return periodStr;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Appends the current epoch milliseconds and the context's language code, giving htmlUrl +
     * "?time=...&lang=ko", so the URL differs on each call. htmlUrl must carry no query string of
     * its own, because "?" is appended directly.
     */
    public static String getHtmlUrlWithLang(String htmlUrl, Context ctx) throws WSException{
        try{
            Locale loc = ctx.getResources().getConfiguration().locale;
            String lang = loc.getLanguage();

            return htmlUrl + "?time=" + ( new Date() ).getTime() + "&lang=" + lang;
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Restores billing state from a server reply holding "uses" and "plist" arrays. Each WMPS use
     * overwrites the four mps and subscription statuses, so the last WMPS entry wins. Each plist
     * item is inserted as a local BillingModel only if its saleNo is not already stored, which
     * makes repeated calls idempotent. A missing key throws JSONException, and status writes and
     * inserts made before it stay in place.
     */
    public static void makePrevBilling(JSONObject jObj) throws WSException{
        try{
            JSONArray uses = jObj.getJSONArray("uses");
            JSONArray plist = jObj.getJSONArray("plist");

            for( int i = 0; i < uses.length(); i++ ){
                JSONObject useObject = uses.getJSONObject(i);

                BillingCheckResponseDataBody md = new Gson().fromJson(useObject.toString(), BillingCheckResponseDataBody.class);

                String finishDate = md.finishDate;
                String productDiv = md.productDiv;
                String subscriptionDiv = md.subscriptionDiv;
                String saleDate = md.saleDate;

                if( BillingModel.PRODUCTDIVENUM.WMPS.toString().equals(productDiv) ) {
                    WSUtil.setStatus(WSStatusTypeEnum.mpsSubscriptionYN, subscriptionDiv);
                    WSUtil.setStatus(WSStatusTypeEnum.mpsUseYN, "Y");
                    WSUtil.setStatus(WSStatusTypeEnum.mpsLimitTime, finishDate);
                    WSUtil.setStatus(WSStatusTypeEnum.subscriptionStartTime, saleDate);
                }
            }

            for( int i = 0; i < plist.length(); i++ ){
                JSONObject pObject = plist.getJSONObject(i);

                String productId = pObject.getString("productId");
                String productDiv = pObject.getString("productDiv");
                String productName = pObject.getString("productName");
                String productDesc = pObject.getString("productDesc");
                String purchaseTime = pObject.getString("purchaseTime");
                String purchaseToken = pObject.getString("purchaseToken");
                String paidTerm = pObject.getString("paidTerm");
                String paidTermUnit = pObject.getString("paidTermUnit");
                String orderId = pObject.getString("orderId");
                String saleNo = pObject.getString("saleNo");
                String itemType = pObject.getString("itemType");

                if( ! BillingModel.isExist(saleNo) ){
                    BillingModel bm = new BillingModel();
                    bm.setPRODUCTID(productId);
                    bm.setPRODUCTDIV(productDiv);
                    bm.setPRODUCTNAME(productName);
                    bm.setPRODUCTDESC(productDesc);
                    bm.setPURCHASETIME(purchaseTime);
                    bm.setPURCHASETOKEN(purchaseToken);
                    bm.setPAIDTERM(paidTerm);
                    bm.setPAIDTERMUNIT(paidTermUnit);
                    bm.setORDERID(orderId);
                    // Inserted purchases are marked as consumed, with activation and subscription
                    // flags off. This is fixed here whatever the server sent.
                    bm.setACTIVATIONDIV("N");
                    bm.setSUBSCRIPTDIV("N");
                    bm.setCONSUMEYN("Y");
                    bm.setSALENO((saleNo));
                    bm.setPTYPE(itemType);
                    BillingModel.insert(bm);
                }
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }

    /**
     * Every second, shows either a countdown or the ready label on btn, based on the millisecond
     * timestamp stored for kind. "MPSUSAGE" and "PHONE" choose the timestamp and labels; any other
     * kind finds no time, so timestamp is 0 and the button is enabled with empty text. The timer
     * cancels itself once the activity is finishing or, from API 17, destroyed.
     */
    public static void makeTimerEnableButton(final Activity act , final Button btn, final String kind ) throws WSException {
        try {
            final Timer timer = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    if (act.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && act.isDestroyed())) {
                        timer.cancel();
                        return;
                    }
                    try {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String time = "";
                                String text = "";
                                String waitText = "";
                                int timeSpan = 60000;

                                if (kind.equals("MPSUSAGE")) {
                                    time = WSUtil.getStatus(WSStatusTypeEnum.mpsUsageCheckedTimeLast);
                                    text = act.getString(R.string.label_get_realtime_usage);
                                    waitText = act.getString(R.string.label_button_activity_waiting);
                                } else if ( kind.equals("PHONE") ) {
                                    time = WSUtil.getStatus(WSStatusTypeEnum.smsSendTimeLast);
                                    // For "PHONE", the label shown when ready depends on the
                                    // button's current text: the first-request label stays until
                                    // the first wait, then the re-request label is used.
                                    if( btn.getText().toString().equals(act.getString(R.string.label_request_cert) ) ){
                                        text = act.getString(R.string.label_request_cert);
                                    }else{
                                        text = act.getString(R.string.label_re_request_cert);
                                    }
                                    waitText = act.getString(R.string.label_request_verify_number_waiting);
                                }

                                long timestamp;
                                if( TextUtils.isEmpty(time) ){
                                    timestamp = 0;
                                }else {
                                    timestamp = Long.parseLong(time);
                                }

                                // The cool-down is 60 seconds from the stored time. A gap of
                                // 12,345 ms shows 60 - 12 = 48, which counts down to 1. A stored
                                // time in the future makes the gap negative, so the count rises
                                // above 60 and the button stays disabled.
                                long gap = ( new Date() ).getTime() - timestamp;
                                if( gap < timeSpan ) {
                                    btn.setText(String.format("%s : %d",waitText, 60 - (gap / 1000)));
                                    btn.setEnabled(false);
                                }else{
                                    btn.setText(text);
                                    btn.setEnabled(true);
                                }
                            }
                        });
                    } catch (Exception e) {
                        WSUtil.saveExceptionInfo(e);
                    }
                }
            };

            // The first run is immediate, then it repeats every 1000 ms on the timer's own thread
            // until the activity is finishing or destroyed.
            // UI changes are posted through runOnUiThread, because Timer threads must not touch
            // views.
            timer.schedule(tt, 0, 1000);
        }catch(Exception e){
            throw new WSException(e);
        }
    }

}
