// Stand-in for the Baidu route planning service's driving answer.
package com.baidu.mapapi.search.route;

public class DrivingRouteResult extends RoutePlanResult<DrivingRouteLine> {

	DrivingRouteResult(DrivingRouteLine line) {
		super(line);
	}
}
