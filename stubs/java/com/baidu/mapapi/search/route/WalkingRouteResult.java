// Stand-in for the Baidu route planning service's walking answer.
package com.baidu.mapapi.search.route;

public class WalkingRouteResult extends RoutePlanResult<WalkingRouteLine> {

	WalkingRouteResult(WalkingRouteLine line) {
		super(line);
	}
}
