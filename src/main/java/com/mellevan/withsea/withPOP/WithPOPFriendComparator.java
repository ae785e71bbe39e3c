/*
 * Orders FriendModel entries with checked friends first, then by nickname within each group.
 * Nicknames whose first character is below 'ㄱ' go after those at or above it. A cast or null
 * failure is logged and the pair compares as equal.
 */
package com.mellevan.withsea.withPOP;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.friend.FriendModel;
import com.mellevan.withsea.util.WSUtil;

import java.util.Comparator;

public class WithPOPFriendComparator<TA> implements Comparator<TA> 
{
	Context ctx;
	
	public WithPOPFriendComparator(Context ctx){
		this.ctx = ctx;
	}	
	
	public int compare(TA before,TA after)
	{			
		int ret = 0;
		
		try
		{
			FriendModel wtmB = (FriendModel)before;
	        FriendModel wtmA = (FriendModel)after;
	        
	        if((wtmB.getISCHECKED()) && !(wtmA.getISCHECKED())){
	            ret = -1;
	            
	        }else if(wtmB.getISCHECKED() && wtmA.getISCHECKED()){
	        	ret = wtmB.getNICKNAME().compareTo(wtmA.getNICKNAME());
	        	// Which side of 'ㄱ' the first character falls on overrides the plain compareTo.
	        	// For "Kim" against "김", compareTo is negative, but 'K' is below 'ㄱ', so ret
	        	// becomes 1 and the Hangul name sorts first.
	        	if((wtmB.getNICKNAME().charAt(0) < 'ㄱ') && (wtmA.getNICKNAME().charAt(0) >= 'ㄱ')){
	        		ret = 1;
	        	}else if((wtmA.getNICKNAME().charAt(0) < 'ㄱ') && (wtmB.getNICKNAME().charAt(0) >= 'ㄱ')){
	        		ret = -1;
	        	}
	        	
	        }else if(!(wtmB.getISCHECKED()) && !(wtmA.getISCHECKED())){
	        	ret = wtmB.getNICKNAME().compareTo(wtmA.getNICKNAME());
	        	if((wtmB.getNICKNAME().charAt(0) < 'ㄱ') && (wtmA.getNICKNAME().charAt(0) >= 'ㄱ')){
	        		ret = 1;
	        	}else if((wtmA.getNICKNAME().charAt(0) < 'ㄱ') && (wtmB.getNICKNAME().charAt(0) >= 'ㄱ')){
	        		ret = -1;
	        	}
	        }else if(!(wtmB.getISCHECKED()) && (wtmA.getISCHECKED())){
	        	ret = 1;
	        }
		}
		catch(Exception e)
		{
			WSUtil.saveExceptionInfo(new WSException(e));
		}
						
		return ret;
	}

}
