/*
 * Base screen whose title joins the display name of the module in use and screenName; it is set on
 * each show() and through updateTitle. Like the dialogs, it sends reads and commands through
 * ScreenCommands, with their ids kept in sendList. cmdCompleteObsrv hands on only replies to those
 * ids, to handleCommandComplete, and commErrorObsrv clears the list. addKeyListeners puts one
 * shared Escape listener on a whole component tree, so Escape disposes the screen from whichever
 * component has focus.
 */
package com.peltetro.cme2;

import com.peltetro.cmebase.CommCommand;
import com.peltetro.cmebase.UniqueID;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import javax.swing.JFrame;

/*
Base of the program's screens: titled with the module's name, they poll
parameters and handle the replies to their own commands.
*/

public class CME2Frame extends JFrame
{
  /**
   * Left empty, the title ends in " - ".
   */
  protected String screenName = "";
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

  // Escape closes the screen
  private KeyListener m_escapeListener = new KeyAdapter()
  {
    public void keyPressed(KeyEvent evt)
    {
      if(evt.getKeyCode() == KeyEvent.VK_ESCAPE)
        dispose();
    }
  };

  public void show()
  {
    updateTitle();
    // The title is refreshed before the window appears, so it shows the current module name.
    super.show();
  }

  public void updateTitle()
  {
    // Needs MainApplication.progMgr and its ampInUse set, or this throws a NullPointerException.
    setTitle(MainApplication.progMgr.ampInUse.getDisplayName() + " - " + screenName);
  }

  protected void handleCommandComplete(CommCommand cmd) {}

  protected void commErrorOccurred()
  {
    sendList.clear();
  }

  protected void getParamFromAmp(short paramId, short units)
  {
    getParamFromAmp((short)0, paramId, units);
  }

  protected void getParamFromAmp(short ioBank, short paramId, short units)
  {
    ScreenCommands.getParamFromAmp(sendList, ioBank, paramId, units);
  }

  protected void sendCommand(CommCommand cmd)
  {
    ScreenCommands.sendCommand(sendList, cmd);
  }

  protected void addKeyListeners(Component [] components)
  {
    for(Component c : components)
    {
      c.addKeyListener(m_escapeListener);
      // Recursing into containers reaches nested components too, so Escape works in every field of
      // the screen.
      if(c instanceof Container)
        addKeyListeners(((Container)c).getComponents());
    }
  }

  protected void removeKeyListeners(Component [] components)
  {
    for(Component c : components)
    {
      // Removal walks the tree in the same way; components added after addKeyListeners are not in
      // that tree and keep no listener.
      c.removeKeyListener(m_escapeListener);
      if(c instanceof Container)
        removeKeyListeners(((Container)c).getComponents());
    }
  }
}
