// Stand-in for Handmark PullToRefresh's list: the app only declares a field of this type and never uses it.
package com.handmark.pulltorefresh.library;

public class PullToRefreshListView {
}
