/*
 * Maps the four compass points to single-letter codes, with toChar and valueOf(char) converting in
 * each direction.
 */
package com.milafen.android.common.util.nmea.util;

public enum CompassPoint {
  NORTH('N'),
  EAST('E'),
  SOUTH('S'),
  WEST('W');

  private char ch;

  private CompassPoint(final char ch) {
    this.ch = ch;
  }

  public char toChar() {
    return this.ch;
  }

  public static CompassPoint valueOf(final char ch) {
    for (final CompassPoint v : values()) {
      if (v.toChar() == ch) {
          return v;

      }
    }
    // No constant's code matched, and no constant's name is a single character, so this always
    // throws IllegalArgumentException.
    return valueOf(String.valueOf(ch));  // will raise an exception
  }
}
