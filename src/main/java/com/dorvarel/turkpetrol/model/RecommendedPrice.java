/*
 * Holds a recommended price as a string, together with its product name and town code.
 */
package com.dorvarel.turkpetrol.model;

public class RecommendedPrice {
    public String ProductName;
    public String RecommendedPrice;
    public String TownCode;
}
