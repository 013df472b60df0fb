// Stand-in for the Baidu search SDK's PlanNode: a place named in a city.
package com.baidu.mapapi.search.route;

public class PlanNode {
    final String city;
    final String placeName;

    private PlanNode(String city, String placeName) {
        this.city = city;
        this.placeName = placeName;
    }

    public static PlanNode withCityNameAndPlaceName(String city, String placeName) {
        return new PlanNode(city, placeName);
    }
}
