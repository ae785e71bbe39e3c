package com.mellevan.withsea.map;

/**
 * Base for per-friend map drawing; the friendSeq argument is accepted but not stored.
 */
public abstract class WSMapHandler {

    public WSMapHandler(String friendSeq) {

    }

    /**
     * 가장 최근 위치를 그립니다.
     */
    public abstract void printLastLocation();

    /**
     * 경로 정보를 그립니다.
     */
    public abstract void printCourse();

    /**
     * 경로 시작 위치를 그립니다.
     */
    public abstract void printStartLocation();

    /**
     * 경로 마지막 위치를 그립니다.
     */
    public abstract void printEndLocation();
}
