package com.peltetro.cmebase;

/*
Source of the unique ids that tie a reply to the screen that sent the command.
*/

public class UniqueID
{
  private static final UniqueID m_reference = new UniqueID();
  private long m_lastId;

  public static UniqueID getReference()
  {
    return m_reference;
  }

  public synchronized long getNext()
  {
    return ++m_lastId;
  }
}
