package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of CheckUserOrder(JSON) object
 */
public class CheckUserOrder extends OneRequest {

    public String OrderId;
    /**
     * OrderIdSpecified is a separate boolean that defaults to false, so set it together with
     * OrderId.
     */
    public boolean OrderIdSpecified;

}
