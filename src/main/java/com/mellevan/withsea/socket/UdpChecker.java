/*
 * Sends one UTF-8 string by UDP to a given host and port on a background thread, and hands the
 * reply to a listener as a key and data pair. All instances share a static lock and a map of last
 * send times. Sends therefore run one at a time across threads, and an identical string sent again
 * within two seconds is dropped without contacting the host. run wraps sendString and records any
 * WSException instead of throwing it.
 */
package com.mellevan.withsea.socket;

import android.text.TextUtils;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.util.WSUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;

public class UdpChecker extends Thread {

    public interface UdpDataInListener {
        public void dataIn(String key, String data);
    }

    private String sendData;
    private UdpDataInListener listener = null;
    private String ip;
    private int port;

    /**
     * Duplicate window in milliseconds, compared against differences of Date.getTime values.
     */
    private static final int sendCheckTime = 2000;
    /**
     * Keyed by the exact data string. It is only read and written inside the block synchronized on
     * lockObject.
     */
    private static HashMap<String,Long> sendTimeMap = new HashMap<>();
    private static Object lockObject = new Object();


    public UdpChecker(String ip, int port, String sendData, UdpDataInListener listener) throws WSException {
        try {
            this.sendData = sendData;
            this.listener = listener;
            this.ip = ip;
            this.port = port;
        }catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void sendString(String data)throws WSException {

        // The lock is held across send and receive, so a slow reply delays every other UdpChecker
        // by up to the 8 second timeout.
        synchronized (lockObject) {
            DatagramSocket socket = null;

            try{
                // skip sending the same data again within sendCheckTime ms
                Long time = sendTimeMap.get(data);
                Long currentTime = new Date().getTime();
                // The time is stored before sending, so a failed send still suppresses repeats.
                // Example: a send at t=1000 stores 1000. At t=2500 the difference 1500 is under
                // 2000, so nothing is sent. At t=3000 the difference is 2000, so it is sent and
                // 3000 is stored.
                if(time == null) {
                    sendTimeMap.put(data, currentTime);
                }else {
                    if((currentTime - time) < sendCheckTime) {
                        return;
                    }else {
                        sendTimeMap.put(data, currentTime);
                    }
                }

                socket = new DatagramSocket ();
                byte[] buf = data.getBytes(Charset.forName("UTF-8"));
                DatagramPacket packet = new DatagramPacket(buf, buf.length, InetAddress.getByName(this.ip), this.port);
                // Without a reply within 8000 ms, receive throws SocketTimeoutException, which
                // becomes a WSException.
                socket.setSoTimeout(8000);
                socket.send(packet);

                // Unfilled bytes of this 64000-byte buffer stay zero, and trim removes them from
                // the decoded string.
                byte[] buf2 = new byte[64000];
                DatagramPacket rcvpacket = new DatagramPacket(buf2, buf2.length, InetAddress.getByName(this.ip), this.port);
                socket.receive(rcvpacket);
                String msg = new String(rcvpacket.getData()).trim();

                if(this.listener != null) {
                    // TextUtils.split takes a regex, hence the escaped pipe. A reply with no pipe
                    // has no second element, so ret[1] throws and is wrapped as WSException.
                    String[] ret = TextUtils.split(msg,"\\|");
                    this.listener.dataIn(ret[0], ret[1]);
                }

            }catch (Exception e) {
                throw new WSException(e);
            }finally {
                if(socket != null)  {
                    socket.close();
                }
            }
        }
    }

    @Override
    public void run() {
        try{
            sendString(this.sendData);
        }catch (Exception e) {
            WSUtil.saveExceptionInfo(e);
        }
    }
}
