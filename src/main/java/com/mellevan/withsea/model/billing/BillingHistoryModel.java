/*
 * Plain holder for one purchase-history entry, whose public string fields all start as empty
 * strings and are read and written directly, with no behaviour of its own.
 */
package com.mellevan.withsea.model.billing;

public class BillingHistoryModel {

	public String purchaseTime = "";
	public String purchaseAmt = "";
	public String purchaseCurrency = "";
	public String itemName = "";
	public String itemDesc = "";
	public String itemDiv = "";
	public String itemCode = "";
	public String useYN = "";
	public String subscriptionDiv = "";
	public String subscriptionExpiry = "";
	public String useTime = "";
	public String saleNo = "";

	public BillingHistoryModel() {
		super();
	}

}
