/*
 * Holds a static helper that orders dotted version strings by their numeric parts rather than by
 * their characters.
 */
package com.dalvalio.common;

import android.util.Log;

public class Utils {

    /**
     * Compares two version strings.
     * 
     * Use this instead of String.compareTo() for a non-lexicographical
     * comparison that works for version strings. e.g. "1.10".compareTo("1.6").
     * 
     * Missing or unparsable ordinals count as 0, so "1.10" equals "1.10.0".
     * 
     * @param version1 a string of ordinal numbers separated by decimal points.
     * @param version2 a string of ordinal numbers separated by decimal points.
     * @return -1 if either string is null, 1 if version1 is _numerically_
     *         greater than version2, 2 if version1 is _numerically_ less than
     *         version2, and 0 if the strings are _numerically_ equal.
     */
    public static final int compareVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            return -1;
        }

        // The dot is escaped because split takes a regular expression, where a bare dot would
        // match every character.
        String[] vals1 = version1.split("\\.");  //$NON-NLS-1$
        String[] vals2 = version2.split("\\."); //$NON-NLS-1$
        int i = 0;
        // compare ordinals up to the length of the longest version string
        int len = Math.max(vals1.length, vals2.length);
        while (i < len) {
            // A side that has run out of parts, or a part that does not parse (including one too
            // large for an int), stays 0. For example, "1.10" against "1.10.0" reaches a third
            // round of 0 against 0 and ends equal.
            int vp1 = 0;
            int vp2 = 0;
            try {
                if (i < vals1.length) {
                    vp1 = Integer.valueOf(vals1[i]);
                }
            } catch (NumberFormatException e) {
                Log.e("Utils", "error", e);
            }
            try {
                if (i < vals2.length) {
                    vp2 = Integer.valueOf(vals2[i]);
                }
            } catch (NumberFormatException e) {
                Log.e("Utils", "error", e);
            }
            if (vp1 != vp2) { // compare first non-equal ordinal number
                // For "1.10" against "1.6", the first round compares 1 with 1, and the second
                // compares 10 with 6 and returns 1.
                return vp1 > vp2 ? 1 : 2;
            } else { // the ordinals are equal, go on with the next one
                i++;
            }
        }
        // the strings are equal
        return 0;
    }

}
