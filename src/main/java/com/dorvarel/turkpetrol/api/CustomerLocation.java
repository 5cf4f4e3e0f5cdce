package com.dorvarel.turkpetrol.api;

/**
 * pojo class of CustomerLocation(JSON) object.
 */
public class CustomerLocation {

    /**
     * Doubles here, while GeoLocation holds coordinates as floats.
     */
    public double Latitude;
    public double Longitude;

}
