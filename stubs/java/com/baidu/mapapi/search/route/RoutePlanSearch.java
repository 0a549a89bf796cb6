// Stand-in for the Baidu route planning service: a straight route in two legs between the two points, its length by haversine and its time at the mode's speed, each answer posted to the main looper in the order asked.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.utils.DistanceUtil;

public class RoutePlanSearch {
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private interface StepMaker<S> {
		S make(RouteNode entrance, RouteNode exit, String instructions);
	}

	private interface LineMaker<S, L> {
		L make(List<S> steps, int distance, int duration);
	}

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult(plan(option.from, option.to,
				"驾车", 8.0, DrivingRouteLine.DrivingStep::new, DrivingRouteLine::new));
		post(() -> listener.onGetDrivingRouteResult(result));
		return true;
	}

	/** Needs the city; a missing one gives RESULT_NOT_FOUND. */
	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult(option.city == null ? null
				: plan(option.from, option.to, "乘公交", 5.0, TransitRouteLine.TransitStep::new,
						TransitRouteLine::new));
		post(() -> listener.onGetTransitRouteResult(result));
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult(plan(option.from, option.to,
				"步行", 1.2, WalkingRouteLine.WalkingStep::new, WalkingRouteLine::new));
		post(() -> listener.onGetWalkingRouteResult(result));
		return true;
	}

	/** Answers not yet delivered are dropped. */
	public void destroy() {
		destroyed = true;
	}

	private void post(final Runnable delivery) {
		handler.post(() -> {
			if (listener != null && !destroyed) {
				delivery.run();
			}
		});
	}

	/**
	 * The line from one node to the other through their midpoint, or null when a node is missing.
	 * Speed in metres per second.
	 */
	private static <S extends RouteStep, L> L plan(PlanNode from, PlanNode to, String verb,
			double speed, StepMaker<S> stepMaker, LineMaker<S, L> lineMaker) {
		if (from == null || to == null || from.location == null || to.location == null) {
			return null;
		}
		LatLng start = from.location, end = to.location;
		LatLng middle = new LatLng((start.latitude + end.latitude) / 2,
				(start.longitude + end.longitude) / 2);
		double east = (end.longitude - start.longitude) * Math.cos(Math.toRadians(start.latitude));
		double bearing = Math.toDegrees(Math.atan2(east, end.latitude - start.latitude));
		String direction = DIRECTIONS[(int) Math.round((bearing + 360) / 45) % 8];
		LatLng[] points = { start, middle, end };
		List<S> steps = new ArrayList<S>();
		for (int i = 0; i < 2; i++) {
			int metres = (int) Math.round(DistanceUtil.getDistance(points[i], points[i + 1]));
			String text = (i == 0 ? "从起点" : "继续") + "向" + direction + verb + metres + "米，约"
					+ Math.max(1, Math.round(metres / speed / 60)) + "分钟" + (i == 0 ? "" : "，到达终点");
			steps.add(stepMaker.make(RouteNode.location(points[i]), RouteNode.location(points[i + 1]),
					text));
		}
		double metres = DistanceUtil.getDistance(start, end);
		return lineMaker.make(steps, (int) Math.round(metres), (int) Math.round(metres / speed));
	}
}
