package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of ChangeUserPassword(JSON) object
 */
public class ChangeUserPassword  {

    /**
     * Header is declared here because this class does not extend OneRequest. Passwords are int
     * arrays.
     */
    public ApiHeader Header;
    public int[] Password;
    public int[] OldPassword;

}
