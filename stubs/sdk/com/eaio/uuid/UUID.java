// Stand-in for com.eaio.uuid.UUID (eaio-uuid): hands on to java.util.UUID.
package com.eaio.uuid;

import android.content.Context;

public class UUID {

	private final java.util.UUID uuid;

	public UUID() {
		uuid = java.util.UUID.randomUUID();
	}

	public UUID(Context context) {
		this();
	}

	@Override
	public String toString() {
		return uuid.toString();
	}
}
