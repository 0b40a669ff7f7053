/*
 * Pairs each quality flag with a one-letter string code returned by getName; the enum offers no
 * reverse lookup from code.
 */
package com.milafen.android.common.util.nmea.util;

public enum QualityFlag {
  QUALITYFLAG_AGPS("A"),
  QUALITYFLAG_DGPS("D"),
  QUALITYFLAG_INS("E"),
  QUALITYFLAG_NULL("N");

  private String name;

  QualityFlag(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }
}
