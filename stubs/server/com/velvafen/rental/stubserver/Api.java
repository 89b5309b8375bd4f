// Part of the stand-in for the app's service, which can't be had here.
package com.velvafen.rental.stubserver;

import org.json.JSONObject;

/** One group of the service's calls. */
public interface Api {
	/** The answer to the call named by the URL's last path segment (e.g. "login"), or null when this group does not have that call. */
	JSONObject answer(String call, JSONObject body, StubServer server) throws Exception;
}
