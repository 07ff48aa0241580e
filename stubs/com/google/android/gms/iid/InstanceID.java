/*
 * Stand-in for Google Play services / GCM, which can not be had here (see README): services are
 * always available and a token is made for the sender id.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final String id = UUID.randomUUID().toString();
	private static InstanceID instance;

	public static synchronized InstanceID getInstance(Context context) {
		if (instance == null)
			instance = new InstanceID();
		return instance;
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		if (authorizedEntity == null || authorizedEntity.isEmpty())
			throw new IOException("INVALID_SENDER");
		return id + ":" + scope + ":" + authorizedEntity;
	}
}
