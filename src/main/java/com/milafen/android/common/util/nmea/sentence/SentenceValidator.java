/*
 * isSentence only checks the overall shape with one anchored regex, and isValid builds on it: when
 * a star is present, it compares the text after the star with Checksum.calculate of the trimmed
 * sentence, ignoring case.
 */
package com.milafen.android.common.util.nmea.sentence;

import java.util.regex.Pattern;

/**
 * Tells whether a string has the shape of an NMEA 0183 sentence: $ or !, a 3-10 character
 * address, comma-separated fields, an optional *hh checksum.
 */
public final class SentenceValidator {

    /**
     * Fields may hold any character from 0x20 through 0x7F, '*' included. The trailing \s* lets a
     * sentence end in CR LF.
     */
    private static final Pattern SENTENCE =
            Pattern.compile("^[$!][A-Z0-9]{3,10}[,][\\x20-\\x7F]*(\\*[0-9A-Fa-f]{2})?\\s*$");

    private SentenceValidator() {
    }

    public static boolean isSentence(String sentence) {
        return sentence != null && SENTENCE.matcher(sentence).matches();
    }

    /** A sentence whose checksum, when present, matches its content. */
    public static boolean isValid(String sentence) {
        if (!isSentence(sentence)) {
            return false;
        }
        // Trimming drops a trailing CR LF, so the digits after the star compare exactly, e.g.
        // "...*4F\r\n" yields "4F".
        String s = sentence.trim();
        int star = s.indexOf('*');
        return star < 0 || Checksum.calculate(s).equalsIgnoreCase(s.substring(star + 1));
    }
}
