/*
 * Cuts a polygon into pieces with lines at one fixed heading and returns the pieces in visiting
 * order. splitPolygon(PolygonF, double) finds the winding. splitArea then finds the first reflex
 * vertex, cuts the vertex ring along a line through it, and recurses into each piece until no
 * vertex needs a cut, collecting the pieces in polyEdgeAll. sortArea links pieces whose cut chords
 * coincide and visits them depth first from the piece holding the polygon's first edge, copying
 * each into polygonFAll. splitPoly and edgesOnLine are rebuilt for every cut and shared by the
 * whole recursion; the static helpers test points and segments against a polygon with fixed
 * tolerances.
 */
package com.bravinor.store.edit.util;

import com.bravinor.store.edit.util.topology.LineF;
import com.bravinor.store.edit.util.topology.PointF;
import com.bravinor.store.edit.util.topology.PolygonF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * 多边形分割类，贪心算法和DFS图搜索。
 */

class polysplitter {
    /**
     * Vertex ring of the cut in progress, each vertex tagged with its side of the cut line and
     * linked through next and prev; it is cleared at the start of every cut.
     */
    private List<PolyEdge> splitPoly;
    /**
     * Finished pieces, each a vertex list that needed no further cut; splitArea fills it and
     * sortArea indexes it, so its indexes are the graph node numbers.
     */
    private Vector<List<PolyEdge>> polyEdgeAll;
    /**
     * The On vertices of the current cut, sorted by position along the cut line so that
     * neighbouring entries are consecutive crossing points.
     */
    private Vector<PolyEdge> edgesOnLine;
    /**
     * Result of splitPolygon(PolygonF, double); the same Vector is cleared and refilled on each
     * call, so a previously returned result changes too.
     */
    private Vector<PolygonF> polygonFAll;
    /**
     * Set from the signed area on each split and read by splitArea and splitPolygon() to choose
     * which cross-product sign marks a vertex to cut and which way a piece walks along the line.
     */
    public boolean isClockwise;

    /**
     * Number of pieces dfs has emitted so far; when it reaches the piece count the search returns.
     */
    private int sum;//记录边界条件
    /**
     * 1 for a piece already marked for emission by dfs, 0 otherwise.
     */
    private int[] bookFlags;
    /**
     * Symmetric 0/1 matrix; [i][j] is 1 when pieces i and j have coinciding cut chords.
     */
    private int[][] adjacency;

    polysplitter() {
        isClockwise = true;
        splitPoly = new ArrayList<>();
        polyEdgeAll = new Vector<>();
        edgesOnLine = new Vector<>();
        polygonFAll = new Vector<>();
    }

    Vector<PolygonF> splitPolygon(PolygonF polygon, double angle) {
        polygonFAll.clear();
        polyEdgeAll.clear();

        // Turns the heading into the cut direction 450 − angle, brought into [0, 360) by a single
        // correction: 30 gives 420 then 60, 90 gives 360 then 0, and 500 gives −50 then 310.
        double angleShot = 360F - angle + 90F;
        if (angleShot < 0) {//角度存在负数
            angleShot += 360F;
        } else if (angleShot >= 360) {
            angleShot -= 360F;
        }

        List<PolyEdge> edges = new ArrayList<>();
        int area = 0;
        for (int i = 0; i < polygon.count(); i++) {
            // Original vertices start as No because no cut line exists yet.
            edges.add(new PolyEdge(polygon.get(i), LineSide.No));
            // Trapezoid form of the shoelace sum, positive for counter-clockwise order with y up:
            // the square (0,0),(10,0),(10,10),(0,10) gives terms 0, 0, 100, 0, total 100, so
            // isClockwise is false. Since area is an int, each += narrows the running sum; only
            // its sign is used.
            area += (polygon.get(i).getY() + polygon.get((i + 1) % (polygon.count())).getY()) * (-0.5)
                    * (polygon.get((i + 1) % (polygon.count())).getX() - polygon.get(i).getX());

        }
        isClockwise = area <= 0;
        //贪心算法 得到所有单元area对应的dot polygon
        splitArea(edges, angleShot);
        //图搜索算法 按顺序排序各area
        sortArea(new LineF(polygon.get(0), polygon.get(1)));
        return polygonFAll;
    }

