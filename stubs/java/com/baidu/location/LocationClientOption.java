// Stand-in for the Baidu Location SDK's client options; only the scan span changes what the stand-in does.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	/** The stand-in's fix comes from a setting, whatever the source. */
	public void setOpenGps(boolean openGps) {
	}

	/** Fixes are always bd09ll. */
	public void setCoorType(String coorType) {
	}

	/** Under 1000 ms: one fix per start(); else a fix every span until stop(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
