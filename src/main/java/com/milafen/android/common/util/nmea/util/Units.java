/*
 * Maps measurement units to single-character codes, converting in both directions.
 */
package com.milafen.android.common.util.nmea.util;

public enum Units {
  CELSIUS('C'),
  FATHOMS('F'),
  FEET('f'),
  KMH('K'),
  KNOT('N'),
  METER('M');

  private char ch;

  private Units(final char ch) {
    this.ch = ch;
  }

  public char toChar() {
    return this.ch;
  }

  /**
   * The comparison is case-sensitive, so 'F' yields FATHOMS and 'f' yields FEET.
   */
  public static Units valueOf(final char ch) {
    for (final Units v : values()) {
      if (v.toChar() == ch) {
          return v;

      }
    }
    return valueOf(String.valueOf(ch));  // will raise an exception
  }
}