    //用于调整area的先后顺序
    private void sortArea(LineF firstLine) {
        List<LineF> lineF = new ArrayList<>();
        List<Integer> areaIndex = new ArrayList<>();
        bookFlags = new int[polyEdgeAll.size()];
        adjacency = new int[polyEdgeAll.size()][polyEdgeAll.size()];
        int start = -1;
        // One pass finds the first piece with an edge coinciding with firstLine and collects each
        // edge whose two ends were tagged On by that piece's last cut, which are the cut chords,
        // together with the index of the owning piece.
        for (int i = 0; i < polyEdgeAll.size(); i++) {
            for (int j = 0; j < polyEdgeAll.get(i).size(); j++) {
                if (start == -1 && lineCoincide(firstLine, new LineF(polyEdgeAll.get(i).get(j).startPos, polyEdgeAll.get(i).get((j + 1) % polyEdgeAll.get(i).size()).startPos))) {
                    start = i;
                }
                if (polyEdgeAll.get(i).get(j).startSide == LineSide.On && polyEdgeAll.get(i).get((j + 1) % polyEdgeAll.get(i).size()).startSide == LineSide.On) {
                    lineF.add(new LineF(polyEdgeAll.get(i).get(j).startPos, polyEdgeAll.get(i).get((j + 1) % polyEdgeAll.get(i).size()).startPos));
                    areaIndex.add(i);
                }
            }
        }

        // Each chord is compared with every later one and then removed, so every pair is tested
        // once; two pieces with coinciding chords become neighbours in both directions.
        while (lineF.size() > 0) {
            LineF temp = lineF.get(0);
            for (int i = 1; i < lineF.size(); i++) {
                if (lineCoincide(temp, lineF.get(i))) {
                    adjacency[areaIndex.get(0)][areaIndex.get(i)] = 1;
                    adjacency[areaIndex.get(i)][areaIndex.get(0)] = 1;
                }
            }
            lineF.remove(0);
            areaIndex.remove(0);
        }

        // dfs starts with the start piece already marked and uses adjacency.length, the piece
        // count, as its stopping total.
        sum = 0;
        bookFlags[start] = 1;
        dfs(start, adjacency.length);
    }

    //深度优先遍历DFS，图搜索算法
    private void dfs(int start, int count) {
        // Emits this piece first, then recurses into unmarked neighbours in ascending index order;
        // a neighbour is marked before the call, so each piece is emitted at most once.
        PolygonF polygonF = new PolygonF();
        for (int i = 0; i < polyEdgeAll.get(start).size(); i++) {
            polygonF.append(new PointF(polyEdgeAll.get(start).get(i).startPos));
        }
        polygonFAll.add(polygonF);

        sum += 1;
        if (sum == count) {//回来的时候，判断边界条件：最后一项
            return;
        }
        for (int i = 0; i < count; i++) {
            if (adjacency[start][i] == 1 && bookFlags[i] == 0) {
                bookFlags[i] = 1;
                dfs(i, count);
            }
        }
    }

