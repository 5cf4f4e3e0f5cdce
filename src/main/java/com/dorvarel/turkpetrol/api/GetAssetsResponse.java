/*
 * Result of getAssets, with ordinary and loyalty assets in separate lists.
 */
package com.dorvarel.turkpetrol.api;

import java.util.List;

public class GetAssetsResponse extends OneResponse {

    public List<Asset> AssetList;
    public List<LoyaltyAsset> LoyalityAssetList;
}
