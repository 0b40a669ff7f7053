/*
 * Enumerates NMEA talker identifiers, several of them deprecated, plus P for proprietary sentences
 * and NA. parse rejects strings that SentenceValidator does not accept. It then takes either P or
 * the two characters after the leading delimiter, and resolves that name with valueOf.
 */
package com.milafen.android.common.util.nmea.sentence;

/**
 * Talker identifiers.
 */
public enum TalkerId {
  AI,

  AB,

  BS,

  AG,

  AP,

  @Deprecated
  CC,

  CD,

  @Deprecated
  CM,

  CP,

  CS,

  CT,

  CV,

  CX,

  @Deprecated
  DE,

  DF,

  DM,

  EC,

  EP,

  ER,

  GL,

  GN,

  GP,

  HC,

  HE,

  HN,

  II,

  IN,

  @Deprecated
  LA,

  @Deprecated
  LC,

  @Deprecated
  MP,

  @Deprecated
  OM,

  @Deprecated
  OS,

  /**
   * Proprietary sentence
   */
  P,

  RA,

  SD,

  SN,

  SS,

  TI,

  TR,

  VD,

  VW,

  WI,

  @Deprecated
  YC,

  @Deprecated
  YD,

  @Deprecated
  YF,

  @Deprecated
  YL,

  @Deprecated
  YP,

  @Deprecated
  YR,

  @Deprecated
  YT,

  @Deprecated
  YV,

  YX,

  ZA,

  ZC,

  ZQ,

  ZV,

  /**
   * Not applicable
   */
  NA;

  /**
   * Parses the Talker Id from the specified sentence.
   *
   * @param sentence Sentence to parse
   * @return The specified TalkerId
   */
  public static TalkerId parse(final String sentence) {
    if (!SentenceValidator.isSentence(sentence)) {
        throw new IllegalArgumentException("String is not a sentence");

    }
    String talkerIdString;
    // This check comes before the two-letter case so that a proprietary sentence such as "$PGRME"
    // resolves to P rather than to "PG".
    if (sentence.startsWith("$P")) {
        talkerIdString = "P";
    } else {
        talkerIdString = sentence.substring(1, 3);
    }
    // valueOf throws IllegalArgumentException when the extracted text names no constant.
    return TalkerId.valueOf(talkerIdString);
  }
}
