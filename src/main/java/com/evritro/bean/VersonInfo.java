/*
 * Version check result with int code and type plus string state, info, URL, answer and memo.
 */
package com.evritro.bean;

public class VersonInfo {

	public int code;
	public int type;
	public String state;
	public String versionInfo;
	public String downloadUrl;
	public String answer;
	public String memo;
}
