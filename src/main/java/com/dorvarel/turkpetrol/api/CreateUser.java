/*
 * Request body for createUser, sending the customer's details with an id type and an acceptance
 * message.
 */
package com.dorvarel.turkpetrol.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dorvarel.turkpetrol.model.User;

/**
 * Pojo class of CreateUser(JSON) object
 */
public class CreateUser extends OneRequest {

    /**
     * Keeps the JSON key capitalized as CustomerInfo while the Java field is lowercase.
     */
    @JsonProperty("CustomerInfo")
    public User customerInfo;
    public int CustomerIdType;
    public String AcceptanceInfoMessage;

}
