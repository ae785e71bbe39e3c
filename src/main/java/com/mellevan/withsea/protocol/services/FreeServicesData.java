/*
 * Pairs a SocketDataHead header with a FreeServicesDataBody body, both created with the instance
 * and carrying no JsonCsv annotation.
 */
package com.mellevan.withsea.protocol.services;

import com.mellevan.withsea.protocol.SocketDataHead;

public class FreeServicesData {
    public SocketDataHead header = new SocketDataHead();
    public FreeServicesDataBody body = new FreeServicesDataBody();
}
