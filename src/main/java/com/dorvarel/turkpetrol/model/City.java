/*
 * Pairs a city name with its RID, both kept as plain strings.
 */
package com.dorvarel.turkpetrol.model;

public class City {
    public String CityName;
    public String RID;
}
