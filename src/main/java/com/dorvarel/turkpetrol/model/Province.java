/*
 * Holds a district name with its own RID and a CityID string.
 */
package com.dorvarel.turkpetrol.model;

public class Province {
    public String DistrictName;
    public String RID;
    public String CityID;

}
