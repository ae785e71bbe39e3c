/*
 * Records an exception as an unsent bug entry on a background thread. doInBackground stamps a
 * BugsModel with the current time, account and device values, then turns the exception into text
 * through makeExceptionString. That text is written to the Android log and stored.
 * makeExceptionString follows WSException chains recursively, and makeTraceTxt appends one block
 * per exception.
 */
package com.mellevan.withsea.exception;

import android.os.AsyncTask;
import android.util.Log;

import com.mellevan.withsea.model.bugs.BugsModel;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * <pre>
 * com.mellevan.withsea.exception
 *
 * WSBugsLog.java
 * </pre>
 * 작업내용 : 예외 정보를 버그 로그로 저장한다.
 */
public class WSBugsLog extends AsyncTask<Exception, Void, Boolean>
{
	
	@Override
	protected Boolean doInBackground(Exception... urls)
	{
		// Only the first exception passed to execute is recorded; any others are ignored.
		Exception e = urls[0];
		
		//시간 Formatter 작성
		SimpleDateFormat sdf =  new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss", Locale.KOREA );
		String dateStr = sdf.format(new Date());
		
		BugsModel bm = new BugsModel();
		bm.setACCOUNTSEQ(WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
		bm.setBUGDATE(dateStr);
		bm.setDEVICEID(WSUtil.getStatus(WSStatusTypeEnum.machineKey));
		bm.setEXCEPTIONNAME(e.getClass().getName());
		// "N" stores the entry as not yet sent.
		bm.setISSEND("N");
		bm.setRDATA("");
		
		String traceTxt = "";
		traceTxt = makeExceptionString(e, traceTxt);
		
		bm.setSTACKTRACE(traceTxt);
		
		Log.e(e.getClass().getName(), traceTxt);
		
		try
		{
			// A storage failure is swallowed, so the task still returns true.
			BugsModel.inputBug(bm);
		}
		catch(Exception ex)
		{
			// 로그 저장 실패 시 처리할 것이 없다
		}
		
		return true;
	}

	/**
	 * <pre>
	 * 체인예외 처리를 위한 메소드
	 * </pre>
	 */
	private String makeExceptionString(Exception e, String traceTxt)
	{
		//WSException 확장예외일경우
		if(e instanceof WSException)
		{
			WSException we = (WSException)e;
			
			Exception prve = we.getPrevException();
			
			//전예외 처리
			if(prve != null)
			{
				// Recursing before appending the current block puts the oldest exception first:
				// for a chain where C holds B and B holds A, the text reads A, B, C.
				traceTxt = makeExceptionString(prve,traceTxt);
			}
			
			//현재 예외 처리
			WSExceptionData data = we.getExceptionData();
			
			String rdata = "";
			if(data != null)
			{
				//예외정보 추출
				HashMap<String, String> hdata = data.getData();
				for(String key : hdata.keySet())
				{
					String value = hdata.get(key);
					
					// Each pair becomes one "key:value" line, in HashMap iteration order, which is
					// not fixed.
					rdata = rdata + key + ":" + value + "\n";
				}				  
			}
			
			traceTxt = makeTraceTxt(e, traceTxt, rdata);
		}
		else
		{
			traceTxt = makeTraceTxt(e, traceTxt, "");
		}
		
		return traceTxt;
	}

	/**
	 * <pre>
	 * 실제 문자열을 처리하기 위한 함수
	 * </pre>
	 */
	private String makeTraceTxt(Exception e, String traceTxt, String rdata)
	{
		traceTxt = traceTxt + "=======================================\n";
		if(e.getMessage() != null)
		{
			traceTxt = traceTxt + "cause : " + e.getMessage() + "\n";
		}
		traceTxt = traceTxt + "Exception : " + e.getClass().getName() + "\n";
		
		//로그데이터 추가
		if(!rdata.isEmpty())
		{
			// This section appears only for a WSException whose data is non-null and yields at
			// least one entry.
			traceTxt = traceTxt + "-------data-------\n";
			traceTxt = traceTxt + rdata;
			traceTxt = traceTxt + "------enddata-----\n";
		}
		
		StackTraceElement[] trcs = e.getStackTrace();
		
		//스택 정보를 추출한다.
		for(StackTraceElement trc : trcs)
		{
			String tracestr = trc.toString();

			//think, com.mellevan.withsea 패키지, sql 관련 내용만 추출
			if(tracestr.contains("think") || tracestr.contains("com.mellevan.withsea") || tracestr.contains("sql"))
			{
				traceTxt = traceTxt + " - " + trc.toString() + "\n";
			}
		}
		
		return traceTxt;
	}
	
	@Override    
    protected void onPostExecute(Boolean result) 
	{ 
        result.booleanValue(); 
    }

}
