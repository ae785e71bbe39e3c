package com.mellevan.withsea.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * <pre>
 * com.mellevan.withsea.db
 *
 * WSDBHelperProxy.java
 * </pre>
 * 작업내용 : 공유하는 WSDBHelper 하나를 감싸고 DB 버전값을 지정한다.
 */
public class WSDBHelperProxy
{
    /**
     * Static, so every proxy shares one helper; only the first constructor call creates it.
     */
    private static WSDBHelper helper = null;
    
    public static final int CURRENT_VERSION = 106;
    
    public WSDBHelperProxy(SQLiteDatabase.CursorFactory fac, int ver)
    {
        // Later fac and ver arguments are ignored once the helper exists, so the first caller
        // decides the version used.
        if (helper == null)
            helper = new WSDBHelper("MMSC", fac, ver);
    }
     
    /**
     * <pre>
     * db 에 쓰기가 가능한 형태로 받아오는 함수이다.
     * </pre>
     */
    public SQLiteDatabase getWritableDatabase()
    {
    	return helper.getWritableDatabase();
    }
    
    /**
     * <pre>
     * db 에 읽기 가능한 형태로 받아오는 함수이다.
     * </pre>
     */
    public SQLiteDatabase getReadableDatabase()
    {
    	return helper.getReadableDatabase();
    }
    
    /**
     * <pre>
     * db의 접근이 종료되면 close를 통하여 닫는다.
     * </pre>
     */
    public void close()
    {
    	helper.close();
    }
    
	public void dropDB(SQLiteDatabase db)
	{
		helper.dropDB(db);
	}
	
	public void deleteDB(SQLiteDatabase db)
	{
		helper.deleteDB(db);
	}
    
	public void onCreate(SQLiteDatabase db) 
	{
		helper.onCreate(db);
	}
}
