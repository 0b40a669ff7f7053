/*
 * Serializable record describing one floor: its name code, source id and numeric index.
 */
package com.milafen.android.demo.alimap.model;

import java.io.Serializable;

public class FloorData implements Serializable {
	private static final long serialVersionUID = -7916048359419294397L;
	public String fl_namecode;
	public String fl_sourceid;
	public int fl_index;
}
