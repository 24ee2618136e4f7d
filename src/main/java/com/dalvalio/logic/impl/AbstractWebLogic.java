/*
 * Holds the server base URL, which the system property dalvalio.api_url can override, and the
 * relative paths that subclasses append to it.
 */
package com.dalvalio.logic.impl;

public abstract class AbstractWebLogic {

	public static final String API_URL = System.getProperty("dalvalio.api_url", "http://www.chatservice.example/api");
	
	protected String URI_CONNECT = "/hello";

	protected String URI_IS_READY = "/my";

	protected String URI_SEND = "/send";

	protected String URI_GET = "/get";

	protected String URI_KILL = "/rm";
	
	protected String URI_VERSION = "/version";

}
