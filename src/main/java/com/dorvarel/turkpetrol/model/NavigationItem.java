/*
 * Pairs an int image id with a name, both set by the constructor.
 */
package com.dorvarel.turkpetrol.model;

public class  NavigationItem {
    public int imageId;
    public String name;
    public NavigationItem (int imageId, String name){
        this.imageId = imageId;
        this.name = name;
    }
}
