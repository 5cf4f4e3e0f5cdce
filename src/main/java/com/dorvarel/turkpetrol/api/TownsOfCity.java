package com.dorvarel.turkpetrol.api;

/**
 * Pojo class for getting towns of city.
 */
public class TownsOfCity extends OneRequest {

    /**
     * getTownsOfCity takes these values as path strings, not as this object.
     */
    public String cityCode;
    public String countryCode;


}
