/*
 * Request body for updateUser; like CreateUser it maps customerInfo to the key CustomerInfo, and
 * it adds the customer id and id type.
 */
package com.dorvarel.turkpetrol.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dorvarel.turkpetrol.model.User;

/**
 * Pojo class of UpdateUser(JSON) Object
 */
public class UpdateUser extends OneRequest {

    @JsonProperty("CustomerInfo")
    public User customerInfo;
    public String AcceptanceInfoMessage;
    public String CustomerId;
    public int CustomerIdType;


}
