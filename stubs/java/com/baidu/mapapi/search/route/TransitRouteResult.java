// Stand-in for the Baidu route planning service's public transport answer.
package com.baidu.mapapi.search.route;

public class TransitRouteResult extends RoutePlanResult<TransitRouteLine> {

	TransitRouteResult(TransitRouteLine line) {
		super(line);
	}
}
