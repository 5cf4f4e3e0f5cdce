package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of MobileActivation(JSON) request.
 */
public class MobileActivation extends OneRequest {

    /**
     * Uptivation extends this class, so fields added here are also sent by uptivate.
     */
    public String DeviceId;
    public String OS;
    public String OSVersion;
    public String FirmwareNo;

}
