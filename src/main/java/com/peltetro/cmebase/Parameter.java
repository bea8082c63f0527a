/*
 * Holds one module parameter: its id, name, type code, allowed range and, for each bank, its local
 * value as raw 16-bit words in the module's order. Text typed by the user goes through isValid and
 * parse, which turn it into words by type. The words go either into a set command
 * (formatIoSetCmdData) or straight into local storage (setLocal), and getLocal turns words back
 * into text. Words from the module come in through setLocalWords. A failed parse leaves its
 * message for getLastError.
 */
package com.peltetro.cmebase;

import com.peltetro.util.MyDouble;
import com.peltetro.util.Unit;

import java.text.ParseException;

/*
A parameter of the IO module: its type and range, and its local value in
each bank, held as the words the module sends.
*/

public class Parameter
{
  public static final int TYPE_WORD = 0;      // signed 16 bit
  public static final int TYPE_UWORD = 1;     // unsigned 16 bit
  public static final int TYPE_LONG = 2;      // signed 32 bit, two words
  public static final int TYPE_FLOAT = 3;     // IEEE float, two words
  /**
   * For strings, m_max is the greatest text length.
   */
  public static final int TYPE_STRING = 4;    // two characters a word

  private short m_parameterId;
  private String m_name;
  private int m_type;
  private double m_min;
  private double m_max;
  /**
   * One word array per bank, its length set by the type: one word, two for long and float, any
   * count for strings.
   */
  private short [][] m_local;
  private double m_defaultValue;
  private String m_lastError;

  public Parameter(short parameterId, String name, int type, int numberOfBanks,
                   double min, double max)
  {
    m_parameterId = parameterId;
    m_name = name;
    m_type = type;
    m_min = min;
    m_max = max;
    m_local = new short[numberOfBanks][];
    // Each bank starts at zero in its type's width; strings start empty.
    for(int i = 0; i < numberOfBanks; i++)
      m_local[i] = toWords(0);
  }

  /**************************************************************************
  * Checks a value typed by the user; returns the error or null.
  **************************************************************************/

  public String isValid(String strData, short units, boolean isDouble)
  {
    if(m_type == TYPE_STRING)
      return strData.length() > m_max ? "The text can have at most " + (int)m_max + " characters." : null;

    double x;
    try
    {
      // Whole types accept only plain integers, so "2.5" for a word gets the whole-number message.
      x = isDouble ? MyDouble.parseUserInputDouble(strData) : Long.parseLong(strData.trim());
    }
    catch(ParseException pe)
    {
      return "\"" + strData + "\" is not a number.";
    }
    catch(NumberFormatException nfe)
    {
      return "\"" + strData + "\" is not a whole number.";
    }
    // The parsed value is checked as given, without unit conversion; units only shape the numbers
    // in the message.
    if(x < m_min || x > m_max)
      return "The value must be in the range from " + format(m_min, units) + " to " + format(m_max, units) + ".";
    return null;
  }

  /**************************************************************************
  * Data of a set command for this parameter in the given bank, or null
  * with the reason in getLastError().
  **************************************************************************/

  public byte [] formatIoSetCmdData(short ioBank, String newValue, short units)
  {
    short [] words = parse(newValue, units);
    if(words == null)
      return null;
    return AmplifierCmdUtils.formatIoVarData(ioBank, (byte)0, m_parameterId, words);
  }

  private short [] parse(String newValue, short units)
  {
    // Only float parameters accept decimals.
    m_lastError = isValid(newValue, units, m_type == TYPE_FLOAT);
    if(m_lastError != null)
      return null;
    if(m_type == TYPE_STRING)
    {
      // Two characters go in each word, the first in the high byte. "ABC" gives 0x4142 and 0x4300,
      // so an odd length ends in a zero byte.
      short [] words = new short[(newValue.length() + 1) / 2];
      for(int i = 0; i < newValue.length(); i++)
        words[i/2] |= (newValue.charAt(i) & 0xff) << (i % 2 == 0 ? 8 : 0);
      return words;
    }
    try
    {
      // Whole types also reach toWords as a double, and it truncates them back.
      return toWords(MyDouble.parseUserInputDouble(newValue));
    }
    catch(ParseException pe)
    {
      return null;   // isValid refused it already
    }
  }

