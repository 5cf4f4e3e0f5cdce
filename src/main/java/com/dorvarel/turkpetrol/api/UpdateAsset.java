package com.dorvarel.turkpetrol.api;

/**
 * POJO Class of UpdateAsset(JSON) object.
 */
public class UpdateAsset extends OneRequest {

    /**
     * Key, AssetType and State are sent as given. Both ints default to 0.
     */
    public String Key;
    public int AssetType;
    public int State;

}
