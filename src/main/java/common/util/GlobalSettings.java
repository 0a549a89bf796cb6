/*
 * Holds app-wide mutable settings: flags, homeState starting at -1, and swipe distance bounds of
 * 70 and 10.
 */
package common.util;

/**
 * Configure settings here
 */
public class GlobalSettings {
	public static boolean enabled;
	public static int homeState = -1;
	public static float maxSwipeDistance = 70;
	public static float minSwipeDistance = 10;
	public static boolean active;
}
