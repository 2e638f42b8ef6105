/*
 * Buffers JSON fields from one or more JsonFiller calls into a single object, then writes it once
 * through NetworkTrigger.saveData, tagged with taskId and flag.
 */
package com.transsion.event;

import android.util.Log;

import com.transsion.net.event.JsonFiller;
import com.transsion.net.control.NetworkGate;
import com.transsion.net.control.NetworkTrigger;

import org.json.JSONObject;

import static app.util.Logger2.logger;

public class EventTask
{
	static
	{
		EventTask.class.getName();
	}

	private JSONObject data;
    public long taskId;
    public int flag = -1;
    
    public NetworkGate storage;
    
    public EventTask(NetworkGate storage)
    {
    	this.storage = storage;
	}
    
    public final void fill(JsonFiller filler)
    {
    	// Created lazily, so successive fill calls merge into one object until flush.
    	if (data == null)
    		data = new JSONObject();
    	
    	filler.fillJson(data);
    }
    
    public final void flush()
    {
    	try
		{
    		if (data != null)
			{
    			NetworkTrigger.saveData(data.toString(), taskId, flag);
				// Cleared only after a successful save; if saveData throws, the buffer is kept and
				// the next fill adds to it.
				data = null;
			}
		}
    	catch (Exception ex) { logger.exception(Log.getStackTraceString(ex)); }
	}
}
