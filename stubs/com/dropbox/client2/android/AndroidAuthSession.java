/*
 * Stand-in for the Dropbox SDK's Android session, the one class the served Core SDK
 * (com.syncthemall:dropbox-java-sdk) lacks (see README): a session on the SDK's AbstractSession.
 */
package com.dropbox.client2.android;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession extends AbstractSession {
	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type);
	}
}
