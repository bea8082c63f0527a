/*
 * Base class for a device on the link: it holds the device's parameter set, node id and comm link,
 * and runs command sequences against it. readAllParameters, saveAmpDataToFlash and
 * restoreAmpDataFromFlash each hand runSequence two steps: a sender that queues commands and
 * records each unique id in sendList, and a done step. A worker thread then waits on the object's
 * monitor. Replies arrive through commandComplete, which removes each id and wakes the worker once
 * the list is empty. commErrorOccurred clears the list and marks the sequence failed. Subclasses
 * supply the command builders and the completion hooks.
 */
package com.peltetro.cme2;

import com.peltetro.cmebase.AmplifierCmdUtils;
import com.peltetro.cmebase.CommCommand;
import com.peltetro.cmebase.CompanyInfo;
import com.peltetro.cmebase.HashMapKey;
import com.peltetro.cmebase.Parameter;
import com.peltetro.cmebase.UniqueID;
import com.peltetro.features.Features;
import com.peltetro.util.Utility;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

/*
A device of the network (here the IO module): its parameters, the param
updater that takes its replies, and the command sequences that read all
parameters and save or restore flash. The device type completes it.
*/

public abstract class Amplifier
{
  /**
   * Replaces the normal comm timeout while a save to flash runs; the earlier value is kept in
   * m_oldTimeout.
   */
  private static final int FLASH_TIMEOUT = 5000;  // millisec

  public Features features;
  public ParamUpdater paramUpdater;

  protected int m_state;
  protected Communications m_commInstance;
  protected int m_canNodeId;
  protected String m_treeName = "";
  protected short m_ampType;
  protected String m_deviceTypeName = "";
  protected String m_name = "";
  protected short m_hardwareType;
  protected int m_axisNumber;
  protected UniqueID uniqueId = UniqueID.getReference();
  protected HostConfigCommand [] localHostConfig;
  protected ProgressScreen progScreen;
  /**
   * Holds the unique ids (as Long) of the commands the current sequence still waits for; the
   * sequence ends when it is empty.
   */
  protected List sendList = Collections.synchronizedList(new LinkedList());
  protected Notifier refreshScreenNotifier = new Notifier();
  protected Notifier saveToFlashDoneNotifier = new Notifier();
  protected int m_oldTimeout;
  protected boolean m_saveRestoreFlashInProgress;
  protected int m_saveRestoreFlashProgress;
  protected int m_saveRestoreFlashDuration;
  protected String m_saveRestoreFlashDoneMsg;
  protected boolean m_resetInProgress;
  /**
   * Registered with the program manager's comm error notifier in startNewParamUpdater, so a comm
   * error ends any running sequence.
   */
  protected Observer commErrorObsrv = new Observer()
  {
    public void update(Observable o, Object arg)
    {
      commErrorOccurred();
    }
  };

  private short m_firmwareVersion;
  private boolean m_hostConfigRead;
  private boolean m_unsupportedFirmwareMode;
  private boolean m_sequenceFailed;
  private int m_sequenceLength;

  public abstract void initSettings(Features newFeatures, short ampType, short hwType, String name, int netType);
  protected abstract void activateAmplifier();
  protected abstract void allParamsRead();
  protected abstract void handleCommandComplete(CommCommand cmd);
  public abstract void disconnectAmp();
  public abstract void resetAmplifier();
  public abstract String getParameterLocalValue(short parameterId, int ioBank, short units);
  public abstract boolean isValid(short paramId, String strData, short units, boolean isDouble, boolean isLocal);
  public abstract boolean buildIoGetCommand(long uniqueId, short ioBank, short parameterId, short units);
  public abstract String buildIoSetCmd(long uniqueId, short ioBank, short paramId, String newValue, short units);
  public abstract boolean buildIOGetFromFlashCommand(long uniqueId, short parameterId, short units, short ioBank);
  public abstract boolean buildWriteBankedToFlashCommand(long uid, short paramId, short bankNum, short sdata);
  public abstract boolean buildWriteBankedToFlashCommand(long uid, short paramId, short bankNum);
  public abstract boolean buildCopyBankedParamFromFlash(long uniqueId, short parameterId, short bankNum);
  public abstract void writeParamsToFlash(LinkedList paramList);
  protected abstract void copyParamFromFlash(Parameter param);
  public abstract void saveToFlashDone();
  protected abstract boolean okToRestoreFromFlash();
  public abstract boolean restoreAmpFromDisk();
  public abstract void saveAmpToDisk();

