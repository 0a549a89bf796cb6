/*
 * Decides whether a point lies inside a polygon by even-odd ray casting: each edge that crosses a
 * horizontal ray to the left of the point flips the result.
 */
package com.evritro.utils;

/**
 * 判断点是否在多边形区域内
 */
public class PolygonUtils {

	/**
	 * @param testPoint
	 *            测试点坐标
	 * @param point
	 *            多边形的路径点，包括起点终点。
	 * @return 测试点是否在区域内
	 */
	public static boolean isPointInPolygon(float[] testPoint, float[][] point) {
		boolean inside = false;
		int pointCount = point.length;
		float x = testPoint[0];
		float y = testPoint[1];
		// j trails i by one and starts at the last vertex, so the edge that closes the polygon is
		// also tested.
		for (int i = 0, j = pointCount - 1; i < pointCount; j = i++) {
			// One end must be strictly below y and the other at or above it. This counts a vertex
			// on the ray once and skips horizontal edges, so the division below never has a zero
			// divisor.
			if ((((point[i][1] < y) && (point[j][1] >= y)) || ((point[j][1] < y) && (point[i][1] >= y)))) {
				if (point[i][0] <= x || point[j][0] <= x) {
					if (point[i][0] + (y - point[i][1])
							/ (point[j][1] - point[i][1])
							* (point[j][0] - point[i][0]) < x) {
						inside = !inside;
					}
				}

			}
		}
		return inside;

	}
}
