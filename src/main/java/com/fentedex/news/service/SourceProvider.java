/*
 * Single-method contract for a source tag; the global cache returns it for keys it lacks.
 */
package com.fentedex.news.service;

public interface SourceProvider {
    String getSource();
}
