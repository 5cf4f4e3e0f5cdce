package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of Header that is sent with requests.
 */
public class ApiHeader {


    /**
     * Sent under the Header key of each request. Field names are the JSON keys, so keep their
     * case.
     */
    public String MerchantCode;
    public String RequestId;
    public String OCSSId;
    public String DateTimeUTC;
    public String Sha1;
    public String Lang;
    public String IV;
    public String PspCode;

}
