/*
 * Orders map entries by their keys' toString text, comparing char by char. When one key is a
 * prefix of the other, the shorter one sorts first, so "ab" comes before "abc".
 */
package com.bravinor.store.set.qxquery;

import java.util.Comparator;
import java.util.Map;

class MapEntryComparator<K, V> implements Comparator<Map.Entry<K, V>> {
    @Override
    public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
        if (o1 == o2) {
            return 0;
        }
        String key1 = o1.getKey().toString();
        String key2 = o2.getKey().toString();
        int len1 = key1.length();
        int len2 = key2.length();
        char ch1, ch2;
        for (int i = 0; i < len1; i++) {
            ch1 = key1.charAt(i);
            // Key1 matched all of key2 and is still longer, so it sorts after key2.
            if (i >= len2) {
                return 1;
            }
            ch2 = key2.charAt(i);
            if (ch1 > ch2) {
                return 1;
            } else if (ch1 < ch2) {
                return -1;
            }
        }
        if (len1 < len2)
            return -1;
        else if (len1 == len2)
            return 0;
        else
            return -1;
    }
}
