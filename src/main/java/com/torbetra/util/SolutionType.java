/*
 * Lists solution types, each with an int code: NONE is 0 and every later constant takes the
 * previous code plus one, so SINGLE is 1, RTK_FIXED 8 and ADD 11.
 */
package com.torbetra.util;

public enum SolutionType {
    NONE(0),
    SINGLE,
    UNKNOWN,
    WASS,
    RTD,
    PPP_FLOAT,
    PPP_FIXED,
    RTK_FLOAT,
    RTK_FIXED,
    Fix_POS,
    TOOL_CAL,
    ADD;
    
    private int val;
    private static int initialVal = -1;
    private SolutionType(int value) {
        val = value;
        firstItem(value);
    }
    
    private SolutionType() {
        val = getDefaultItemVal();
    }
    
    private void firstItem(int value) {
        initialVal = value;
    }
    
    private int getDefaultItemVal() {
        return ++initialVal;
    }

    /**
     * Matches value against each constant's code through equals(int), throwing
     * IllegalArgumentException when none matches.
     */
    public static SolutionType valueOf(int value) {
        SolutionType arr[] = SolutionType.values();
        for(SolutionType item : arr) {
            if(item.equals(value)) {
                return item;
            }
        }
        throw new IllegalArgumentException();
    }
    
    public int compareTo(int value) {
        // Returns 1, 0 or -1 comparing this code with value; RTK_FLOAT (7) against 8 gives -1.
        return val > value ? 1 : (val == value ? 0 : -1);
    }
    
    public boolean equals(int value) {
        return val == value;
    }
    
    public boolean equals(SolutionType type) {
        return val == type.val;
    }
    public int toInt() {
        return val;
    }
}
