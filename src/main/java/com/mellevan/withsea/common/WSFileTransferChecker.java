package com.mellevan.withsea.common;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The paths being received now, so that two transfers never write one file at once.
 */
public class WSFileTransferChecker {

	private static final Set<String> paths = Collections.synchronizedSet(new HashSet<String>());

	static boolean add(String path) {
		return paths.add(path);
	}

	public static void remove(String path) {
		paths.remove(path);
	}
}
