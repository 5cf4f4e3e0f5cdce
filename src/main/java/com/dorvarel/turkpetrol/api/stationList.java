/*
 * Station entry embedded in GetContentResponse, with the same fields as MerchantInfo except MCC
 * and Brand.
 */
package com.dorvarel.turkpetrol.api;

/**
 * pojo class of stationList(JSON) list.
 */
public class stationList {


    public String MerchantName;
    public String CityCode;
    public String TownCode;
    public GeoLocation GeoLocation;
    public String ContactNumber;
    public String MerchantAddress;
    public String MerchantCode;
    public String CountryCode;

}
