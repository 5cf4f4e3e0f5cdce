/*
 * Request body for manageAssetLimits on one asset: amount and count limits as ints, plus day and
 * merchant lists and an hour window as strings.
 */
package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of ManageAssetLimits(JSON) Object.
 */
public class ManageAssetLimits extends OneRequest {


    public String AssetToken;
    public String DefaultCardToken;
    public int Method;
    public int MaxTxnAmount;
    public int DailyMaxTxnCount;
    public int DailyTotalTxnAmount;
    public int MountlyMaxTxnAmount;
    public String[] DayLimit;
    public String[] LimitedMerchants;
    public String HourLimitStart;
    public String HourLimitEnd;
}
