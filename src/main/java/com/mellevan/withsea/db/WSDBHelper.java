/*
 * Builds and migrates the app's local SQLite schema through the Android SQLiteOpenHelper
 * lifecycle. On a fresh database onCreate runs two raw resource scripts: first the table
 * definitions, split into statements by separator lines, then one-line statements that fill the
 * common-code tables. On an older stored version, onUpgrade enters a fall-through switch at that
 * version and applies each later schema step in order. onOpen turns on foreign-key enforcement for
 * every writable connection. The package-private dropDB and deleteDB either drop a fixed list of
 * tables or empty a fixed list and reset their AUTOINCREMENT counters.
 */
package com.mellevan.withsea.db;

import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;

/**
 * The helper's version number decides which callback runs: no stored database leads to onCreate,
 * and a lower stored version leads to onUpgrade with that version as oldVersion.
 */
public class WSDBHelper extends SQLiteOpenHelper {
    /**
     * Takes its Context from WithSeaApp.getContext() instead of a parameter, so the application
     * context must already be set before the first helper is built; name, factory and version go
     * to SQLiteOpenHelper unchanged.
     */
    WSDBHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(WithSeaApp.getContext(), name, factory, version);
    }
    /**
     * Runs the table script and then the code script, in that order, because the code statements
     * write into tables that only exist once the first script has run; case 85 in onUpgrade reruns
     * the second script against those same tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        InputStream inputStream = null;
        BufferedReader bufferReader = null;
        // Collects the lines of one multi-line statement until a separator line arrives; it is
        // replaced rather than cleared after each run so the next statement starts empty.
        StringBuffer temp = new StringBuffer();

        //테이블 생성
        inputStream = WithSeaApp.getContext().getResources().openRawResource(R.raw.create_sql_text);
        // An exception from reading or from execSQL is only logged here, so the rest of this
        // script is skipped but the code script below still runs.
        try {
            String query;
            bufferReader = new BufferedReader(new InputStreamReader(inputStream));

            // readLine strips line endings and returns null at the end of the resource, which ends
            // the loop.
            while ((query = bufferReader.readLine()) != null) {
                // A line exactly equal to the separator marks the end of one statement, and only
                // then is the buffer executed. Text after the last separator is never run, so
                // every statement in the script, including the final one, must be followed by a
                // separator line.
                if(query.equals("-----x-----")) {
                    db.execSQL(temp.toString());
                    // Starting a fresh buffer keeps the next statement from being appended to the
                    // one just executed.
                    temp = new StringBuffer();
                } else {
                    temp.append(query);
                    // The newline is put back because readLine removed it; without it, the last
                    // word of one line would fuse with the first word of the next, and a trailing
                    // double-dash SQL comment would swallow every following line of the statement.
                    temp.append("\n");
                }
            }

        } catch (Exception e) {
            // The log carries only the exception text, so a failing statement is identified by the
            // message SQLite gives, not by its position in the script.
            Log.e("table_InputStreamError", e.toString());
        } finally {
            try {
                // Closing is done in finally so the raw resource is released even after a failed
                // statement; any error from close is ignored.
                inputStream.close();
            } catch (Throwable throwable) {
            }
        }

        //코드 생성
        inputStream = WithSeaApp.getContext().getResources().openRawResource(R.raw.create_code_sql_text);
        // Unlike the table script, this script holds one complete statement per line, with no
        // separators and no multi-line statements.
        try {
            String query;
            bufferReader = new BufferedReader(new InputStreamReader(inputStream));

            while ((query = bufferReader.readLine()) != null) {
                // Blank lines and any line starting with a dash, such as a double-dash SQL
                // comment, are skipped, so a statement whose text begins with a dash could not be
                // written on its own line.
                if(StringUtils.isEmpty(query) || query.startsWith("-")) continue;

                // The escaped apostrophe is unescaped before running, so a line holding it\'s runs
                // as it's.
                db.execSQL(query.replace("\\'","'"));
            }

        } catch (Exception e) {
            // A failure stops the remaining code lines, but onCreate still returns normally,
            // leaving whatever tables and rows were made before the failing line.
            Log.e("code_InputStreamError", e.toString());
        } finally {
            try {
                inputStream.close();
            } catch (Throwable throwable) {
            }
        }

    }

    /**
     * newVersion is never read; the stored oldVersion alone picks the entry point.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case ends with break, so control enters at the label equal to oldVersion and falls
        // through every later case. For example, oldVersion 103 runs steps 103, 104 and 105, while
        // oldVersion 64 runs all of them. Each step must therefore assume the schema left by the
        // steps before it.
        switch (oldVersion) {
            // Each step follows the same pattern: begin a transaction, run its statements, mark
            // success, and end in finally. A failure is logged under the step's number and then
            // swallowed, so the switch still falls into the next step.
            case 64 :
                //mmsc_account 컬럼추가
                try {
                    // beginTransaction sits inside the try so that the finally block ends whatever
                    // transaction was opened, even when the statements that follow throw.
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE MMSC_ACCOUNT"
                            + " ADD COLUMN ACCOUNTNAME TEXT");

                    // This is reached only when every statement above succeeded; when one throws,
                    // endTransaction runs without the success mark.
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    // Only IllegalStateException and SQLException are caught; any other runtime
                    // exception leaves onUpgrade and the remaining steps do not run.
                    Log.e("DB_ERROR","64");
                } finally {
                    // Ending in finally keeps the begin and end calls paired on every path, so the
                    // next step does not start inside a transaction left open here.
                    db.endTransaction();
                }
            // Adds a nullable column; existing MMSC_BOARD_FILES rows get NULL for FILESIZE.
            case 65 :
                //mmsc_board_files 컬럼추가
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE MMSC_BOARD_FILES"
                            + " ADD COLUMN FILESIZE NUMERIC");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","65");
                } finally {
                    db.endTransaction();
                }
            // Plain CREATE TABLE without IF NOT EXISTS, so this step throws and is only logged
            // when the table is already present.
            case 66 :
                //mmsc_security
                try {
                    db.beginTransaction();
                    db.execSQL(" CREATE TABLE MMSC_SECURITY"
                            + " (ACCOUNTSEQ INTEGER, PASSWORD TEXT) ");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","66");
                } finally {
                    db.endTransaction();
                }
            case 67 :
                //mmsc_withtalk_message
                try {
                    db.beginTransaction();
                    // The index lists ROOMSEQ first, so queries that filter on ROOMSEQ, or on
                    // ROOMSEQ together with the columns after it, can use it.
                    db.execSQL(" CREATE INDEX MMSC_WITHTALK_MESSAGEix01"
                            + " ON MMSC_WITHTALK_MESSAGE(ROOMSEQ, SENDERSEQ, SENDMSGSEQ, SENDDATE) ");
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","67");
                } finally {
                    db.endTransaction();
                }
            case 68 :
                //mmsc_withtalk_message_receiver
                try {
                    db.beginTransaction();
                    // Indexes MSGSEQ in the receiver table so rows for one message can be looked
                    // up without a full table scan.
                    db.execSQL(" CREATE INDEX MMSC_WITHTALK_MESSAGE_RECEIVERix01"
                            + " ON MMSC_WITHTALK_MESSAGE_RECEIVER(MSGSEQ) ");
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","68");
                } finally {
                    db.endTransaction();
                }
            case 69 :
                //MMSC_WITHTALK_LAST_READ
                try {
                    db.beginTransaction();
                    db.execSQL(" CREATE TABLE MMSC_WITHTALK_LAST_READ"
                            + " (ROOMSEQ INTEGER, MSGSEQ INTEGER) ");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","69");
                } finally {
                    db.endTransaction();
                }
            // Creates a table with only a PHONE column; case 83 later adds SENDDATE to it.
            case 70 :
                //MMSC_INVITE_FRIEND
                try {
                    db.beginTransaction();
                    db.execSQL(" CREATE TABLE MMSC_INVITE_FRIEND"
                            + " (PHONE TEXT) ");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","70");
                } finally {
                    db.endTransaction();
                }
            case 71 :
                //MMSC_USED_VOLUME
                try {
                    db.beginTransaction();
                    // Every column is TEXT, including the year, month and usage figures, so values
                    // compare as strings unless a query casts them.
                    db.execSQL(" CREATE TABLE MMSC_USED_VOLUME"
                            +"(\tACCOUNTSEQ TEXT NOT NULL,"
                            +"\tYEAR TEXT,"
                            +"\tMONTH TEXT, DATE TEXT, PIK TEXT, VESSELNAME TEXT,"
                            +"\tSATELLITEUSAGE TEXT,"
                            +"\tSATELLITEALLOT TEXT,"
                            +"\tSATELLITECOUNT TEXT,"
                            +"\tSATELLITEUSAGETOTAL TEXT"
                            +") ");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","71");
                } finally {
                    db.endTransaction();
                }
            case 72 :
                //MMSC_SATELLITE_ALLOTMENT
                try {
                    db.beginTransaction();
                    // Case 77 later adds SEARCHDATE to this table, which is why it has to exist
                    // before that step.
                    db.execSQL("CREATE TABLE MMSC_SATELLITE_ALLOTMENT ("
                            +" ACCOUNTSEQ TEXT NOT NULL , DATE TEXT , PIK TEXT ,"
                            +"\t SATELLITEUSAGE TEXT,  SATELLITEALLOW TEXT "
                            +")");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","72");
                } finally {
                    db.endTransaction();
                }
            case 73 :
                //MMSC_VESSEL_INFO
                try {
                    db.beginTransaction();
                    // Maps a PIK value to a vessel name; there is no key, so duplicate PIK rows
                    // are possible.
                    db.execSQL(" CREATE TABLE MMSC_VESSEL_INFO "
                            + "\t(PIK TEXT,"
                            + "\tVESSELNAME TEXT)");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","73");
                } finally {
                    db.endTransaction();
                }
            // Creates a table holding one MESSAGE per ROOMSEQ row; ROOMSEQ is NOT NULL but carries
            // no uniqueness constraint here.
            case 75 :
                //MMSC_WITHTALK_LASTMSG
                try {
                    db.beginTransaction();
                    db.execSQL(" CREATE TABLE MMSC_WITHTALK_LASTMSG "
                            + "  (\tROOMSEQ TEXT NOT NULL,"
                            + "\tMESSAGE TEXT)");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","75");
                } finally {
                    db.endTransaction();
                }
            // Both ALTER statements share one transaction block, so if the second one throws, the
            // block ends without the success mark.
            case 76 :
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE MMSC_WITHPOP_MESSAGE"
                            + " ADD COLUMN FILEKEY TEXT");
                    db.execSQL("ALTER TABLE MMSC_WITHPOP_FILES"
                            + " ADD COLUMN FILESENDSTATUS TEXT");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","76");
                } finally {
                    db.endTransaction();
                }
            case 77 :
                //MMSC_SATELLITE_ALLOTMENT 컬럼추가
                try {
                    db.beginTransaction();
                    // Depends on the table created in step 72; if that step failed, this ALTER
                    // throws and is logged under 77.
                    db.execSQL("ALTER TABLE MMSC_SATELLITE_ALLOTMENT"
                            + " ADD COLUMN SEARCHDATE TEXT");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","77");
                } finally {
                    db.endTransaction();
                }
            case 78 :
                //MMSC_WITHPOP_REPLY 컬럼추가
                try {
                    db.beginTransaction();
                    // Existing reply rows get NULL in ISVIEW because the column has no default.
                    db.execSQL("ALTER TABLE MMSC_WITHPOP_REPLY"
                            + " ADD COLUMN ISVIEW TEXT");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","78");
                } finally {
                    db.endTransaction();
                }
            case 79 :
                //MMSC_SMS_SEND 생성
                try {
                    db.beginTransaction();
                    // The composite key lets the same NUM repeat across accounts; the pair (NUM,
                    // ACCOUNTSEQ) must be unique.
                    db.execSQL("CREATE TABLE MMSC_SMS_SEND ("
                            +"NUM TEXT NOT NULL,"
                            +" ACCOUNTSEQ TEXT NOT NULL,"
                            +" PHONE TEXT NOT NULL,"
                            +" DATE TEXT,"
                            +" MSG TEXT,"
                            +" STATUS TEXT,"
                            +" CONSTRAINT mmsc_sms_send_key PRIMARY KEY (NUM, ACCOUNTSEQ)"
                            +")");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","79");
                } finally {
                    db.endTransaction();
                }
            // Adds join and friend columns, then rewrites the creator fields of every group room.
            case 80 :
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE MMSC_WITHTALK_JOIN"
                            +" ADD COLUMN ISJOIN TEXT NOT NULL DEFAULT 'Y' ");
                    db.execSQL("ALTER TABLE MMSC_FRIENDS"
                            +" ADD COLUMN LASTPIK TEXT");
                    // Existing rooms whose ROOMKIND is 'G' get CREATEPIK 'PIK0' and CREATEPLACE
                    // 'SHORE'; rooms of any other kind are left unchanged.
                    db.execSQL("UPDATE MMSC_WITHTALK_ROOM SET CREATEPIK ='PIK0', CREATEPLACE='SHORE' WHERE ROOMKIND='G'");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","80");
                } finally {
                    db.endTransaction();
                }
            case 81 :
                //MMSC_GPS_INFO 생성
                try {
                    db.beginTransaction();
                    // Creates the GPS table and marks files in both messaging file tables with an
                    // ISSATELLITE column, all in one transaction block.
                    db.execSQL( "CREATE TABLE MMSC_GPS_INFO (ACCOUNTSEQ TEXT NOT NULL, " +
                            "LATITUDE TEXT, LONGITUDE TEXT" +
                            ")");
                    db.execSQL("ALTER TABLE MMSC_WITHPOP_FILES"
                            +" ADD COLUMN ISSATELLITE TEXT");
                    db.execSQL("ALTER TABLE MMSC_WITHTALK_FILES"
                            +" ADD COLUMN ISSATELLITE TEXT");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","81");
                } finally {
                    db.endTransaction();
                }
            case 82 :
                try {
                    db.beginTransaction();
                    // The table-level constraints in this step reuse the table names as constraint
                    // names, and SQLite accepts that.
                    db.execSQL("CREATE TABLE MMSC_WITHCHANNEL_RECEIVE"
                            +"(SENDERSEQ INTEGER NOT NULL, SEQ INTEGER NOT NULL,"
                            +" SENDERNAME TEXT, SENDERID TEXT, RECEIVERSEQ INTEGER,"
                            +" STATUS TEXT, RECEIVEDATE TEXT,"
                            +"CONSTRAINT MMSC_WITHCHANNEL_RECEIVE PRIMARY KEY (SENDERSEQ, SEQ)"
                            +")");
                    db.execSQL("CREATE TABLE MMSC_COUNSELOR_CERTIFICATION"
                            +"(PARTNERSEQ INTEGER NOT NULL,MGTSEQ INTEGER NOT NULL,PERSONALSEQ INTEGER NOT NULL,COUNSELORACCOUNTSEQ INTEGER NOT NULL"
                            +",PARTNERNAME TEXT,COUNSELORNAME TEXT,COUNSELORID TEXT,STATUS TEXT, "
                            +" SENDDATE TEXT, PHOTO TEXT, CONSTRAINT MMSC_COUNSELOR_CERTIFICATION PRIMARY KEY (PARTNERSEQ, MGTSEQ)"
                            +")");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","82");
                } finally {
                    db.endTransaction();
                }
            case 83 :
                try {
                    db.beginTransaction();
                    // VESSELINFOVIEW is added here and again in step 88, which is why step 88
                    // guards its own copy of this ALTER.
                    db.execSQL("ALTER TABLE MMSC_ACCOUNTFRIEND"
                            +" ADD COLUMN VESSELINFOVIEW TEXT");
                    db.execSQL("ALTER TABLE MMSC_INVITE_FRIEND"
                            +" ADD COLUMN SENDDATE TEXT");
                    db.execSQL("ALTER TABLE MMSC_WITHPOP_REPLY"
                            +" ADD COLUMN TOPERSONNAMES TEXT");
                    db.execSQL("ALTER TABLE MMSC_WITHPOP_REPLY"
                            +" ADD COLUMN MSGREPLYSEQ INTEGER");
                    // Backfills the new column so every existing reply gets MSGREPLYSEQ equal to
                    // its REPLYSEQ instead of NULL; a reply with REPLYSEQ 12 ends up with
                    // MSGREPLYSEQ 12.
                    db.execSQL("UPDATE MMSC_WITHPOP_REPLY SET MSGREPLYSEQ = REPLYSEQ");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","83");
                } finally {
                    db.endTransaction();
                }
            case 84 :
                try {
                    db.beginTransaction();
                    // Its primary key covers four of the five columns, so one sender can have only
                    // one row per room, date and in-or-out type.
                    db.execSQL("CREATE TABLE MMSC_WITHTALK_INOUT"
                            +"(ROOMSEQ TEXT NOT NULL, FROMSEQ INTEGER NOT NULL, SENDDATE TEXT NOT NULL, INOUTTYPE TEXT NOT NULL, INOUTSEQ TEXT NOT NULL"
                            +", CONSTRAINT MMSC_WITHTALK_INOUT PRIMARY KEY (ROOMSEQ, FROMSEQ, SENDDATE, INOUTTYPE))");
                    db.execSQL("ALTER TABLE MMSC_WITHPOP_MESSAGE"
                            +" ADD COLUMN REPLYRECEIVERSEQ INTEGER");
                    // Existing messages get their sender as the reply receiver; rows inserted
                    // later must set REPLYRECEIVERSEQ themselves.
                    db.execSQL("UPDATE MMSC_WITHPOP_MESSAGE SET REPLYRECEIVERSEQ = SENDERSEQ");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","84");
                } finally {
                    db.endTransaction();
                }
            case 85 :

                // The first block of step 85 adds REPLYRECEIVERSEQ to replies and copies
                // TOACCOUNTSEQ into it, the same way step 84 did for messages.
                try {
                    db.beginTransaction();

                    db.execSQL("ALTER TABLE MMSC_WITHPOP_REPLY"
                            + " ADD COLUMN REPLYRECEIVERSEQ INTEGER");
                    db.execSQL("UPDATE MMSC_WITHPOP_REPLY SET REPLYRECEIVERSEQ = TOACCOUNTSEQ");
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","85");
                } finally {
                    db.endTransaction();
                }
                // The codes are rebuilt in their own transaction, so a failed script keeps the old
                // codes without undoing the reply column above.
                try {
                    db.beginTransaction();

                    InputStream code = null;
                    BufferedReader bufferReaderCode = null;

                    //코드 삭제후 재생성
                    db.execSQL("DELETE FROM MMSC_COMMON_CODE_LANGUAGE");
                    db.execSQL("DELETE FROM MMSC_COMMON_CODE");

                    Resources res = WithSeaApp.getContext().getResources();
                    code = res.openRawResource(R.raw.create_code_sql_text);
                    try {
                        String query;
                        bufferReaderCode = new BufferedReader(new InputStreamReader(code));
                        // openRawResource has already returned, so this check only guards against
                        // a null stream; the reader was already built on top of it.
                        if(code!=null){
                            while ((query = bufferReaderCode.readLine()) != null) {
                                // As in onCreate, the backslash-quote sequence is turned into a
                                // plain apostrophe before each line runs.
                                if(StringUtils.isEmpty(query) || query.startsWith("-")) continue;
                                db.execSQL(query.replace("\\'","'"));
                            }
                        }
                    } catch (Exception e) {
                        Log.e("code_InputStreamError", e.toString());
                        // Rethrowing as IllegalStateException hands the failure to the outer
                        // catch, which skips setTransactionSuccessful, so the deletes above end
                        // without the success mark.
                        throw new IllegalStateException(e);
                    } finally {
                        try {
                            code.close();
                        } catch (Throwable throwable) {
                        }
                    }
                    // Reached only after both deletes and every script line succeeded.
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","85");
                } finally {
                    db.endTransaction();
                }
            case 86 :
                try {
                    db.beginTransaction();
                    // Every existing friend row gets 'N', which the NOT NULL constraint requires
                    // when adding a column.
                    db.execSQL("ALTER TABLE MMSC_FRIENDS"
                            +" ADD COLUMN ISPARTNER TEXT NOT NULL DEFAULT 'N' ");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","86");
                } finally {
                    db.endTransaction();
                }
            case 87 :
                try {
                    db.beginTransaction();

                    // The key is (PERSONALSEQ, QUESTIONSEQ); step 90 later rebuilds this table to
                    // add ROOMSEQ to that key.
                    db.execSQL("CREATE TABLE MMSC_CALL_LOG("
                            +"  PERSONALSEQ TEXT NOT NULL,"
                            +"  QUESTIONSEQ TEXT NOT NULL,"
                            +"  STARTDATE TEXT NOT NULL,"
                            +"  STATUS TEXT NOT NULL,"
                            +"  CONSTRAINT MMSC_WITHTALK_INOUT PRIMARY KEY (PERSONALSEQ, QUESTIONSEQ)"
                            +"  )");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","87");
                } finally {
                    db.endTransaction();
                }
            case 88 :
                try {
                    db.beginTransaction();
                    db.execSQL("ALTER TABLE MMSC_ACCOUNTFRIEND ADD COLUMN LOCATIONSHARE TEXT DEFAULT '' ");
                    db.execSQL("ALTER TABLE MMSC_ACCOUNTFRIEND ADD COLUMN LOCATIONVIEW TEXT DEFAULT 'N' ");
                    // When step 83 has run, VESSELINFOVIEW already exists and this ALTER throws;
                    // catching it here lets the rest of step 88 continue instead of jumping to the
                    // outer catch.
                    try {
                        db.execSQL("ALTER TABLE MMSC_ACCOUNTFRIEND ADD COLUMN VESSELINFOVIEW TEXT DEFAULT '' ");
                    } catch (SQLException e) {
                        Log.e("DB_ERROR","88");
                    }
                    // This step creates MMSC_GPS_INFO only if it is missing, with the same
                    // columns that case 81 gave it.
                    db.execSQL("CREATE TABLE IF NOT EXISTS MMSC_GPS_INFO( ACCOUNTSEQ TEXT NOT NULL, LATITUDE TEXT, LONGITUDE TEXT )");
                    // Plain CREATE, so this step reaches its outer catch when MMSC_USER_POINT
                    // already exists.
                    db.execSQL("CREATE TABLE MMSC_USER_POINT(  CHECKDATE TEXT NOT NULL,  POINT TEXT NOT NULL  )");
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","88");
                } finally {
                    db.endTransaction();
                }
            case 89 :
                try {
                    db.beginTransaction();
                    // Each of the four columns is NOT NULL with an empty-string default, so
                    // existing call-log rows get '' and the table rebuilt in step 90 can copy them
                    // into its NOT NULL columns.
                    db.execSQL("ALTER TABLE MMSC_CALL_LOG ADD COLUMN SENDERNAME TEXT NOT NULL DEFAULT '' ");
                    db.execSQL("ALTER TABLE MMSC_CALL_LOG ADD COLUMN SENDERID TEXT NOT NULL DEFAULT '' ");
                    db.execSQL("ALTER TABLE MMSC_CALL_LOG ADD COLUMN CONTENT TEXT NOT NULL DEFAULT '' ");
                    db.execSQL("ALTER TABLE MMSC_CALL_LOG ADD COLUMN ROOMSEQ TEXT NOT NULL DEFAULT '' ");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","89");
                } finally {
                    db.endTransaction();
                }
            case 90 :
                try {
                    db.beginTransaction();

                    // SQLite cannot change a primary key in place, so the table is rebuilt as a
                    // copy with the key widened to (PERSONALSEQ, QUESTIONSEQ, ROOMSEQ), which lets
                    // the same question appear once per room.
                    db.execSQL("CREATE TABLE MMSC_CALL_LOG_COPY (PERSONALSEQ TEXT NOT NULL, QUESTIONSEQ TEXT NOT NULL, STARTDATE TEXT NOT NULL,"
                            +" STATUS TEXT NOT NULL, SENDERNAME TEXT NOT NULL DEFAULT '', SENDERID TEXT NOT NULL DEFAULT '',"
                            +" CONTENT TEXT NOT NULL DEFAULT '', ROOMSEQ TEXT NOT NULL DEFAULT '',"
                            +"CONSTRAINT MMSC_CALL_LOG PRIMARY KEY (PERSONALSEQ, QUESTIONSEQ, ROOMSEQ))"
                    );
                    // 데이터 이관
                    db.execSQL("INSERT INTO MMSC_CALL_LOG_COPY (PERSONALSEQ, QUESTIONSEQ, STARTDATE, STATUS, SENDERNAME, SENDERID, CONTENT, ROOMSEQ)"
                            +" SELECT PERSONALSEQ, QUESTIONSEQ, STARTDATE, STATUS, SENDERNAME, SENDERID, CONTENT, ROOMSEQ FROM MMSC_CALL_LOG");

                    // The old table is dropped only after its rows were copied into the copy;
                    // reversing the order would lose them.
                    db.execSQL("DROP TABLE MMSC_CALL_LOG");
                    // Renaming the copy back keeps the table name that the later steps and the
                    // rest of the app query.
                    db.execSQL("ALTER TABLE MMSC_CALL_LOG_COPY RENAME TO MMSC_CALL_LOG");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","90");
                } finally {
                    db.endTransaction();
                }
            case 91 :
                try {
                    db.beginTransaction();

                    // Added after the rebuild in step 90, so it lands on the new table; its empty
                    // default fills existing rows.
                    db.execSQL("ALTER TABLE MMSC_CALL_LOG ADD COLUMN FILEKIND TEXT NOT NULL DEFAULT '' ");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","91");
                } finally {
                    db.endTransaction();
                }
            case 92 :
                //국가코드 변경
                try {
                    db.beginTransaction();

                    // Every phonenation code is switched off first, so only the values listed in
                    // the next statement end up enabled.
                    db.execSQL("UPDATE MMSC_COMMON_CODE SET USEYN='N' WHERE KIND='phonenation'");
                    // Running this after the blanket update matters: in the opposite order the
                    // first statement would switch the listed countries off again. A code with
                    // VALUE 'KOR' ends as 'Y', while any value not listed stays 'N'.
                    db.execSQL("UPDATE MMSC_COMMON_CODE SET USEYN='Y' WHERE KIND='phonenation' AND " +
                            "VALUE IN ('BRA'" +
                            ",'CAN'" +
                            ",'CHE'" +
                            ",'CHN'" +
                            ",'DEU'" +
                            ",'ESP'" +
                            ",'FRA'" +
                            ",'GBR'" +
                            ",'GRC'" +
                            ",'HKG'" +
                            ",'IDN'" +
                            ",'IND'" +
                            ",'ITA'" +
                            ",'JPN'" +
                            ",'KOR'" +
                            ",'MMR'" +
                            ",'MYS'" +
                            ",'PHL'" +
                            ",'RUS'" +
                            ",'SGP'" +
                            ",'THA'" +
                            ",'TUR'" +
                            ",'TWN'" +
                            ",'USA'" +
                            ",'VNM')");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","92");
                } finally {
                    db.endTransaction();
                }
            case 93 :
                try {
                    db.beginTransaction();
                    // Needs MMSC_GPS_INFO, which step 81 creates and step 88 creates if missing;
                    // both new columns are nullable.
                    db.execSQL("ALTER TABLE MMSC_GPS_INFO ADD COLUMN INSERTTIME TEXT");
                    db.execSQL("ALTER TABLE MMSC_GPS_INFO ADD COLUMN PIK TEXT");
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","93");
                } finally {
                    db.endTransaction();
                }
            case 94 :
                try {
                    db.beginTransaction();
                    // Existing friend rows get ISNEW 'N'.
                    db.execSQL("ALTER TABLE MMSC_ACCOUNTFRIEND ADD COLUMN ISNEW TEXT NOT NULL DEFAULT 'N' ");
                    db.execSQL("ALTER TABLE MMSC_ACCOUNT ADD COLUMN EMAIL TEXT");

                    // Existing accounts get LOGINTYPE 'WITHSEA' through the default, which SQLite
                    // requires for a NOT NULL column added by ALTER.
                    db.execSQL("ALTER TABLE MMSC_ACCOUNT ADD COLUMN LOGINTYPE TEXT NOT NULL DEFAULT 'WITHSEA' ");
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","94");
                } finally {
                    db.endTransaction();
                }
            case 95 :
                try {
                    db.beginTransaction();
                    // Adds a nullable column to the table from step 79; existing rows get NULL.
                    db.execSQL("ALTER TABLE MMSC_SMS_SEND ADD COLUMN TELCODE TEXT");
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","95");
                } finally {
                    db.endTransaction();
                }
            case 96 :
                try {
                    db.beginTransaction();
                    // The single-column key allows each account only once in the receiver list.
                    db.execSQL("CREATE TABLE MMSC_SOS_RECEIVER (ACCOUNTSEQ INTEGER NOT NULL, CONSTRAINT mmsc_sos_receiver_key PRIMARY KEY (ACCOUNTSEQ))");
                    // One SOS message is identified by the triple (SENDERSEQ, SOSSEQ, RECSEQ), so
                    // the same SOS can be stored once for each RECSEQ.
                    db.execSQL("CREATE TABLE MMSC_SOS_RECEIVE (SENDERSEQ INTEGER NOT NULL, SOSSEQ INTEGER NOT NULL, RECSEQ INTEGER NOT NULL, " +
                            "SENDERNAME TEXT NOT NULL DEFAULT '', SENDDATE TEXT, SENDPLACE TEXT, RECEIVEDATE TEXT, " +
                            "LATITUDE TEXT, LONGITUDE TEXT, MSGBODY TEXT, ACTIVEYN TEXT, " +
                            "CONSTRAINT MMSC_SOS_RECEIVE_KEY PRIMARY KEY (SENDERSEQ, SOSSEQ, RECSEQ))");
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","96");
                } finally {
                    db.endTransaction();
                }
            case 97 :
                try {
                    db.beginTransaction();
                    // Holds one status per (SENDERSEQ, SOSSEQ), one level coarser than the receive
                    // table's key.
                    db.execSQL("CREATE TABLE MMSC_SOS_RECEIVE_STATUS (SENDERSEQ INTEGER NOT NULL, SOSSEQ INTEGER NOT NULL, STATUS TEXT NOT NULL DEFAULT '', " +
                            "CONSTRAINT MMSC_SOS_RECEIVE_STATUS_KEY PRIMARY KEY (SENDERSEQ, SOSSEQ))");
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","97");
                } finally {
                    db.endTransaction();
                }
            case 98 :
                try {
                    db.beginTransaction();
                    // Keyed on SERVICECODE, so each service code has exactly one row.
                    db.execSQL("CREATE TABLE MMSC_SERVICE_MANAGE (SERVICECODE TEXT NOT NULL, SERVICENAME TEXT NOT NULL, USEYN TEXT NOT NULL, " +
                                "CLIENTUSEYN TEXT NOT NULL, CREATEDATE TEXT, FINISHDATE TEXT," +
                                "CONSTRAINT MMSC_SERVICE_MANAGE_KEY PRIMARY KEY (SERVICECODE))");
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","98");
                } finally {
                    db.endTransaction();
                }
            case 99 :
                try {
                    db.beginTransaction();
                    // Builds the statement piece by piece; each piece after the first starts with
                    // its own comma, so the column order is the order of the append calls.
                    StringBuilder query = new StringBuilder();
                    query.append("CREATE TABLE MMSC_PRODUCT_BILLING (");
                    query.append("ORDERID TEXT NOT NULL");
                    query.append(", PRODUCTID TEXT NOT NULL");
                    query.append(", PRODUCTDIV TEXT NOT NULL");
                    query.append(", PRODUCTNAME TEXT");
                    query.append(", PRODUCTDESC TEXT");
                    query.append(", PURCHASETIME TEXT NOT NULL");
                    query.append(", PURCHASETOKEN TEXT NOT NULL");
                    query.append(", SIGNATURE TEXT");
                    query.append(", SUBSCRIPTDIV TEXT");
                    query.append(", ACTIVATIONDIV TEXT");
                    query.append(", ACTIVATIONSTART TEXT");
                    query.append(", ACTIVATIONEND TEXT");
                    query.append(", CONSUMEYN TEXT");
                    query.append(", PAIDTERM TEXT");
                    query.append(", PAIDTERMUNIT TEXT");
                    query.append(", SALENO TEXT");
                    // Here the key is ORDERID alone; step 104 widens it to (ORDERID, SALENO).
                    query.append(", CONSTRAINT MMSC_PRODUCT_BILLLNG_KEY PRIMARY KEY (ORDERID))");

                    db.execSQL(query.toString());
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","99");
                } finally {
                    db.endTransaction();
                }
            case 100 :
                //본인인증 컬럼추가
                try {
                    db.beginTransaction();

                    // Both columns default to 'N', so existing accounts start out uncertified.
                    db.execSQL("ALTER TABLE MMSC_ACCOUNT ADD COLUMN PHONE_CERT_YN TEXT DEFAULT 'N'");
                    db.execSQL("ALTER TABLE MMSC_ACCOUNT ADD COLUMN EMAIL_CERT_YN TEXT DEFAULT 'N'");
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","100");
                } finally {
                    db.endTransaction();
                }
            case 101 :
                //MMSC_FREE_SERVICE 생성
                try {
                    db.beginTransaction();

                    // FREESEQ is an INTEGER primary key, so SQLite treats it as an alias for the
                    // rowid.
                    StringBuilder query = new StringBuilder();
                    query.append("CREATE TABLE MMSC_FREE_SERVICE (");
                    query.append("FREESEQ INTEGER NOT NULL");
                    query.append(", TITLE TEXT");
                    query.append(", CONTENTS TEXT");
                    query.append(", STARTDATE TEXT");
                    query.append(", ENDDATE TEXT");
                    query.append(", CONSTRAINT MMSC_FREE_SERVICE_KEY PRIMARY KEY (FREESEQ))");

                    db.execSQL(query.toString());
                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","101");
                } finally {
                    db.endTransaction();
                }

            case 102 :
                //MMSC_MPS_USAGE 생성
                try {
                    db.beginTransaction();

                    // The usage table has no key or NOT NULL columns, so any row shape is
                    // accepted.
                    StringBuilder query = new StringBuilder();
                    query.append("CREATE TABLE MMSC_MPS_USAGE (");
                    query.append(" LIMITTOTAL TEXT");
                    query.append(", USETOTAL TEXT");
                    query.append(", PERCENT TEXT");
                    query.append(", UPDATESTAMP TEXT)");

                    db.execSQL(query.toString());

                    // Runs in the same transaction block as the table creation, so a failure here
                    // also ends that block without the success mark.
                    db.execSQL("ALTER TABLE MMSC_WITHTALK_ROOM ADD COLUMN PERCENT TEXT");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","102");
                } finally {
                    db.endTransaction();
                }

            case 103 :
                //MMSC_FREE_SERVICE 영문 컬럼추가
                try {
                    db.beginTransaction();

                    // Both English columns are nullable, so existing free-service rows get NULL
                    // for them.
                    db.execSQL("ALTER TABLE MMSC_FREE_SERVICE ADD COLUMN TITLE_ENG TEXT");
                    db.execSQL("ALTER TABLE MMSC_FREE_SERVICE ADD COLUMN CONTENTS_ENG TEXT");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","103");
                } finally {
                    db.endTransaction();
                }

            case 104 :
                //MMSC_PRODUCT_BILLING 기본키 변경 (테이블 재생성)
                try {
                    db.beginTransaction();

                    // Builds the replacement table with the same columns as step 99, differing
                    // only in the primary key.
                    StringBuilder query = new StringBuilder();
                    query.append("CREATE TABLE MMSC_PRODUCT_BILLING2 (");
                    query.append("ORDERID TEXT NOT NULL");
                    query.append(", PRODUCTID TEXT NOT NULL");
                    query.append(", PRODUCTDIV TEXT NOT NULL");
                    query.append(", PRODUCTNAME TEXT");
                    query.append(", PRODUCTDESC TEXT");
                    query.append(", PURCHASETIME TEXT NOT NULL");
                    query.append(", PURCHASETOKEN TEXT NOT NULL");
                    query.append(", SIGNATURE TEXT");
                    query.append(", SUBSCRIPTDIV TEXT");
                    query.append(", ACTIVATIONDIV TEXT");
                    query.append(", ACTIVATIONSTART TEXT");
                    query.append(", ACTIVATIONEND TEXT");
                    query.append(", CONSUMEYN TEXT");
                    query.append(", PAIDTERM TEXT");
                    query.append(", PAIDTERMUNIT TEXT");
                    query.append(", SALENO TEXT");
                    // The wider key lets one ORDERID hold several rows with different SALENO
                    // values, such as ('A1','1') and ('A1','2'), which the old single-column key
                    // rejected.
                    query.append(", CONSTRAINT MMSC_PRODUCT_BILLLNG_KEY PRIMARY KEY (ORDERID, SALENO))");

                    db.execSQL(query.toString());
                    // No INSERT runs between creating the new table and dropping the old one, so
                    // the rows already in MMSC_PRODUCT_BILLING are not carried over.
                    db.execSQL("DROP TABLE MMSC_PRODUCT_BILLING");
                    // Renaming restores the original name, so step 105 and the queries elsewhere
                    // reach the rebuilt table.
                    db.execSQL("ALTER TABLE MMSC_PRODUCT_BILLING2 RENAME TO MMSC_PRODUCT_BILLING");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","104");
                } finally {
                    db.endTransaction();
                }
            case 105 :
                //MMSC_PRODUCT_BILLING 컬럼추가
                try {
                    db.beginTransaction();

                    // Existing billing rows get PTYPE 'P' through the default that the NOT NULL
                    // constraint requires.
                    db.execSQL("ALTER TABLE MMSC_PRODUCT_BILLING ADD COLUMN PTYPE TEXT NOT NULL DEFAULT 'P'");

                    db.setTransactionSuccessful();
                } catch (IllegalStateException | SQLException e) {
                    Log.e("DB_ERROR","105");
                } finally {
                    db.endTransaction();
                }
        }
    }
    /**
     * Calls super first, then turns on foreign-key enforcement; SQLite keeps that setting per
     * connection and starts with it off, so it has to be set on every open.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // Read-only connections are skipped and keep the SQLite default of foreign keys off.
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL(String.format("PRAGMA foreign_keys = %s", "ON"));
        }
    }

    /**
     * Every statement uses IF EXISTS, so a table that is already gone is skipped instead of
     * throwing. Only the listed tables are dropped; tables added by upgrade steps and not listed
     * here stay in place.
     */
    void dropDB(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS MMSC_ACCOUNTFRIEND");//친구등록
        db.execSQL("DROP TABLE IF EXISTS MMSC_FRIENDS");//친구
        db.execSQL("DROP TABLE IF EXISTS MMSC_USE_HISTORY");//사용자 정복
        db.execSQL("DROP TABLE IF EXISTS MMSC_LOCATION_HISTORY");//사용자 위치정보 히스토리
        db.execSQL("DROP TABLE IF EXISTS MMSC_FRIEND_ADD_REQUEST");//친구추가요청
        db.execSQL("DROP TABLE IF EXISTS MMSC_ALARM_CONFIG");//알람설정
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHPOP_JOIN");//팝콘참가
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHPOP_ROOM");//팝콘공간
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHPOP_MESSAGE_RECEIVER");//팝콘메세지수신
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHPOP_RECEIVE_CHECK_NOTSEND");//팝콘메세지수신확인
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHPOP_FILES");//팝콘파일
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHPOP_MESSAGE");//팝콘메세지
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHTALK_JOIN");//톡참가
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHTALK_ROOM");//톡공간
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHTALK_FILES");//톡파일
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHTALK_RECEIVE_CHECK_NOTSEND");//톡메세지수신확인
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHTALK_MESSAGE_RECEIVER");//톡메세지수신
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHTALK_MESSAGE");//톡메세지
        db.execSQL("DROP TABLE IF EXISTS MMSC_BOARD_FILES");//게시판 정보 파일
        db.execSQL("DROP TABLE IF EXISTS MMSC_BOARD");//게시판 정보
        db.execSQL("DROP TABLE IF EXISTS MMSC_COMMON_CODE_LANGUAGE");//공통코드 언어지원
        db.execSQL("DROP TABLE IF EXISTS MMSC_COMMON_CODE");//공통코드
        db.execSQL("DROP TABLE IF EXISTS MMSC_BUG_REPORT");//버그 리포트
        db.execSQL("DROP TABLE IF EXISTS MMSC_ACCOUNT");//사용자 계정
        db.execSQL("DROP TABLE IF EXISTS MMSC_COUNSELOR_CERTIFICATION");//의뢰인, 자문위원 연결
        db.execSQL("DROP TABLE IF EXISTS MMSC_WITHTALK_INOUT");//톡 방별 초대, 나감 정보
        db.execSQL("DROP TABLE IF EXISTS MMSC_SOS_RECEIVE");//안심메시지 수신
        db.execSQL("DROP TABLE IF EXISTS MMSC_SOS_RECEIVER");//안심메시지 수신자 설정
    }

    /**
     * These statements have no IF EXISTS guard, so a missing table throws SQLException and every
     * statement after it in this method is skipped.
     */
    void deleteDB(SQLiteDatabase db) {
        db.execSQL(" DELETE FROM MMSC_USE_HISTORY ");//사용자 정복
        db.execSQL(" DELETE FROM MMSC_LOCATION_HISTORY ");//사용자 위치정보 히스토리
        db.execSQL(" DELETE FROM MMSC_FRIEND_ADD_REQUEST ");//친구추가요청
        db.execSQL(" DELETE FROM MMSC_ALARM_CONFIG ");//알람설정
        db.execSQL(" DELETE FROM MMSC_BUG_REPORT ");//버그 리포트
        db.execSQL(" DELETE FROM MMSC_BOARD_FILES ");//게시판 정보 파일
        db.execSQL(" DELETE FROM MMSC_BOARD ");//게시판 정보
        db.execSQL(" DELETE FROM MMSC_WITHTALK_FILES ");//톡파일
        db.execSQL(" DELETE FROM MMSC_WITHTALK_MESSAGE_RECEIVER ");//톡메세지수신
        db.execSQL(" DELETE FROM MMSC_WITHTALK_RECEIVE_CHECK_NOTSEND ");//톡메세지수신확인
        db.execSQL(" DELETE FROM MMSC_WITHTALK_MESSAGE ");//톡메세지
        db.execSQL(" DELETE FROM MMSC_WITHTALK_JOIN ");//톡참가
        db.execSQL(" DELETE FROM MMSC_WITHTALK_ROOM ");//톡공간
        db.execSQL(" DELETE FROM MMSC_WITHPOP_FILES ");//팝콘파일
        db.execSQL(" DELETE FROM MMSC_WITHPOP_MESSAGE_RECEIVER ");//팝콘메세지수신
        db.execSQL(" DELETE FROM MMSC_WITHPOP_RECEIVE_CHECK_NOTSEND ");//팝콘메세지수신확인
        db.execSQL(" DELETE FROM MMSC_WITHPOP_MESSAGE ");//팝콘메세지
        db.execSQL(" DELETE FROM MMSC_WITHPOP_JOIN ");//팝콘참가
        db.execSQL(" DELETE FROM MMSC_WITHPOP_ROOM ");//팝콘공간
        db.execSQL(" DELETE FROM MMSC_SECURITY ");//개인정보 암호화
        db.execSQL(" DELETE FROM MMSC_WITHPOP_FRIEND_GROUP ");//팝콘그룹 친구정보
        db.execSQL(" DELETE FROM MMSC_WITHPOP_GROUP ");//팝콘그룹
        db.execSQL(" DELETE FROM MMSC_WITHPOP_REPLY ");//팝콘답장
        db.execSQL(" DELETE FROM MMSC_ACCOUNTFRIEND ");//친구
        db.execSQL(" DELETE FROM MMSC_FRIENDS ");//친구추천
        db.execSQL(" DELETE FROM MMSC_INVITE_FRIEND ");//친구설정
        db.execSQL(" DELETE FROM MMSC_ACCOUNT ");//사용자 계정
        db.execSQL(" DELETE FROM MMSC_COUNSELOR_CERTIFICATION "); //의뢰인, 자문위원 연결
        db.execSQL(" DELETE FROM MMSC_WITHTALK_INOUT ");//톡 방별 초대, 나감 정보
        db.execSQL(" DELETE FROM MMSC_SOS_RECEIVE");//안심메시지 수신
        db.execSQL(" DELETE FROM MMSC_SOS_RECEIVER");//안심메시지 수신자 설정

        //pk 초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_USE_HISTORY'");//사용자 정복 pk초기화
        // Clearing a table's row in SQLITE_SEQUENCE resets its AUTOINCREMENT counter, so after the
        // DELETE statements above the next insert into that table gets key 1 instead of continuing
        // from the old highest key.
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_LOCATION_HISTORY'");//사용자 위치정보 히스토리 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_FRIEND_ADD_REQUEST'");//친구추가요청 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_ALARM_CONFIG'");//알람설정 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_BUG_REPORT'");//버그 리포트 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_BOARD_FILES'");//게시판 정보 파일 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_BOARD'");//게시판 정보 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHTALK_FILES'");//톡파일 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHTALK_MESSAGE_RECEIVER'");//톡메세지수신 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHTALK_RECEIVE_CHECK_NOTSEND'");//톡메세지수신확인 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHTALK_MESSAGE'");//톡메세지 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHTALK_JOIN'");//톡참가 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHTALK_ROOM'");//톡공간 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHTALK_LAST_READ'");//톡 마지막으로 읽은메시지 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHPOP_FILES'");//팝콘파일 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHPOP_MESSAGE_RECEIVER'");//팝콘메세지수신 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHPOP_RECEIVE_CHECK_NOTSEND'");//팝콘메세지수신확인 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHPOP_MESSAGE'");//팝콘메세지 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHPOP_JOIN'");//팝콘참가 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHPOP_ROOM'");//팝콘공간 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_SECURITY'");//개인정보 암호화 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHPOP_FRIEND_GROUP'");//팝콘그룹 친구정보 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHPOP_GROUP'");//팝콘그룹 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHPOP_REPLY'");//팝콘답장 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_ACCOUNTFRIEND'");//친구 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_FRIENDS'");//친구추천 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_INVITE_FRIEND'");//친구설정 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_ACCOUNT'");//사용자 계정 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHCHANNEL_RECEIVE'"); //의뢰알림 pk초기화
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_COUNSELOR_CERTIFICATION'"); //의뢰인, 자문위원 연결
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_WITHTALK_INOUT'");//톡 방별 초대, 나감 정보
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_SOS_RECEIVE'");//안심메시지 수신
        db.execSQL(" DELETE FROM SQLITE_SEQUENCE WHERE name='MMSC_SOS_RECEIVER'");//안심메시지 수신자 설정
    }
}
