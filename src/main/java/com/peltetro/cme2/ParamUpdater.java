/*
 * Daemon thread that handles replies apart from the sender. commandComplete queues each finished
 * command, and run takes them in arrival order. For a successful, locally updatable, non-flash
 * variable command, it stores the words in that bank of the Parameter: the sent value for a set,
 * the received data for a get. The screens' observers are told first, then the Amplifier, so both
 * see the stored value. Errors are logged but still passed on.
 */
package com.peltetro.cme2;

import com.peltetro.cmebase.CommCommand;
import com.peltetro.cmebase.Parameter;
import com.peltetro.util.Utility;

import java.util.concurrent.LinkedBlockingQueue;

/*
Thread that takes the replies: stores each value in its Parameter, then
tells the screens (commandCompleteNotifier) and the Amplifier.
*/

public class ParamUpdater extends Thread
{
  public Notifier commandCompleteNotifier = new Notifier();

  private Amplifier m_amplifier;
  private LinkedBlockingQueue m_replies = new LinkedBlockingQueue();

  public ParamUpdater(Amplifier amplifier)
  {
    super("ParamUpdater");
    m_amplifier = amplifier;
    // As a daemon, a thread blocked in take() does not keep the JVM running.
    setDaemon(true);
  }

  void commandComplete(CommCommand cmd)
  {
    m_replies.add(cmd);
  }

  public void run()
  {
    try
    {
      while(true)
      {
        CommCommand cmd = (CommCommand)m_replies.take();
        if(cmd.getErrorCode() != 0)
          System.err.println(cmd.getCommandName() + ": the module answered error " + cmd.getErrorCode());
        else if(cmd.isVariableCommand() && cmd.isLocalUpdatable() && !cmd.isFlashCommand())
        {
          Parameter param = m_amplifier.getParamFromHashMap(cmd.getParameterId());
          if(param != null)
            param.setLocalWords(cmd.getIOBank(), cmd.isSetCommand() ? cmd.getTxValue()
                                : Utility.getShorts(cmd.getRawRxData()));
        }
        commandCompleteNotifier.notifyObservers(cmd);
        m_amplifier.commandComplete(cmd);
      }
    }
    catch(InterruptedException ie) {}
  }

  public void close()
  {
    // Interrupting the blocked take() ends run through the caught InterruptedException.
    interrupt();
  }
}
