/*
 * Creates an IWSSocketWriter for a stream by type. PrintWriter, the enum's only constant, yields a
 * WSSocketPrintWriter. The default branch returns null.
 */
package com.mellevan.withsea.socket;

import java.io.OutputStream;

public class  WSSocketOutputFactory {
    public enum WSOutputSocketType {PrintWriter}

    public static IWSSocketWriter make(WSOutputSocketType type, OutputStream outputStream) {
        IWSSocketWriter ret = null;
        switch (type) {
            case PrintWriter :
                ret = new WSSocketPrintWriter(outputStream);
                break;
            default:
                break;
        }

        return ret;
    }
}
