package com.peltetro.canio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.Assert.fail;

/*
Test helpers: the IO module stand-in as a process, and the program's windows.
*/

class Gui
{
  /**
   * Guarded by synchronizing on the list itself, because the reader thread appends while test
   * threads search it and copy it.
   */
  static final List<String> log = new ArrayList<>();
  static Process standIn;
  static PrintWriter standInInput;

  static int freePort() throws Exception
  {
    try(ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
  }

  static void startStandIn(int port) throws Exception
  {
    clearLog();
    standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/IoModuleStandIn.java",
                                 "" + port).redirectErrorStream(true).start();
    standInInput = new PrintWriter(standIn.getOutputStream(), true);
    BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
    Thread reader = new Thread(() -> {
      try { for(String line; (line = out.readLine()) != null; ) synchronized(log) { log.add(line); } }
      catch(Exception e) {}
    });
    // A daemon thread, so it does not keep the JVM alive.
    reader.setDaemon(true);
    reader.start();
    logged("listening on");
  }

  static void send(String line) { standInInput.println(line); }

  // waits until the stand-in printed a line containing text
  static void logged(String text)
  {
    // Gives null rather than false when nothing matches; waitFor treats both as not yet.
    waitFor(() -> { synchronized(log) { return log.stream().anyMatch(l -> l.contains(text)) ? true : null; } });
  }

  static void clearLog() { synchronized(log) { log.clear(); } }

  static <T> T waitFor(Supplier<T> s)
  {
    for(long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; )
    {
      T t = s.get();
      // Any non-null result other than Boolean.FALSE ends the wait, so a supplier may return a
      // found object or true.
      if(t != null && !Boolean.FALSE.equals(t))
        return t;
      try { Thread.sleep(50); } catch(InterruptedException e) {}
    }
    // Shows at most the last 10 log lines; fail throws, so the return below is never reached.
    synchronized(log) { fail("timed out; stand-in said " + log.subList(Math.max(0, log.size() - 10), log.size())); }
    return null;
  }

  static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

  static void later(Runnable r) { SwingUtilities.invokeLater(r); }

  static Object f(Object o, String name)
  {
    // Walks up the superclass chain so that inherited private fields are found too; the most
    // derived class declaring the name wins.
    for(Class c = o.getClass(); c != null; c = c.getSuperclass())
      try { Field fl = c.getDeclaredField(name); fl.setAccessible(true); return fl.get(o); }
      catch(NoSuchFieldException e) {}
      catch(IllegalAccessException e) { throw new RuntimeException(e); }
    throw new RuntimeException("no field " + name);
  }

  static void click(Object o, String button) throws Exception
  {
    // invokeAndWait returns only after the click's handlers have finished.
    edt(() -> ((AbstractButton)f(o, button)).doClick());
  }

  // click that opens a modal window
  static void clickLater(Object o, String button)
  {
    // invokeLater returns at once, so the test can go on to answer the modal window the click
    // leaves open.
    later(() -> ((AbstractButton)f(o, button)).doClick());
  }

  // waits for a showing window with that title holding a component of that type
  static <T extends Component> T inWindow(String title, Class<T> type)
  {
    return waitFor(() -> {
      // Only Dialog and Frame titles are matched; the result is the window itself when it has the
      // wanted type, otherwise its first descendant of that type.
      for(Window w : Window.getWindows())
        if(w.isShowing() && title.equals(w instanceof Dialog ? ((Dialog)w).getTitle()
                                         : w instanceof Frame ? ((Frame)w).getTitle() : null))
          if(type.isInstance(w) || find(w, type) != null)
            return type.isInstance(w) ? type.cast(w) : find(w, type);
      return null;
    });
  }

  static <T extends Component> T find(Container c, Class<T> type)
  {
    for(Component child : c.getComponents())
    {
      if(type.isInstance(child))
        return type.cast(child);
      // Depth-first search, visiting children in order.
      if(child instanceof Container && find((Container)child, type) != null)
        return find((Container)child, type);
    }
    return null;
  }

  // answers a message box; returns its message
  static String answer(String title, Object value) throws Exception
  {
    // The message is read before answering, because setting the value ends the box just as
    // pressing a button would.
    JOptionPane pane = inWindow(title, JOptionPane.class);
    String message = "" + pane.getMessage();
    edt(() -> pane.setValue(value));
    return message;
  }

  static void chooseFile(String title, File file) throws Exception
  {
    javax.swing.JFileChooser chooser = inWindow(title, javax.swing.JFileChooser.class);
    // approveSelection completes the chooser as if the user had confirmed the file.
    edt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
  }
}
