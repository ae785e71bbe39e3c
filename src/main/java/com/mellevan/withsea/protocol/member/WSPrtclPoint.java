/*
 * Two key names, point and pointDate, each equal to its constant name.
 */
package com.mellevan.withsea.protocol.member;

/**
 * 포인트 프로토콜 정의
 */
public class WSPrtclPoint {
    public static final String point = "point";
    public static final String pointDate = "pointDate";
}
