/*
 * Feedback request body; unlike most requests it declares Header itself rather than inheriting it.
 */
package com.dorvarel.turkpetrol.api;

/**
 * Pojo class of CreateFeedback(JSON) object
 */
public class CreateFeedback {


    public String Subject;
    public String Body;
    public String OrderId;
    public String type;
    public String Image;
    public ApiHeader Header;

}
