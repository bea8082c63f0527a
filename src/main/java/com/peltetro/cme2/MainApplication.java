package com.peltetro.cme2;

import com.peltetro.canio.CanIoScreen;

/*
Starts the program: "MainApplication host:port" connects to the IO module
at that address, reads it and opens the CAN IO Module screen.
*/

public class MainApplication
{
  public static ProgramManager progMgr;
  public static MainFrame mainFrame;
  public static CanIoScreen canIoScreen;
  public static String IOmodulePath = System.getProperty("user.dir");

  public static void main(String [] args)
  {
    if(args.length != 1)
    {
      System.err.println("usage: MainApplication host:port");
      System.exit(2);
    }
    mainFrame = new MainFrame();
    progMgr = new ProgramManager(args[0]);
    canIoScreen = new CanIoScreen();
    if(!progMgr.openAmplifier())
      System.exit(1);
  }
}
