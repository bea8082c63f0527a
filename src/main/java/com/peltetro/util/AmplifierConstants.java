package com.peltetro.util;

/*
CAN network constants shown on the Control & Status tab.
*/

public class AmplifierConstants
{
  // index = CAN bit rate code (parameter 25, bit rate configuration values)
  public static final String [] canBitRateStrings = {"1 Mbit/s", "800 kbit/s", "500 kbit/s",
    "250 kbit/s", "125 kbit/s", "50 kbit/s", "20 kbit/s"};

  // bits 0-1 of the CAN status
  public static final String [] CAN_STATES = {"CANopen Interface Disabled", "Pre-Operational",
    "Operational", "Stopped"};

  // error bits of the CAN status (within 0x1f30) and their text
  public static final int [] m_CANerrorMaskArray = {0x0010, 0x0020, 0x0100, 0x0200, 0x0400,
    0x0800, 0x1000};

  public static final String [] m_CANerrorStrings = {"CAN error passive", "CAN bus off",
    "Reset occurred", "Receive overflow", "Transmit overflow", "Node guarding error",
    "Heartbeat error"};

  // CAN status bit latched by a reset of the module
  public static final short CAN_STATUS_RESET_BIT = 0x0100;
}
