/*
 * Connection targets that WSSConnectingManager cycles through, with NONE as the start state.
 */
package com.mellevan.withsea.service.connection;

public enum WSSConnectionType {
	NONE,
	SHORE,
	SETTOP,
	MPS,
	SAVEIP
}
