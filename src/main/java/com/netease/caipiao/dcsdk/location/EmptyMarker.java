/*
 * Package-private class with no members, state or behavior.
 */
package com.netease.caipiao.dcsdk.location;

class EmptyMarker {
}
