/*
 * Runs one TFTP download or upload at a time over the inherited UDP component. get and put call
 * performAction, which opens the local file or uses a caller-supplied stream, sends a read or
 * write request through sendRequest, then exchanges data and acknowledgment packets block by
 * block, reporting progress to the owner when the owner is a TftpListener. sendPacket transmits
 * sendBuffer and waits on lock, resending on timeout. onDatagram, called for each arriving
 * datagram, fills receiveBuffer, opcode and ackReceived, and signals lock when the expected reply
 * arrives. The state field rejects a second action until the finally block of the first resets it
 * to 0.
 */
package SeldeDex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TftpClient extends UdpComponent {
  /**
   * Payload bytes per data packet; at the default 512, no blksize option is sent and none is
   * parsed from the reply.
   */
  private int blockSize = 512;
  /**
   * 0 when idle, otherwise the running action: 1 for get, 2 for put.
   */
  private int state = 0;

  private InputStream inputStream = null;
  private OutputStream outputStream = null;
  /**
   * Applies only to caller-supplied streams; streams opened from localFile are closed after every
   * transfer regardless.
   */
  private boolean closeStreamAfterTransfer = true;

  /**
   * 65468 is the largest block size that setBlockSize accepts, 65464, plus the 4-byte opcode and
   * block-number header.
   */
  private byte[] receiveBuffer = new byte[65468];
  private byte[] sendBuffer = new byte[65468];
  /**
   * Number of valid bytes in sendBuffer that sendPacket transmits.
   */
  private int sendLength = 0;
  private int receivedLength = 0;

  /**
   * Holds the source port of the first reply in a transfer; it is 0 until then, and later
   * datagrams from other ports are dropped.
   */
  private int lastBlock = 0;
  private TftpListener listener = null;

  private String localFile = "";
  private String remoteFile = "";

  private int retries = 3;
  private int port = 69;
  private int timeoutSeconds = 5;
  /**
   * Set by onDatagram when the reply matching the outstanding packet arrives; sendPacket clears it
   * before each send.
   */
  private boolean ackReceived = false;
  /**
   * Opcode of the last accepted datagram: 3 data, 4 ack, 5 error, 6 option ack.
   */
  private int opcode = 0;
  /**
   * Block number that the next expected reply must carry; it wraps past 65535 to rolloverNumber.
   */
  private int blockNumber = 0;
  private int rolloverNumber = 0;
  private boolean rolloverOption = false;

  /**
   * 1 requests netascii mode; any other value requests octet.
   */
  private int transferMode = 0;

  public TftpClient(Object owner, Object context) throws CertificateException {
    super(owner, context);

    // Owners that implement TftpListener receive start, progress, end and error callbacks; other
    // owners receive none.
    if (owner instanceof TftpListener) {
      this.listener = (TftpListener) owner;
    }

    reset();
  }

  @Override
  public void clear() {
    reset();
  }

  /**
   * Restores every field to its default and allocates fresh buffers, which drops any stream or
   * file set earlier.
   */
  private void reset() {
    state = 0;
    inputStream = null;
    outputStream = null;
    closeStreamAfterTransfer = true;
    receiveBuffer = new byte[65468];
    sendBuffer = new byte[65468];
    sendLength = 0;
    receivedLength = 0;
    lastBlock = 0;
    localFile = "";
    remoteFile = "";

    retries = 3;
    port = 69;
    timeoutSeconds = 5;
    ackReceived = false;
    opcode = 0;
    blockNumber = 0;
    rolloverNumber = 0;
    rolloverOption = false;

    transferMode = 0;

    setTimeout(60);
  }

  public void get() throws CertificateException {
    startTransfer(1);
  }

  public void put() throws CertificateException {
    startTransfer(2);
  }

  /**
   * A non-null stream takes precedence and localFile is cleared; setLocalFile does the reverse.
   */
  public void setOutputStream(OutputStream stream) throws CertificateException {
    outputStream = stream;
    if (stream != null)
      localFile = "";
  }

  public void setInputStream(InputStream stream) throws CertificateException {
    inputStream = stream;
    if (stream != null)
      localFile = "";
  }

  @Override
  protected String config(ConfigOption property) throws CertificateException {
    // Set requests return an empty string and get requests return the current value as text; names
    // not handled here go to the base class. The setters' range checks still apply, so an invalid
    // BlockSize or RollOverNumber throws.
    if (property.nameIs("CloseStreamAfterTransfer")) {
      if (!property.isGet()) {
        closeStreamAfterTransfer = property.booleanValue();
        return "";
      }
      return "" + closeStreamAfterTransfer;
    }
    else if (property.nameIs("TransferMode")) {
      if (property.isGet())
        return "" + getTransferMode();
      setTransferMode(property.intValue());
    }
    else if (property.nameIs("BlockSize")) {
      if (property.isGet())
        return "" + getBlockSize();
      setBlockSize(property.intValue());
    }
    else if (property.nameIs("RollOverNumber")) {
      if (property.isGet())
        return "" + getRolloverNumber();
      setRolloverNumber(property.intValue());
    }
    else if (property.nameIs("SendRolloverOption")) {
      if (property.isGet())
        return "" + isRolloverOption();
      setRolloverOption(property.booleanValue());
    }
    else {
      return super.config(property);
    }
    return "";
  }

  public String getLocalFile() {
    return localFile;
  }

  /**
   * A non-empty path clears both streams so that the file is used; an empty path leaves the
   * streams in place.
   */
  public void setLocalFile(String formatString) {
    localFile = TextUtil.normalize(formatString);
    if (localFile.length() != 0) {
      outputStream = null;
      inputStream = null;
    }
  }

  public void setRemoteFile(String newRemoteFile) {
    // null is stored as an empty string.
    remoteFile = newRemoteFile == null ? "" : newRemoteFile;
  }

  public String getRemoteFile() {
    return remoteFile;
  }

  /**
   * Starts a download as soon as the name is set.
   */
  public void setRemoteFileAndExecute(String newRemoteFile) throws CertificateException {
    setRemoteFile(newRemoteFile);
    get();
  }

  public String getHost() {
    return getRemoteHost();
  }

  public void setRetries(int iRetries) {
    // Negative values become 0, which means each packet is sent once with no retransmit.
    retries = iRetries <= 0 ? 0 : iRetries;
  }

  public int getRetries() {
    return retries;
  }

  public void setTimeoutSeconds(int iSeconds) {
    timeoutSeconds = iSeconds;
  }

  public int getTimeoutSeconds() {
    return timeoutSeconds;
  }

  public void setPort(int newPort) {
    port = newPort;
  }

  public int getPort() {
    return port;
  }

  public int getTransferMode() {
    return transferMode;
  }

  public void setTransferMode(int iMode) {
    transferMode = iMode;
  }

  public boolean isIdle() {
    return state == 0;
  }

  public void startTransfer(int iAction) throws CertificateException {
    performAction(iAction);
  }

  private void performAction(int action) throws CertificateException {
    InputStream soureInputStream = null;
    OutputStream destinationOutputStream = null;
    CertificateException closeError = null;
    int progress = 0;
    long totalBytes = 0;

    // Action 0 cancels instead of starting a transfer.
    if (action == 0) {
      interrupt();
      return;
    }

    // The busy check and the state change happen under lock, so two callers cannot both start a
    // transfer.
    synchronized (lock) {
      if (state != 0)
        throw new CertificateException(130, "Busy performing current action.");
      beginAction();
      state = action;
    }

    // Requests go to the configured server port, 69 by default; onDatagram later switches the
    // remote port to the one the server replies from.
    if (action != 0) {
      setLocalPort(0);
      setRemotePort(port);
      setActive(true);
    }

    try {
      if (action == 2) {
        if (inputStream == null) {
          if (localFile.length() == 0)
            throw new CertificateException(126, "A valid local file must be provided for put operations.");
          try {
            soureInputStream = new BufferedInputStream(new FileInputStream(localFile));
          }
          catch (IOException e) {
            throw new CertificateException(127, "Cannot open local file: " + CertificateException.describe(e));
          }
        }
        else {
          soureInputStream = inputStream;
        }

        // available() serves as the total size for progress; if it throws, the total stays 0 and
        // every progress report is 100.
        try {
          totalBytes = soureInputStream.available();
        }
        catch (Exception e) {
          // size stays unknown (0)
        }

        lastBlock = 0;
        blockNumber = 0;
        sendRequest((byte) 2);

        // The write request is accepted by an option ack or by an ack for block 0; blockNumber is
        // 0 here, so onDatagram flags that ack as the expected reply.
        if ( (opcode != 6)
            && (opcode != 4 || (receiveBuffer[2] * 256 + receiveBuffer[3]) != 0))
          throw new CertificateException(125, "Invalid server response.");

        synchronized (lock) {
          notifyStartTransfer(0);
          notifyTransfer(0, 0, 0, TftpClient.EMPTY_BYTES);
        }

        // Bytes 0 and 1 stay the data opcode for every block; only the block number in bytes 2 and
        // 3 changes.
        sendBuffer[0] = (byte) 0x00;
        sendBuffer[1] = (byte) 3;

        int read = getBlockSize();
        blockNumber = 1;
        // Loops while the last block was full, so a short or empty block ends the upload. With
        // blockSize 512 and a 1024-byte file, blocks 1 and 2 carry 512 bytes each and block 3
        // carries 0.
        while (read == getBlockSize()) {
          sendBuffer[2] = (byte) (blockNumber / 256);
          sendBuffer[3] = (byte) (blockNumber % 256);
          read = 0;

          // Repeats reads until the block is full or the stream ends, because one read may return
          // fewer bytes than requested.
          while (read != getBlockSize()) {
            try {
              int thisRead = soureInputStream.read(sendBuffer, 4 + read, getBlockSize() - read);

              if (thisRead == -1)
                break;
              read += thisRead;
            }
            catch (IOException e) {
              throw new CertificateException(129, "Cannot read from local file: " + CertificateException.describe(e));
            }
          }

          sendLength = 4 + read;
          sendPacket(true);

          // sendPacket returns only after an error, an option ack or a reply carrying the current
          // block number; anything but an ack here aborts the upload.
          if (opcode != 4)
            throw new CertificateException(125, "Invalid server response.");

          byte[] blockData = new byte[read];
          System.arraycopy(sendBuffer, 4, blockData, 0, read);

          synchronized (lock) {
            // Progress counts the bytes sent so far against totalBytes; block 2 with 512 bytes of
            // a 1024-byte file gives (512+512)*100/1024 = 100.
            progress = totalBytes == 0 ? 100 : (int) ( (long) ( (blockNumber - 1) * getBlockSize() + read)
                                                      * 100 / totalBytes);
            notifyTransfer(0, (blockNumber - 1) * getBlockSize() + read, progress, blockData);

            waitForEvent(1);
          }

          // Advances only after the block is acknowledged, so the next ack is matched against the
          // new number.
          incrementBlockNumber();
        }

        synchronized (lock) {
          notifyEndTransfer(0);
        }
      }
      else if (action == 1) {

        if (outputStream == null) {
          if (localFile.length() == 0)
            throw new CertificateException(126, "A valid local file must be provided for put operations.");
          try {
            destinationOutputStream = new BufferedOutputStream(new FileOutputStream(localFile));
          }
          catch (IOException e) {
            throw new CertificateException(127, "Cannot open local file: " + CertificateException.describe(e));
          }
        }
        else {
          destinationOutputStream = outputStream;
        }

        // blockNumber 1 makes the first data block count as the reply to the read request.
        lastBlock = 0;
        blockNumber = 1;
        sendRequest((byte) 1);

        // An option ack is acknowledged with block 0; sendAck then moves blockNumber to 1 and
        // waits for the first data block.
        if (opcode == 6) {
          blockNumber = 0;
          sendAck(true);
        }

        if (opcode != 3)
          throw new CertificateException(123, "Wrong response from server.");

        synchronized (lock) {
          notifyStartTransfer(1);
          notifyTransfer(1, 0, 0, TftpClient.EMPTY_BYTES);
        }

        int size = 0;
        do {
          // Data starts after the 4-byte header; a 516-byte packet with blockSize 512 holds 512
          // bytes of data.
          size = receivedLength - 4;

          byte[] blockData;

          if (destinationOutputStream != null) {
            try {
              destinationOutputStream.write(receiveBuffer, 4, size);
              blockData = TftpClient.EMPTY_BYTES;
            }
            catch (IOException e) {
              throw new CertificateException(128, "Cannot write to local file: " + CertificateException.describe(e));
            }
          }
          else {
            blockData = new byte[size];
            System.arraycopy(receiveBuffer, 4, blockData, 0, size);
          }


          synchronized (lock) {
            // Bytes so far are the full blocks before this one plus its size: block 3 with 200
            // bytes and blockSize 512 gives 1224. Progress is always reported as 100 because no
            // total is known.
            notifyTransfer(1, (blockNumber - 1) * getBlockSize() + size, 100, blockData);
          }

          // a short block ends the transfer
          if (size < getBlockSize()) {
            // The final ack is sent once without waiting for a reply; the return still runs the
            // finally block.
            sendAck(false);
            synchronized (lock) {
              notifyEndTransfer(1);
            }
            return;
          }

          // Acknowledges this block, advances blockNumber and waits for the next data packet; any
          // reply other than data ends the loop and throws.
          sendAck(true);

        }
        while (opcode == 3);

        throw new CertificateException(123, "Wrong response from server.");
      }
    }
    finally {
      // Streams opened here are always closed, and caller streams only when
      // closeStreamAfterTransfer is set. An output close failure is thrown after the state is
      // reset, replacing any exception already leaving the try block; input close failures are
      // ignored.
      if ( (outputStream == null || closeStreamAfterTransfer) && destinationOutputStream != null) {
        try {
          destinationOutputStream.close();
        }
        catch (IOException e) {
          closeError = new CertificateException(128, "Cannot write to local file: " + CertificateException.describe(e));
        }
      }

      if ( (inputStream == null || closeStreamAfterTransfer) && soureInputStream != null) {
        try {
          soureInputStream.close();
        }
        catch (IOException e) {
        }
      }
      // state returns to 0 on every exit path, so a failed transfer does not block the next one.
      setActive(false);
      synchronized (lock) {
        state = 0;
        doEvents();
      }
      if (closeError != null)
        throw closeError;
    }
  }

  /**
   * Appends name, NUL, decimal value, NUL at sendLength; blksize with 1024 adds 13 bytes.
   */
  private void addOption(String name, int value) {
    byte[] tmp = TextUtil.getBytes(name);
    System.arraycopy(tmp, 0, sendBuffer, sendLength, tmp.length);
    sendLength += tmp.length;
    sendBuffer[sendLength++] = 0;

    tmp = TextUtil.getBytes("" + value);
    System.arraycopy(tmp, 0, sendBuffer, sendLength, tmp.length);
    sendLength += tmp.length;
    sendBuffer[sendLength++] = 0;
  }

  /**
   * Builds the opcode, the remote file name, a NUL, the mode name, a NUL and any options from the
   * start of sendBuffer, then waits for the first reply.
   */
  void sendRequest(byte op) throws CertificateException {
    sendLength = 0;
    sendBuffer[sendLength++] = (byte) 0;
    sendBuffer[sendLength++] = op;

    byte[] fn = TextUtil.getBytes(remoteFile);
    System.arraycopy(fn, 0, sendBuffer, sendLength, fn.length);
    sendLength += fn.length;
    sendBuffer[sendLength++] = 0;

    byte[] mode = TextUtil.getBytes(getTransferMode() == 1 ? "netascii" : "octet");
    System.arraycopy(mode, 0, sendBuffer, sendLength, mode.length);
    sendLength += mode.length;
    sendBuffer[sendLength++] = 0;

    // Options are added only when they differ from the defaults: blksize when the size is not 512,
    // rollover when that option is enabled.
    if (512 != getBlockSize())
      addOption("blksize", getBlockSize());
    if (isRolloverOption())
      addOption("rollover", getRolloverNumber());
    sendPacket(true);

    // An error reply carries its code in bytes 2 and 3 and a NUL-terminated message from byte 4;
    // the length passed here excludes that terminator.
    if (opcode == 5) {
      String errmsg = "Server error. [" + TextUtil.readInt(receiveBuffer, 2, 2) + "] ";
      errmsg += TextUtil.readString(receiveBuffer, 4, receivedLength - 4 - 1) + ".";
      throw new CertificateException(124, errmsg);
    }
  }

  /**
   * Sends an ack carrying the current blockNumber, then advances it so that onDatagram accepts the
   * next data block as the reply.
   */
  void sendAck(boolean waitForData) throws CertificateException {
    sendLength = 0;
    sendBuffer[sendLength++] = (byte) 0;
    sendBuffer[sendLength++] = (byte) 4;
    sendBuffer[sendLength++] = (byte) (blockNumber / 256);
    sendBuffer[sendLength++] = (byte) (blockNumber % 256);
    incrementBlockNumber();
    sendPacket(waitForData);

    if (!waitForData)
      return;

    if (opcode == 5) {
      String errmsg = "Server error. [" + TextUtil.readInt(receiveBuffer, 2, 2) + "] ";
      errmsg += TextUtil.readString(receiveBuffer, 4, receivedLength - 4) + ".";
      throw new CertificateException(124, errmsg);
    }
  }

  // resends the packet until a reply arrives or the retries run out
  void sendPacket(boolean waitForData) throws CertificateException {
    long timeref = 0;
    int iRetries = retries;

    try {
      ackReceived = false;
      send(sendBuffer, 0, sendLength);
      setListening(true);

      if (ackReceived)
        waitForEvent(1);

      if (!waitForData)
        return;

      // With retries 3 and timeoutSeconds 5, the packet is sent up to four times, at about 0, 5,
      // 10 and 15 seconds, and the timeout error is thrown after about 20 seconds without a
      // matching reply.
      timeref = System.currentTimeMillis() + timeoutSeconds * 1000;

      // The signal in onDatagram can end the wait early; the clock check decides whether a resend
      // is due.
      while (ackReceived == false) {

        doEvents();

        synchronized (lock) {
          waitForEvent(timeoutSeconds * 1000 + 1);
        }

        if (System.currentTimeMillis() >= timeref) {
          if (ackReceived || iRetries <= 0)
            break;
          send(sendBuffer, 0, sendLength);
          timeref = System.currentTimeMillis() + timeoutSeconds * 1000;
          iRetries--;
        }
      }

      if (!ackReceived) {
        throw new CertificateException(201, "Timeout.");
      }
    }
    finally {
      // Listening is turned off on every exit, including a timeout.
      setListening(false);
    }
  }

  @Override
  public void onDatagram(byte[] sData, String from, int fromport) {
    // Datagrams from any host other than the remote host are ignored without an error.
    if (!from.equals(getRemoteHost())) {
      return;
    }

    // Anything longer than one block plus its 4-byte header is rejected.
    if (sData.length > getBlockSize() + 4) {
      onError(122, "Packet too large.");
      return;
    }

    // The first reply fixes the peer port and redirects sends there; replies from any other port
    // in the same transfer are dropped.
    if (lastBlock != 0 && lastBlock != fromport)
      return;
    else if (lastBlock != fromport) {
      lastBlock = fromport;
      try {
        setRemotePort(fromport);
      }
      catch (CertificateException err) {
      }
    }

    receivedLength = sData.length;
    System.arraycopy(sData, 0, receiveBuffer, 0, receivedLength);
    opcode = TextUtil.readInt(receiveBuffer, 0, 2);

    // A reply counts when it is an error, an option ack, or its bytes 2 and 3 equal the block
    // number being waited for.
    ackReceived = opcode == 5
        || blockNumber == TextUtil.readInt(receiveBuffer, 2, 2) || opcode == 6;

    // With a non-default block size, the option ack must start with the 7-character name blksize
    // at offset 2 and a NUL at offset 9, followed by up to five digits from offset 10; the digits
    // 1428 set the block size to 1428.
    if (512 != getBlockSize() && opcode == 6) {
      String type = TextUtil.extractString(receiveBuffer, 2,
                         7);
      if (TextUtil.equalsIgnoreCase(type, "blksize")) {
        byte[] blkSize = new byte[5];
        int cursor = 0;
        for (int i = 0; i < 5; i++) {
          if (receiveBuffer[10 + i] == (byte) 0x00)
            break;

          cursor++;
          blkSize[i] = receiveBuffer[10 + i];
        }

        // A value that does not parse or falls outside 8 to 65464 reports error 131 and returns
        // before the signal step.
        try {
          setBlockSize(Integer.parseInt(TextUtil.extractString(blkSize, 0, cursor)));
        }
        catch (Exception e) {
          onError(131, "Unknown blocksize number.");
          return;
        }
      }
      else {
        onError(131, "Unknown blocksize ack package.");
        return;
      }
    }

    // Stops listening and wakes sendPacket, which is waiting on lock.
    if (ackReceived) {
      setListening(false);
      SocketUtils.signal(lock);
    }
  }

  public void notifyStartTransfer(int dir) {
    if (null != listener)
      listener.fireStartTransfer(dir);
  }

  public void notifyTransfer(int dir, int bytesTransferred, int percentDone, byte[] text) {
    if (null != listener)
      listener.fireTransfer(dir, bytesTransferred, percentDone, text);
  }

  public void notifyEndTransfer(int dir) {
    if (null != listener)
      listener.fireEndTransfer(dir);
  }

  @Override
  public void onError(int errorCode, String description) {
    if (null != listener)
      listener.fireError(errorCode, description);
  }

  public int getBlockSize() {
    return blockSize;
  }

  public void setBlockSize(int iBlockSize) {
    // The upper limit keeps one block plus its header within the 65468-byte buffers.
    if (iBlockSize > 65464 || iBlockSize < 8)
      throw new CertificateException("Block size must be between 8 and 65464 .");
    blockSize = iBlockSize;
  }

  public int getRolloverNumber() {
    return rolloverNumber;
  }

  public void setRolloverNumber(int number) {
    if (number != 0 && number != 1)
      throw new CertificateException("RollOverNumber must be 1 or 0 ");
    rolloverNumber = number;
  }

  public boolean isRolloverOption() {
    return rolloverOption;
  }

  public void setRolloverOption(boolean enabled) {
    rolloverOption = enabled;
  }

  private void incrementBlockNumber() {
    // Past 65535 the block number wraps to rolloverNumber, so an increment from 65535 gives 0 or
    // 1.
    blockNumber++;
    if (blockNumber > 65535)
      blockNumber = getRolloverNumber();
  }
}
