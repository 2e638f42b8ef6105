/*
 * Base for callbacks that receive a TidConfig; PostCallback extends it.
 */
package com.transsion.event.upload;

import com.transsion.net.config.TidConfig;

public abstract class TaskCallback
{
	public TaskCallback()
	{
		super();
	}
	
	public abstract void handle(TidConfig item);
}
