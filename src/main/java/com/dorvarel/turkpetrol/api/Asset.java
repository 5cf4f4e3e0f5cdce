package com.dorvarel.turkpetrol.api;

/* Represents an entry in the assets list assigned to a user. */
public class Asset {


    /**
     * AssetToken and DefaultCardToken match the same-named fields of ManageAssetLimits.
     */
    public String AssetToken;
    public String IdentifierType;
    public String Identifier;
    public String DefaultCardToken;
    public int State;
    public String ExpireDate;
    public int Personal;
    public String RelatedAsset;
}
