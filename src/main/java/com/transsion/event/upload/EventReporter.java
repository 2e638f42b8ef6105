package com.transsion.event.upload;

import android.annotation.TargetApi;
import android.os.Build;

import app.log.Logger2;
import app.strings.StringBuilders;
import app.upload.UploadQueue;
import com.transsion.data.EventRecord;
import com.transsion.data.payload.EventFile;
import com.transsion.data.config.ConfigStore;
import com.transsion.data.config.TaskConfig;
import com.transsion.data.config.TaskItem;
import com.transsion.data.config.TaskStore;
import com.transsion.platform.AppContextProvider;
import com.transsion.event.EventConfig;
import com.transsion.event.EventTask;
import com.transsion.event.storage.CacheStorage;
import com.transsion.event.storage.FileEventStorage;
import com.transsion.athena.EventWorker;

import java.util.Locale;

import static app.log.Logger2.isNetworkReady;
import static app.log.Logger2.logger;

@TargetApi (Build.VERSION_CODES.CUPCAKE)
public class EventReporter
{
	int failCount = 0;
	
	static
	{
		EventReporter.class.getName();
	}
	
	private FileEventStorage cache;
	
	public int uploadMode = -1;
	
	EventTask task;
	
	EventSaver saver;
	
	TaskStore config;
	
	// Allows at most about 65 config requests per 24 hours; the window resets once a day has
	// passed.
	public static boolean checkDailyLimit()
	{
		if (!isNetworkReady(AppContextProvider.getContext()))
			return false;
		
		ConfigStore store = ConfigStore.getInstance();
		
		// A reset returns true without counting the current request.
		if (System.currentTimeMillis() - store.lastRequestTime > 3600 * 24 * 1000)
    	{
			store.setRequestCount(0);
			store.lastRequestTime = System.currentTimeMillis();
    		store.save();
    	}

		else if (store.requestCount > 64)
			return false;
		
		else
		{
			store.setRequestCount(store.requestCount + 1);
    		logger.info(StringBuilders.newBuilder("config request time ")
    				.append(store.requestCount).toString());
		}

		return true;
	}
	
	public EventReporter()
	{
		ConfigStore.getInstance();
		config = TaskStore.getInstance();
		saver = new EventSaver();
		cache = new FileEventStorage(AppContextProvider.getContext());
		task = new EventTask(cache);
		ConfigStore.getInstance();
		EventConfig.reporterReady = true;
	}

	public final void saveData(EventRecord record)
	{
		TaskItem item = config.get(record.taskId);
		// A duration of -1 marks the record as not to be saved.
		long pushDuration = item.config.getDuration();
		int configHash = item.config.hash;
		// Hashes of 100 with a range of 0 to 100 mean every device is kept, so the checks are
		// skipped.
		if(configHash != 100 || item.config.minHash != 0 || item.config.maxHash != 100)
		{
			long localHash = Logger2.localHash();
			// Math.abs of Integer.MIN_VALUE stays negative, so the result can be below 0 and fall
			// outside any range.
			int gaidHash =Math.abs(ConfigStore.getInstance().getDeviceKey().hashCode()) % 100;
			logger.info("local Hash: "+localHash +"  config urHash: "+configHash );
			logger.info(String.format(Locale.ENGLISH, "Local gaidHash = %s config gHash (%d, %d)", gaidHash , item.config.minHash , item.config.maxHash));
			// A device outside the local limit or the device-key range has its record dropped.
			if(localHash > configHash  || gaidHash < item.config.minHash || gaidHash > item.config.maxHash)
			{
				pushDuration = -1;
				logger.info("Because of the hash, Ignore this point true");
			}
		}
		this.task.taskId = record.taskId;
		// Overwritten below with flag 1 for plain records.
		this.task.flag = config.get(record.taskId).config.mode;

		if (pushDuration >= 0)
		{
			String json = record.json.toString();
			
			// Records using "&add" or "&append" keys are merged into cached files rather than
			// written directly.
			if (json.contains("&add") || json.contains("&append"))
			{
				record.status = 1;
				config.setStatus(record.taskId, 1);
				logger.info(StringBuilders.newBuilder("SaveData succeed  tid:")
					.append(record.taskId).toString());
				EventSaver.saveEvent(record);
			}

			else
			{
				record.status = 0;
				config.setStatus(record.taskId, 0);
				
				EventTask task = this.task;
				task.taskId = record.taskId;
				// Plain records are always written with flag 1, whatever the task mode.
				task.flag = 1;
				
				saver.fillPayload(this.task);
				EventFile file = new EventFile(record, record.name);
				file.payload = record.json;
				file.cache = "";
				task.fill(file);
				task.flush();
			}
		}
		
		else 
		{
			record.status = -1;
			logger.error(StringBuilders.newBuilder("SaveData error tid:").append(record.taskId).toString());
		}
	}

