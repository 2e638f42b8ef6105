/*
 * Collects event parameters into a JSONObject and passes each value through the Athena transformer
 * before storing it.
 */
package com.transsion.event;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.strings.StringBuilders;
import com.transsion.athena.Athena;

import org.json.JSONObject;

import static app.util.Logger2.logger;

@TargetApi (Build.VERSION_CODES.CUPCAKE)
public final class ParamsBuilder
{
	public JSONObject json = new JSONObject();

    public ParamsBuilder()
    {	
    }

	public ParamsBuilder(Bundle bundle)
    {
		// Each Bundle value is turned into text by appending it to a builder, so a null value
		// becomes "null".
		for(String s : bundle.keySet())
			addParam(s, StringBuilders.newBuilder("").append(bundle.get(s)).toString());
    }

	private ParamsBuilder putParam(String key, String value)
	{
		// Keys are lower-cased and prefixed with an underscore, so "UserId" becomes "_userid";
		// keys that match after lower-casing overwrite each other.
		String key_hash = StringBuilders.newBuilder("_").append(key.toLowerCase()).toString();
		// Put or transform failures are only logged, and the builder is still returned.
		try { json.put(key_hash, Athena.getTransformer().transform(value)); }
		catch (Exception ex){logger.exception(Log.getStackTraceString(ex));}
		
		return this;
	}

	public final ParamsBuilder addParam(String key, String value)
	{
		return putParam(key, value == null ? "null": value);
	}
}
