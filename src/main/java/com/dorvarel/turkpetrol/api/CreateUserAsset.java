/*
 * Request body for createAsset; ExpireInMinutes is an int minute count, and RelatedAssetToken
 * refers to another asset.
 */
package com.dorvarel.turkpetrol.api;

public class CreateUserAsset extends OneRequest {

    public String RelatedAssetToken;
    public String IdentifierType;
    public String TypeCode;
    public String Identifier;
    public int ExpireInMinutes;
    public String DefaultCardToken;
}
