package com.transsion.event.upload;

import android.text.TextUtils;
import android.util.Log;

import app.crypto.SecureFiles;
import app.strings.StringBuilders;
import app.upload.UploadFiles;
import com.transsion.data.EventRecord;
import com.transsion.data.payload.EventFile;
import com.transsion.data.payload.EventHeader;
import com.transsion.data.config.ConfigStore;
import com.transsion.platform.device.DeviceIds;
import com.transsion.event.EventTask;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static app.log.Logger2.logger;

public final class EventSaver
{
	private EventHeader payload = new EventHeader();
	
	/**
	 * Device id falls back from advertising id to device id to the stored device key.
	 */
	final void fillPayload(EventTask task)
	{
		payload.taskId = task.taskId;
		
		String s;
		
		if (!TextUtils.isEmpty(s = DeviceIds.getAdId()))
			payload.deviceId = s;
		else
			payload.deviceId = DeviceIds.getDeviceId();
		
		if (TextUtils.isEmpty(payload.deviceId))
			payload.deviceId = ConfigStore.getInstance().getDeviceKey();
		
		task.fill(payload);
	}
	
	// keys ending in "&add" are summed and keys ending in "&append" are collected into the cached values
	public static void saveEvent(EventRecord record)
	{
		try
		{
			String eventName = record.name;
			JSONObject payload = new JSONObject(record.json);
			Iterator<?> keys = payload.keys();
			EventFile file = new EventFile(record, eventName);
			JSONObject pjson = new JSONObject();
			JSONObject cjson = new JSONObject(file.cache);

			while (keys.hasNext())
			{
				String key = (String)keys.next();
				Object o = payload.get(key);
				// Keys use one "&" suffix, e.g. "clicks&add"; more than one "&" aborts the whole
				// record.
				String[] csk = key.split("&");
				
				// Any array value is appended to the cached array for that key, whatever its
				// suffix.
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
				
				// The exception is caught below, so nothing of this record is written.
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
							// Summing assumes the cached value and the new one both parse as long;
							// otherwise the record is dropped.
							long i = cjson.getLong(key);
							i += Long.parseLong(""+o);
							cjson.put(key, i);
						}
						
						else if ("append".equals(csk[1]))
						{
							JSONArray kjar = cjson.getJSONArray(key);
							kjar.put(o);
							cjson.put(key, kjar);
						}
						
						continue;
					}
					
					// The first value for a key seeds the cache; later ones are added or appended
					// to it.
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
			file.payload = pjson.toString();
			file.cache = cjson.toString();
			
			// Payload and cache are both rewritten in full each time.
			SecureFiles.writeEncrypted(EventFile.payloadPath(file.taskId, file.type), file.payload);
			SecureFiles.writeEncrypted(EventFile.cachePath(file.taskId, file.type), file.cache);
		}
		catch (Exception ex){logger.exception(Log.getStackTraceString(ex));}
	}
		
	public final void uploadCached(EventTask task)
	{
		List<File> allfiles = UploadFiles.listFiles(EventFile.dir);
		
		if (allfiles == null || allfiles.size() == 0)
			return;
		
		String id = StringBuilders.newBuilder("").append(task.taskId).toString();
			
		for (File file : allfiles)
		{
			if (file.isFile())
			{
				String name = file.getName();
				
				// Files over 900 KiB are skipped and left on disk.
				if (name.contains(id) && name.endsWith("event") && file.length() < (900 * 1024))
				{
					// The event name sits between the first "_" and the first "."; a name missing
					// either throws.
					String eventName = name.substring(name.indexOf("_") + 1, name.indexOf("."));
					fillPayload(task);
					EventRecord aevent = new EventRecord();
					aevent.taskId = task.taskId;
					aevent.status = 1;
					EventFile cfile = new EventFile(aevent, eventName);
					task.fill(cfile);
					// Files are deleted once filled into the task, before flush, so a failed flush
					// leaves the data only in memory.
					File f1 = new File(EventFile.payloadPath(task.taskId, eventName));
					f1.delete();
					File f2 = new File(EventFile.cachePath(task.taskId, eventName));
					f2.delete();
				}
			}
		}
		// Runs even when nothing matched; flush is a no-op with no data.
		task.flush();
	}
}
