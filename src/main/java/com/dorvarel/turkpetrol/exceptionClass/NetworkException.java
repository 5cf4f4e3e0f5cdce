/*
 * Carries a message that getMessage returns unchanged; because it extends Throwable directly, it
 * is a checked type.
 */
package com.dorvarel.turkpetrol.exceptionClass;

public class NetworkException extends Throwable {

    String message;

    public NetworkException(String message)
    {
        this.message = message;
    }
    @Override
    public String getMessage() {
        return message;
    }
}
