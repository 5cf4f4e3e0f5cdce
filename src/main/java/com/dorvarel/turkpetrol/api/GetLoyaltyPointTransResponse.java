/*
 * One transaction from getLoyaltyPoints. It does not extend OneResponse, so it has no RC; its
 * status comes in the ResponseCode and ResponseDescription strings.
 */
package com.dorvarel.turkpetrol.api;

/**
 * pojo class of GetLoyaltyPointTransResponse(JSON) object
 */
public class GetLoyaltyPointTransResponse {

    public String ReqDate;
    public String ResponseCode;
    public String SenderRefNo;
    public String MerchantName;
    public String LoyaltyCardNo;
    public int PointAmount;
    public int BenefitType;
    public String CampaignCode;
    public float MonetaryAmount;
    public int BenefitAmount;
    public String ResponseDescription;
    public boolean Canceled;
    public int ReqTime;


}
