// Stand-in data for the Baidu geocoding service: a small table of places (bd09ll) that the geocoder answers from.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

final class Gazetteer {
	// province, city, district, street, latitude, longitude; the first row is the app's own fallback point
	private static final Object[][] ROWS = {
			{ "北京市", "北京市", "朝阳区", "朝阳北路", 39.929707, 116.524028 },
			{ "北京市", "北京市", "东城区", "", 39.934827, 116.422401 },
			{ "北京市", "北京市", "西城区", "", 39.918890, 116.372514 },
			{ "北京市", "北京市", "海淀区", "", 39.965487, 116.305625 },
			{ "北京市", "北京市", "丰台区", "", 39.864311, 116.293105 },
			{ "天津市", "天津市", "和平区", "", 39.123164, 117.221522 },
			{ "上海市", "上海市", "黄浦区", "", 31.237015, 121.490317 },
			{ "上海市", "上海市", "浦东新区", "", 31.227348, 121.544379 },
			{ "上海市", "上海市", "徐汇区", "", 31.194006, 121.443468 },
			{ "河北省", "石家庄市", "长安区", "", 38.053766, 114.545395 },
			{ "江苏省", "南京市", "玄武区", "", 32.054149, 118.804589 },
			{ "浙江省", "杭州市", "西湖区", "", 30.265288, 120.136072 },
			{ "浙江省", "杭州市", "上城区", "", 30.248331, 120.176233 },
			{ "浙江省", "宁波市", "海曙区", "", 29.865212, 121.557347 },
			{ "浙江省", "宁波市", "鄞州区", "", 29.823417, 121.553268 },
			{ "广东省", "广州市", "天河区", "", 23.130013, 113.368343 },
			{ "广东省", "广州市", "越秀区", "", 23.135099, 113.274067 },
			{ "广东省", "深圳市", "福田区", "", 22.547138, 114.061039 },
			{ "广东省", "深圳市", "南山区", "", 22.539078, 113.936005 },
			{ "四川省", "成都市", "锦江区", "", 30.663283, 104.089638 } };

	private Gazetteer() {
	}

	/**
	 * The row whose most specific name (district, then city, then province) the text names, or -1.
	 * A name counts with or without its last character (北京市 or 北京, 朝阳区 or 朝阳).
	 */
	static int find(String text) {
		int best = -1, bestScore = 0;
		for (int i = 0; i < ROWS.length; i++) {
			int score = (names(text, i, 2) ? 4 : 0) + (names(text, i, 1) ? 2 : 0)
					+ (names(text, i, 0) ? 1 : 0);
			if (score > bestScore) {
				best = i;
				bestScore = score;
			}
		}
		return best;
	}

	/** The row nearest to the point. */
	static int nearest(LatLng point) {
		int best = 0;
		for (int i = 1; i < ROWS.length; i++) {
			if (DistanceUtil.getDistance(point, location(i)) < DistanceUtil
					.getDistance(point, location(best))) {
				best = i;
			}
		}
		return best;
	}

	static String city(int row) {
		return (String) ROWS[row][1];
	}

	/** City, district and street, e.g. 北京市朝阳区朝阳北路. */
	static String address(int row) {
		return city(row) + ROWS[row][2] + ROWS[row][3];
	}

	static LatLng location(int row) {
		return new LatLng((Double) ROWS[row][4], (Double) ROWS[row][5]);
	}

	private static boolean names(String text, int row, int column) {
		String name = (String) ROWS[row][column];
		return text.contains(name)
				|| (name.length() > 2 && text.contains(name.substring(0, name.length() - 1)));
	}
}
