// Stand-in for Handmark PullToRefresh's grid: the app only declares a field of this type and never uses it.
package com.handmark.pulltorefresh.library;

public class PullToRefreshGridView {
}
