/*
 * Converts protocol messages between JSON and a compact comma-separated form for the work types
 * listed in a lazily built table. Outbound, JsonCsvConvert looks up the work type's abbreviation
 * and class, parses the JSON into that class with Gson, and flattens every field carrying the
 * JsonCsv annotation, recursing into nested objects and lists. Inbound, CsvJsonConvert reads the
 * abbreviation from the second column, instantiates the mapped class, refills its annotated fields
 * from the columns in the same order, and serializes it back to JSON. Both directions sort public
 * fields by name ignoring case, so the column order matches on each side. The lookup structures
 * are static and shared, and are filled once under initLock.
 */
package com.mellevan.withsea.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.protocol.JsonCsv;
import com.mellevan.withsea.protocol.ListType;
import com.mellevan.withsea.protocol.OrderNum;
import com.mellevan.withsea.protocol.billing.BillingCheckRequestData;
import com.mellevan.withsea.protocol.billing.BillingCheckResponseData;
import com.mellevan.withsea.protocol.exit.ExitRequestData;
import com.mellevan.withsea.protocol.exit.ExitResponseData;
import com.mellevan.withsea.protocol.friend.AddFriendData;
import com.mellevan.withsea.protocol.friend.AddFriendNoIdData;
import com.mellevan.withsea.protocol.friend.AddFriendResultData;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareCallBackData;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareCancelData;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareMsgData;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareMsgResponseData;
import com.mellevan.withsea.protocol.locationshare.FriendLocationShareRequestData;
import com.mellevan.withsea.protocol.member.AuthData;
import com.mellevan.withsea.protocol.member.SendPIKInfoData;
import com.mellevan.withsea.protocol.message.CallBackDataRequestData;
import com.mellevan.withsea.protocol.message.CallBackDataResponseData;
import com.mellevan.withsea.protocol.message.CallBackDataResponseLastData;
import com.mellevan.withsea.protocol.message.IngMsgRequestData;
import com.mellevan.withsea.protocol.message.IngMsgResponseData;
import com.mellevan.withsea.protocol.message.MaxWiTalkMsgRequestData;
import com.mellevan.withsea.protocol.message.MessageCallBackData;
import com.mellevan.withsea.protocol.message.MessageCallBackDeliveryData;
import com.mellevan.withsea.protocol.message.MessageCallBackResponseData;
import com.mellevan.withsea.protocol.message.MessageData;
import com.mellevan.withsea.protocol.message.MessageFileRequestData;
import com.mellevan.withsea.protocol.message.MessageFileResponseData;
import com.mellevan.withsea.protocol.message.MessageReceiveResponseData;
import com.mellevan.withsea.protocol.message.MessageResponseData;
import com.mellevan.withsea.protocol.message.PartnerFollowMsgCallBackData;
import com.mellevan.withsea.protocol.message.WithPOPFileInfoRequestData;
import com.mellevan.withsea.protocol.message.WithPOPFileInfoResponseData;
import com.mellevan.withsea.protocol.services.FreeServicesReceiveData;
import com.mellevan.withsea.protocol.sms.SMSSendData;
import com.mellevan.withsea.protocol.sms.SMSSendResponseData;
import com.mellevan.withsea.protocol.sos.SosData;
import com.mellevan.withsea.protocol.sos.SosReceiveData;
import com.mellevan.withsea.protocol.sos.SosReceiveResponseData;
import com.mellevan.withsea.protocol.usage.CapaNotiData;
import com.mellevan.withsea.protocol.withpopreply.IngWithPopReplyRquestData;
import com.mellevan.withsea.protocol.withpopreply.MessageReplyData;
import com.mellevan.withsea.protocol.withpopreply.MessageReplyResponseData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class JsonCsvConverter {

    /**
     * Written as the first CSV column. The inbound side does not compare it; it only checks that
     * the first byte is a digit from 1 to 9 to recognise CSV.
     */
    public static final String version = "2";
    /**
     * work type - 약어 조합.
     */
    private static HashMap<String, String> workAbbrMap = null;
    /**
     * 약어 - class 조합
     */
    private static HashMap<String, Class> classAbbrMap = null;
    /**
     * Json을 CSV로 Convert해야하는 work type list.
     */
    private static ArrayList<String> convertWorkTypes = null;

    /**
     * Single source table for the three lookups below; each row pairs a short abbreviation, a work
     * type name and the protocol class. It stays null until initStruct runs.
     */
    private static ArrayList<JsonCsvDataStruct> JsonCsvStructs = null;
    /**
     * Guards initStruct so that concurrent first calls build the table and maps only once.
     */
    private static Object initLock = new Object();

    /**
     * One row of the conversion table; its fields are set only in the constructor.
     */
    private static class JsonCsvDataStruct {
        String abbr;
        String workType;
        Class cls;

        JsonCsvDataStruct(String abbr, String workType, Class cls) {
            this.abbr = abbr;
            this.workType = workType;
            this.cls = cls;
        }
    }

    /**
     * Returns outString unchanged when work is not in the table, so callers can pass every
     * outgoing payload through here. Example: work "message" maps to "m1" and MessageData, so the
     * output starts with "2,m1,". Any failure, including a JSON parse error, is rethrown as
     * WSException.
     */
    public static String JsonCsvConvert(String work, String outString) throws WSException {
        try {
            if (isConvertWorkType(work)) {
                String abbr = workAbbr(work);
                Class cls = abbrClass(abbr);
                outString = JsonToCsv(outString, cls, abbr);
            }

            return outString;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Columns 0 and 1 hold the version and the abbreviation, and ProtocolDataJtoC appends the
     * field columns after them. Joining uses a plain comma, which is why commas inside values are
     * replaced before this point.
     */
    private static String JsonToCsv(String json, Class cls, String workAbbr) throws WSException {
        try {
            Gson g = new Gson();
            Object obj = g.fromJson(json, cls);
            ArrayList<String> csvList = new ArrayList<String>();
            csvList.add(version);
            csvList.add(workAbbr);
            csvList = ProtocolDataJtoC(csvList, obj);
            String csv = TextUtils.join(",", csvList);
            return csv;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Appends to csvList in place and returns that same list, so the recursive calls all share one
     * accumulator. Only public fields are visited (getFields), and only fields annotated with
     * JsonCsv emit columns. Any exception makes it return null.
     */
    private static ArrayList<String> ProtocolDataJtoC(ArrayList<String> csvList, Object obj) {
        try {
            Field[] fields = obj.getClass().getFields();

            // 필드 이름 순으로 정렬하여 CSV 순서를 고정
            Arrays.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field o1, Field o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });

            for (Field field : fields) {
                JsonCsv jc = field.getAnnotation(JsonCsv.class);
                if (jc == null) continue;

                switch (jc.mType()) {
                    case value:
                        Object val = field.get(obj);
                        if (val != null) {
                            // A comma would be read as a column separator, so each one is swapped
                            // for "‡", and ProtocolDataCtoJ swaps it back. Example: "a,b" is
                            // written as "a‡b".
                            csvList.add(val.toString().replaceAll(",", "‡"));
                        } else {
                            // A null value still takes a column, so the fields after it keep their
                            // positions.
                            csvList.add("");
                        }
                        break;
                    case list:
                        val = field.get(obj);
                        if (val == null) {
                            // A null list is replaced with an empty instance of the declared type,
                            // so a count of 0 is written and the reader expects no items.
                            val = field.getType().newInstance();
                        }
                        ArrayList<Object> col = (ArrayList) val;
                        // The item count comes before the items, and each item's annotated fields
                        // then follow in their own sorted order. Example: a list of two items with
                        // one value field each writes "2,x,y".
                        csvList.add(col.size() + "");
                        for (Object o : col) {
                            ProtocolDataJtoC(csvList, o);
                        }
                        break;
                    case obj:
                        val = field.get(obj);
                        if (val == null) {
                            // A null nested object is written as a fresh default instance, which
                            // keeps the number of columns fixed for that type.
                            val = field.getType().newInstance();
                        }
                        ProtocolDataJtoC(csvList, val);
                        break;
                    default:
                        break;
                }
            }
            return csvList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A first byte from '1' to '9' marks CSV; anything else, such as JSON starting with '{', is
     * returned unchanged as a string. An empty array throws an index error here, and so does an
     * abbreviation missing from the table, because abbrClass then returns null. Both surface as
     * WSException.
     */
    public static String CsvJsonConvert(byte[] strByte) throws WSException {
        try {
            // 첫 바이트가 '1'~'9'이면 CSV 형식
            if ('0' < strByte[0] && strByte[0] <= '9') {
                // TextUtils.split keeps empty columns, including trailing ones, so the empty
                // strings written for null values still hold their positions.
                String[] csvArr = TextUtils.split(new String(strByte), ",");
                ArrayList<String> csvArrList = new ArrayList<String>(Arrays.asList(csvArr));

                String key = csvArrList.get(1);
                Class cls = abbrClass(key);
                Object obj = cls.newInstance();
                OrderNum orderNum = new OrderNum();
                // Reading starts at index 2, past the version and abbreviation columns.
                orderNum.order = 2;
                obj = ProtocolDataCtoJ(csvArrList, obj, orderNum);
                Gson g = new Gson();
                String resp = g.toJson(obj, cls);

                return resp;
            } else
                return new String(strByte);

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Mirrors ProtocolDataJtoC by visiting the same sorted annotated fields. It consumes columns
     * through the shared orderNum cursor, which nested calls also advance, so after a recursive
     * call the caller continues at the next unread column. Value fields receive the column's
     * String, while list and obj fields get new instances of their declared type. Exceptions
     * propagate to CsvJsonConvert.
     */
    private static Object ProtocolDataCtoJ(ArrayList<String> csvList, Object obj, OrderNum orderNum) throws NoSuchFieldException, InstantiationException, IllegalAccessException{
        try {
            Field[] fields = obj.getClass().getFields();

            Arrays.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field o1, Field o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });

            for (Field field : fields) {
                JsonCsv jc = field.getAnnotation(JsonCsv.class);
                if (jc != null) {
                    switch (jc.mType()) {
                        case value:
                            // Restores the commas that ProtocolDataJtoC replaced with "‡"; the
                            // post-increment consumes this column.
                            field.set(obj, csvList.get(orderNum.order++).replaceAll("‡", ","));
                            break;
                        case list:
                            Object instance = field.getType().newInstance();
                            // Reads the count column written on the outbound side; a non-integer
                            // value throws NumberFormatException.
                            int cnt = Integer.parseInt(csvList.get(orderNum.order++));
                            for (int i = 0; i < cnt; i++) {
                                // The class of each element to create comes from the field's
                                // ListType annotation.
                                ListType lt = (ListType) field.getAnnotation(ListType.class);
                                Object item = lt.lType().newInstance();

                                Object procObj = ProtocolDataCtoJ(csvList, item, orderNum);
                                ((ArrayList) instance).add(procObj);
                            }
                            field.set(obj, instance);
                            break;
                        case obj:
                            instance = field.getType().newInstance();
                            // The nested call fills instance in place through the shared cursor
                            // and returns that same object.
                            ProtocolDataCtoJ(csvList, instance, orderNum);
                            field.set(obj, instance);
                            break;
                        default:
                            break;
                    }
                }
            }
            return obj;
        } catch(Exception e){
            throw e;
        }
    }

    /**
     * Builds the table only once, because the null check inside the lock makes every later call
     * return at once. The maps are derived from the table afterwards, so adding a message type
     * needs only one row here. Abbreviations and work types must stay unique, because a repeated
     * key would overwrite the earlier entry in its map. Some classes appear in several rows, for
     * example AddFriendData under both "addFriend" and "addFriendComplete"; the abbreviation tells
     * such rows apart.
     */
    private static void initStruct(){
        synchronized (initLock) {
            if(JsonCsvStructs != null)return;

            JsonCsvStructs = new ArrayList<JsonCsvDataStruct>();
            JsonCsvStructs.add(new JsonCsvDataStruct("a1", "auth", AuthData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("m1", "message", MessageData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("s1", "friendLocationShareMsg", FriendLocationShareMsgData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("s2", "friendLocationShareMsgCB", FriendLocationShareCallBackData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("s3", "friendLocationShareRequest", FriendLocationShareRequestData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("s4", "friendLocationShareCancel", FriendLocationShareCancelData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("m2", "messageRR", MessageReceiveResponseData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("m3", "msgcb", MessageCallBackData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("m4", "msgFileRequest", MessageFileRequestData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("m5", "msgcbDatReq", CallBackDataRequestData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("m6", "msgcbDatRep", CallBackDataResponseData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("f1", "addFriend", AddFriendData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("f2", "addFriendComplete", AddFriendData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("e1", "exitRequest", ExitRequestData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("r1", "withPOPReply", MessageReplyData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("r2", "withPOPReplyResponse", MessageReplyResponseData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("p1", "withPOPFileInfoRequest", WithPOPFileInfoRequestData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("t1", "ingWithTalkMsgRequest", IngMsgRequestData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("p2", "ingWithPopMsgRequest", IngMsgRequestData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("t2", "maxWitalkMsgseqRequest", MaxWiTalkMsgRequestData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("r3", "ingWithPopReplyRequest", IngWithPopReplyRquestData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("n1", "partnerFollowMsgCallBack", PartnerFollowMsgCallBackData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("o1", "sosSend", SosData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("o2", "sosRcvResponse", SosReceiveResponseData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("b1", "freeServiceResponse", FreeServicesReceiveData.class));

            JsonCsvStructs.add(new JsonCsvDataStruct("m7", "msgcbDelivery", MessageCallBackDeliveryData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("m8", "msgcbR", MessageCallBackResponseData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("f3", "addFriendResult", AddFriendResultData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("s5", "friendLocationShareMsgResponse", FriendLocationShareMsgResponseData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("f4", "addFriendNoId", AddFriendNoIdData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("o3", "sosRcv", SosReceiveData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("mr", "messageR", MessageResponseData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("i1", "ingWithTalkMsgResponse", IngMsgResponseData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("sp", "PIKInfo", SendPIKInfoData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("ml", "msgcblast", MessageCallBackData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("cr", "msgcbDatReqLast", CallBackDataRequestData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("ce", "msgcbDatRepLast", CallBackDataResponseLastData.class));

            JsonCsvStructs.add(new JsonCsvDataStruct("pr", "withPOPFileInfoResponse", WithPOPFileInfoResponseData.class));

            JsonCsvStructs.add(new JsonCsvDataStruct("cn", "capaNoti", CapaNotiData.class));

            /* SMS발신 관련*/
            JsonCsvStructs.add(new JsonCsvDataStruct("ss", "smsSend", SMSSendData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("sr", "smsSendResponse", SMSSendResponseData.class));

            JsonCsvStructs.add(new JsonCsvDataStruct("mf", "msgFileResponse", MessageFileResponseData.class));

            JsonCsvStructs.add(new JsonCsvDataStruct("bq", "billingCheckRequest", BillingCheckRequestData.class));
            JsonCsvStructs.add(new JsonCsvDataStruct("br", "billingCheckResponse", BillingCheckResponseData.class));

            JsonCsvStructs.add(new JsonCsvDataStruct("e2", "exitResponse", ExitResponseData.class));


            // These must run while the lock is still held, after the table is filled, because the
            // lookup methods read the maps as soon as initStruct returns.
            initWorkAbbrMap();
            initAbbrClassMap();
            initConvertWorkTypes();
        }
    }

    /**
     * Maps work type to abbreviation and is used only on the outbound side.
     */
    private static void initWorkAbbrMap(){
        workAbbrMap = new HashMap<String, String>();
        for (JsonCsvDataStruct d : JsonCsvStructs) {
            workAbbrMap.put(d.workType, d.abbr);
        }
    }

    /**
     * Maps abbreviation to class and is used in both directions.
     */
    private static void initAbbrClassMap(){
        classAbbrMap = new HashMap<String, Class>();

        for (JsonCsvDataStruct d : JsonCsvStructs) {
            classAbbrMap.put(d.abbr, d.cls);
        }
    }

    /**
     * Json을 CSV로 Convert해야하는 work type list 초기화
     */
    private static void initConvertWorkTypes(){
        // Holds the same work types as the keys of workAbbrMap, kept as a list for
        // isConvertWorkType.
        convertWorkTypes = new ArrayList<String>();

        for (JsonCsvDataStruct d : JsonCsvStructs) {
            convertWorkTypes.add(d.workType);
        }
    }

    /** work type에 대한 약어 리턴
     * @param work
     * @return String
     */
    private static String workAbbr(String work){
        initStruct();
        // Returns null for an unknown work type; JsonCsvConvert calls this only after
        // isConvertWorkType has accepted the work type.
        return workAbbrMap.get(work);
    }

    /** 약어에 대한 class 리턴
     * @param abbr
     * @return class
     */
    private static Class abbrClass(String abbr){
        initStruct();
        // Returns null for an abbreviation that is not in the table.
        return classAbbrMap.get(abbr);
    }

    /**	Json을 CSV로 Convert해야하는 work type인지 확인.
     * @param workType
     * @return boolean
     */
    private static boolean isConvertWorkType(String workType){
        initStruct();
        return convertWorkTypes.contains(workType);
    }
}
