/*
 * Base dialog whose reads and writes go through ScreenCommands, with the unique id of each pending
 * command kept in sendList. cmdCompleteObsrv hands on only the replies whose ids it finds in that
 * list, to handleCommandComplete. commErrorObsrv empties the list, and refreshScreenObsrv calls
 * refreshScreen. These observers run only when a Notifier they have been added to calls them.
 * Subclasses override the hooks.
 */
package com.peltetro.cme2;

import com.peltetro.cmebase.CommCommand;
import com.peltetro.cmebase.UniqueID;

import java.awt.Frame;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import javax.swing.JDialog;

/*
Base of the program's dialogs: they send settings and handle the replies
to their own commands.
*/

public class CME2Dialog extends JDialog
{
  protected boolean m_inhibitGuiEvents = false;
  protected UniqueID uniqueId = UniqueID.getReference();
  protected List sendList = ScreenCommands.newSendList();
  /**
   * The observer holds this dialog's sendList, so the ids added by the send methods are the ones
   * it matches replies against.
   */
  protected Observer cmdCompleteObsrv = new ScreenCommands.CmdCompleteObserver(sendList)
  {
    void handle(CommCommand cmd)
    {
      handleCommandComplete(cmd);
    }
  };
  protected Observer commErrorObsrv = new Observer()
  {
    public void update(Observable o, Object arg)
    {
      commErrorOccurred();
    }
  };
  protected Observer refreshScreenObsrv = new Observer()
  {
    public void update(Observable o, Object arg)
    {
      refreshScreen();
    }
  };

  public CME2Dialog(Frame parent, String title, boolean modal)
  {
    super(parent, title, modal);
  }

  protected void handleCommandComplete(CommCommand cmd) {}

  protected void commErrorOccurred()
  {
    // Once the ids are dropped, replies to commands sent before the error no longer reach
    // handleCommandComplete.
    sendList.clear();
  }

  protected void refreshScreen() {}

  protected void getParamFromAmp(short paramId, short units)
  {
    // Bank 0 is used when the caller names no bank.
    getParamFromAmp((short)0, paramId, units);
  }

  protected void getParamFromAmp(short ioBank, short paramId, short units)
  {
    ScreenCommands.getParamFromAmp(sendList, ioBank, paramId, units);
  }

  protected void sendParameter(short paramId, String newValue, short units)
  {
    sendParameter(paramId, newValue, units, (short)0);
  }

  /**
   * Unlike getParamFromAmp, the bank comes last here.
   */
  protected void sendParameter(short paramId, String newValue, short units, short ioBank)
  {
    ScreenCommands.sendParameter(this, sendList, paramId, newValue, units, ioBank);
  }
}
