/*
 * One content item from getContents; the dates are longs, and stationList embeds the stations
 * attached to the item.
 */
package com.dorvarel.turkpetrol.api;

import java.util.List;

/**
 * pojo class of GetContentResponse(JSON) Object
 */
public class GetContentResponse {

    public int Version;
    public String Title;
    public String Body;
    public String Spot;
    public long StartDate;
    public long EndDate;
    public List<stationList> stationList;
    public String ImageLowResURL;
    public String ImageHiResURL;
    public String ImageLink;


}
