// Stand-in for the Baidu map SDK (not served by any registry here): result type of a route search the app never starts.
package com.baidu.mapapi.search.route;

public class BikingRouteResult {
}
