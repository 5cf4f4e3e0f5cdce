/*
 * Loyalty entry in GetAssetsResponse, with its int point balance and state.
 */
package com.dorvarel.turkpetrol.api;

public class LoyaltyAsset {


    public String LoyalityIdentifier;
    public String LoyalityMrcCode;
    public String IdentifierDescription;
    public int Point;
    public int State;

}