    //按顶点处的叉积找到需要切割的点，沿给定角度切割，直到不能再分
    private void splitArea(List<PolyEdge> edges, double angle) {
        boolean isContinue = false;
        // Only the first vertex that needs a cut is used; the pieces from that single cut are
        // handled by the recursive calls.
        for (int i = 0; i < edges.size(); i++) {
            PointF p0 = edges.get((i - 1 + edges.size()) % edges.size()).startPos;
            PointF p1 = edges.get(i % edges.size()).startPos;
            PointF p2 = edges.get((i + 1) % edges.size()).startPos;
            //向量vector2
            PointF vector2 = new PointF(p2.getX() - p1.getX(), p2.getY() - p1.getY());
            if (isClockwise) {//顺逆标志
                // The expression equals the cross product of (p0 − p1) and (p2 − p1). For the
                // counter-clockwise square (0,0),(10,0),(10,10),(0,10) at (10,0) it is −100, the
                // sign of a convex corner, so only corners of the opposite sign are cut and
                // collinear corners (0) never are.
                if (!(p0.getX() * vector2.getY() + p2.getY() * vector2.getX() - vector2.getY() * p2.getX() < p0.getY() * vector2.getX())) {//不需要切割
                    continue;
                }
            } else {
                if (!(p0.getX() * vector2.getY() + p2.getY() * vector2.getX() - vector2.getY() * p2.getX() > p0.getY() * vector2.getX())) {//不需要切割
                    continue;
                }
            }
            isContinue = true;
            // The cut runs opposite to angle: 60 becomes 240 and 200 becomes 20. The end point 10
            // units away only fixes the direction, because getSideOfLine and getPointOfIntersecion
            // treat the line as unbounded.
            double angleRevest = angle;
            if (angle >= 0 && angle < 180) {
                angleRevest += 180;
            } else {
                angleRevest -= 180;
            }
            PointF pointStart = edges.get(i).startPos;
            PointF pointEnd = new PointF(pointStart.getX() + Math.cos(Math.toRadians(angleRevest)) * 10, pointStart.getY() + Math.sin(Math.toRadians(angleRevest)) * 10);
            // The cut vertex itself lies on the line, so it is tagged On and becomes one end of
            // the chord.
            Vector<List<PolyEdge>> loopArea = splitPolygon(edges, new LineF(pointStart, pointEnd));

            // Each returned piece is a new list of new PolyEdge objects, so the recursive cuts,
            // which clear splitPoly and edgesOnLine, leave the pieces still waiting in loopArea
            // unchanged.
            for (int j = 0; j < loopArea.size(); j++) {
                splitArea(loopArea.get(j), angle);
            }
            break;
        }
        if (!isContinue) {//已经分割成最小单元了
            polyEdgeAll.add(edges);//变成area
        }
    }

    //按直线将polygon的dot分割为多个area
    private Vector<List<PolyEdge>> splitPolygon(List<PolyEdge> polygon, LineF line) {
        splitEdges(polygon, line);
        return splitPolygon();
    }

    //按直线划分polygon的边，记录每个点在直线的哪一侧，并在直线与边的交点处插入新点
    private void splitEdges(List<PolyEdge> polygon, LineF line) {
        LineF lineEdge;
        LineSide lineLeft, lineRight;
        splitPoly.clear();
        edgesOnLine.clear();
        for (int i = 0; i < polygon.size(); i++) {
            // Each vertex is tagged with its side of the cut line. A new On vertex is inserted
            // where an edge crosses the line, so every crossing appears in edgesOnLine, which is
            // then sorted by position along the line.
            lineEdge = new LineF(polygon.get(i).startPos, polygon.get((i + 1) % polygon.size()).startPos);//多边形的边
            lineLeft = getSideOfLine(line, lineEdge.getP1());//判定是On 所在位置
            lineRight = getSideOfLine(line, lineEdge.getP2());
            splitPoly.add(new PolyEdge(polygon.get(i).startPos, lineLeft));// 由起点Point+该Point的位置组合成新的Point
            if (lineLeft == LineSide.On) {//相交
                edgesOnLine.add(splitPoly.get(splitPoly.size() - 1));//保存在最新的edge，且为排序后的On edge
            } else {//边的两端点在直线两侧
                // A crossing is inserted only when the ends lie strictly on opposite sides; an On
                // end is added when it starts its own edge, so it is listed once.
                if (lineLeft != lineRight && lineRight != LineSide.On) {
                    PointF p = getPointOfIntersecion(lineEdge, line);
                    if (p == null) {
                        continue;
                    }
                    splitPoly.add(new PolyEdge(p, LineSide.On));//这里是由多边形的两点新增一点
                    edgesOnLine.add(splitPoly.get(splitPoly.size() - 1));
                }
            }
        }

        //建立splitPoly内 edge之间的联系
        for (int i = 0; i < splitPoly.size(); i++) {
            //第一个edge的联系
            if (i != 0) {
                // Links the ring in order and wraps the last vertex to the first, so the walk in
                // splitPolygon() can follow next around the outline, inserted crossings included.
                splitPoly.get(i).prev = splitPoly.get(i - 1);
            } else {//i=0
                splitPoly.get(i).prev = splitPoly.get(splitPoly.size() - 1);//0会指向 size-1 也就是最后一个
            }
            //最后一个edge的联系
            if (i != splitPoly.size() - 1) {
                splitPoly.get(i).next = splitPoly.get(i + 1);
            } else {//i=size-1
                splitPoly.get(i).next = splitPoly.get(0);//最后一个会指向 0 也就是第一个
            }
        }

        //按在直线上的位置排序交点
        Collections.sort(edgesOnLine, new Comparator<PolyEdge>() {
            @Override
            public int compare(PolyEdge a, PolyEdge b) {
                // Sorts by the signed projection along the cut direction; Collections.sort is
                // stable, so ties keep their ring order.
                return Double.compare(projectOnLine(line, a.startPos), projectOnLine(line, b.startPos));
            }
        });
    }

