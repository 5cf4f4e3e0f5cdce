package com.dorvarel.turkpetrol.api;

/**
 * pojo class of GetTokenResponse(JSON) Object.
 */
public class GetTokenResponse extends OneResponse {

    /**
     * Null if the response omits Token.
     */
    public String Token;
}
