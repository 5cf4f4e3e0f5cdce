/*
 * Groups a list of Province entries under the single field provinces.
 */
package com.dorvarel.turkpetrol.model;

import java.util.List;

public class ProvinceContainer {
    public List<Province> provinces;
}
