/*
 * Lists solution states, each with an integer code that toInt returns and that valueOf(int),
 * compareTo(int) and the equals overloads test against.
 */
package com.torbetra.model;

/**
 * 解状态枚举
 *
 */
public enum SolutionType
{
    NONE(-1),
	INIT(0),
	SINGLE,
	UNKNOWN,
	RTD,
	WASS,
	RTK_FLOAT,
	RTK_FIXED,
    Fix_POS,
    TOOL_CAL,
    ADD;
    
    /**
     * Constants without an argument take the previous code plus one through this counter. NONE(-1)
     * sets it to -1, INIT(0) sets it to 0, then SINGLE gets 1, UNKNOWN 2, and so on up to ADD at
     * 9. The -1 initializer on this field runs only after all constants are built.
     */
    private static int initialVal = -1;
    private int val;
    
    private SolutionType() {
    	val = getDefaultItemVal();
    }
    
    private SolutionType(int val) {
    	this.val = val;
    	firstItem(this.val);
    }
    
    private void firstItem(int val) {
    	this.initialVal = val;
    }
    
    private int getDefaultItemVal() {
    	return this.initialVal += 1;
    }
	
    public static SolutionType valueOf(int val) {
    	SolutionType[] arr = SolutionType.values();
        for (SolutionType s : arr)
        {
            // The int argument selects equals(int), so this compares codes: valueOf(6) returns
            // RTK_FIXED, and a code with no match, such as 10, throws IllegalArgumentException.
            if (s.equals(val))
            {
                return s;
            }
        }
        
        throw new IllegalArgumentException();
    }
    
    /**
     * Returns 1, 0 or -1 as this constant's code is above, equal to or below the given number.
     */
    public int compareTo(int val) {
        if (this.val > val) {
            return 1;
        } else if (this.val == val) {
            return 0;
        } else {
            return -1;
        }
    }
    
    public boolean equals(int val) {
    	if (this.val == val) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public boolean equals(SolutionType s) {
    	if (this.val == s.toInt()) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public int toInt() {
    	return this.val;
    }
}
