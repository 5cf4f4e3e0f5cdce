/*
 * One station in GetStationsResponse; GeoLocation uses float coordinates, unlike the double
 * CustomerLocation sent in the search.
 */
package com.dorvarel.turkpetrol.api;

/**
 * Pojo of MerchantInfo(JSON) object.
 */
public class MerchantInfo {

    public String MerchantName;
    public String MCC;
    public String TownCode;
    public String CityCode;
    public GeoLocation GeoLocation;
    public String ContactNumber;
    public String MerchantCode;
    public String CountryCode;
    public String Brand;
    public String MerchantAddress;

}
