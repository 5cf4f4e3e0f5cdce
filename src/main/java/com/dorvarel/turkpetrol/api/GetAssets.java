package com.dorvarel.turkpetrol.api;

/**
 * pojo class of GetAssets(JSON) object
 */
public class GetAssets extends OneRequest {

}
