/*
 * Stand-in for Twitter Kit's DefaultLogger (Twitter Kit is not served): the kit logs nothing here.
 */
package com.twitter.sdk.android.core;

public class DefaultLogger {
}
