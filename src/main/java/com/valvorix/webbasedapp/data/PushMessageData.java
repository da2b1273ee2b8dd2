/*
 * Plain holder for one push message; the constructor assigns each argument to the public field of
 * the same name.
 */
package com.valvorix.webbasedapp.data;

public class PushMessageData 
{
	public String title;
	public String message;
	public long messageTime;
	public String from;
	public String collapseKey;
	
	public PushMessageData(String title, String message, long messageTime, String from, String collapseKey) {
		this.title = title;
		this.message = message;
		this.messageTime = messageTime;
		this.from = from;
		this.collapseKey = collapseKey;
	}
}
