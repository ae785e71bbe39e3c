/*
 * Creates an IWSSocketInput for a stream by type. BufferedReader, the enum's only constant, yields
 * a WSSocketBufferedReader. The default branch returns null.
 */
package com.mellevan.withsea.socket;

import java.io.InputStream;

public class WSSocketInputFactory {
    public enum WSInputSocketType {BufferedReader}

    public static IWSSocketInput make(WSInputSocketType type, InputStream inputStream) {
        IWSSocketInput ret = null;
        switch (type) {
            case BufferedReader :
                ret = new WSSocketBufferedReader(inputStream);
                break;
            default:
                break;
        }

        return ret;
    }
}
