package com.peltetro.cmebase;

import com.peltetro.util.Utility;

/*
One command to the IO module and, once it completed, its reply.

Packet: node id, checksum, number of data words, opcode, then the data
words (big-endian). The reply has 0, checksum, word count, error code.
Variable commands (get, set, copy) start their data with the IO bank,
a flag byte (16 = flash) and the parameter id.
*/

public class CommCommand
{
  public static final byte OPCODE_GET = 12;
  public static final byte OPCODE_SET = 13;
  public static final byte OPCODE_COPY = 14;
  public static final byte OPCODE_CVM = 20;
  public static final byte FLASH_FLAG = 16;

  private byte m_nodeId;
  private byte m_opcode;
  private byte [] m_txData = new byte[0];
  private byte [] m_rxData = new byte[0];
  private int m_errorCode;
  private boolean m_failed;
  private boolean m_done;
  private String m_commandName = "";
  private long m_uniqueId;
  private short m_parameterId = -1;
  private short m_units;
  private boolean m_localUpdatable = true;

  /**************************************************************************
  * Sets the command's address, opcode and data.
  **************************************************************************/

  public void buildPacket(byte nodeId, byte opcode, byte [] data)
  {
    m_nodeId = nodeId;
    m_opcode = opcode;
    // Null data becomes an empty array, and the packet is then only the 4-byte header.
    m_txData = data == null ? new byte[0] : data;
  }

  /**************************************************************************
  * The bytes sent to the module.
  **************************************************************************/

  public byte [] getPacket()
  {
    byte [] packet = new byte[4 + m_txData.length];
    packet[0] = m_nodeId;
    // Word count. Example: 6 data bytes give 3 and a 10-byte packet.
    packet[2] = (byte)(m_txData.length / 2);
    packet[3] = m_opcode;
    System.arraycopy(m_txData, 0, packet, 4, m_txData.length);
    // Computed last, over the finished packet.
    packet[1] = checksum(packet);
    return packet;
  }

  public static byte checksum(byte [] packet)
  {
    // 0x5A XORed with every byte except byte 1, the checksum itself. Example: {5, x, 0, 12} gives
    // 0x5A^5^0^12 = 0x53.
    byte sum = 0x5A;
    for(int i = 0; i < packet.length; i++)
      if(i != 1)
        sum ^= packet[i];
    return sum;
  }

  /**************************************************************************
  * Stores the reply (or the failure) and wakes a thread waiting for it.
  **************************************************************************/

  public synchronized void setReply(int errorCode, byte [] rxData, boolean failed)
  {
    m_errorCode = errorCode;
    m_rxData = rxData;
    m_failed = failed;
    m_done = true;
    // Wakes every thread in waitForReply. Once set, the command stays done.
    notifyAll();
  }

  public synchronized boolean waitForReply()
  {
    while(!m_done)
    {
      try { wait(); } catch(InterruptedException ie) { return false; }
    }
    // True only when a reply came (not failed) with error code 0. An interrupt returns false.
    return !m_failed && m_errorCode == 0;
  }

  public boolean isVariableCommand()
  {
    return m_opcode == OPCODE_GET || m_opcode == OPCODE_SET || m_opcode == OPCODE_COPY;
  }

  public boolean isSetCommand()
  {
    return m_opcode == OPCODE_SET;
  }

  public boolean isCvmCommand()
  {
    return m_opcode == OPCODE_CVM;
  }

  public boolean isFlashCommand()
  {
    // Byte 1 of the data is the flag byte.
    return m_txData.length > 1 && m_txData[1] == FLASH_FLAG;
  }

  public short getIOBank()
  {
    // Byte 0, read unsigned; no data gives bank 0.
    return m_txData.length > 0 ? (short)(m_txData[0] & 0xff) : 0;
  }

  // value words a set command sends, after the bank/flag and id words
  public short [] getTxValue()
  {
    short [] words = Utility.getShorts(m_txData);
    // Example: 4 data words give the last 2. Two words or fewer give an empty array.
    short [] value = new short[Math.max(0, words.length - 2)];
    System.arraycopy(words, words.length - value.length, value, 0, value.length);
    return value;
  }

  public byte getOpcode() { return m_opcode; }
  public byte [] getRawRxData() { return m_rxData; }
  public int getErrorCode() { return m_errorCode; }
  public String getCommandName() { return m_commandName; }
  public void setCommandName(String name) { m_commandName = name; }
  public long getUniqueId() { return m_uniqueId; }
  public void setUniqueId(long uniqueId) { m_uniqueId = uniqueId; }
  public short getParameterId() { return m_parameterId; }
  public void setParameterID(short parameterId) { m_parameterId = parameterId; }
  public short getUnits() { return m_units; }
  public void setUnits(short units) { m_units = units; }
  public boolean isLocalUpdatable() { return m_localUpdatable; }
  public void setLocalUpdatable(boolean updatable) { m_localUpdatable = updatable; }
}
