/*
 * Keeps one shared instance holding the chat, in-call and call-done room list adapters and routes
 * room list changes to them. Screens register their adapters through the setters. insert, delete,
 * update and reset then forward to whichever adapters are set, skipping null ones, and wrap any
 * failure in WSException. Changes go through the adapters' FromAnyThread methods, while
 * notifyDataSetChanged calls the adapters directly.
 */
package com.mellevan.withsea.withtalkroom;

import com.mellevan.withsea.counselor.CounselDoneListArrayAdapter;
import com.mellevan.withsea.counselor.CounselIngListArrayAdapter;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomListModel;
import com.mellevan.withsea.model.withtalkroom.WithTalkRoomModel;

import java.util.ArrayList;

//WithTalk(Chat), Calling, CallDone 목록 adapter를 함께 관리한다.
 public class WithTalkRoomAdapterManager {
     /**
      * ALL is used only for the database query in update; insert has no branch for it, so
      * inserting with ALL adds nothing.
      */
     public enum WiTalkRoomListType{
         CHAT, CALLING, CALLDONE, ALL
     }
     
	private static WithTalkRoomAdapterManager instance = null;
	
	 //chat view
     private WithTalkRoomListArrayAdapter chatAdapter ;
     
     //calling done view
     private CounselDoneListArrayAdapter doneAdapter ;
     
     //calling view
     private CounselIngListArrayAdapter  ingAdapter ;
     
     private WithTalkRoomAdapterManager(){/*none*/}
     
     /**
      * Creates the instance on the first call and returns that same object on later calls.
      */
     static public WithTalkRoomAdapterManager getInstance() throws WSException {
		try {
			if(instance == null){
			     instance = new WithTalkRoomAdapterManager();
		     }
		} catch (Exception e) {
			throw new WSException(e);
		}
		return instance;
     }

	/**
	 * Each setter replaces the held adapter; passing null detaches it, and later calls then skip
	 * that list.
	 */
	public void setChatAdater(WithTalkRoomListArrayAdapter listAdapter) throws WSException {
		try {
			   this.chatAdapter = listAdapter;
		} catch (Exception e) {
			throw new WSException(e);
		}
     }
     public void setDoneAdater(CounselDoneListArrayAdapter listAdapter) throws WSException {
    	 try {
    		 this.doneAdapter = listAdapter;
		} catch (Exception e) {
			throw new WSException(e);
		}
     }
     public void setIngAdater(CounselIngListArrayAdapter listAdapter) throws WSException {
		try {
			 this.ingAdapter = listAdapter;
		} catch (Exception e) {
			throw new WSException(e);
		}
     }

	//lType에 해당하는 adapter에 모델을 추가한다.
	public void insert(WithTalkRoomListModel wtrm, WiTalkRoomListType lType) throws WSException {
		try {
			// Only the adapter matching lType receives the model; CALLING, for example, goes to
			// ingAdapter alone.
			if(chatAdapter != null && lType == WiTalkRoomListType.CHAT){
				chatAdapter.setDataFromAnyThread(wtrm);
		    }
			if(doneAdapter != null && lType == WiTalkRoomListType.CALLDONE){
				doneAdapter.setDataFromAnyThread(wtrm);
		    }
			if(ingAdapter != null && lType == WiTalkRoomListType.CALLING){
				ingAdapter.setDataFromAnyThread(wtrm);
		    }
		} catch (Exception e) {
			throw new WSException(e);
		}
	}

	//삭제함수 
	public void delete(String roomseq) throws WSException {
		try {
		// Removal goes to every registered adapter, since the room's list type is not known here.
		if(chatAdapter != null) chatAdapter.removeFromAnyThread(roomseq);
		if(doneAdapter != null) doneAdapter.removeFromAnyThread(roomseq);
	    if(ingAdapter != null) ingAdapter.removeFromAnyThread(roomseq);
	    } catch (Exception e) {
		throw new WSException(e);
	     }
	}
	
	//update함수 WithTalkRoomListModel는 view용 객체 
	 public void update(String roomSeq) throws WSException {
		 try {
		 // Reloads the room from the database and uses only the first row. Room kind "C" updates
		 // the in-call adapter when CALLSTATUS is "1" and the done adapter when it is "3"; any
		 // other status changes nothing. Every other room kind updates the chat adapter, and an
		 // empty result leaves all adapters unchanged.
		 ArrayList<WithTalkRoomListModel> list = WithTalkRoomModel.getRoomsForList(roomSeq, WiTalkRoomListType.ALL);
		 
		 if(list.size()>0){ 
		 	WithTalkRoomListModel  wtrm  = list.get(0); 
			 if(wtrm.getROOMKIND().equals("C")){ 
		
		        if(wtrm.getCALLSTATUS().equals("1")){
		            if(ingAdapter != null){  
		        		ingAdapter.changeDataFromAnyThread(wtrm);
		      	    }
		        }else if(wtrm.getCALLSTATUS().equals("3")){    
			       if(doneAdapter != null){  
				   		doneAdapter.changeDataFromAnyThread(wtrm);
			        }
			    }
		
	         }else{
		       if(chatAdapter != null){
			    	chatAdapter.changeDataFromAnyThread(wtrm);
		    	}
		      }
		   }
		 } catch (Exception e) {
		throw new WSException(e);
	    }
	}

	//reset 함수
	 public void reset() throws WSException {
		 try {
		// Each adapter is reset with its own list type, the same mapping that insert uses.
		if(chatAdapter != null) chatAdapter.resetFromAnyThread(WiTalkRoomListType.CHAT);
		if(doneAdapter != null) doneAdapter.resetFromAnyThread(WiTalkRoomListType.CALLDONE);
	    if(ingAdapter != null) ingAdapter.resetFromAnyThread(WiTalkRoomListType.CALLING);
		 } catch (Exception e) {
				throw new WSException(e);
		}
	}
	 
	 //3개 어댑터에 대해 notifyDataSetChanged를 수행한다.
	 public void notifyDataSetChanged() throws WSException {
		 try {
		     if(chatAdapter != null) chatAdapter.notifyDataSetChanged();
		     if(doneAdapter != null) doneAdapter.notifyDataSetChanged();
		     if(ingAdapter != null) ingAdapter.notifyDataSetChanged();
		 } catch (Exception e) {
				throw new WSException(e);
			}
	}
     
     
 }
