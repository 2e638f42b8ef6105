/*
 * Wraps an Apache HttpClient RedirectHandler so that a 301 or 302 redirect the wrapped handler
 * agrees to follow is recorded with Tracer. The hop that just finished is closed with its status,
 * Content-Length and proxy flag, and a new fetch is then started for the Location URL. The
 * redirect decision and the location URI come unchanged from the wrapped handler.
 */
package com.netease.mam.agent.http.apache;

import static org.apache.http.HttpStatus.SC_MOVED_PERMANENTLY;
import static org.apache.http.HttpStatus.SC_MOVED_TEMPORARILY;

import com.netease.mam.agent.tracer.ThreadLocalVar;
import com.netease.mam.agent.tracer.Tracer;
import com.netease.mam.agent.util.Logger2;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

public class ApmRedirectHandlerWrapper implements RedirectHandler {

	private RedirectHandler handler;

	public ApmRedirectHandlerWrapper(RedirectHandler handler) {
		this.handler = handler;
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		// The wrapped handler decides first, and its answer is returned unchanged; tracing only
		// reacts to it.
		boolean isRedirect = handler.isRedirectRequested(response, context);
		int statusCode = response.getStatusLine().getStatusCode();
		// Only 302 and 301 are traced, so any other status the wrapped handler follows passes
		// through untraced; the debug log fires for 301 or 302 even when the redirect is declined.
		if(statusCode==SC_MOVED_TEMPORARILY || statusCode==SC_MOVED_PERMANENTLY){
			if(isRedirect){
				// Order matters: the current hop is closed before fetchStart opens the next one,
				// and the proxy flag read for the old hop is copied onto the new one.
				boolean isProxy = initResponseInfo(response);
				Tracer.fetchStart(0, "apache");
				Tracer.url(getLocationURL(response));
				Tracer.proxy(isProxy);
			}
			Logger2.logDebug("ApmRedirectHandlerWrapper apache isRedirectRequested is redirect");
		}
		return isRedirect;
	}

	private boolean initResponseInfo(HttpResponse httpResponse){
		Tracer.responseEnd();
		Tracer.status(httpResponse.getStatusLine().getStatusCode());
		boolean isProxy = false;
		if(ThreadLocalVar.state()!=null){
			isProxy = ThreadLocalVar.state().isHttpProxy();
		}
		// Only the first Content-Length header is used; a non-numeric value is swallowed and no
		// byte count is reported.
		Header[] clenHeaders = httpResponse.getHeaders("Content-Length");
		if( clenHeaders != null && clenHeaders.length > 0) {
			try {
				Tracer.bytesReceived(Long.parseLong(clenHeaders[0].getValue()));
			} catch (NumberFormatException e){}
		}
		Tracer.redirectReadEnd();
		return isProxy;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws org.apache.http.ProtocolException {
		 return handler.getLocationURI(response, context);
	}

	private String getLocationURL(HttpResponse httpResponse) {
		// A missing header yields an empty URL rather than null.
		Header locationHeader = httpResponse.getFirstHeader("location");
        if (locationHeader == null) {
        	return "";
        }
        return locationHeader.getValue();
	}
}
