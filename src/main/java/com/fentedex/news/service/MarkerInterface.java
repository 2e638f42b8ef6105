/*
 * Declares an empty interface with no methods, usable as a type tag.
 */
package com.fentedex.news.service;

public interface MarkerInterface {}