    /**
     * Dot product of (p − P1) with the unnormalised line direction, which only orders points: on
     * the line (0,0)-(10,0), (3,4) gives 30 and (−2,0) gives −20.
     */
    private double projectOnLine(LineF line, PointF p) {
        return (p.getX() - line.getP1().getX()) * (line.getP2().getX() - line.getP1().getX())
                + (p.getY() - line.getP1().getY()) * (line.getP2().getY() - line.getP1().getY());
    }

    //从不在直线上的点沿next走，遇到交点时沿直线走到相邻交点，组成分割后的area
    private Vector<List<PolyEdge>> splitPolygon() {
        Vector<List<PolyEdge>> polyEdges = new Vector<List<PolyEdge>>();
        List<PolyEdge> edges;
        // outline is the whole split ring, crossings included, used for the inside test of a
        // chord's midpoint.
        PolygonF outline = new PolygonF();
        for (int i = 0; i < splitPoly.size(); i++) {
            outline.append(splitPoly.get(i).startPos);
        }
        // Each piece starts at an unvisited vertex off the line and follows next. At an On vertex
        // it moves along the line to the neighbouring On vertex on the piece's side when that
        // chord lies inside, so pieces are closed only by chords inside the polygon.
        for (int i = 0; i < splitPoly.size(); i++) {
            PolyEdge start = splitPoly.get(i);
            if (start.startSide == LineSide.On || start.visited) {
                continue;
            }
            // The winding fixes which way along the sorted line the piece's chords run.
            int step = ((start.startSide == LineSide.Right) == isClockwise) ? 1 : -1;
            edges = new ArrayList<>();
            PolyEdge e = start;
            boolean alongLine = false;
            do {
                edges.add(e);
                e.visited = true;
                PolyEdge n = null;
                if (e.startSide == LineSide.On) {
                    // indexOf finds e by identity because PolyEdge does not override equals; a k
                    // outside the list means e is the last crossing in that direction, and the
                    // walk stays on the outline.
                    int k = edgesOnLine.indexOf(e) + step;
                    if (k >= 0 && k < edgesOnLine.size()) {
                        n = edgesOnLine.get(k);
                    }
                }
                boolean jump;
                if (n == null) {
                    jump = false;
                } else if (alongLine) {
                    // While already moving along the line, the walk continues past e only if the
                    // outline from e does not return to the piece's side and does not itself lead
                    // straight to n.
                    jump = e.next.startSide != start.startSide && e.next != n;
                } else {
                    // The first step onto the line is taken only when the chord's midpoint is
                    // inside the ring, so a chord that would run outside a concave outline is not
                    // used.
                    jump = isPtInPolygon(new PointF((e.startPos.getX() + n.startPos.getX()) / 2,
                            (e.startPos.getY() + n.startPos.getY()) / 2), outline);
                }
                if (alongLine && jump) {//沿直线穿过的交点不是拐点
                    edges.remove(edges.size() - 1);
                }
                alongLine = jump;
                e = jump ? n : e.next;
            } while (e != start && edges.size() < splitPoly.size());
            // Each piece keeps its vertices in walk order; vertices off the line that were visited
            // cannot start another piece.
            polyEdges.add(edges);
        }
        return polyEdges;
    }

