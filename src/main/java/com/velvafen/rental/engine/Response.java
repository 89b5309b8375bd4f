package com.velvafen.rental.engine;

/**
 * The answer to a request: its usage, the HTTP status (0 when the service can't be reached)
 * and the body.
 */
public class Response {
	public int usage;
	public int responseCode;
	/**
	 * "" rather than null after a failed request.
	 */
	public String responseStr;
}
