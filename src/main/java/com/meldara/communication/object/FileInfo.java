/*
 * Holder of one file's name, time and size.
 */
package com.meldara.communication.object;

import java.util.Date;

/**
 * A static-collection file on the receiver: name, time and size.
 */
public class FileInfo {
	/**
	 * Fields are public and also have getters; nothing checks them.
	 */
	public String name;
	public Date date;
	public int size;

	public FileInfo(String name, Date date, int size) {
		this.name = name;
		this.date = date;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public Date getDate() {
		return date;
	}

	public int getSize() {
		return size;
	}
}
