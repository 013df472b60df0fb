// Stand-in for the Baidu search SDK's PoiInfo.
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
}
