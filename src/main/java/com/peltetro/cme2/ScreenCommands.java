package com.peltetro.cme2;

import com.peltetro.cmebase.CommCommand;
import com.peltetro.cmebase.UniqueID;

import java.awt.Component;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/*
What CME2Frame, CME2Dialog and CME2Panel share: each sends commands with
new unique ids kept in its own sendList, and handles only their replies.
*/

class ScreenCommands
{
  static List newSendList()
  {
    return Collections.synchronizedList(new LinkedList());
  }

  /**************************************************************************
  * Observer of the replies: hands on only the replies to the commands
  * whose ids are in the screen's sendList.
  **************************************************************************/

  static abstract class CmdCompleteObserver implements Observer
  {
    private List m_sendList;

    CmdCompleteObserver(List sendList)
    {
      m_sendList = sendList;
    }

    public void update(Observable o, Object arg)
    {
      if(m_sendList.remove((Long)((CommCommand)arg).getUniqueId()))
        handle((CommCommand)arg);
    }

    abstract void handle(CommCommand cmd);
  }

  static void getParamFromAmp(List sendList, short ioBank, short paramId, short units)
  {
    long uid = UniqueID.getReference().getNext();
    sendList.add(uid);
    if(!MainApplication.progMgr.ampInUse.buildIoGetCommand(uid, ioBank, paramId, units))
      sendList.remove(uid);
  }

  static void sendParameter(Component owner, List sendList, short paramId, String newValue,
                            short units, short ioBank)
  {
    long uid = UniqueID.getReference().getNext();
    sendList.add(uid);
    String errorMsg = MainApplication.progMgr.ampInUse.buildIoSetCmd(uid, ioBank, paramId, newValue, units);
    if(errorMsg != null)
    {
      sendList.remove(uid);
      CmeMsgBox.displayWarningDialog(owner, errorMsg, "Command Error");
    }
  }

  static void sendCommand(List sendList, CommCommand cmd)
  {
    long uid = UniqueID.getReference().getNext();
    sendList.add(uid);
    cmd.setUniqueId(uid);
    MainApplication.progMgr.ampInUse.m_commInstance.send(cmd);
  }
}
