package com.peltetro.cme2;

import com.peltetro.canio.IoModule;
import com.peltetro.cmebase.AmplifierCmdUtils;
import com.peltetro.cmebase.CommCommand;
import com.peltetro.features.Features;
import com.peltetro.util.Utility;

import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;
import javax.swing.SwingUtilities;

/*
Keeps the connection to the IO module and the module in use: opens it,
resets, renames and closes it, downloads firmware, reports comm errors.
*/

public class ProgramManager
{
  private static final byte FIRMWARE_OPCODE = 18;
  private static final int FIRMWARE_PART_BYTES = 400;

  public Amplifier ampInUse;

  private Communications m_comm;
  private Notifier m_commErrorNotifier = new Notifier();
  private boolean m_firmwareDownloadDone;

  public ProgramManager(String deviceName)
  {
    m_comm = new Communications(deviceName);
  }

  /**************************************************************************
  * Connects, builds the Features from what the module reports, creates
  * the IO module and reads all its parameters. allParamsRead follows.
  **************************************************************************/

  public boolean openAmplifier()
  {
    if(!m_comm.connect())
    {
      CmeMsgBox.displayWarningDialog("Unable to connect to the IO module at " + m_comm.getDeviceName() + ".",
                                     "Connection Error");
      return false;
    }
    Features newFeatures = getNewFeatures(0);
    Amplifier amp = new IoModule(m_comm);
    amp.initSettings(newFeatures, (short)4, newFeatures.getHardwareType(), "", 0);
    ampInUse = amp;
    amp.activateAmplifier();
    return true;
  }

  // Features from the hardware type and firmware version the module reports
  public Features getNewFeatures(int nodeId)
  {
    Features newFeatures = new Features(readWord(nodeId, 3), readWord(nodeId, 16));
    newFeatures.buildHashMap();
    return newFeatures;
  }

  private short readWord(int nodeId, int paramId)
  {
    CommCommand cmd = new CommCommand();
    cmd.buildPacket((byte)nodeId, CommCommand.OPCODE_GET,
                    AmplifierCmdUtils.formatIoVarData((short)0, (byte)0, (short)paramId));
    return m_comm.sendAndWait(cmd) ? Utility.bytesToShort(cmd.getRawRxData()) : 0;
  }

  /**************************************************************************
  * All parameters are read: name the module and show its screen.
  **************************************************************************/

  public void allParamsRead()
  {
    renameAmplifier(ampInUse.getParameterLocalValue((short)19, (short)0));
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        MainApplication.canIoScreen.show();
        if(m_firmwareDownloadDone)
        {
          m_firmwareDownloadDone = false;
          MainApplication.canIoScreen.firmwareDownloadDone();
        }
      }
    });
  }

  public void renameAmplifier(String name)
  {
    ampInUse.m_name = name;
    ampInUse.setName();
  }

  public void resetAmplifier()
  {
    ampInUse.resetAmplifier();
  }

  /**************************************************************************
  * Removes the IO module in use (0: none is selected then); returns false
  * when it stays.
  **************************************************************************/

  public boolean changeAmplifier(int newAmp)
  {
    MainApplication.mainFrame.closeAmplifier();
    m_comm.close();
    return true;
  }

  // the IO module is this program's only node: with it gone, the program ends
  public void selectRootNode()
  {
    MainApplication.mainFrame.dispose();
    System.exit(0);
  }

  /**************************************************************************
  * Called by Communications for each command the module did not answer;
  * the user is told once a connection.
  **************************************************************************/

  void commError(boolean tellUser)
  {
    m_commErrorNotifier.notifyObservers();
    if(tellUser)
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          CmeMsgBox.displayWarningDialog("The IO module does not answer.\nCheck the connection, then reset the IO module.",
                                         "Communication Error");
        }
      });
  }

  /**************************************************************************
  * Sends a firmware image in parts; the module restarts after the last
  * one and is opened again.
  **************************************************************************/

  void downloadFirmware(File file)
  {
    ProgressScreen progress = new ProgressScreen("Downloading Firmware");
    String error = sendFirmware(file, progress);
    progress.dispose();
    if(error != null)
      CmeMsgBox.displayWarningDialog(error, "Firmware Download");
    try { Thread.sleep(1000); } catch(InterruptedException ie) {}  // the module restarts
    m_firmwareDownloadDone = true;
    openAmplifier();
  }

  private String sendFirmware(File file, ProgressScreen progress)
  {
    byte [] image;
    try
    {
      image = Files.readAllBytes(file.toPath());
    }
    catch(Exception e)
    {
      return "Unable to read " + file.getPath() + ".";
    }
    int parts = (image.length + FIRMWARE_PART_BYTES - 1) / FIRMWARE_PART_BYTES;
    if(parts == 0)
      return file.getName() + " is empty.";
    progress.setMaximum(parts);
    for(int part = 0; part < parts; part++)
    {
      int length = Math.min(FIRMWARE_PART_BYTES, image.length - part * FIRMWARE_PART_BYTES);
      byte [] data = new byte[4 + length + length % 2 + 2];
      data[1] = (byte)part;
      data[0] = (byte)(part >> 8);
      data[3] = (byte)parts;
      data[2] = (byte)(parts >> 8);
      System.arraycopy(image, part * FIRMWARE_PART_BYTES, data, 4, length);
      short sum = 0;
      short [] words = Utility.getShorts(data);
      for(int i = 2; i < words.length - 1; i++)
        sum += words[i];
      data[data.length - 2] = (byte)(sum >> 8);
      data[data.length - 1] = (byte)sum;
      CommCommand cmd = new CommCommand();
      cmd.buildPacket((byte)0, FIRMWARE_OPCODE, data);
      if(!m_comm.sendAndWait(cmd))
        return "The IO module refused part " + (part + 1) + " of " + parts + " of the firmware.";
      progress.setProgress(part + 1);
    }
    return null;
  }

  public Notifier commErrorNotifier() { return m_commErrorNotifier; }
  public boolean isCommDeviceTypeCan() { return false; }
  public void setCursor(Cursor cursor) { MainApplication.canIoScreen.setCursor(cursor); }
  public void setCommTimeout(int timeout) { m_comm.setTimeout(timeout); }
  public int getCommTimeout() { return m_comm.getTimeout(); }
}
