/*
 * Body for getStations, posted to GetMerchants; it carries MCC, city and town codes, a radius in
 * kilometres and the customer's coordinates.
 */
package com.dorvarel.turkpetrol.api;

import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * Pojo class of  GetStations(JSON) object.
 */
@JsonRootName("GetMerchants")
public class GetStations extends OneRequest {


    public String MCC;
    public String CityCode;
    public String TownCode;
    public int RadiousInKm;
    public CustomerLocation CustomerLocation;

}
