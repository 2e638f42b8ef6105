package com.netease.ntespm.socket;

/**
 * The socket push client's switches.
 */
public class SocketPushManager {

	/** Debug traces of the task queue. */
	public static boolean DEBUG = false;

	/**
	 * Decides which topics may not be subscribed: true drops the topic.
	 */
	public interface IFilter {
		/**
		 * The topic carries both name and type, and Topic matches on both.
		 */
		boolean onFilter(Topic topic);
	}
}
