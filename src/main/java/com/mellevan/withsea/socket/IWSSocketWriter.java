/*
 * Abstracts writing, flushing and closing text output on a socket stream.
 */
package com.mellevan.withsea.socket;

public interface IWSSocketWriter {
    void write(String value);
    void flush();
    void close();
}
