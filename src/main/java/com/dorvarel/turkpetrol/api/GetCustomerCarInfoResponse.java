package com.dorvarel.turkpetrol.api;

import java.util.List;

/**
 * Pojo class of GetCustomerCarInfoResponse(JSON) object.
 */
public class GetCustomerCarInfoResponse extends OneResponse {

    /**
     * A list, while the create request sends a single CarInfo.
     */
    public List<CarInfo> CarInfo;

}
