package com.dorvarel.turkpetrol.api;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Pojo class of tp request(JSON) objects.
 */
public class OneRequest {

    /**
     * Subclass fields are serialized beside this Header key.
     */
    @JsonProperty("Header")
    public ApiHeader Header;

}
