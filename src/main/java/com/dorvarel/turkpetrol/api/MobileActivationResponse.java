package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of MobileActivationResponse(JSON) object.
 */
public class MobileActivationResponse extends OneResponse {

    /**
     * Null if the response omits FingerPrint.
     */
    public String FingerPrint;

}
