package com.dorvarel.turkpetrol.api;

/**
 * pojo GeoLocation(JSON) object
 */
public class GeoLocation {

    /**
     * A float step near latitude 41 is about 4e-6 degrees, under half a metre.
     */
    public float Latitude;
    public float Longitude;
}
