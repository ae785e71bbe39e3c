/*
 * Writes text to a socket output stream through a PrintWriter using the platform default charset.
 * Written text is buffered until flush or close pushes it to the stream.
 */
package com.mellevan.withsea.socket;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class WSSocketPrintWriter implements IWSSocketWriter {
    private PrintWriter writer = null;

    public WSSocketPrintWriter(OutputStream outputStream) {
        writer = new PrintWriter(new OutputStreamWriter(outputStream));
    }

    @Override
    public void close() {
        writer.close();
        // With the field null, any later write, flush or close throws NullPointerException.
        writer = null;
    }

    @Override
    public void write(String value) {
        writer.write(value);
    }

    @Override
    public void flush() {
        writer.flush();
    }
}
