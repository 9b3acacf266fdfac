// Stand-in for SmartRefreshLayout 1.x (not served by any registry here): the states of the refresh layout.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, PullUpToLoad, ReleaseToLoad, Refreshing, Loading
}
