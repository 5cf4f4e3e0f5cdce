/*
 * Status fields that every response type extending it inherits, led by the integer RC and RCDesc.
 */
package com.dorvarel.turkpetrol.api;

public class OneResponse {

    public int RC;
    public String RCDesc;
    public String TransactionId;
    public String ProcessingStart;
    public String ProcessingEnd;
    public String ExtraData;
    public String ExtraDataType;
}
