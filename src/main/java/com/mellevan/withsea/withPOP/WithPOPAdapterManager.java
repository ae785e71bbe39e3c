/*
 * Keeps one shared handle on the room list adapter and applies message updates to the rows it
 * shows, finding each row by MSGSEQ. Callers first register the adapter with setAdater. Inserts go
 * both to the adapter and to popList, a map keyed by MSGSEQ, and addCount tallies them until
 * clearAddCount resets it. Updates to receive counts, reply data and new-reply flags edit the
 * matching model in place, then post notifyDataSetChanged to the adapter's activity on its UI
 * thread. Failures in each throwing method come back wrapped in WSException.
 */
package com.mellevan.withsea.withPOP;

import android.text.TextUtils;
import android.util.Log;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPModel;
import com.mellevan.withsea.model.withpop.WithPOPReplyModel;
import com.mellevan.withsea.withPOProom.WithPOPRoomListArrayAdapter;

import java.util.HashMap;

public class WithPOPAdapterManager 
{
	private WithPOPRoomListArrayAdapter adapter = null;
	private static WithPOPAdapterManager instance = null;
	/**
	 * Probe model reused by the lookups; each call overwrites it with a fresh object holding only
	 * the MSGSEQ to find.
	 */
	private WithPOPModel tmp = null;
	private int addCount = 0;
	/**
	 * Holds every model passed to insert while an adapter is set, keyed by MSGSEQ, so a later
	 * insert with the same MSGSEQ replaces the entry. setStatus falls back to it when the adapter
	 * no longer holds the row.
	 */
	public HashMap<String, WithPOPModel> popList = new HashMap<String, WithPOPModel>();
	
	private WithPOPAdapterManager()
	{
	    
	}
	
