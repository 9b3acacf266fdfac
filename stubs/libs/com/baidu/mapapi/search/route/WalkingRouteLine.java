// Stand-in for the Baidu map SDK (not served by any registry here): one walking route and its length.
package com.baidu.mapapi.search.route;

public class WalkingRouteLine {
    private final int distance;

    WalkingRouteLine(int distance) {
        this.distance = distance;
    }

    /** In metres. */
    public int getDistance() {
        return distance;
    }
}
