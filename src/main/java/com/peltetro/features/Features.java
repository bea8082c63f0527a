/*
 * Describes the connected IO module from the hardware type and firmware version given to the
 * constructor. buildHashMap fills the parameter map, and getHashMap returns an empty map until it
 * has run. It clears the map and adds one Parameter per id, keyed by HashMapKey, taking each
 * parameter's bank count from IoModuleConstants.getBankCount. getToCCXKeyList gives keys for the
 * ids that are saved to disk and flash. isAmpCvmCapable compares the firmware version with the
 * first CVM version.
 */
package com.peltetro.features;

import com.peltetro.cmebase.HashMapKey;
import com.peltetro.cmebase.Parameter;
import com.peltetro.util.IoModuleConstants;

import java.util.HashMap;
import java.util.LinkedList;

/*
What the connected IO module offers: its parameters and whether it runs
CVM programs, built from the hardware type and firmware version it reports.
*/

public class Features
{
  /**
   * Ids 40 to 47; buildHashMap names them Debounce Time 0 to 7 by their position in this array.
   */
  public static final short [] CAN_IO_DEBOUNCE_INPUT_PARAM_IDS_ARRAY = {40, 41, 42, 43, 44, 45, 46, 47};

  // first firmware version with the CVM (on-board control program)
  public static final short CVM_FIRMWARE_VERSION = 0x0200;

  // settings saved to disk and flash, plus model number and hardware type for reference
  private static final short [] TO_CCX_IDS = {1, 3, 19, 21, 22, 30, 31, 32, 33, 34, 35, 36, 37,
    38, 40, 41, 42, 43, 44, 45, 46, 47, 66, 67, 82, 83};

  /**
   * Keys are HashMapKey, values Parameter.
   */
  private HashMap m_hashMap = new HashMap();
  private short m_hardwareType;
  private short m_firmwareVersion;
  private int m_networkType;

  public Features(short hardwareType, short firmwareVersion)
  {
    m_hardwareType = hardwareType;
    m_firmwareVersion = firmwareVersion;
  }

  /**************************************************************************
  * Builds the IO module's parameters: id, name, type, range.
  **************************************************************************/

  public void buildHashMap()
  {
    // Clearing first lets buildHashMap be called again without leaving entries from an earlier
    // build.
    m_hashMap.clear();
    add(0, "Serial Number", Parameter.TYPE_LONG, 0, Integer.MAX_VALUE);
    add(1, "Model Number", Parameter.TYPE_STRING, 0, 40);
    add(2, "Manufacturing Date", Parameter.TYPE_STRING, 0, 40);
    add(3, "Hardware Type", Parameter.TYPE_UWORD, 0, 0xffff);
    add(16, "Firmware Version", Parameter.TYPE_WORD, Short.MIN_VALUE, Short.MAX_VALUE);
    add(19, "IO Module Name", Parameter.TYPE_STRING, 0, 40);
    add(21, "CAN Node ID Configuration", Parameter.TYPE_UWORD, 0, 0xffff);
    add(22, "CAN Bit Rate Configuration", Parameter.TYPE_UWORD, 0, 0xffff);
    add(23, "CAN Node ID", Parameter.TYPE_UWORD, 0, 127);
    add(24, "CAN Status", Parameter.TYPE_WORD, Short.MIN_VALUE, Short.MAX_VALUE);
    add(25, "CAN Bit Rate", Parameter.TYPE_UWORD, 0, 7);
    add(30, "PWM Period Bank A", Parameter.TYPE_LONG, 1000, 10000000);
    add(31, "PWM Period Bank B", Parameter.TYPE_LONG, 1000, 10000000);
    add(32, "IO Bank Direction", Parameter.TYPE_UWORD, 0, 1);
    add(33, "Pull Up", Parameter.TYPE_UWORD, 0, 0xff);
    add(34, "Open Drain", Parameter.TYPE_UWORD, 0, 0xff);
    add(35, "Fault State", Parameter.TYPE_UWORD, 0, 0xff);
    add(36, "Invert", Parameter.TYPE_UWORD, 0, 0xff);
    add(37, "Line States", Parameter.TYPE_UWORD, 0, 0xff);
    add(38, "Fault Enable", Parameter.TYPE_UWORD, 0, 0xff);
    // Each debounce time is limited to 0 to 10000.
    for(int i = 0; i < CAN_IO_DEBOUNCE_INPUT_PARAM_IDS_ARRAY.length; i++)
      add(CAN_IO_DEBOUNCE_INPUT_PARAM_IDS_ARRAY[i], "Debounce Time " + i, Parameter.TYPE_UWORD, 0, 10000);
    // The scaled input value allows ±1e9, a much wider range than its scale and offset (±100000).
    add(65, "Analog Input Scaled Value", Parameter.TYPE_FLOAT, -1e9, 1e9);
    add(66, "Analog Input Scale", Parameter.TYPE_FLOAT, -100000, 100000);
    add(67, "Analog Input Offset", Parameter.TYPE_FLOAT, -100000, 100000);
    add(80, "PWM Raw Output", Parameter.TYPE_LONG, Integer.MIN_VALUE, Integer.MAX_VALUE);
    add(81, "PWM Output Value", Parameter.TYPE_FLOAT, 0, 100);
    add(82, "PWM Output Scale", Parameter.TYPE_FLOAT, -100000, 100000);
    add(83, "PWM Output Offset", Parameter.TYPE_FLOAT, -100000, 100000);
  }

  private void add(int id, String name, int type, double min, double max)
  {
    // Ids are narrowed to short, and the bank count depends only on the id: 33 gets 10 banks, 66
    // gets 12 and 23 gets 1.
    m_hashMap.put(new HashMapKey((short)id), new Parameter((short)id, name, type,
                  IoModuleConstants.getBankCount((short)id), min, max));
  }

  /**
   * Returns the map itself rather than a copy, so a later buildHashMap changes what callers hold.
   */
  public HashMap getHashMap()
  {
    return m_hashMap;
  }

  public LinkedList getToCCXKeyList()
  {
    // Builds new keys on each call; because HashMapKey compares and hashes by id alone, they find
    // the entries that buildHashMap stored.
    LinkedList keys = new LinkedList();
    for(int i = 0; i < TO_CCX_IDS.length; i++)
      keys.add(new HashMapKey(TO_CCX_IDS[i]));
    return keys;
  }

  public boolean isAmpCvmCapable()
  {
    // The mask makes the comparison unsigned: version 0x9000 is negative as a short but 36864
    // after masking, which is at least 0x0200 (512).
    return (m_firmwareVersion & 0xffff) >= CVM_FIRMWARE_VERSION;
  }

  // the IO module always has its CAN interface
  public boolean isCanCapable()
  {
    return true;
  }

  public void setNetworkType(int networkType)
  {
    m_networkType = networkType;
  }

  public short getHardwareType()
  {
    return m_hardwareType;
  }
}
