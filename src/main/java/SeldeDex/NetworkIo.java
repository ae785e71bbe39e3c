/*
 * Declares socket, datagram, multicast and file operations as one interface, so callers use them
 * through an implementing object rather than calling java.net and java.io directly.
 */
package SeldeDex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

interface NetworkIo {
    int receive(MulticastSocket socket) throws IOException;

    /**
     * The file lookups report failure as the program's CertificateException, while the socket and
     * stream methods declare IOException or SocketException.
     */
    File getTempDirectory() throws CertificateException;

    File resolveFile(String value) throws CertificateException;

    RandomAccessFile openRandomAccessFile(String value, long size) throws IOException;

    DatagramSocket createDatagramSocket(InetAddress address, int port, boolean use) throws IOException;

    void setPacketData(DatagramPacket packet, byte[] buffer, int offset, int length);

    void setSendBufferSize(DatagramSocket socket, int size) throws SocketException;

    /**
     * Declares the unchecked IllegalArgumentException and SecurityException explicitly, unlike the
     * other socket setters.
     */
    void connectDatagramSocket(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException;

    void setTimeToLive(MulticastSocket socket, int ttl) throws IOException;

    void setSocketTimeout(Socket socket, int value) throws SocketException;

    boolean isBound(DatagramSocket socket);

    MulticastSocket createMulticastSocket(InetAddress address, int port, boolean use) throws IOException;

    void setReceiveBufferSize(DatagramSocket socket, int size) throws SocketException;

    void setSocketBufferSize(Socket socket, int size) throws SocketException;

    File[] listRoots();
}
