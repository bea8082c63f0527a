package com.peltetro.cme2;

import java.util.Observable;

/*
An Observable that marks itself changed, so every notification reaches
its observers.
*/

public class Notifier extends Observable
{
  public void notifyObservers(Object arg)
  {
    setChanged();
    super.notifyObservers(arg);
  }
}
