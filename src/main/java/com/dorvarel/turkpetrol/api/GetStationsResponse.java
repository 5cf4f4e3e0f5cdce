package com.dorvarel.turkpetrol.api;

import java.util.List;

/**
 * pojo class of GetStationsResponse(JSON) object.
 */
public class GetStationsResponse extends OneResponse {

    /**
     * Null when the response has no MerchantInfos key.
     */
    public List<MerchantInfo> MerchantInfos;

}
