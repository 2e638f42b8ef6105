/*
 * Declares five one-letter string constants in an interface, so implementing classes can use them
 * unqualified.
 */
package com.netease.mam.agent.util;

public interface StatusCodes {
    public static final String CODE_H = "H";
    public static final String CODE_I = "I";
    public static final String CODE_D = "D";
    public static final String CODE_L = "L";
    public static final String CODE_A = "A";
}
