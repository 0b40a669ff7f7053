/*
 * Maps each FAA mode to its single-letter code; toChar and valueOf(char) convert between the two.
 */
package com.milafen.android.common.util.nmea.util;

public enum FaaMode {
  AUTOMATIC('A'),
  MANUAL('M'),
  DGPS('D'),
  ESTIMATED('E'),
  SIMULATED('S'),
  NONE('N');

  private final char mode;

  FaaMode(final char mode) {
    this.mode = mode;
  }

  public char toChar() {
    return this.mode;
  }

  public static FaaMode valueOf(final char mode) {
    for (final FaaMode v : values()) {
      if (v.toChar() == mode) {
          return v;

      }
    }
    // An unmatched letter such as 'X' falls through to the name lookup, which throws
    // IllegalArgumentException.
    return valueOf(String.valueOf(mode));  // will raise an exception
  }
}
