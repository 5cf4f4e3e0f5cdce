package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of Uptivation(JSON) Object
 */
public class Uptivation extends MobileActivation {

    /**
     * Sent in addition to all MobileActivation fields.
     */
    public String PushToken;

}
