/*
 * Reads characters and lines from a socket input stream through a BufferedReader, using the
 * platform default charset. After close clears the reader, read returns -1 and readLine returns
 * null, the same values as end of stream. IOExceptions become WSSocketException carrying only the
 * original exception's text.
 */
package com.mellevan.withsea.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WSSocketBufferedReader implements IWSSocketInput {

    private BufferedReader reader = null;

    public WSSocketBufferedReader(InputStream inputStream) {
        reader = new BufferedReader(new InputStreamReader(inputStream));
    }

    @Override
    public void close() throws WSSocketException {
        try {
            reader.close();
            // Clearing the field is what makes later reads report end of stream instead of
            // throwing.
            reader = null;
        } catch (IOException e) {
            throw new WSSocketException(e.toString());
        }
    }

    @Override
    public int read() throws WSSocketException {
        // Copying the field to a local keeps the null check and the read on the same reader, even
        // if close clears the field between them.
        BufferedReader reader = this.reader;
        if(reader == null) {
            return -1;
        }

        try {
            int ret = reader.read();
            return ret;
        } catch (IOException e) {
            throw new WSSocketException(e.toString());
        }
    }

    @Override
    public String readLine() throws WSSocketException {
        BufferedReader reader = this.reader;
        if(reader == null) {
            return null;
        }

        try {
            String ret = reader.readLine();
            return ret;
        } catch (IOException e) {
            throw new WSSocketException(e.toString());
        }
    }
}
