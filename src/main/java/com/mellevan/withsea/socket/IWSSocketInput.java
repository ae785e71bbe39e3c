/*
 * Abstracts character and line reading from a socket stream, with failures raised as
 * WSSocketException.
 */
package com.mellevan.withsea.socket;

public interface IWSSocketInput {
    int read() throws WSSocketException;
    String readLine() throws WSSocketException;
    void close() throws WSSocketException;
}
