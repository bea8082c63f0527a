package com.peltetro.canio;

import org.junit.Test;

import static org.junit.Assert.*;

/*
The address and bit-rate rules of the CAN configuration words.
*/

public class CanConfigWrapperTest
{
  @Test
  public void addressAddsTheAddressInputLinesToTheProgrammedValue()
  {
    CanConfigWrapper cfg = new CanConfigWrapper(0, 0);
    cfg.setProgrammedValue(10);
    cfg.setNumAddrInputs(3);
    assertEquals(0x030a, cfg.getNodeIdConfig());
    assertEquals(5, cfg.getAddressFromInputs(0x85));
    cfg.setNumAddrInputs(0);
    assertEquals(0, cfg.getAddressFromInputs(0xff));
  }

  @Test
  public void bitRateInputsSelectAConfiguredRateOrTheRateItself()
  {
    CanConfigWrapper cfg = new CanConfigWrapper(0, 0);
    cfg.setNumBitRateInputs(2);
    cfg.setBitRateValue(2, 4);
    assertEquals(0x0400, cfg.getBitRateConfig());
    assertEquals("125 kbit/s", cfg.getBitRateFromInputs(0x80));
    assertEquals("1 Mbit/s", cfg.getBitRateFromInputs(0x00));
    cfg.setNumBitRateInputs(3);
    assertEquals("500 kbit/s", cfg.getBitRateFromInputs(0x40));
    assertEquals("N/A", cfg.getBitRateFromInputs(0xe0));
  }
}
