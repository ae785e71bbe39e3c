/*
 * Copies a billing-check response into stored status values for the WMPS subscription. The caller
 * constructs it with the parsed response and then calls doProcess. Only a productDiv equal to the
 * WMPS name changes anything.
 */
package com.mellevan.withsea.service.broadcast.billing;

import android.content.Context;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.billing.BillingModel;
import com.mellevan.withsea.protocol.billing.BillingCheckResponseData;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class WSSBillingCheckBroadcast
{

	private Context ctx;
	private BillingCheckResponseData md;
	public WSSBillingCheckBroadcast(Context ctx, BillingCheckResponseData md) throws WSException
	{
		this.ctx = ctx;
		this.md = md;
	}
	
	public void doProcess() throws WSException
	{
		try
		{
			String useYN = md.body.useYN;
			String finishDate = md.body.finishDate;
			String productDiv = md.body.productDiv;
			String subscriptionDiv = md.body.subscriptionDiv;
			String saleDate = md.body.saleDate;
			
			// "N" clears the flags and times. "D" and any other value store the server's
			// subscriptionDiv, finishDate and saleDate, writing mpsUseYN as "D" or "Y". A null
			// useYN throws, and the error is rethrown as WSException.
			if(useYN.equals("N"))
			{
				if(BillingModel.PRODUCTDIVENUM.WMPS.toString().equals(productDiv))
				{
					WSUtil.setStatus(WSStatusTypeEnum.mpsSubscriptionYN, "N");
					WSUtil.setStatus(WSStatusTypeEnum.mpsUseYN, "N");	
					WSUtil.setStatus(WSStatusTypeEnum.mpsLimitTime, "");
					WSUtil.setStatus(WSStatusTypeEnum.subscriptionStartTime, "");
				}
			}
			else if(useYN.equals("D"))
			{
				if(BillingModel.PRODUCTDIVENUM.WMPS.toString().equals(productDiv))
				{
					WSUtil.setStatus(WSStatusTypeEnum.mpsSubscriptionYN, subscriptionDiv);
					WSUtil.setStatus(WSStatusTypeEnum.mpsUseYN, "D");
					WSUtil.setStatus(WSStatusTypeEnum.mpsLimitTime, finishDate);	
					WSUtil.setStatus(WSStatusTypeEnum.subscriptionStartTime, saleDate);	
				}				
			}
			else
			{
				if(BillingModel.PRODUCTDIVENUM.WMPS.toString().equals(productDiv))
				{
					WSUtil.setStatus(WSStatusTypeEnum.mpsSubscriptionYN, subscriptionDiv);
					WSUtil.setStatus(WSStatusTypeEnum.mpsUseYN, "Y");
					WSUtil.setStatus(WSStatusTypeEnum.mpsLimitTime, finishDate);
					WSUtil.setStatus(WSStatusTypeEnum.subscriptionStartTime, saleDate);
				}
			}			
		}
		catch (Exception e)
		{
			throw new WSException(e);
		}
	}
}
