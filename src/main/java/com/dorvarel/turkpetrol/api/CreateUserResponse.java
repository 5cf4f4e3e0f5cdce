package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of CreateUserResponse(JSON) object.
 */
public class CreateUserResponse extends OneResponse {

    public String CustomerId;
    /**
     * A String here, though requests send CustomerIdType as an int.
     */
    public String CustomerIdType;

}
