// Stand-in for the map core's GraphPoint (read by the native glmapdata library, not in the first commit): the type SearchCore passes in.
package com.taobao.aliglmap.mapcore;

public class GraphPoint {
}
