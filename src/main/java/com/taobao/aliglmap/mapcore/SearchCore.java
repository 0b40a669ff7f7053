/*
 * Wraps native POI lookup and graph routines, and guards every public call on whether the native
 * library loaded. If loading failed, the queries return null and the setup and teardown calls do
 * nothing.
 */
package com.taobao.aliglmap.mapcore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SearchCore {
	
	private static boolean sLoadSuccess = false;
	
	static
	{
		// Throwable is caught so that a missing library or a linkage error leaves sLoadSuccess
		// false, instead of failing class initialization.
		try {
			System.loadLibrary("glmapdata");	
			sLoadSuccess = true;
		} catch (Throwable e) {
			sLoadSuccess = false;
		}
	}
	static private native ArrayList<POIInfo> getPOIKeys(String key);
	static private native ArrayList<POIInfo> search(String key);
	static private native String graphPoint2NearestPOI(GraphPoint pt);
	static private native void destoryGraph();
	static private native void initGraph(ArrayList<String> stringList);
	
	static private native void initGraphWithBytes(byte[] bytes);
	
	public static ArrayList<POIInfo> getMapPOIKeys(String poi)
	{
		if(sLoadSuccess)
		{
			return getPOIKeys(poi);
		}
		return null;
	}
	
	public static ArrayList<POIInfo> mapSearch(String string)	
	{
		if(sLoadSuccess)
		{
			return search(string);
		}
		return null;
	}
	public static String getPoint2NearestPOI(GraphPoint pt)
	{
		if(sLoadSuccess)
		{
			return graphPoint2NearestPOI(pt);
		}
		return null;
	}
	
	public static void destory()
	{
		if(sLoadSuccess)
		{
			destoryGraph();	
		}
	}
	
	public static void initJsonGraph(String string)
	{		
		if(sLoadSuccess)
		{
			try {
				// The text is passed to native code as GBK bytes. If that charset is unsupported,
				// the graph is not initialized and only a stack trace is printed.
				initGraphWithBytes(string.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
		}
	}
	
	public static void initShapeGraph(ArrayList<String> shp_array)
	{
		if(sLoadSuccess)
		{
			initGraph(shp_array);			
		}
	}	
}
