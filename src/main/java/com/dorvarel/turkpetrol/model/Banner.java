/*
 * Holds a banner's image address and version string as public fields.
 */
package com.dorvarel.turkpetrol.model;

public class Banner {
    public String ImageUrl;
    public String Version;
}
