/*
 * Reduces a list of intervals to their greatest common divisor with Euclid's algorithm.
 */
package com.qx.wz.nlp.utils;

import java.util.List;

/**
 * Arithmetic of the request intervals.
 */
public final class MathUtil {

    /**
     * The greatest common divisor of the first count values, so one timer at that period serves
     * every interval (e.g. 4000 and 6000 give 2000); 0 when there are none.
     */
    public static long getMoreBigDiv(List<Long> values, int count) {
        long g = 0;
        // Stops at count or at the end of the list, whichever comes first; a zero value leaves g
        // unchanged.
        for (int i = 0; i < count && i < values.size(); i++) {
            long v = Math.abs(values.get(i));
            // With g 4000 and v 6000, the pairs go (6000,4000), then (4000,2000), and end with g
            // 2000.
            while (v != 0) {
                long t = g % v;
                g = v;
                v = t;
            }
        }
        return g;
    }
}
