/*
 * One order from getUserOrder, with its fields flattened beside the OneResponse status fields;
 * amounts, prices and points are floats, while the date, time and state arrive as strings.
 */
package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of GetUserOrderResponse(JSON) object
 */
public class GetUserOrderResponse extends OneResponse {

    public String OrderId;
    public float Amount;
    public String CurrencyCode;
    public String MerchantCode;
    public String MerchantName;
    public float DiscountedUnitPrice;
    public float ProductUnitPrice;
    public String ProductName;
    public String StartDate;
    public String StartTime;
    public String State;
    public String AssetIdentifier;
    public int TypeOfLoyality;
    public float RedemptionPoints;
}
