package com.peltetro.util;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedList;

/*
Small helpers: word conversions, window placement and string splitting.
*/

public class Utility
{
  /**************************************************************************
  * Big-endian bytes to 16 bit words.
  **************************************************************************/

  public static short [] getShorts(byte [] data)
  {
    short [] words = new short[data.length / 2];
    for(int i = 0; i < words.length; i++)
      words[i] = (short)(((data[2*i] & 0xff) << 8) | (data[2*i+1] & 0xff));
    return words;
  }

  public static short bytesToShort(byte [] data)
  {
    return getShorts(data)[0];
  }

  /**************************************************************************
  * Location that centres a window of the given size on its parent.
  **************************************************************************/

  public static Point getCenterScreenLoc(Dimension parentSize, Dimension size, Point parentLoc)
  {
    return new Point(Math.max(0, parentLoc.x + (parentSize.width - size.width) / 2),
                     Math.max(0, parentLoc.y + (parentSize.height - size.height) / 2));
  }

  /**************************************************************************
  * Splits a string at each delimiter, keeping empty fields.
  **************************************************************************/

  public static class DelimitedStringParser
  {
    public static Iterator parse(String text, String delimiter)
    {
      LinkedList tokens = new LinkedList();
      int start = 0;
      int end;
      while((end = text.indexOf(delimiter, start)) >= 0)
      {
        tokens.add(text.substring(start, end));
        start = end + delimiter.length();
      }
      tokens.add(text.substring(start));
      return tokens.iterator();
    }
  }
}
