/*
 * Decides whether recorded events are stored and when stored events are uploaded. saveData drops
 * events outside the configured hash sampling. It merges "&add"/"&append" events into cached files
 * through EventSaver and writes other events at once through the shared EventTask. postPending
 * walks the task configs with a PostCallback, which uploads a task's cached files once its push
 * interval has passed or its cache limit is reached, then stamps the push time. checkDailyLimit,
 * scheduleTask and flushDeferred are static gates that require network access before counting
 * requests or starting queue work.
 */
package com.transsion.event.upload;

import android.annotation.TargetApi;
import android.os.Build;

import app.util.Logger2;
import app.strings.StringBuilders;
import app.upload.UploadQueue;
import com.transsion.net.event.EventRecord;
import com.transsion.net.config.GlobalConfig;
import com.transsion.net.config.PushConfig;
import com.transsion.net.config.TidConfig;
import com.transsion.net.config.NetworkConfigManager;
import com.transsion.base.AppContextProvider;
import com.transsion.event.EventConfig;
import com.transsion.event.EventTask;
import com.transsion.net.control.AbstractNetworkGate;
import com.transsion.net.control.NetworkTrigger;
import com.transsion.athena.EventWorker;

import java.util.Locale;

import static app.util.Logger2.isNetworkAvailable;
import static app.util.Logger2.logger;

@TargetApi (Build.VERSION_CODES.CUPCAKE)
public class EventReporter
{
	// Counts postPending calls made while paused; see postPending.
	int failCount = 0;
	
	static
	{
		EventReporter.class.getName();
	}
	
	private NetworkTrigger cache;
	
	public int uploadMode = -1;
	
	EventTask task;
	
	EventSaver saver;
	
	NetworkConfigManager config;
	
	public static boolean checkDailyLimit()
	{
		if (!isNetworkAvailable(AppContextProvider.getContext()))
			return false;
		
		GlobalConfig store = GlobalConfig.getInstance();
		
		// 86400000 ms is one day; once that much time has passed since firstTime, the counter
		// restarts and the call is allowed. Within the day, calls that find a count from 0 to 64
		// are allowed and raise it by one, and a count above 64 refuses the call.
		if (System.currentTimeMillis() - store.firstTime > 3600 * 24 * 1000)
    	{
			store.setRetryTimes(0);
			store.firstTime = System.currentTimeMillis();
    		store.save();
    	}

		else if (store.retryTimes > 64)
			return false;
		
		else
		{
			store.setRetryTimes(store.retryTimes + 1);
    		logger.info(StringBuilders.newBuilder("config request time ")
    				.append(store.retryTimes).toString());
		}

		return true;
	}
	
	public EventReporter()
	{
		GlobalConfig.getInstance();
		config = NetworkConfigManager.getInstance();
		saver = new EventSaver();
		cache = new NetworkTrigger(AppContextProvider.getContext());
		// The task writes through this NetworkTrigger, which PostCallback later casts to
		// AbstractNetworkGate for its network check.
		task = new EventTask(cache);
		GlobalConfig.getInstance();
		EventConfig.configLoaded = true;
	}

	public final void saveData(com.transsion.net.model.EventConfig record)
	{
		TidConfig item = config.getOrCreate(record.timestamp);
		long pushDuration = item.config.getPushDuration();
		int configHash = item.config.urHash;
		// Hash sampling applies only when the config differs from the pass-all setting of urHash
		// 100, gMin 0 and gMax 100. For example, with gMin 0 and gMax 50, a device whose uuid hash
		// mod 100 is 73 gets pushDuration -1, so the event is rejected below; a local hash above
		// urHash is also rejected.
		if(configHash != 100 || item.config.gMin != 0 || item.config.gMax != 100)
		{
			long localHash = Logger2.localHash();
			int gaidHash =Math.abs(GlobalConfig.getInstance().getUuid().hashCode()) % 100;
			logger.info("local Hash: "+localHash +"  config urHash: "+configHash );
			logger.info(String.format(Locale.ENGLISH, "Local gaidHash = %s config gHash (%d, %d)", gaidHash , item.config.gMin , item.config.gMax));
			if(localHash > configHash  || gaidHash < item.config.gMin || gaidHash > item.config.gMax)
			{
				pushDuration = -1;
				logger.info("Because of the hash, Ignore this point true");
			}
		}
		this.task.taskId = record.timestamp;
		this.task.flag = config.getOrCreate(record.timestamp).config.streamFlag;

		if (pushDuration >= 0)
		{
			String json = record.value.toString();
			
			// This is a substring test on the whole JSON text, so "&add" or "&append" in any key
			// or value routes the event to aggregation.
			if (json.contains("&add") || json.contains("&append"))
			{
				record.flag = 1;
				config.updateFlag(record.timestamp, 1);
				logger.info(StringBuilders.newBuilder("SaveData succeed  tid:")
					.append(record.timestamp).toString());
				// Aggregated events only update the cached files; PostCallback sends them later
				// through uploadCached.
				EventSaver.saveEvent(record);
			}

			else
			{
				record.flag = 0;
				config.updateFlag(record.timestamp, 0);
				
				EventTask task = this.task;
				task.taskId = record.timestamp;
				// The direct path overrides the stream flag set above with 1.
				task.flag = 1;
				
				// Device ids go into the buffer first, then the event itself, and flush writes
				// both as one JSON object.
				saver.fillPayload(this.task);
				EventRecord file = new EventRecord(record, record.key);
				file.fixedData = record.value;
				file.shiftyData = "";
				task.fill(file);
				task.flush();
			}
		}
		
		else 
		{
			// Flag -1 marks the event as rejected, and nothing is stored.
			record.flag = -1;
			logger.error(StringBuilders.newBuilder("SaveData error tid:").append(record.timestamp).toString());
		}
	}

