package com.lcodecore.tkrefreshlayout;

/**
 * Part of the stand-in for the tkrefreshlayout library (not served by any registry): the listener
 * that TwinklingRefreshLayout calls when a refresh or a load-more starts.
 */
public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
