package com.netease.caipiao.dcsdk.event;

/**
 * Names which events an OnEventAmendListener amends; the wrappers hand it back to that listener.
 */
public class EventAmendDescription {
}
