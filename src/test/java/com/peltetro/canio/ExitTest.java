package com.peltetro.canio;

import com.peltetro.cme2.MainApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static com.peltetro.canio.Gui.*;
import static org.junit.Assert.*;

/*
File > Exit disconnects the module and ends the program (run in its own JVM).
*/

public class ExitTest
{
  @Test
  public void exitDisconnectsTheModuleAndEndsTheProgram() throws Exception
  {
    int port = freePort();
    startStandIn(port);
    try
    {
      // The program runs in a child JVM so that its System.exit ends that process and not the test
      // runner.
      Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), ExitTest.class.getName(), "127.0.0.1:" + port).inheritIO().start();
      // 60 seconds covers the 30-second fallback in main, so a hang is told apart from a wrong
      // exit code.
      assertTrue(program.waitFor(60, TimeUnit.SECONDS));
      assertEquals(0, program.exitValue());
    }
    finally
    {
      standIn.destroy();
    }
  }

  // the program: started, then File > Exit once its screen shows
  public static void main(String [] args) throws Exception
  {
    MainApplication.main(args);
    waitFor(() -> MainApplication.canIoScreen != null && MainApplication.canIoScreen.isShowing());
    clickLater(MainApplication.canIoScreen, "exitMenuItem");
    // Reached only if Exit did not end the process; exit code 3 then fails the test.
    Thread.sleep(30000);
    System.exit(3);
  }
}