	public final void postPending()
	{	
		if (!isNetworkAvailable(AppContextProvider.getContext()))
		{
			return;
		}
		
		if (EventConfig.isPaused())
		{
			// While paused, each call only counts. The eleventh call clears both the pause and the
			// counter, and the call after it posts normally.
			failCount++;

			if (failCount > 10)
			{
				EventConfig.setPaused(false);
				failCount = 0;
			}

			return;
		}

		config.fillTids(new PostCallback(this));
	}
	
	final class PostCallback extends TaskCallback
	{
		/**
		 * Always -1 from the constructor, so the tid filter below never rejects a config.
		 */
		final int expectedId;
		final EventReporter reporter;
		
		PostCallback(EventReporter t)
		{
			reporter = t;
			expectedId = -1;
		}

		@Override
		public final void handle(TidConfig item)
		{
			int timeMode;
			boolean emptyMode;
			boolean cacheFull = false;

			long mLastPushTimestamp = reporter.config.getOrCreate(item.tid).config.pushTime;
			long pushDuration = reporter.config.getOrCreate(item.tid).config.getPushDuration();
			logger.info("tid config tid:"+item.tid+" "+reporter.config.getOrCreate(item.tid).config.toString());
			// timeMode is -1 when the push time or interval is unset, 1 when the interval has
			// elapsed, and 2 otherwise; for example, pushTime 1000, interval 5000 and now 7000
			// give an elapsed 6000 and mode 1.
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
			PushConfig config = reporter.config.getOrCreate(item.tid).config;
			// The cache limit counts as reached when eventLimit is non-zero and changeInterval has
			// grown to it; that alone allows a post before the interval elapses.
			boolean cacheLimitActive = (config.eventLimit != 0 && config.eventLimit <= config.changeInterval);
			if (cacheLimitActive) cacheFull = true;
			if (cacheLimitActive) logger.info("Over Cached");
			emptyMode = timeMode != 1;
			if (emptyMode && !cacheFull)
			{
				logger.info(StringBuilders.newBuilder("The upload condition is not met  tid:")
						.append(item.tid).append("  timeMode:").append(timeMode).append(" push during:").append(item.config.getPushDuration()).toString());
				return;
			}
			
			reporter.task.taskId = item.tid;
			reporter.task.flag = item.config.streamFlag;
			
			if (expectedId != -1 && expectedId != item.tid)
				return;

			// Only when dataFlag is 1 are this tid's cached files loaded into the task and
			// flushed.
			if  (item.config.dataFlag == 1)
				reporter.saver.uploadCached(reporter.task);
			
			// After a passing network check, the tid is marked as pushed: its data flag is
			// cleared, its push time is set to now and its counter is reset, so the next post
			// waits a full interval. store.save runs even when the tid is no longer found.
			if (((AbstractNetworkGate) reporter.task.storage).checkNetwork(reporter.task.taskId))
			{
				NetworkConfigManager store = reporter.config;
				TidConfig pushed = store.findTid(item.tid);
				if (pushed != null)
				{
					pushed.config.dataFlag = -1;
					pushed.config.pushTime = System.currentTimeMillis();
					pushed.config.changeInterval = 0;
				}
				store.save();
			}
		}
	}
	
	public static boolean scheduleTask(int id)
	{
		boolean b = isNetworkAvailable(AppContextProvider.getContext());
		if (b)
		{
			EventWorker worker = EventWorker.getInstance();
			UploadQueue queue = worker.queue;
			
			// The running flag is set before execute, so later calls see it set and start nothing;
			// the method returns true only when it started a task.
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
		boolean b = isNetworkAvailable(AppContextProvider.getContext());
		if (b)
		{
			EventWorker worker = EventWorker.getInstance();
			UploadQueue queue = worker.queue;
			
			// Same guard as scheduleTask, using the flushing flag and a FlushTask, but the result
			// is not reported.
			if (!queue.flushing)
	    	{
				queue.flushing = true;
	    		queue.executor.execute(new UploadQueue.FlushTask(queue));
	    	}
		}
	}
}
