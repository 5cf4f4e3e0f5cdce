/*
 * Request body for createLoyaltyAsset; Jackson applies the JsonRootName wrapper only when
 * root-value wrapping is enabled.
 */
package com.dorvarel.turkpetrol.api;

import com.fasterxml.jackson.annotation.JsonRootName;

/**
 * Pojo class of CreateloyaltyAsset(JSON) object
 */
@JsonRootName("CreateLoyalityAsset")
public class CreateLoyaltyAsset extends OneRequest {


    public String LoyalityIdentifier;
    public String LoyalityMrcCode;
    public String IdentifierDescription;
}
