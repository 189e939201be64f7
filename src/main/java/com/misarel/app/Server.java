package com.misarel.app;

/**
 * The backend's base URL, ending in "/". It is read from the system property "misarel.server",
 * which points at the backend on this machine.
 */
public class Server {
	public static String getDomain() {
		return System.getProperty("misarel.server", "http://localhost:8080/");
	}
}
