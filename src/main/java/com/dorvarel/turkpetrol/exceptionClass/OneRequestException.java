/*
 * Wraps a failed OneResponse so it can be thrown; getMessage reads its RCDesc, so a non-null
 * response is required, and both getters return that same object.
 */
package com.dorvarel.turkpetrol.exceptionClass;

import com.dorvarel.turkpetrol.api.OneResponse;

public class OneRequestException extends Throwable {

    OneResponse response;
    public OneResponse getResponse(){
        return response;
    }

    public OneRequestException(OneResponse response)
    {
        this.response = response;
    }

    @Override
    public String getMessage() {
        return response.RCDesc;
    }

    public OneResponse getOneResponse(){
        return this.response;
    }
}
