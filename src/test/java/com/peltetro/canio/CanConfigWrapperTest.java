/*
 * Checks that a bit-rate code is stored for an input combination and that input-line states map to
 * a rate string.
 */
package com.peltetro.canio;

import org.junit.Test;

import static org.junit.Assert.*;

/*
The bit-rate rules of the CAN configuration words.
*/

public class CanConfigWrapperTest
{
  @Test
  public void bitRateInputsSelectAConfiguredRateOrTheRateItself()
  {
    CanConfigWrapper cfg = new CanConfigWrapper(0, 0);
    cfg.setNumBitRateInputs(2);
    cfg.setBitRateValue(2, 4);
    // The test expects code 4 for combination 2 in the third nibble, 0x0400.
    assertEquals(0x0400, cfg.getBitRateConfig());
    assertEquals("125 kbit/s", cfg.getBitRateFromInputs(0x80));
    assertEquals("1 Mbit/s", cfg.getBitRateFromInputs(0x00));
    cfg.setNumBitRateInputs(3);
    assertEquals("500 kbit/s", cfg.getBitRateFromInputs(0x40));
    assertEquals("N/A", cfg.getBitRateFromInputs(0xe0));
  }
}
