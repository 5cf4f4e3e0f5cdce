package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of  ResetUserPassword(JSON) object.
 */
public class ResetUserPassword {

    public int ResetType;
    /**
     * Header is declared here because this class does not extend OneRequest.
     */
    public ApiHeader Header;
    public String ChannelValue;
    public int ChannelValueType;

}
