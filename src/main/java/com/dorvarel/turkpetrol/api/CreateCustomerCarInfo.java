package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of CreateCustomerCarInfo(JSON) object
 */
public class CreateCustomerCarInfo extends OneRequest {

    public String Plate;
    public int InfoType;
    public String OperationType;
    /**
     * Plate and InfoType are also what GetCustomerCarInfo sends to read this back.
     */
    public CarInfo CarInfo;

}
