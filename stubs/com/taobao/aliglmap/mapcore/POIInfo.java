// Stand-in for the map core's POIInfo (filled by the native glmapdata library, not in the first commit): the type SearchCore's lists hold.
package com.taobao.aliglmap.mapcore;

public class POIInfo {
}
