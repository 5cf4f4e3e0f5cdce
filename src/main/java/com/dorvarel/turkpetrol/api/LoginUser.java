/*
 * Login request body; the password goes as an int array, as in ChangeUserPassword, not as a
 * String.
 */
package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of LoginUser(JSON) object.
 */
public class LoginUser extends OneRequest {

    public String Dfp;
    public String CustomerId;
    public int CustomerIdType;
    public String FirmwareNo;
    public String OSVersion;
    public int[] Password;

}
