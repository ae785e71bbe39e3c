/*
 * Concrete WSMapHandler that forwards the friendSeq string to the base constructor and overrides
 * the four abstract print methods, so callers can hold it as a WSMapHandler.
 */
package com.mellevan.withsea.map;

public class OsmDroidMapHandler extends WSMapHandler {

    public OsmDroidMapHandler(String friendSeq) {
        super(friendSeq);
    }

    @Override
    public void printLastLocation() {
        // TODO OSMDROID
    }

    @Override
    public void printCourse() {
        // TODO OSMDROID
    }

    @Override
    public void printStartLocation() {
        // TODO OSMDROID
    }

    @Override
    public void printEndLocation() {
        // TODO OSMDROID
    }
}
