/*
 * Holds one shared constant, which limits Dropbox access to the app's own folder.
 */
package com.belrilor.P2P;

import com.dropbox.client2.session.Session.AccessType;

/** The recordings' Dropbox settings. */
public class DropboxVideo {
	public final static AccessType ACCESS_TYPE = AccessType.APP_FOLDER;
}