  private short [] toWords(double x)
  {
    switch(m_type)
    {
      case TYPE_LONG:
        // High word first: 70000 (0x11170) gives {1, 0x1170}.
        return new short[] {(short)((long)x >> 16), (short)(long)x};
      case TYPE_FLOAT:
        // The float's IEEE bits go high word first: 1.0f is 0x3F800000, giving {0x3F80, 0}.
        int bits = Float.floatToIntBits((float)x);
        return new short[] {(short)(bits >> 16), (short)bits};
      case TYPE_STRING:
        return new short[0];
      default:
        // Keeps the low 16 bits: 65535 becomes -1, which getLocal shows again as 65535 for an
        // unsigned word.
        return new short[] {(short)(long)x};
    }
  }

  /**************************************************************************
  * Local value of a bank as text in the given units.
  **************************************************************************/

  public String getLocal(int ioBank, short units)
  {
    short [] w = m_local[ioBank];
    switch(m_type)
    {
      case TYPE_UWORD:
        return Integer.toString(w[0] & 0xffff);
      case TYPE_LONG:
        // Masking the low word stops its sign from spreading: {1, 0x1170} gives 70000.
        return Integer.toString((w[0] << 16) | (w[1] & 0xffff));
      case TYPE_FLOAT:
        float x = Float.intBitsToFloat((w[0] << 16) | (w[1] & 0xffff));
        // Only user units get the rounded, unit-based format; other units show the float's full
        // text.
        return units == Unit.USER_UNITS ? format(x, units) : Float.toString(x);
      case TYPE_STRING:
        StringBuilder text = new StringBuilder();
        for(int i = 0; i < 2 * w.length; i++)
        {
          char c = (char)((w[i/2] >> (i % 2 == 0 ? 8 : 0)) & 0xff);
          // A zero byte ends the text, so the padding from an odd length is not shown.
          if(c == 0)
            break;
          text.append(c);
        }
        return text.toString();
      default:
        // A signed word: 0xFFFF shows as -1.
        return Short.toString(w[0]);
    }
  }

  public String getLocal(short units, int axis)
  {
    return getLocal(axis, units);
  }

  public String setLocal(String newValue, int ioBank)
  {
    short [] words = parse(newValue, (short)0);
    // Only a valid value is stored; otherwise the bank keeps its old words and the message is
    // returned.
    if(words != null)
      m_local[ioBank] = words;
    return m_lastError;
  }

  public String setLocal(String newValue, short units, int axis)
  {
    return setLocal(newValue, axis);
  }

  /**************************************************************************
  * Stores the words the module sent or accepted for a bank.
  **************************************************************************/

  public void setLocalWords(int ioBank, short [] words)
  {
    // Arrays shorter than the type needs are ignored, so getLocal never reads past the end. For
    // strings toWords gives zero words, so any length is kept.
    if(words.length >= toWords(0).length)
      m_local[ioBank] = words;
  }

  private String format(double x, short units)
  {
    // Floats use the unit's decimal places; other types drop any fraction.
    return m_type == TYPE_FLOAT ? MyDouble.toString(x, Unit.getDecimalPlacesForUnits(units))
                                : Long.toString((long)x);
  }

  // a default is a value the parameter accepts
  public void setDefaultValue(int value)
  {
    // Clamped into the range: with 0 to 100, 150 becomes 100.
    m_defaultValue = Math.min(Math.max(value, m_min), m_max);
  }

  public String getDefaultValue(short units)
  {
    return format(m_defaultValue, units);
  }

  public String getLastError() { return m_lastError; }
  public short getParameterID() { return m_parameterId; }
  public String getName() { return m_name; }
  public int getNumberOfBanks() { return m_local.length; }
  public String getGetString() { return "Get " + m_name; }
  public String getReadString() { return "Restore " + m_name + " from flash"; }
  public String getWriteString() { return "Save " + m_name + " to flash"; }
}
