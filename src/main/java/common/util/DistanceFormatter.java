/*
 * Values under 1000 round to whole metres, so 849.6 gives "850m". Larger values show kilometres to
 * one decimal, so 1234 gives "1.2km". The String overload parses first and throws on non-numeric
 * text.
 */
package common.util;

/**
 * 距离（米）显示为“850m”或“1.2km”
 */
public class DistanceFormatter {
	public static String format(String meters) {
		return format(Double.parseDouble(meters));
	}

	public static String format(double meters) {
		if (meters < 1000) {
			return Math.round(meters) + "m";
		}
		return String.format("%.1fkm", meters / 1000);
	}
}
