package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of GetCustomerCarInfo(JSON) object.
 */
public class GetCustomerCarInfo extends OneRequest {

    /**
     * Same Plate and InfoType pair as CreateCustomerCarInfo.
     */
    public String Plate;
    public int InfoType;

}
