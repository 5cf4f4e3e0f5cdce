/*
 * Request body for closeMobilePayment, reporting a payment's outcome, masked card number and token
 * for one order.
 */
package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of  CloseMobilePayment(JSON) object
 */
public class CloseMobilePayment extends OneRequest {

    public String OrderId;
    public String MaskedPan;
    public String ResultDetail;
    public String PaymentToken;
    public boolean Result;

}
