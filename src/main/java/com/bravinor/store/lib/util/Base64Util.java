/*
 * Encodes a string as standard Base64 of its UTF-8 bytes, with '=' padding and no line breaks; a
 * null string throws NullPointerException.
 */
package com.bravinor.store.lib.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of text (UTF-8), used for the job records written to files.
 */
public class Base64Util {

    public String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
