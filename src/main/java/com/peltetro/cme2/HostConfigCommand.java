package com.peltetro.cme2;

/*
Local copy of the module's host config state (parameter 20), an array of
words written to files as "w0:w1:w2:w3".
*/

public class HostConfigCommand
{
  private short [] m_array = new short[4];

  public void setHostConfigArrayShorts(short [] array)
  {
    m_array = array;
  }

  public short [] getHostConfigArrayShorts()
  {
    return m_array;
  }

  public void setLocalValue(short index, short value)
  {
    m_array[index] = value;
  }

  public String getHostConfigArrayString()
  {
    StringBuilder text = new StringBuilder();
    for(int i = 0; i < m_array.length; i++)
      text.append(i == 0 ? "" : ":").append(m_array[i]);
    return text.toString();
  }
}
