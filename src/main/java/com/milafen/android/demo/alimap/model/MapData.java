/*
 * Groups the selected mall and floor with all floors, both as an index-keyed map and a list.
 */
package com.milafen.android.demo.alimap.model;

import java.util.HashMap;
import java.util.List;

public class MapData {
	public boolean isJsonData = false;
	public MallData currentMall;
	public FloorData currentFloor;
	public HashMap<Integer, FloorData> floorMap;
	public List<FloorData> floorList;
}