    //判断PointT是直线在line的左侧、右侧还是所在直线
    private LineSide getSideOfLine(LineF line, PointF pointT) {
        // s is the cross product of the line direction and (pointT − P1), so the 0.1 band applies
        // to that product rather than to distance and narrows as the line grows: for (0,0)-(10,0),
        // (5,1) gives −10 (Left), (5,−1) gives 10 (Right), and points within 0.01 of the line are
        // On.
        double s = (pointT.getX() - line.getP1().getX()) * (line.getP2().getY() - line.getP1().getY()) -
                (pointT.getY() - line.getP1().getY()) * (line.getP2().getX() - line.getP1().getX());
        if (s > 0.1f) {
            return LineSide.Right;//大于正0.1f
        } else if (s < -0.1f) {
            return LineSide.Left;//小于负0.1
        } else {
            return LineSide.On;//基于误差在正负0.1之间以内
        }
    }

    /**
     * 找出与poi的连线在多边形内的顶点
     *
     * @param polygon 多边形点集
     * @param poi     目标点
     * @return 符合条件的多边形顶点索引
     */
    public static Set<Integer> pointToPolygon(PolygonF polygon, double[] poi) {
        // Every vertex index is tested in turn; an empty polygon gives an empty set.
        Set<Integer> set = new HashSet<>();
        int i = 0;
        while (i < polygon.count()) {
            if (lineInPolygon(polygon, polygon.get(i), poi)) {
                set.add(i);
            }
            i++;
        }
        return set;
    }

    /**
     * 判断线段p1-p2是否在多边形内
     *
     * @param polygon 多边形点集
     * @param p1      线段起点
     * @param p2      线段终点
     */
    public static boolean lineInPolygon(PolygonF polygon, PointF p1, double[] p2) {
        // The segment is rejected if it crosses any edge by the tolerant intersection test; edges
        // that only touch it at a shared end, such as the two edges meeting at vertex p1, give a
        // product of 0 there and are not counted.
        PointF poi1 = p1;
        PointF poi2 = new PointF(p2[0], p2[1]);

        LineF l1 = new LineF(poi1, poi2);

        int i = 0;
        while (i < polygon.count()) {//多边形所有点扫描一遍
            int j = (i + 1) % polygon.count();
            PointF pA = polygon.get(i);
            PointF pB = polygon.get(j);
            LineF l2 = new LineF(pA, pB);//多边形每一个边
            if (intersection(l2, l1)) {//与多边形任何一条边相交（误差8）就判不在多边形内
                return false;
            }
            i++;
        }
        // With no counted crossing, the midpoint's inside test decides between inside and outside.
        PointF middle = new PointF((poi1.getX() + poi2.getX()) / 2, (poi1.getY() + poi2.getY()) / 2);//中点
        return isPtInPolygon(middle, polygon);//再用中点判断在内还是外
    }

    /**
     * 判断线段p1-p2是否在多边形内
     */
    public static boolean lineInPolygon(PolygonF polygon, double[] p1, double[] p2) {
        // Same test for two coordinate pairs, neither of which has to be a polygon vertex.
        PointF poi1 = new PointF(p1[0], p1[1]);
        PointF poi2 = new PointF(p2[0], p2[1]);
        LineF l1 = new LineF(poi1, poi2);
        int i = 0;
        while (i < polygon.count()) {//多边形所有点扫描一遍
            int j = (i + 1) % polygon.count();
            PointF pA = polygon.get(i);
            PointF pB = polygon.get(j);
            LineF l2 = new LineF(pA, pB);//多边形每一个边
            if (intersection(l2, l1)) {//与多边形任何一条边相交（误差8）就判不在多边形内
                return false;
            }
            i++;
        }
        PointF middle = new PointF((poi1.getX() + poi2.getX()) / 2, (poi1.getY() + poi2.getY()) / 2);//中点
        return isPtInPolygon(middle, polygon);//再用中点判断在内还是外
    }

