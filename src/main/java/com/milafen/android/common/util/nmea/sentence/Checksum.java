package com.milafen.android.common.util.nmea.sentence;

/**
 * Provides methods to calculate standard NMEA 0183 checksums and convert Strings into sentennces that are suitable for
 * transmitting via a NMEA 0183 interface.
 */
public final class Checksum {
  private Checksum() {
  }

  /**
   * Appends a checksum to the specified String.
   * <p/>
   * If the sentence includes an asterisk (the NMEA checksum delimiter), everything from the first asterisk on is
   * removed. An asterisk followed by the checksum of the remaining text is then appended.
   * <p/>
   * No checks will be made to ensure the sentence conforms to more specific sentence standards.
   *
   * @param sentence The sentence to fix
   * @return The sentence with the checksum appended.
   */
  public static String add(String sentence) {
    // Only the first asterisk matters: "AB*12*34" becomes "AB" before the checksum is appended.
    int index = sentence.indexOf('*');
    if (index != -1)
        sentence = sentence.substring(0, index);
    return sentence + "*" + calculate(sentence);
  }

  /**
   * Calculates the NMEA standard XOR checksum over a String.
   * <p/>
   * A leading $ or ! character will be ignored, and checksumming will stop at the first * character.
   *
   * @param sentence The sentence to calculate a checksum over
   * @return The calculated checksum as an upper case hex string, leading zeros included. (if necessary)
   */
  public static String calculate(String sentence) {
    int crc = 0;

    for (int i = 0; i < sentence.length(); i++) {

      char ch = sentence.charAt(i);

      if ((i == 0) && ((ch == '$') || (ch == '!')))
          continue;

      if (ch == '*') {
          break;

      }
      // Assigning when crc is 0 gives the same result as XOR, since 0 ^ x == x.
      if (crc == 0) {
          crc = (byte) ch;

      } else {
          crc ^= (byte) ch;

      }
    }
    // Two upper-case hex digits for ASCII input; e.g. "$AB" gives 0x41 ^ 0x42 = 0x03, written
    // "03".
    return String.format("%02X", crc);
  }
}
