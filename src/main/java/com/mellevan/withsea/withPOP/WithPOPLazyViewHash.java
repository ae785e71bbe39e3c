/*
 * A process-wide holder, created on the first getInstance call, for a concurrent map from string
 * keys to WithPOPFileReceiveWorker objects; getWorkerList returns the field itself, so callers
 * change the shared map directly.
 */
package com.mellevan.withsea.withPOP;

import android.content.Context;

import com.mellevan.withsea.withPOP.serviceworker.WithPOPFileReceiveWorker;

import java.util.concurrent.ConcurrentHashMap;

public class WithPOPLazyViewHash {
	private static WithPOPLazyViewHash obj = null;

	public static WithPOPLazyViewHash getInstance (Context ctx) {
		if(obj == null) {
			obj = new WithPOPLazyViewHash(ctx);
		}
		return obj;
	}

	private WithPOPLazyViewHash(Context ctx) {}

	private ConcurrentHashMap<String, WithPOPFileReceiveWorker> workerList = new ConcurrentHashMap<String, WithPOPFileReceiveWorker>();

	public ConcurrentHashMap<String, WithPOPFileReceiveWorker> getWorkerList() {
		return workerList;
	}
}
