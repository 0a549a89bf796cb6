// Stand-in for the Baidu route planning service's answers: one route line, or RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public abstract class RoutePlanResult<L> extends SearchResult {
	private final List<L> lines = new ArrayList<L>();

	RoutePlanResult(L line) {
		if (line == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		} else {
			lines.add(line);
		}
	}

	public List<L> getRouteLines() {
		return lines;
	}
}
