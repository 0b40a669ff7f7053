/*
 * Maps the data statuses ACTIVE and VOID to the letters A and V, converting in both directions.
 */
package com.milafen.android.common.util.nmea.util;

public enum DataStatus {
  ACTIVE('A'),
  VOID('V');

  private final char character;

  DataStatus(final char c) {
    this.character = c;
  }

  public char toChar() {
    return this.character;
  }

  public static DataStatus valueOf(final char c) {
    for (final DataStatus v : values()) {
      if (v.toChar() == c) {
          return v;

      }
    }
    // Reached only when no code matched; the name lookup then throws IllegalArgumentException.
    return valueOf(String.valueOf(c));  // will raise an exception
  }
}
