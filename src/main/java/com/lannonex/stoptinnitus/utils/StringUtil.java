/*
 * True for any non-null string with a character, whitespace included.
 */
package com.lannonex.stoptinnitus.utils;

public final class StringUtil {

    public static boolean isNotEmpty(String someString) {
        return
                someString != null
                        && someString.length() > 0;
    }

}
