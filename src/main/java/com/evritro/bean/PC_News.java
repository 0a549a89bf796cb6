/*
 * Holds one message's id, read flag, description, time and title, all as strings.
 */
package com.evritro.bean;

public class PC_News {

	public String msgId, isRead, msgDescrip, msgTime, msgTitle;
}
