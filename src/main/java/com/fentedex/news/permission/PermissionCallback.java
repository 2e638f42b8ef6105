package com.fentedex.news.permission;

/**
 * Marker interface with no methods, so implementing it requires nothing.
 */
public interface PermissionCallback {
}
