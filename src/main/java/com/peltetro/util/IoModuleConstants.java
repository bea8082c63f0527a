package com.peltetro.util;

/*
Constants of the CAN IO module: its banks, their labels and line masks.
*/

public class IoModuleConstants
{
  public static final short dioBankCount = 10;
  public static final short analogIoBankCount = 12;

  public static final String [] DIOBankLabelsArray = {"Bank A", "Bank B", "Bank C", "Bank D",
    "Bank E", "Bank F", "Bank G", "Bank H", "Bank I", "Bank J"};

  public static final String [] AnalogBankLabelsArray = {"Analog Input 0", "Analog Input 1",
    "Analog Input 2", "Analog Input 3", "Analog Input 4", "Analog Input 5", "Analog Input 6",
    "Analog Input 7", "Analog Input 8", "Analog Input 9", "Analog Input 10", "Analog Input 11"};

  public static final String [] PWMBankLabelsArray = {"Bank A", "Bank B"};

  public static final int [] inputLineMasks = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};

  // bit rate index for each value of the bit rate input lines (4 bits each)
  public static final int [] BITRATE_VALUE_MASKS = {0x000F, 0x00F0, 0x0F00, 0xF000};

  /**************************************************************************
  * Returns the number of banks a parameter is held in: 10 digital banks,
  * 12 analog inputs or 12 PWM outputs; 1 for the other parameters.
  **************************************************************************/

  public static int getBankCount(short paramId)
  {
    if(paramId >= 32 && paramId <= 47 && paramId != 39)
      return dioBankCount;
    if((paramId >= 65 && paramId <= 67) || (paramId >= 80 && paramId <= 83))
      return analogIoBankCount;
    return 1;
  }

  public static boolean isBankedIoParam(short paramId)
  {
    return getBankCount(paramId) > 1;
  }
}
