package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of GetUserOrder(JSON) object.
 */
public class GetUserOrder extends OneRequest {

    public String CustomerId;
    public int CustomerIdType;
    public String OrderId;
    /**
     * OrderIdSpecified defaults to false independently of OrderId.
     */
    public boolean OrderIdSpecified;

}
