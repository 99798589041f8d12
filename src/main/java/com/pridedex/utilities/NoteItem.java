/*
 * Holds one notification as a set of fixed values: id, title, message, type, brand id, read value
 * and timestamp. The one constructor sets every field, and the class offers getters only.
 */
package com.pridedex.utilities;

public class NoteItem {
	private String msg, msgTitle, msgType;
	private String timestamp;
	/**
	 * These initialisers are always replaced, because the only constructor assigns every field.
	 */
	private int read = 0;
	private int id = -1;
	private int brandId;


	public NoteItem(int id, String msgTitle, String msg, String msgType, int brandId, int read,
                    String timestamp) {

		this.id = id;
		this.msgTitle = msgTitle;
		this.msg = msg;
		this.msgType = msgType;
		this.read = read;
		this.brandId = brandId;
		this.timestamp = timestamp;
	}
	
	public int getId() {
		return id;
	}
	
	public int getBrandId() {
		return brandId;
	}

	public String getMsg() {
		return msg;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgType() {
		return msgType;
	}
	
	public int getRead() {
		return read;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
}
