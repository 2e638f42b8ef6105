/*
 * Keeps one shared list of sample ids, each cut to its first four decimal characters, and checks
 * for a duplicate before adding.
 */
package com.transsion.event;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

import static app.util.Logger2.logger;

public final class SampleIds
{
	private static CopyOnWriteArrayList<Integer> ids = new CopyOnWriteArrayList<Integer>();
	
	public static void addSample(int i)
	{	
		// For example, 12345678 is stored as 1234 and -1234567 as -123; ids shorter than four
		// characters, such as 123, make substring throw.
		String s = String.valueOf(i).substring(0, 4);

		if (!containsId(s))
			ids.add(Integer.parseInt(s));
	}
	
	public static boolean containsId(String s)
	{
		int n = 0;
		
		// An unparseable string is logged and then compared as 0.
		try { n = Integer.parseInt(s); }
		catch (Throwable t){logger.exception(Log.getStackTraceString(t));}
			
		for (Integer i : ids)
			if (i == n)
				return true;
		
		return false;
	}
	
	public static CopyOnWriteArrayList<Integer> getIds()
	{
		return ids;
	}
}
