package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of ValidateUserResponse(JSON).
 */
public class ValidateUserResponse extends OneResponse {


}
