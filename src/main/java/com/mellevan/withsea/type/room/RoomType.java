package com.mellevan.withsea.type.room;

//방 테입 구분 추가 Group, Channel,Personal
public class RoomType {
	/**
	 * The letters stand for Group, Channel and Personal, as the note above the class says.
	 */
	public static final String G			= "G";
	public static final String C			= "C";
	public static final String P			= "P";
}
