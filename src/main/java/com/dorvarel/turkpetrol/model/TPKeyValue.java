/*
 * Holds one Key and Value pair, both as public strings.
 */
package com.dorvarel.turkpetrol.model;

public class TPKeyValue {
	public String Key;
	public String Value;
}