  /**************************************************************************
  * Starts the thread that takes this device's replies.
  **************************************************************************/

  protected void startNewParamUpdater()
  {
    // The updater is handed to the comm link before it starts, so replies to the first commands
    // already reach it.
    paramUpdater = new ParamUpdater(this);
    m_commInstance.setParamUpdater(paramUpdater);
    paramUpdater.start();
    MainApplication.progMgr.commErrorNotifier().addObserver(commErrorObsrv);
  }

  /**************************************************************************
  * Reads every parameter in every bank, with a progress window; ends in
  * allParamsRead.
  **************************************************************************/

  protected void readAllParameters()
  {
    runSequence("Reading " + m_deviceTypeName + " Parameters", new Runnable()
    {
      public void run()
      {
        // Sorting by parameter id sends the gets in ascending id order, whatever the hash map's
        // order. A second parameter with the same id replaces the first.
        TreeMap sorted = new TreeMap();
        for(Object p : features.getHashMap().values())
          sorted.put(((Parameter)p).getParameterID(), p);
        for(Object p : sorted.values())
        {
          Parameter param = (Parameter)p;
          // One get per bank: a parameter with 4 banks gives 4 ids for banks 0 to 3, and one with
          // 0 banks sends nothing.
          for(short bank = 0; bank < param.getNumberOfBanks(); bank++)
          {
            // The id goes into sendList before the command is built, so commandComplete accepts
            // its reply.
            long uid = uniqueId.getNext();
            sendList.add(uid);
            buildIoGetCommand(uid, bank, param.getParameterID(), (short)0);
          }
        }
      }
    }, new Runnable()
    {
      public void run()
      {
        allParamsRead();
      }
    });
  }

  /**************************************************************************
  * Copies every saved setting to flash, with a progress window and the
  * longer comm timeout; ends in saveToFlashDone.
  **************************************************************************/

  public void saveAmpDataToFlash()
  {
    // Remembered before the timeout is raised; the failure path of runSequence puts it back.
    m_oldTimeout = MainApplication.progMgr.getCommTimeout();
    MainApplication.progMgr.setCommTimeout(FLASH_TIMEOUT);
    runSequence("Saving to Flash", new Runnable()
    {
      public void run()
      {
        // The flags are set inside the sender. If the save fails, runSequence sees
        // m_saveRestoreFlashInProgress and restores the timeout.
        m_saveRestoreFlashProgress = 0;
        m_saveRestoreFlashDoneMsg = "Save to flash complete.";
        m_saveRestoreFlashInProgress = true;
        writeParamsToFlash(features.getToCCXKeyList());
      }
    }, new Runnable()
    {
      public void run()
      {
        saveToFlashDone();
      }
    });
  }

  /**************************************************************************
  * Copies flash back into working memory, then reads the values again.
  * Returns false when the restore was not started.
  **************************************************************************/

  public boolean restoreAmpDataFromFlash()
  {
    // When the subclass refuses, nothing is queued and no thread starts.
    if(!okToRestoreFromFlash())
      return false;
    runSequence("Restoring from Flash", new Runnable()
    {
      public void run()
      {
        Iterator it = features.getToCCXKeyList().iterator();
        while(it.hasNext())
          copyParamFromFlash((Parameter)features.getHashMap().get(it.next()));
      }
    }, new Runnable()
    {
      public void run()
      {
        // The restore's window closes before readAllParameters opens its own. The read starts a
        // second sequence thread, which takes the monitor once this done step returns.
        progScreen.dispose();
        readAllParameters();
      }
    });
    return true;
  }

