package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of DisableUser(JSON) object.
 */
public class DisableUser extends OneRequest {

    public String CustomerId;
    public int CustomerIdType;
    /**
     * Password is a String here, unlike the int arrays used by LoginUser.
     */
    public String Password;

}
