/*
 * Stand-in for the Dropbox SDK's Android session, the one class the served Core SDK
 * (com.syncthemall:dropbox-java-sdk) lacks (see README): a session on the SDK's AbstractSession
 * whose requests go, instead of to Dropbox's servers, to the stand-in server's Dropbox part at the
 * system property dropbox.server (host:port, by default 127.0.0.1:8642).
 */
package com.dropbox.client2.android;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AppKeyPair;

import org.apache.http.HttpHost;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.AbstractHttpClient;

public class AndroidAuthSession extends AbstractSession {
	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type);
		String[] server = System.getProperty("dropbox.server", "127.0.0.1:8642").split(":");
		HttpRoute route = new HttpRoute(new HttpHost(server[0], Integer.parseInt(server[1]), "http"));
		((AbstractHttpClient) getHttpClient()).setRoutePlanner((target, request, context) -> route);
	}
}
