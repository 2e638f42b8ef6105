/*
 * Reflectively reads the named public static field of Constants.IntConstants and parses it as an
 * int; any failure returns 0.
 */
package com.fentedex.news.util2;

public final class ConstantLookup {

    public static int getIntConstant(String constantName) {
        try {
            return Integer.parseInt(com.fentedex.news.Constants.IntConstants.class.getField(constantName).get(null).toString());
        } catch (Exception e) {
            return 0;
        }
    }
}
