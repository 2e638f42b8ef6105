/*
 * Empty callback type; EventConfig's default callback is an anonymous instance of it.
 */
package com.transsion.event;

public interface Listener
{

}
