/*
 * Declares an empty final class with no fields or methods.
 */
package com.fentedex.news.youtubelive;

public final class UrlSpans {

}
