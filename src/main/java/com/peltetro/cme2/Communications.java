package com.peltetro.cme2;

import com.peltetro.cmebase.AmplifierCmdUtils;
import com.peltetro.cmebase.CommCommand;
import com.peltetro.util.AmplifierConstants;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/*
The byte stream to the IO module: a TCP connection to "host:port".
One sender thread sends the queued commands in order and waits for each
reply; no reply within the comm timeout is a comm error.
*/

public class Communications extends Thread
{
  private String m_deviceName;
  private Socket m_socket;
  private DataInputStream m_input;
  private OutputStream m_output;
  private LinkedBlockingQueue m_sendQueue = new LinkedBlockingQueue();
  /**
   * Used both as the connect timeout and as the read timeout for each reply.
   */
  private int m_timeout = 1000;   // millisec
  private int m_nodeId;
  private boolean m_errorReported;
  private ParamUpdater m_paramUpdater;

  public Communications(String deviceName)
  {
    super("Communications");
    m_deviceName = deviceName;
    // Daemon, so this thread does not keep the program running. It starts here, before any
    // connect.
    setDaemon(true);
    start();
  }

  /**************************************************************************
  * Opens (again) the connection to the module.
  **************************************************************************/

  public synchronized boolean connect()
  {
    close();
    try
    {
      // The port follows the last colon. A name without a colon, or with a bad port, throws, and
      // connect returns false.
      int colon = m_deviceName.lastIndexOf(':');
      m_socket = new Socket();
      m_socket.connect(new InetSocketAddress(m_deviceName.substring(0, colon),
                       Integer.parseInt(m_deviceName.substring(colon + 1))), m_timeout);
      m_socket.setSoTimeout(m_timeout);
      m_input = new DataInputStream(m_socket.getInputStream());
      m_output = m_socket.getOutputStream();
      // On a fresh connection the next comm error is reported as new again.
      m_errorReported = false;
      return true;
    }
    catch(IOException | RuntimeException e)
    {
      return false;
    }
  }

  public boolean connect(int nodeId)
  {
    setNodeId(nodeId);
    return connect();
  }

  // returns the operating mode, Short.MIN_VALUE when the module can't be reached
  public short connect(String deviceName, int nodeId, int baudRate)
  {
    // Returns 0 once connected.
    return connect(nodeId) ? 0 : Short.MIN_VALUE;
  }

  public synchronized void close()
  {
    try
    {
      if(m_socket != null)
        m_socket.close();
    }
    catch(IOException ioe) {}
    m_socket = null;
  }

  public void send(CommCommand cmd)
  {
    m_sendQueue.add(cmd);
  }

  /**************************************************************************
  * Sends a command and waits for its reply; true when the module accepted it.
  **************************************************************************/

  public boolean sendAndWait(CommCommand cmd)
  {
    cmd.setLocalUpdatable(false);
    send(cmd);
    // Blocks until this object's own thread completes the command, so calling it from that thread
    // would never return.
    return cmd.waitForReply();
  }

  // sends a command that gets no reply (reset)
  public synchronized void sendTxOnlyCmd(CommCommand cmd)
  {
    try
    {
      if(m_socket == null)
        connect();
      // Written outside the queue. This method and transfer share the lock, so these bytes never
      // land inside another command's exchange.
      m_output.write(cmd.getPacket());
    }
    catch(IOException | RuntimeException e) {}
  }

  public void flushSendQueue()
  {
    CommCommand cmd;
    while((cmd = (CommCommand)m_sendQueue.poll()) != null)
      cmd.setReply(0, new byte[0], true);
  }

  // drops bytes the module sent that no command waits for
  public synchronized void flushPort()
  {
    try
    {
      // Skips only bytes already received.
      m_input.skip(m_input.available());
    }
    catch(IOException | RuntimeException e) {}
  }

  /**************************************************************************
  * Clears the reset bit the module latches in its CAN status.
  **************************************************************************/

  public boolean clearResetCondition(int nodeId)
  {
    CommCommand cmd = new CommCommand();
    // Parameter 24 is CAN Status.
    cmd.buildPacket((byte)nodeId, CommCommand.OPCODE_SET, AmplifierCmdUtils.formatIoVarData(
                    (short)0, (byte)0, (short)24, AmplifierConstants.CAN_STATUS_RESET_BIT));
    return sendAndWait(cmd);
  }

  public void run()
  {
    while(true)
    {
      CommCommand cmd;
      try
      {
        cmd = (CommCommand)m_sendQueue.take();
      }
      catch(InterruptedException ie)
      {
        return;
      }
      try
      {
        transfer(cmd);
        if(m_paramUpdater != null)
          m_paramUpdater.commandComplete(cmd);
      }
      catch(IOException | RuntimeException e)
      {
        // nothing more is exchanged on this connection: a late reply
        // would be taken for the reply to a later command
        close();
        cmd.setReply(0, new byte[0], true);
        flushSendQueue();
        // Only the first error since the last connect is reported as new.
        MainApplication.progMgr.commError(!m_errorReported);
        m_errorReported = true;
      }
    }
  }

  private synchronized void transfer(CommCommand cmd) throws IOException
  {
    byte [] header = new byte[4];
    m_output.write(cmd.getPacket());
    // Reply header: byte 2 is the word count and byte 3 the error code. Example: a count of 3
    // reads 6 data bytes. A read timeout throws and ends in a comm error.
    m_input.readFully(header);
    byte [] data = new byte[2 * (header[2] & 0xff)];
    m_input.readFully(data);
    cmd.setReply(header[3] & 0xff, data, false);
  }

  public void setParamUpdater(ParamUpdater paramUpdater)
  {
    m_paramUpdater = paramUpdater;
  }

  public synchronized void setTimeout(int timeout)
  {
    // Also used by later connects.
    m_timeout = timeout;
    try
    {
      if(m_socket != null)
        m_socket.setSoTimeout(timeout);
    }
    catch(IOException ioe) {}
  }

  public int getTimeout() { return m_timeout; }
  public String getDeviceName() { return m_deviceName; }
  public void setNodeId(int nodeId) { m_nodeId = nodeId; }
  public int getNodeId() { return m_nodeId; }
  public int getAmplifierBaudRate() { return 0; }
}
