package com.peltetro.util;

/*
Units of the parameter values: 0 the value as stored, 36 milliseconds,
93 user units, 94 raw counts.
*/

public class Unit
{
  public static final short USER_UNITS = 93;

  public static int getDecimalPlacesForUnits(short units)
  {
    return units == USER_UNITS ? 3 : 0;
  }
}
