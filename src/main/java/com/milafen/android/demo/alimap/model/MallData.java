/*
 * Plain holder for a mall's name, id and longitude/latitude kept as strings.
 */
package com.milafen.android.demo.alimap.model;

public class MallData {
	public String name;
	public String id;
	public String xLon;
	public String yLat;

	public MallData(String name, String id) {
		super();
		this.name = name;
		this.id = id;
	}

	public MallData() {
	}

}