    //判断点是否在多边形内(射线法)
    static boolean isPtInPolygon(PointF poi, PolygonF pts) {
        int N = pts.count();
        int intersectCount = 0;//cross points count of x

        PointF p1, p2;
        for (int i = 0; i < N; i++) {
            if (i == N - 1) {
                p1 = new PointF(pts.get(i).getX(), pts.get(i).getY());
                p2 = new PointF(pts.get(0).getX(), pts.get(0).getY());
            } else {
                p1 = new PointF(pts.get(i).getX(), pts.get(i).getY());
                p2 = new PointF(pts.get(i + 1).getX(), pts.get(i + 1).getY());
            }
            // The half-open y range counts an edge only when poi's y is in [lower y, upper y), so
            // a ray through a shared vertex counts it once and horizontal edges never count.
            if (poi.getY() >= p1.getY() && poi.getY() < p2.getY() ||
                    poi.getY() >= p2.getY() && poi.getY() < p1.getY()) {
                if (Math.abs(p1.getY() - p2.getY()) > 0) {//两点y不同才有交点
                    // ret is the edge's x at poi's y, and crossings up to 1 unit right of poi
                    // still count. For the square (0,0),(10,0),(10,10),(0,10) and poi (5,5), only
                    // the edge at x = 0 counts (0 − 5 < 1), so the odd count 1 means inside.
                    double ret = p1.getX() - (p1.getX() - p2.getX()) * (p1.getY() - poi.getY()) / (p1.getY() - p2.getY());
                    if (ret - poi.getX() < 1.0) {//交点在poi的左侧（含1的误差）
                        intersectCount++;
                    }
                }
            }
        }
        return intersectCount % 2 != 0; //单数个交点,则点在多边形内
    }

    //获取两个线段的交点 若lineA的两端点在lineB所在直线的同一侧，返回null
    private PointF getPointOfIntersecion(LineF lineA, LineF lineB) {
        PointF p1, p2, p3, p4;
        p1 = lineA.getP1();
        p2 = lineA.getP2();
        p3 = lineB.getP1();
        p4 = lineB.getP2();

        //p1 p2 都在第二条线段的一侧，则无交点
        double d1 = (p1.getX() - p3.getX()) * (p4.getY() - p3.getY()) - (p4.getX() - p3.getX()) * (p1.getY() - p3.getY());
        double d2 = (p4.getX() - p3.getX()) * (p2.getY() - p3.getY()) - (p2.getX() - p3.getX()) * (p4.getY() - p3.getY());
        if (!(d1 * d2 >= 0)) {
            return null;
        }

        // Flag is the cross product of the two directions and the new d1 is the numerator of the
        // parameter along lineA: for lineA (0,−5)-(0,5) and lineB (−10,0)-(10,0), Flag = −200 and
        // d1 = −100, so the parameter is 0.5 and the result is (0,0).
        double Flag = (p2.getX() - p1.getX()) * (p4.getY() - p3.getY()) - (p2.getY() - p1.getY()) * (p4.getX() - p3.getX());
        d1 = (p1.getY() - p3.getY()) * (p4.getX() - p3.getX()) - (p1.getX() - p3.getX()) * (p4.getY() - p3.getY());
        d1 = d1 / Flag;
        return new PointF(p1.getX() + d1 * (p2.getX() - p1.getX()), p1.getY() + d1 * (p2.getY() - p1.getY()));
    }

