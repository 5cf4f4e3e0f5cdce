package com.dorvarel.turkpetrol.api;

import com.dorvarel.turkpetrol.model.User;

/**
 * Pojo class of LoginResponse(JSON) object.
 */
public class LoginResponse extends OneResponse {

    /**
     * OCSSId has the same name as the ApiHeader field and the getLoyaltyPoints path value.
     */
    public String OCSSId;
    public User CustomerInfo;
    public String FingerPrint;

}
