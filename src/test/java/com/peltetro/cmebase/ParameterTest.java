/*
 * Builds two Parameter objects and checks a set command that is accepted, compared word by word,
 * and a value that is rejected, which yields null and leaves an error.
 */
package com.peltetro.cmebase;

import com.peltetro.util.Utility;

import org.junit.Test;

import static org.junit.Assert.*;

/*
The data words of a set command that Parameter builds for a bank.
*/

public class ParameterTest
{
  Parameter debounce = new Parameter((short)40, "Debounce Time 0", Parameter.TYPE_UWORD, 10, 0, 10000);
  Parameter scale = new Parameter((short)66, "Analog Input Scale", Parameter.TYPE_FLOAT, 12, -100000, 100000);

  @Test
  public void setDataCarriesBankFlagIdAndValueWords()
  {
    short [] words = Utility.getShorts(scale.formatIoSetCmdData((short)3, "1.5", (short)93));
    // 1.5 as a float has the bits 0x3FC00000, which appear high word first, and the expected first
    // word 0x0300 carries bank 3 in its high byte.
    assertArrayEquals(new short[] {0x0300, 66, 0x3fc0, 0}, words);
    assertNull(debounce.formatIoSetCmdData((short)0, "-1", (short)36));
    assertNotNull(debounce.getLastError());
  }
}
