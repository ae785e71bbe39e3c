/*
 * Callback that passes a QR result string to its implementer.
 */
package com.mellevan.withsea.more.billing;

public interface BillingQRResult {

    public void result(String qrResult);

}