	public static WithPOPAdapterManager getInstance() throws WSException
	{
		try
		{			
			// Created on the first call; later calls return the same object, so the registered
			// adapter and popList persist between callers.
			if(instance == null)
			{
				instance = new WithPOPAdapterManager();	
			}
			
			return instance;
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public void setAdater(WithPOPRoomListArrayAdapter adapter)  throws WSException
	{
		try
		{			
			this.adapter = adapter;
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public WithPOPRoomListArrayAdapter getAdater() throws WSException
	{
		
		try
		{			
			return this.adapter;
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
		
	public void setView(String msgseq,String sendStatus) throws WSException
	{
		try
		{	
			
			tmp = new WithPOPModel();
			tmp.setMSGSEQ(msgseq);
			
			
			// With no adapter registered the call does nothing. The sendStatus argument is not
			// used here; the row is only marked as viewed.
			if (adapter != null)
				{
				// Rows are found through the adapter's getPosition with the probe, so a match
				// depends on how WithPOPModel compares against a model holding only MSGSEQ.
				WithPOPModel wpm = adapter.getItem(adapter.getPosition(tmp));
				if (wpm != null)
					wpm.setISVIEW("Y");
				}
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public void setStatus(String msgseq,String sendStatus) throws WSException
	{
		try
		{	
			
			if(adapter == null)
				return;
			
			tmp = new WithPOPModel();
			tmp.setMSGSEQ(msgseq);
			
			
			int pos = adapter.getPosition(tmp);
			
			
			// A position of -1 means the adapter holds no matching row, so the status is written
			// to the model kept in popList instead.
			if(pos == -1)
			{
				popList.get(msgseq).setSENDSTATUS(sendStatus);															
			}	
			else
			{
				adapter.getItem(adapter.getPosition(tmp)).setSENDSTATUS(sendStatus);				
			}
			Log.d("position!!!",""+pos);
			
			
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public void setSendDate(String msgseq, String sendDate,String sendPlace) throws WSException
	{
		try
		{
			tmp = new WithPOPModel();
			tmp.setMSGSEQ(msgseq);
			
			 				
			// Needs a registered adapter that holds the row; otherwise the failure comes back as
			// WSException.
			adapter.getItem(adapter.getPosition(tmp)).setSENDDATE(sendDate);
			adapter.getItem(adapter.getPosition(tmp)).setSENDPLACE(sendPlace);
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public void setCBResponse(String msgseq) throws WSException
	{
		try
		{
			String tmpReceiveCount = null;
			
			int tmpCount = 0;
		
			tmp = new WithPOPModel();
			tmp.setMSGSEQ(msgseq);
			WithPOPModel wpm = adapter.getItem(adapter.getPosition(tmp));
			tmpReceiveCount = wpm.getRECEIVECOUNT();
			String receiverAllCount = wpm.getRECEIVERALLCOUNT();
			
			// An empty count is set to 1, while a present count goes up by one, e.g.
			// "3" becomes "4".
			if(TextUtils.isEmpty(tmpReceiveCount))
				tmpCount = 1;
			else
				tmpCount = Integer.parseInt(tmpReceiveCount) + 1;
				
			wpm.setRECEIVECOUNT(String.valueOf(tmpCount));
			
			// The list is refreshed on the activity's UI thread, since Android views may only be
			// redrawn there; with no activity the count still changes but the list is not redrawn.
			if(adapter.getActivity() != null)
			{
				adapter.getActivity().runOnUiThread(new Runnable(){
							
					@Override
					public void run() 
					{
						adapter.notifyDataSetChanged();
					}
							
				});		
			}
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public void insert(WithPOPModel tmp) throws WSException
	{
		try
		{
			if(adapter != null && popList != null)
			{
				// The adapter and popList receive the model only when an adapter is registered;
				// otherwise the model is dropped without error.
				adapter.setDataFromAnyThread(tmp);
				popList.put(tmp.getMSGSEQ(), tmp);
				// Counts inserts since the last clearAddCount, e.g. three inserts after a reset
				// make getAddCount return 3.
				addCount++;
			}
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public void delete(String msgseq) throws WSException
	{
		try
		{
			tmp = new WithPOPModel();
			tmp.setMSGSEQ(msgseq);
			
			adapter.remove(tmp);
			
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public void updateReply(WithPOPReplyModel wprm,String newViewYN) throws WSException
	{
		try
		{
			// 어댑터가 없는경우 코멘트 처리한 곳까지는 있을수가 없다.
			if(adapter == null)
				return;
			

			String tmpReplyCount = null;			
			int tmpCount = 0;
			
			tmp = new WithPOPModel();
			tmp.setMSGSEQ(wprm.getMSGSEQ());
			
			 				
			WithPOPModel wpm = adapter.getItem(adapter.getPosition(tmp));
			tmpReplyCount = wpm.getREPLYCOUNT();			
				
			// A missing reply count counts as zero before the increment, so "" becomes "1" and "2"
			// becomes "3".
			if(TextUtils.isEmpty(tmpReplyCount))
				tmpCount = 0;
			else
				tmpCount = Integer.parseInt(tmpReplyCount);
				
			tmpCount += 1;
				
			wpm.setREPLYCOUNT(String.valueOf(tmpCount));
			// The row keeps only the latest reply's sender, name, date and body; each new reply
			// overwrites them.
			wpm.setREPLYACCOUNTSEQ(wprm.getREPLYACCOUNTSEQ());
			wpm.setREPLYNAME(wprm.getREPLYNAME());
			wpm.setREPLYDATE(wprm.getREPLYDATE());
			wpm.setREPLYBODY(wprm.getREPLYBODY());
			wpm.setNEWREPLYYN(newViewYN);
			
			if(adapter.getActivity() != null)
			{
				adapter.getActivity().runOnUiThread(new Runnable(){
							
					@Override
					public void run() 
					{
						adapter.notifyDataSetChanged();
					}
							
				});		
			}

		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public void updateNewReplyYN(String msgSeq,String yn) throws WSException
	{
		try
		{
			// 어댑터가 없는경우 코멘트 처리한 곳까지는 있을수가 없다.
			if(adapter == null)
				return;
			

						
			tmp = new WithPOPModel();
			tmp.setMSGSEQ(msgSeq);
			
			 				
			WithPOPModel wpm = adapter.getItem(adapter.getPosition(tmp));
			wpm.setNEWREPLYYN(yn);
			
			if(adapter.getActivity() != null)
			{
				adapter.getActivity().runOnUiThread(new Runnable(){
							
					@Override
					public void run() 
					{
						adapter.notifyDataSetChanged();
					}
							
				});		
			}

		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public void clearAddCount()
	{
		this.addCount = 0;
	}
	
	public int getAddCount()
	{
		return this.addCount;
	}
	
	/**
	 * Refreshes on the calling thread without posting to the UI thread; nothing happens when no
	 * adapter is registered.
	 */
	public void notifyDataSetChanged() throws WSException
	{
		try
		{
			if(adapter != null)
			{
				this.adapter.notifyDataSetChanged();
			}
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
}
