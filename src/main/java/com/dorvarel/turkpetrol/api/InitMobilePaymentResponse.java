package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of InitMobilePaymentResponse(JSON) object.
 */
public class InitMobilePaymentResponse extends OneResponse {

    /**
     * Null if the response omits MobileToken.
     */
    public String MobileToken;


}
