/*
 * Describes one entry of a product-usage list, either a header or a row, with five text fields
 * plus its billing model and use case.
 */
package com.mellevan.withsea.more.billing;

import com.mellevan.withsea.model.billing.BillingModel;

class ProductUseItem {

    public enum UseItemType {
        ROW, HEADER
    }

    public UseItemType itemType;

    public String msg1;
    public String msg2;
    public String msg3;
    public String msg4;
    public String msg5;
    public BillingModel billingModel;
    public BillingUseCase useCase;

}
