/*
 * Base for locations that also report a technique id, the location they came from and a string map
 * of extra attributes; both constructors pass straight to Location.
 */
package com.milafen.android.common.beans;

import android.location.Location;

import java.io.Serializable;
import java.util.Map;

public abstract class WzLocation extends Location implements Comparable, Serializable {

	public WzLocation(String provider) {
		super(provider);
	}

	public WzLocation(Location l) {
		super(l);
	}

	public abstract int getTech();

	public abstract Location getOriginalLocation();

	public abstract Map<String, String> getExtraMap();
}
