/*
 * Process-wide in-memory map from message sequence to that message's file records, created on the
 * first getInstance call. putList replaces any earlier list for the same sequence, and getOneItem
 * scans the stored list for a matching file number.
 */
package com.mellevan.withsea.withPOP;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.withpop.WithPOPFileModel;

import java.util.HashMap;
import java.util.List;

public class WithPOPFileModelCache 
{
	private static WithPOPFileModelCache wpfmc;
	
	private HashMap<String,List<WithPOPFileModel>> map; 
	
	private WithPOPFileModelCache() throws WSException
	{
		try
		{
			map = new HashMap<String,List<WithPOPFileModel>>();
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public static WithPOPFileModelCache getInstance() throws WSException
	{
		try
		{
			if(wpfmc == null)
				wpfmc = new WithPOPFileModelCache();
			
			return wpfmc;
		}
		catch(Exception e)
		{
			throw new WSException(e);
		}
	}
	
	public WithPOPFileModel getOneItem(String msgseq,String fileNum)
	{
		List<WithPOPFileModel> wpfmList = getList(msgseq);
		
		if(wpfmList == null)
			return null;
		
		for(WithPOPFileModel wpfmIn : wpfmList)
		{
			// Returns the first match; a record whose FILENUM is null makes this throw.
			if(wpfmIn.getFILENUM().equals(fileNum))
			{
				return wpfmIn;
			}
		}
		
		return null;
	}
	
	public List<WithPOPFileModel> getList(String msgseq)
	{
		return map.get(msgseq);
	}
	
	public void putList(String msgseq,List<WithPOPFileModel> list)
	{
		map.put(msgseq, list);
	}
	
}
