/*
 * Empty base type that every holder class in this package extends.
 */
package com.fentedex.news.base2;

public class BaseHolder {}
