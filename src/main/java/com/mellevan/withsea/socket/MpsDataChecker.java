/*
 * Sends one UDP request to the configured MPS host on a background thread and passes the reply to
 * a callback. Running the thread calls sendString once, which sends the request as UTF-8 bytes,
 * waits on the same socket for one reply, and splits that reply at "|" into key and data. Failures
 * are recorded through WSUtil, not thrown.
 */
package com.mellevan.withsea.socket;

import com.mellevan.withsea.common.WSConfig;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

import org.apache.commons.lang.StringUtils;

public class MpsDataChecker extends Thread {

    public interface UdpDataInListener {
        public void dataIn(String key, String data);
    }

    private String sendData;
    private UdpDataInListener listener = null;

    public MpsDataChecker(String sendData, UdpDataInListener listener) throws WSException {
        try {
            this.sendData = sendData;
            this.listener = listener;
        }catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void sendString(String data) throws WSException {
        DatagramSocket socket = null;

        try{
            socket = new DatagramSocket ();
            byte[] buf = data.getBytes(Charset.forName("UTF-8"));
            DatagramPacket packet = new DatagramPacket(buf, buf.length, InetAddress.getByName(WSConfig.MPSUDPIp), 9580);
            socket.send(packet);
            // the reply is received into its own packet, sized for the largest UDP datagram
            byte[] replyBuf = new byte[65535];
            DatagramPacket reply = new DatagramPacket(replyBuf, replyBuf.length);
            // Blocks until a datagram arrives on the local port the request was sent from.
            socket.receive(reply);
            // The string covers only the bytes actually received in the reply.
            String msg = new String(reply.getData(), reply.getOffset(), reply.getLength());

            if(this.listener != null) {
                // Empty parts are dropped, so "a||b" gives key "a" and data "b"; with fewer than
                // two parts ret[1] throws, which surfaces as WSException.
                String[] ret = StringUtils.split(msg,"|");
                this.listener.dataIn(ret[0], ret[1]);
            }

        }catch (Exception e) {
            throw new WSException(e);
        }finally {
            // Runs on success and on failure, so the socket is released whenever it was opened.
            if(socket != null)  {
                socket.close();
            }
        }
    }

    @Override
    public void run() {
        try{
            sendString(this.sendData);
        }catch (Exception e) {
            // run cannot throw checked exceptions, so failures are only recorded here.
            WSUtil.saveExceptionInfo(e);
        }
    }
}
