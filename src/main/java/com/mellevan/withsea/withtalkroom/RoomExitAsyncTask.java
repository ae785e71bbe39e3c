package com.mellevan.withsea.withtalkroom;

import android.os.AsyncTask;

import com.mellevan.withsea.common.WSWebServiceManager;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

//AsyncTask를 사용할 Task를 구현한다. request를 날리고 응답을 리턴받아 온다.
 //사후처리를 위해 listener를 등록하고 해당 listener를 통해 응답을 리턴한다. 
 public class RoomExitAsyncTask extends AsyncTask<RoomExitAsyncTask.RoomData, Void, RoomExitAsyncTask.RoomData>{
    
    static public class RoomData
    {
         public String roomSeq;
         public String personalSeq;
    }
        
    //실제 등록되어 동작할 이벤트 Listener
    public interface CompleteListener
    {
         public void onComplete(RoomData roomData);
    }
     
    public RoomExitAsyncTask(CompleteListener listener)
    {
         this.completeListener = listener;
    }

    @Override
	protected RoomData doInBackground(RoomData... sendData)
	{
		RoomData rd = null;
		try{
			rd = sendData[0];
			requestWebService(rd);
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(new WSException(e));
			rd = null;
		}

		return rd;
	}
     
    //결과값 후처리를 위해 object를 넘겨준다.
    @Override
	protected void onPostExecute(RoomData sendData)
    {
    	try {
            // Runs on the UI thread. A null listener or RoomData is caught and logged.
            completeListener.onComplete(sendData);  
		} catch (Exception e) {
			WSUtil.saveExceptionInfo(e);
		}
    }
     
    //서버의 request를 날리기 위해 호출되는 함수
    private String requestWebService(RoomData roomData) throws WSException {
		try {
			WSWebServiceManager WSM = new WSWebServiceManager();
			WSM.addParam("work"	  		,"exitRoom");
			WSM.addParam("roomSeq"	 	,roomData.roomSeq);
			WSM.addParam("personalSeq"	,roomData.personalSeq);
			WSM.addParam("accountSeq"	,WSUtil.getStatus(WSStatusTypeEnum.accountSeq));
			
			// The response is returned but doInBackground ignores it.
			String response = WSM.requestWebService();
	
			return response;
		} catch (Exception e) {
			throw new WSException(e);
		}

	}
    //생성자를 통해 사용하고자 하는 listener를 대입한다. 
    private CompleteListener  completeListener;
}//end class RoomExitAsyncTask
