/*
 * Six plain integer constants, zero through five, held as interface fields.
 */
package com.netease.mam.agent;

public interface AgentCodes {

    int CODE_ZERO = 0;
    int CODE_ONE = 1;
    int CODE_TWO = 2;
    int CODE_THREE = 3;
    int CODE_FOUR = 4;
    int CODE_FIVE = 5;

}
