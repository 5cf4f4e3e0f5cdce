/*
 * Groups a list of City entries under the single field cities.
 */
package com.dorvarel.turkpetrol.model;

import java.util.List;

public class CityContainer {
    public List<City> cities;
}
