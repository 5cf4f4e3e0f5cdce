/*
 * Request body for getToken; it sends only the inherited header.
 */
package com.dorvarel.turkpetrol.api;

public class GetToken extends OneRequest {

}
