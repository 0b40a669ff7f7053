/*
 * Works on the two lists in place and returns nothing.
 */
package com.torbetra.hpcdif;

/**
 * Filters differential data: takes bytes from source and puts what passes into target.
 */
public interface IDifMsgFilter {
    void filterDifMsg(java.util.ArrayList<Byte> target, java.util.ArrayList<Byte> source);
}
