/*
 * Turns typed text into a finite double, rejecting non-numbers, NaN and infinity with a
 * ParseException, and formats doubles rounded half up.
 */
package com.peltetro.util;

import java.math.BigDecimal;
import java.text.ParseException;

/*
Reads and writes the numbers the user types.
*/

public class MyDouble
{
  public static double parseUserInputDouble(String text) throws ParseException
  {
    try
    {
      double x = Double.parseDouble(text.trim());
      if(!Double.isNaN(x) && !Double.isInfinite(x))
        return x;
    }
    catch(NumberFormatException nfe) {}
    throw new ParseException(text, 0);
  }

  public static String toString(double x, int decimalPlaces)
  {
    // BigDecimal.valueOf uses the double's shortest decimal form, so toString(2.5, 3) gives
    // "2.500".
    return BigDecimal.valueOf(x).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toPlainString();
  }
}
