// Stand-in for the Baidu search SDK's TransitRoutePlanOption.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
    PlanNode from = null;
    PlanNode to = null;
    String city = null;

    public TransitRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    /**
     * Stored only: RoutePlanSearch never reads this city, unlike the real SDK, whose transit
     * search works within it.
     */
    public TransitRoutePlanOption city(String city) {
        this.city = city;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
