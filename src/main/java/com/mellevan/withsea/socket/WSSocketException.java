/*
 * Checked socket error that holds only a text message, and toString returns that message
 * unchanged.
 */
package com.mellevan.withsea.socket;

public class WSSocketException extends Exception {
    private static final long serialVersionUID = 1365250960802561631L;

    private String detail_msg;

    public WSSocketException(String detail_msg) {
        this.detail_msg = detail_msg;
    }

    @Override
    public String toString() {
        return this.detail_msg;
    }

}