    //判断两线段是否相交，快速排斥算法，误差范围8
    static boolean intersection(LineF l1, LineF l2) {
        double x1 = l1.getX1();
        double x2 = l1.getX2();
        double y1 = l1.getY1();
        double y2 = l1.getY2();
        double x3 = l2.getX1();
        double x4 = l2.getX2();
        double y3 = l2.getY1();
        double y4 = l2.getY2();

        double range = 8;
        // The bounding boxes must overlap by more than 8 on both axes; a gap or an overlap of up
        // to 8 returns false at once.
        if (Math.max(x1, x2) - Math.min(x3, x4) <= range) {
            return false;
        } else if (Math.max(y1, y2) - Math.min(y3, y4) <= range) {
            return false;
        } else if (Math.max(x3, x4) - Math.min(x1, x2) <= range) {
            return false;
        } else if (Math.max(y3, y4) - Math.min(y1, y2) <= range) {
            return false;
        }
        //范围没有排斥那就有可能相交
        return !(((x1 - x3) * (y4 - y3) - (y1 - y3) * (x4 - x3)) * ((x2 - x3) * (y4 - y3) - (y2 - y3) * (x4 - x3)) >= -range)
                && !(((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) * ((x4 - x1) * (y2 - y1) - (y4 - y1) * (x2 - x1)) >= -range);

    }

    //判断两条线段是否重合
    private boolean lineCoincide(LineF l1, LineF l2) {
        boolean a = isPointOnLine(l1.getP1(), l2);
        boolean b = isPointOnLine(l1.getP2(), l2);
        boolean c = isPointOnLine(l2.getP1(), l1);
        boolean d = isPointOnLine(l2.getP2(), l1);
        // ab holds when both ends of one segment lie on the other; bd holds when an end of each
        // lies on the other without being the same point. Segments (0,0)-(10,0) and (10,0)-(20,0)
        // meet only at (10,0), which the equal checks exclude, so they do not coincide.
        boolean ab = (a && b) || (c && d);
        boolean bd = (a && c && !(l1.getP1().equal(l2.getP1()))) || (a && d && !(l1.getP1().equal(l2.getP2())))
                || (b && c && !(l1.getP2().equal(l2.getP1()))) || (b && d && !(l1.getP2().equal(l2.getP2())));
        return ab || bd;
    }

    //判断pt是否在线段line上 包含端点
    private boolean isPointOnLine(PointF pt, LineF line) {
        // A matching end counts as on the segment; any other point must lie strictly between the
        // ends.
        if (pt.equal(line.getP1()) || pt.equal(line.getP2())) {
            return true;
        }

        // Differences inside isZero's band make the line count as vertical or horizontal; the
        // general case compares the slopes on both sides of pt with the same band.
        if (isZero(line.getP1().getX() - line.getP2().getX()) &&
                isZero(line.getP1().getX() - pt.getX())) {
            return ((line.getP1().getY() - pt.getY()) * (pt.getY() - line.getP2().getY()) > 0);
        } else if (isZero(line.getP1().getY() - line.getP2().getY()) &&
                isZero(line.getP1().getY() - pt.getY())) {
            return ((line.getP1().getX() - pt.getX()) * (pt.getX() - line.getP2().getX()) > 0);
        } else if (isZero((line.getP1().getY() - pt.getY()) / (line.getP1().getX() - pt.getX()) - (pt.getY() - line.getP2().getY()) / (pt.getX() - line.getP2().getX()))) {
            return ((line.getP1().getY() - pt.getY()) * (pt.getY() - line.getP2().getY()) > 0 &&
                    (line.getP1().getX() - pt.getX()) * (pt.getX() - line.getP2().getX()) > 0);
        }

        return false;
    }

    private boolean isZero(double x) {
        // The band is ±100 exclusive: 99.9 counts as zero and 100 does not.
        return x > -100 && x < 100;
    }

    /**
     * No marks vertices that have not yet been tested against any cut line.
     */
    private enum LineSide {On, Left, Right, No}//On 在线上   Left 在直线左侧,  Right 在直线右侧

    /**
     * A ring vertex: its position, its side of the current cut, its ring neighbours, and the
     * visited mark used while splitting.
     */
    private class PolyEdge {//一维结构 指向形态

        PointF startPos;      //起点位置
        LineSide startSide;

        PolyEdge next, prev;
        float distOnLine;

        boolean isSrcEdge;
        boolean isDstEdge;
        boolean visited;

        PolyEdge(PointF pointF, LineSide lineSide) {
            this.startPos = pointF;
            this.startSide = lineSide;
            this.next = null;
            this.prev = null;
            this.distOnLine = 0;
            this.isSrcEdge = false;
            this.isDstEdge = false;
            this.visited = false;
        }

        boolean equal(PolyEdge edge) {
            return (this.startPos.getX() == edge.startPos.getX() && this.startPos.getY() == edge.startPos.getY());
        }
    }
}
