package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of InitMobilePayment(JSON) object
 */
public class InitMobilePayment extends OneRequest {

    public String OrderId;
    /**
     * Longs, so a fractional float amount loses its fraction when copied in.
     */
    public long Amount;
    public long RedemptPoints;
    public long SelectedTypeOfLoyality;


}
