/*
 * Holds string codes for validation and service errors, each equal to its own name so it reads
 * clearly when compared or logged. The codes cover PIN length and match, card number and name,
 * expiry month and year, mobile number, connectivity, token approval, terms acceptance, missing
 * cards, registration and 3-D Secure problems.
 */
package com.pelriren.c4netLib.common;

public class C4netErrorCode {

    public final static String E_PINS_LENGTH="E_PINS_LENGTH";
    public final static String E_PINS_DONT_MATCH="E_PINS_DONT_MATCH";
    public final static String E_CARD_NUMBER_EMPTY="E_CARD_NUMBER_EMPTY";
    public final static String E_CARD_NUMBER_INVALID="E_CARD_NUMBER_INVALID";
    public final static String E_CARD_NAME_EMPTY="E_CARD_NAME_EMPTY";
    public final static String E_CARD_NAME_NOT_ALPHANUMERIC="E_CARD_NAME_NOT_ALPHANUMERIC";
    public final static String E_MONTH_EMPTY="E_MONTH_EMPTY";
    public final static String E_YEAR_EMPTY="E_YEAR_EMPTY";
    public final static String E_MOBILE_NO_INVALID="E_MOBILE_NO_INVALID";
    public final static String E_MOBILE_NO_EMPTY="E_MOBILE_NO_EMPTY";
    public final static String E_INTERNET_CONNECTION ="E_INTERNET_CONNECTION";
    public final static String E_TOKEN_APPROVE_REQUIRED ="E_TOKEN_APPROVE_REQUIRED";
    public final static String E_CHECK_TERMS_REQUIRED ="E_CHECK_TERMS_REQUIRED";
    public final static String E_NO_CARD_FOUND ="E_NO_CARD_FOUND";
    public final static String E_NOT_REGISTERED ="E_NOT_REGISTERED";
    public final static String E_3DSECURE_PROBLEM = "E_3DSECURE_PROBLEM";

}
