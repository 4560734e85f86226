/*
 * Holds one chat notice's fields as public values, including a read flag and a reader count.
 */
package com.alnedex.datasdk.model.im;

public class ChatNotice {
	
	public int id;
	
	public String icon;
	
	public String userName;
	
	public String content;
	
	public int createTime;
	
	public String chatId;
	
	public int isRead;
	
	public int readUserCount;
	
	
}
