package com.peltetro.cmebase;

import com.peltetro.util.Utility;

import org.junit.Test;

import static org.junit.Assert.*;

/*
The Parameter rules the screens rest on: validation, units and decimals,
banks, and the word forms of numbers and text.
*/

public class ParameterTest
{
  Parameter debounce = new Parameter((short)40, "Debounce Time 0", Parameter.TYPE_UWORD, 10, 0, 10000);
  Parameter scale = new Parameter((short)66, "Analog Input Scale", Parameter.TYPE_FLOAT, 12, -100000, 100000);

  @Test
  public void validationRefusesNonNumbersFractionsAndValuesOutOfRange()
  {
    assertNull(debounce.isValid("20", (short)36, false));
    assertTrue(debounce.isValid("2.5", (short)36, false).contains("whole number"));
    assertTrue(debounce.isValid("10001", (short)36, false).contains("from 0 to 10000"));
    assertTrue(scale.isValid("abc", (short)93, true).contains("not a number"));
    assertNull(scale.isValid("-1.25", (short)93, true));
    assertNotNull(new Parameter((short)19, "Name", Parameter.TYPE_STRING, 1, 0, 4).isValid("Press", (short)0, false));
  }

  @Test
  public void setDataCarriesBankFlagIdAndValueWords()
  {
    short [] words = Utility.getShorts(scale.formatIoSetCmdData((short)3, "1.5", (short)93));
    assertArrayEquals(new short[] {0x0300, 66, 0x3fc0, 0}, words);
    assertNull(debounce.formatIoSetCmdData((short)0, "-1", (short)36));
    assertNotNull(debounce.getLastError());
  }

  @Test
  public void localValuesAreKeptPerBankAndShownInTheirUnits()
  {
    scale.setLocalWords(3, new short[] {0x3fc0, 0});
    assertEquals("1.500", scale.getLocal(3, (short)93));
    assertEquals("1.5", scale.getLocal(3, (short)0));
    assertEquals("0.0", scale.getLocal(4, (short)0));
    assertNull(debounce.setLocal("5000", 2));
    assertEquals("5000", debounce.getLocal(2, (short)0));
    assertNotNull(debounce.setLocal("x", 2));
    assertEquals("5000", debounce.getLocal(2, (short)0));
  }

  @Test
  public void textAndLongValuesRoundTrip()
  {
    Parameter name = new Parameter((short)19, "Name", Parameter.TYPE_STRING, 1, 0, 40);
    name.setLocal("Press 7", 0);
    assertEquals("Press 7", name.getLocal(0, (short)0));
    Parameter serial = new Parameter((short)0, "Serial", Parameter.TYPE_LONG, 1, 0, Integer.MAX_VALUE);
    serial.setLocalWords(0, new short[] {0x00bc, 0x614e});
    assertEquals("12345678", serial.getLocal((short)0, 0));
  }
}
