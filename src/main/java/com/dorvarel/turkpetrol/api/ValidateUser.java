package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of ValidateUser(JSON) object.
 */
public class ValidateUser extends OneRequest {

    public String ValidationChannel;
    public String ValidationData;
    public String CustomerId;
    /**
     * A String here, but an int in LoginUser and UpdateUser.
     */
    public String CustomerIdType;

}