  /**************************************************************************
  * Runs a sequence on a worker thread: sender queues its commands (their
  * ids in sendList), then done runs once every reply is in. A comm error
  * ends the sequence.
  **************************************************************************/

  private void runSequence(String title, Runnable sender, Runnable done)
  {
    new Thread()
    {
      public void run()
      {
        // The whole sequence holds the monitor. commandComplete and commErrorOccurred are
        // synchronized, so they run only while this thread waits. The size read after the sender
        // is therefore the full count of queued commands.
        synchronized(Amplifier.this)
        {
          m_sequenceFailed = false;
          progScreen = new ProgressScreen(title);
          sender.run();
          // With 12 queued commands, the maximum is 12 and the duration is 11.
          m_sequenceLength = sendList.size();
          m_saveRestoreFlashDuration = m_sequenceLength - 1;
          progScreen.setMaximum(m_sequenceLength);
          // Rechecked after every wake, so a wakeup that leaves ids pending keeps waiting.
          while(!sendList.isEmpty() && !m_sequenceFailed)
          {
            // An interrupt ends the thread without running done or disposing the window.
            try { Amplifier.this.wait(); } catch(InterruptedException ie) { return; }
          }
          if(m_sequenceFailed)
          {
            progScreen.dispose();
            if(m_saveRestoreFlashInProgress)  // a save to flash that failed
              MainApplication.progMgr.setCommTimeout(m_oldTimeout);
            m_saveRestoreFlashInProgress = false;
          }
          else
            done.run();
        }
      }
    }.start();
  }

  /**************************************************************************
  * Called by the param updater for each reply: handles the commands this
  * device sent.
  **************************************************************************/

  synchronized void commandComplete(CommCommand cmd)
  {
    // The cast boxes the id so it matches the Long ids stored in sendList. Replies to ids outside
    // the current sequence are dropped here.
    if(!sendList.remove((Long)cmd.getUniqueId()))
      return;
    handleCommandComplete(cmd);
    if(progScreen != null)
      progScreen.setProgress(m_sequenceLength - sendList.size());
    if(sendList.isEmpty())
      notifyAll();
  }

  /**
   * Clears the pending ids and sets the failed flag before waking the worker, so the worker's loop
   * ends and it takes the failure path.
   */
  protected synchronized void commErrorOccurred()
  {
    sendList.clear();
    m_sequenceFailed = true;
    notifyAll();
  }

  public Parameter getParamFromHashMap(short parameterId)
  {
    return (Parameter)features.getHashMap().get(new HashMapKey(parameterId));
  }

  /**
   * Same as the banked call with bank 0; the builders below likewise target bank 0.
   */
  public String getParameterLocalValue(short parameterId, short units)
  {
    return getParameterLocalValue(parameterId, 0, units);
  }

  protected String buildSetCommand(long uid, short paramId, String newValue, short units)
  {
    return buildIoSetCmd(uid, (short)0, paramId, newValue, units);
  }

  protected boolean buildWriteToFlashCommand(long uid, short paramId)
  {
    return buildWriteBankedToFlashCommand(uid, paramId, (short)0);
  }

  protected boolean buildCopyFromFlashCommand(long uid, short paramId)
  {
    return buildCopyBankedParamFromFlash(uid, paramId, (short)0);
  }

  /**************************************************************************
  * Host config state: read, written and checked.
  **************************************************************************/

  protected void buildGetHostConfig(long uid, short paramId)
  {
    sendHostConfigCmd(uid, CommCommand.OPCODE_GET, (short)0, paramId);
  }

  protected void buildSetHostConfig(long uid, short channel, short [] value, short paramId)
  {
    sendHostConfigCmd(uid, CommCommand.OPCODE_SET, channel, paramId, value);
  }

