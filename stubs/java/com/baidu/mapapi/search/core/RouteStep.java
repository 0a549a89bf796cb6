// Stand-in for the Baidu Map SDK's route step: one leg of a route, from its entrance to its exit.
package com.baidu.mapapi.search.core;

public class RouteStep {
	private final RouteNode entrance, exit;
	private final String instructions;

	protected RouteStep(RouteNode entrance, RouteNode exit, String instructions) {
		this.entrance = entrance;
		this.exit = exit;
		this.instructions = instructions;
	}

	public RouteNode getEntrace() {
		return entrance;
	}

	public RouteNode getExit() {
		return exit;
	}

	public String getInstructions() {
		return instructions;
	}
}
