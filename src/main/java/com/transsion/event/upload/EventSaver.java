/*
 * Prepares event data for the shared EventTask and keeps aggregated events in encrypted cache
 * files. saveEvent splits an event into plain fields and "&add"/"&append" fields, merges the
 * latter with the cached values, and writes both parts to the event and shift files. uploadCached
 * later finds a tid's event files, adds device ids and each cached record to the task buffer,
 * deletes the files and flushes once.
 */
package com.transsion.event.upload;

import android.text.TextUtils;
import android.util.Log;

import app.crypto.SecureFiles;
import app.strings.StringBuilders;
import app.upload.FileUtils;
import com.transsion.net.event.EventRecord;
import com.transsion.net.event.DeviceIdentity;
import com.transsion.net.config.GlobalConfig;
import com.transsion.base.device.DeviceIds;
import com.transsion.event.EventTask;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static app.util.Logger2.logger;

public final class EventSaver
{
	private DeviceIdentity payload = new DeviceIdentity();
	
	final void fillPayload(EventTask task)
	{
		payload.tid = task.taskId;
		
		String s;
		
		// The device id is the ad id when present, else the device id, else the stored uuid, so
		// gaid is empty only when all three are.
		if (!TextUtils.isEmpty(s = DeviceIds.getAdId()))
			payload.gaid = s;
		else
			payload.gaid = DeviceIds.getDeviceId();
		
		if (TextUtils.isEmpty(payload.gaid))
			payload.gaid = GlobalConfig.getInstance().getUuid();
		
		task.fill(payload);
	}
	
	// keys ending in "&add" are summed and keys ending in "&append" are collected into the cached values
	public static void saveEvent(com.transsion.net.model.EventConfig record)
	{
		try
		{
			String eventName = record.key;
			JSONObject payload = new JSONObject(record.value);
			Iterator<?> keys = payload.keys();
			EventRecord file = new EventRecord(record, eventName);
			JSONObject pjson = new JSONObject();
			JSONObject cjson = new JSONObject(file.shiftyData);

			while (keys.hasNext())
			{
				String key = (String)keys.next();
				Object o = payload.get(key);
				// Array values are appended to any cached array under the same key, whatever the
				// suffix. Other keys split on "&": a key with no "&" is a plain field, a key with
				// one suffix is merged, and a key with more than one "&" throws, which the outer
				// catch logs, so nothing is written for this event.
				String[] csk = key.split("&");
				
				if (o.getClass().getName().contains("JSONArray"))
				{
					JSONArray kjar = new JSONArray();
					
					if (cjson.has(key))
						kjar = cjson.getJSONArray(key);
					
					JSONArray junk = (JSONArray)o;
					
					for (int i=0;i<junk.length();i++)
						kjar.put(junk.get(i));
					
					cjson.put(key, kjar);
					
					continue;
				}
				
				if (csk.length > 2)
					throw new IllegalArgumentException("value &  > 2");
				
				else if (csk.length == 1)
				{
					try { pjson.put(key, o); }
					catch (Exception ex){logger.exception(Log.getStackTraceString(ex));}
				}
				
				else if (csk.length == 2)
				{
					if (cjson.has(key))
					{
						if ("add".equals(csk[1]))
						{
							long i = cjson.getLong(key);
							// For example, a cached "count&add" of 3 plus an incoming 2 stores 5;
							// a non-numeric incoming value throws and aborts the whole event.
							i += Long.parseLong(""+o);
							cjson.put(key, i);
						}
						
						else if ("append".equals(csk[1]))
						{
							JSONArray kjar = cjson.getJSONArray(key);
							kjar.put(o);
							cjson.put(key, kjar);
						}
						
						// A cached key whose suffix is neither add nor append is left unchanged.
						continue;
					}
					
					// A first value is stored as is for add, or wrapped in a new array for append;
					// keys with other suffixes are dropped.
					if ("add".equals(csk[1]))
					{
						cjson.put(key, o);
					}
					
					else if ("append".equals(csk[1]))
					{
						JSONArray kjar = new JSONArray();
						kjar.put(o);
						cjson.put(key, kjar);
					}
				}
			}
			// The fixed data holds only this event's plain fields, while the shift data carries
			// the merged totals forward.
			file.fixedData = pjson.toString();
			file.shiftyData = cjson.toString();
			
			SecureFiles.writeEncrypted(EventRecord.getEventFilePath(file.eventTime, file.eventName), file.fixedData);
			SecureFiles.writeEncrypted(EventRecord.getShiftFilePath(file.eventTime, file.eventName), file.shiftyData);
		}
		catch (Exception ex){logger.exception(Log.getStackTraceString(ex));}
	}
		
	public final void uploadCached(EventTask task)
	{
		List<File> allfiles = FileUtils.listFiles(EventRecord.cacheDir);
		
		// With no cache files, the method returns before flush and leaves any buffered data in the
		// task.
		if (allfiles == null || allfiles.size() == 0)
			return;
		
		String id = StringBuilders.newBuilder("").append(task.taskId).toString();
			
		for (File file : allfiles)
		{
			if (file.isFile())
			{
				String name = file.getName();
				
				// A file matches when the tid appears anywhere in its name and it is under 921600
				// bytes; for example, "42_click.event" gives the event name "click", taken between
				// the first underscore and the first dot.
				if (name.contains(id) && name.endsWith("event") && file.length() < (900 * 1024))
				{
					String eventName = name.substring(name.indexOf("_") + 1, name.indexOf("."));
					fillPayload(task);
					com.transsion.net.model.EventConfig aevent = new com.transsion.net.model.EventConfig();
					aevent.timestamp = task.taskId;
					aevent.flag = 1;
					EventRecord cfile = new EventRecord(aevent, eventName);
					task.fill(cfile);
					File f1 = new File(EventRecord.getEventFilePath(task.taskId, eventName));
					// Both files are deleted right after their record is buffered, before the
					// single flush below.
					f1.delete();
					File f2 = new File(EventRecord.getShiftFilePath(task.taskId, eventName));
					f2.delete();
				}
			}
		}
		task.flush();
	}
}
