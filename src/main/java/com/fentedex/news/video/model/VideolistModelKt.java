package com.fentedex.news.video.model;

// kotlin file facade
public final class VideolistModelKt {
	/**
	 * Message of the exception raised when bizCode is not 10000.
	 */
	public static final String CODE_FAIL = "CODE_FAIL";
}
