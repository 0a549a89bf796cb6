/*
 * Pairs current and new values for version, info, time, answer, state and download URL, all
 * strings; only type has no new counterpart.
 */
package com.evritro.bean;

public class VersionData {
public String version;
public String versionInfo;
public String newVersion;
public String newVersionInfo;
public String versionTime;

public String newVersionTime;
public String answer;
public String newAnswers;

public String state;
public String type;
public String newState;
public String downloadUrl;
public String newDownloadUrl;
}
