/*
 * Panel base with the same filtered reply handling as the screens and dialogs. sendParameter
 * records a new id in sendList, cmdCompleteObsrv hands on only replies to recorded ids to
 * handleCommandComplete, and commErrorObsrv empties the list.
 */
package com.peltetro.cme2;

import com.peltetro.cmebase.CommCommand;
import com.peltetro.cmebase.UniqueID;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import javax.swing.JPanel;

/*
Base of the panels inside the screens: they send settings and handle the
replies to their own commands.
*/

public class CME2Panel extends JPanel
{
  protected UniqueID uniqueId = UniqueID.getReference();
  protected List sendList = ScreenCommands.newSendList();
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

  protected void handleCommandComplete(CommCommand cmd) {}

  protected void commErrorOccurred()
  {
    sendList.clear();
  }

  protected void sendParameter(short paramId, String newValue, short units, short ioBank)
  {
    // The caller must name the bank; there is no bank-0 shortcut here.
    ScreenCommands.sendParameter(this, sendList, paramId, newValue, units, ioBank);
  }
}
