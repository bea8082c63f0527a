package com.peltetro.cmebase;

/*
Key of the parameter hash map: the parameter id.
*/

public class HashMapKey
{
  private short m_keyValue;

  public HashMapKey(short keyValue)
  {
    m_keyValue = keyValue;
  }

  public short getKeyValue()
  {
    return m_keyValue;
  }

  public boolean equals(Object o)
  {
    return o instanceof HashMapKey && ((HashMapKey)o).m_keyValue == m_keyValue;
  }

  public int hashCode()
  {
    return m_keyValue;
  }
}