  /**
   * The varargs let a get send no value words while a set passes its array.
   */
  private void sendHostConfigCmd(long uid, byte opcode, short channel, short paramId, short... value)
  {
    CommCommand cmd = new CommCommand();
    // The node id is cut to a byte for the packet.
    cmd.buildPacket((byte)m_canNodeId, opcode, AmplifierCmdUtils.formatIoVarData(channel, (byte)0, paramId, value));
    cmd.setCommandName("Host Config State");
    cmd.setUniqueId(uid);
    cmd.setParameterID(paramId);
    m_commInstance.send(cmd);
  }

  protected void updateHostConfigArray(CommCommand cmd)
  {
    // A reply with an error code leaves the local copy and m_hostConfigRead unchanged, so
    // checkSwVersionCompatibility later reports unsupported firmware.
    if(cmd.getErrorCode() != 0)
      return;
    // Only channel 0's copy is filled from the reply.
    localHostConfig[0].setHostConfigArrayShorts(Utility.getShorts(cmd.getRawRxData()));
    m_hostConfigRead = true;
  }

  protected short [] getHostConfigLocalValue(short channel)
  {
    return localHostConfig[channel].getHostConfigArrayShorts();
  }

  protected short [] convertHostCfgString(String hostCfg)
  {
    // Parses the "w0:w1:w2:w3" form: "1: 2:3:4" gives {1, 2, 3, 4}. parseShort throws
    // NumberFormatException on a non-numeric or out-of-range word.
    String [] words = hostCfg.split(":");
    short [] array = new short[words.length];
    for(int i = 0; i < words.length; i++)
      array[i] = Short.parseShort(words[i].trim());
    return array;
  }

  /**************************************************************************
  * A module that did not return its host config state runs firmware this
  * program does not support: only a firmware download is offered then.
  **************************************************************************/

  protected void checkSwVersionCompatibility(short paramId)
  {
    // m_hostConfigRead is set only by updateHostConfigArray, so this check is meaningful only
    // after the host config reply has been handled.
    m_unsupportedFirmwareMode = !m_hostConfigRead;
    if(m_unsupportedFirmwareMode)
      CmeMsgBox.displayWarningDialog("The " + m_deviceTypeName + " did not return parameter " + paramId
        + ".\nIts firmware is not supported by this version of " + CompanyInfo.getApplicationName()
        + ".\nDownload new firmware to the " + m_deviceTypeName + ".", "Unsupported Firmware");
  }

  protected void displayBadFileParamMsg(String fileValue, String errorMsg)
  {
    CmeMsgBox.displayWarningDialog("The file value \"" + fileValue + "\" can not be restored.\n"
      + errorMsg + "\nThe default value is used instead.", "File Read Error");
  }

  protected void handleConnectError()
  {
    m_resetInProgress = false;
    CmeMsgBox.displayWarningDialog("Unable to reconnect to the " + m_deviceTypeName + " at "
      + m_commInstance.getDeviceName() + ".", "Connection Error");
  }

  // a module on a direct connection is not a node of a multi-drop network
  protected boolean isMultiDropNode()
  {
    return false;
  }

  // updates the titles of the open screens after a rename
  protected void setName()
  {
    MainApplication.mainFrame.updateTitles();
  }

  public String getDisplayName()
  {
    // The two parts are joined with no separator.
    return m_treeName + m_name;
  }

  protected void setFirmwareVersion(short version)
  {
    m_firmwareVersion = version;
  }

  public String getFirmwareVersionString()
  {
    // The high byte is the major number and the low byte the two-digit minor: 0x0205 gives "2.05"
    // and 0x020C gives "2.12".
    return ((m_firmwareVersion >> 8) & 0xff) + "." + String.format("%02d", m_firmwareVersion & 0xff);
  }

  public short getHardwareType() { return m_hardwareType; }
  public int getNodeId() { return m_canNodeId; }
  public boolean isUnsupportedFirmwareMode() { return m_unsupportedFirmwareMode; }
  public Notifier refreshScreenObservable() { return refreshScreenNotifier; }
}