	public final void postPending()
	{	
		if (!isNetworkReady(AppContextProvider.getContext()))
		{
			return;
		}
		
		if (EventConfig.isPaused())
		{
			// While paused, each call is counted and the pause is lifted after eleven calls.
			failCount++;

			if (failCount > 10)
			{
				EventConfig.setPaused(false);
				failCount = 0;
			}

			return;
		}

		config.post(new PostCallback(this));
	}
	
	final class PostCallback extends TaskCallback
	{
		final int expectedId;
		final EventReporter reporter;
		
		PostCallback(EventReporter t)
		{
			reporter = t;
			// With -1 every task passes the id check below.
			expectedId = -1;
		}

		@Override
		public final void handle(TaskItem item)
		{
			int timeMode;
			boolean emptyMode;
			boolean cacheFull = false;

			long mLastPushTimestamp = reporter.config.get(item.taskId).config.pushTime;
			long pushDuration = reporter.config.get(item.taskId).config.getDuration();
			logger.info("tid config tid:"+item.taskId+" "+reporter.config.get(item.taskId).config.toString());
			// Any -1 push time or duration means the time condition never triggers upload.
			if(mLastPushTimestamp == -1 || pushDuration == -1 )
			{
				timeMode = -1;
			} else if (System.currentTimeMillis() - mLastPushTimestamp >= pushDuration)
			{
				timeMode = 1;
			} else
			{
				timeMode = 2;
			}
			logger.info(StringBuilders.newBuilder("currentTime:")
					.append(System.currentTimeMillis()).append(" pushTime:")
					.append(mLastPushTimestamp).append(" pushDuration:")
					.append(pushDuration).append(" should to post data, out of Time is ")
					.append((System.currentTimeMillis() - mLastPushTimestamp >= pushDuration)).toString());
			TaskConfig config = reporter.config.get(item.taskId).config;
			// A cache limit of 0 disables the count trigger.
			boolean cacheLimitActive = (config.cacheLimit != 0 && config.cacheLimit <= config.cacheCount);
			if (cacheLimitActive) cacheFull = true;
			if (cacheLimitActive) logger.info("Over Cached");
			emptyMode = timeMode != 1;
			// Uploads only when the push interval has passed or the cache is full.
			if (emptyMode && !cacheFull)
			{
				logger.info(StringBuilders.newBuilder("The upload condition is not met  tid:")
						.append(item.taskId).append("  timeMode:").append(timeMode).append(" push during:").append(item.config.getDuration()).toString());
				return;
			}
			
			reporter.task.taskId = item.taskId;
			reporter.task.flag = item.config.mode;
			
			if (expectedId != -1 && expectedId != item.taskId)
				return;

			if  (item.config.cacheFlag == 1)
				reporter.saver.uploadCached(reporter.task);
			
			// The cast assumes the task storage is a CacheStorage; anything else throws here.
			if (((CacheStorage) reporter.task.storage).flush(reporter.task.taskId))
			{
				TaskStore store = reporter.config;
				TaskItem pushed = store.findTask(item.taskId);
				if (pushed != null)
				{
					// Resets push state only after a successful flush, so a failed upload is
					// retried next post.
					pushed.config.cacheFlag = -1;
					pushed.config.pushTime = System.currentTimeMillis();
					pushed.config.cacheCount = 0;
				}
				store.saveTasks();
			}
		}
	}
	
	public static boolean scheduleTask(int id)
	{
		boolean b = isNetworkReady(AppContextProvider.getContext());
		if (b)
		{
			EventWorker worker = EventWorker.getInstance();
			UploadQueue queue = worker.queue;
			
			// The running flag is set before submitting so later calls skip, until the queue
			// clears it.
			if (!queue.running)
	        {
	            queue.running = true;
	            queue.executor.execute(queue.new UploadTask(id));
	            return true;
	        }
		}
		return false;
	}
	
	public static void flushDeferred()
	{
		boolean b = isNetworkReady(AppContextProvider.getContext());
		if (b)
		{
			EventWorker worker = EventWorker.getInstance();
			UploadQueue queue = worker.queue;
			
			// Same guard as scheduleTask, so only one flush task is queued at a time.
			if (!queue.flushing)
	    	{
				queue.flushing = true;
	    		queue.executor.execute(new UploadQueue.FlushTask(queue));
	    	}
		}
	}
}
