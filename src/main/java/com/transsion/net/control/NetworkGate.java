/*
 * Marker interface with no methods, implemented by AbstractNetworkGate.
 */
package com.transsion.net.control;

public interface NetworkGate {
}
