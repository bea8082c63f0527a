package com.peltetro.canio;

import com.peltetro.cme2.Amplifier;
import com.peltetro.cme2.CmeMsgBox;
import com.peltetro.cme2.Communications;
import com.peltetro.cme2.HostConfigCommand;
import com.peltetro.cme2.MainApplication;
import com.peltetro.cmebase.AmplifierCmdUtils;
import com.peltetro.cmebase.CommCommand;
import com.peltetro.cmebase.CompanyInfo;
import com.peltetro.cmebase.HashMapKey;
import com.peltetro.cmebase.Parameter;
import com.peltetro.cmebase.UniqueID;
import com.peltetro.features.Features;
import com.peltetro.util.IoModuleConstants;

import java.awt.Cursor;
import java.util.Iterator;
import java.util.LinkedList;

/*
This class handles specifics related to Ccx's.
*/

public class IoModule extends Amplifier
{

  /**************************************************************************/

  // IO Module data file
  private IoModuleFile ioModuleFile = new IoModuleFile();
  /**************************************************************************
	* Constructor where CAN Node ID is known
	**************************************************************************/

  public IoModule(Communications comm, int canNodeId)
  {
    // Type 4 is the value copyParamFromFlash checks before using the per-bank flash path;
    // initSettings can later replace it.
    m_state = 0;
    m_commInstance = comm;
    m_canNodeId = canNodeId;
	
    // set NodeId in comm even for individual devices
    m_commInstance.setNodeId(canNodeId);

    m_treeName = m_commInstance.getDeviceName() + ": ";
    m_ampType = 4;
    m_deviceTypeName = "IO module";
  }

  /**************************************************************************
   * Constructor where CAN Node ID is not known
   **************************************************************************/

  public IoModule(Communications comm)
  {
    m_ampType = 4;
    m_state = 0;
    m_commInstance = comm;
    m_treeName = m_commInstance.getDeviceName() + ": ";
    m_deviceTypeName = "IO module";
  }
  
  /**************************************************************************
   * Discovered CAN IO module - just empty Amplifier constructor, no init
   **************************************************************************/

  public IoModule()
 {
    
  }

  /**
   * IO modules have no current ratings to set, so the inherited behaviour is replaced with
   * nothing.
   */
  protected void setCurrentRatings()
  {
    return;
  }

  /**************************************************************************
  * Redefines the Amplifier version to do nothing; IO modules
  * don't use the amplifier heart beat.
  **************************************************************************/

  public void startHeartBeat()
  {
    return;
  }
  /**************************************************************************
   * Restore from flash is always allowed
   **************************************************************************/

  protected boolean okToRestoreFromFlash()
  {
    return true;
  }
  /**************************************************************************
   * Initialization used for offline setting, also used by amplifier class.
   **************************************************************************/

  public void initSettings(Features newFeatures, short ampType, short hwType,
                                String name, int netType)
  {
    // State 1 is the same value disconnectAmp returns to, so offline setup and disconnect leave
    // the object in the same state.
    uniqueId = UniqueID.getReference();
    m_ampType = ampType;
    m_name = name;
    m_hardwareType = hwType;
    features = newFeatures;
    m_state = 1;

    setName();

    features.buildHashMap();

    // Only one host config entry exists; index 0 is the one read, sent, saved to disk and restored
    // from disk.
    localHostConfig = new HostConfigCommand [1];
    localHostConfig[0] = new HostConfigCommand();

  }

  protected void activateAmplifier()
  {
    startNewParamUpdater();
    readAllParameters();
  }

  /**************************************************************************
  * Called for both setup read and live connect after all parameters have
  * been read.
  **************************************************************************/


  protected synchronized void allParamsRead()
  {
    
    // Must stay synchronized: the wait(500) below needs this object's monitor, or it throws
    // IllegalMonitorStateException. State 2 marks all parameters as read.
    progScreen.dispose();
    m_state = 2;

    // get firmware version

    Parameter param = getParamFromHashMap((short)16);

    // The firmware version text must parse as a signed short, or parseShort throws.
    setFirmwareVersion(Short.parseShort(param.getLocal((short)0, m_axisNumber)));

	
    if(features.isCanCapable())
	{
      // Parsed as a signed short, so bit 15 set shows up as a negative number. For example, -32768
      // selects network type 1 and 0 selects type 0. Decimal text above 32767 would not parse.
      short canStatus = Short.parseShort(getParameterLocalValue((short)24, (short)0));
		
      // bit 15 of the CAN status selects the network type
      if((canStatus & (short)0x8000) == (short)0x8000)
		features.setNetworkType(1);
      else
        features.setNetworkType(0);
	}
	
    // get host config state

    long uid = uniqueId.getNext();
    // The host config get goes out before the delay so its reply can come in while this thread
    // waits.
    sendList.add(uid);
    buildGetHostConfig(uid, (short)20);

    // short delay before the compatibility check

    try
    {
      // wait releases the monitor for up to 500 ms. An interrupt only ends the delay early.
      wait(500);  // millisec
    }
    catch(InterruptedException ie){}

    checkSwVersionCompatibility((short)20);

    try {
      // Exceptions from the program manager are dropped so the screen refresh, cursor reset and
      // monitor start below still happen.
      MainApplication.progMgr.allParamsRead();
    }
    catch(Exception ex) {}

    refreshScreenNotifier.notifyObservers();
    MainApplication.progMgr.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    // open Ccx screen now
    MainApplication.canIoScreen.startMonitor();
    
    // create IO bank buttons etc.
    MainApplication.canIoScreen.initCtrlAndCvmPanel();
  }

  /**************************************************************************
  * Redefine the parameter to stop processing the getter and updater when
  * the Amplifier is disconnected
  **************************************************************************/

  public void disconnectAmp()
  {
    // NOTE: stop notifications and monitoring before setting the
    // amp state to offline.
    MainApplication.progMgr.commErrorNotifier().deleteObserver(commErrorObsrv);
    MainApplication.canIoScreen.stopMonitor();

    // State 1 is set only after the observer is removed and monitoring has stopped.
    m_state = 1;
    paramUpdater.close();
  }

  @Override
  public boolean buildIOGetFromFlashCommand(long uniqueId, short parameterId, short units, short ioBank)
  {
    Parameter param = getParamFromHashMap(parameterId);

    // An unknown parameter returns false, and nothing is sent.
    if(param == null) return false;

    CommCommand cmd = new CommCommand();
    // read from permanent storage (flash)
    byte data[] = AmplifierCmdUtils.formatIoVarData(ioBank, CommCommand.FLASH_FLAG, parameterId);

		// The cast keeps only the low 8 bits of the CAN node ID.
		cmd.buildPacket((byte)m_canNodeId, CommCommand.OPCODE_GET, data);
    
    cmd.setCommandName("Flash " + param.getGetString());
		cmd.setUniqueId(uniqueId);
		cmd.setParameterID(parameterId);
    cmd.setUnits(units);
		cmd.setLocalUpdatable(false);
		m_commInstance.send(cmd);

    return true;
  }
	
  public boolean buildIoGetCommand(long uniqueId, short ioBank, short parameterId, short units)
  { 
    Parameter param = getParamFromHashMap(parameterId);

    if(param == null) return false;

    CommCommand cmd = AmplifierCmdUtils.buildIoGetCmd(ioBank, m_canNodeId, param);

    cmd.setUniqueId(uniqueId);
    cmd.setUnits(units);	// need this for callback method
    
    m_commInstance.send(cmd);
 
    return true;
  }

  /**************************************************************************
  * Parameter classes need some access to the communications
  * port to send commands, but the classes are rebuilt when
  * a new Property like GAIN is loaded.  Therefore this class
  * is used to handle sending commands to the drive which
  * allows the target class to change without affecting the param
  * class used to control the button functionality.
  * 
  **************************************************************************/

  public String buildIoSetCmd(long uniqueId, short ioBank, short paramId, String newValue, short units)
  {
    // NOTE:
    // Any errors in formatting the data are returned to the caller.

    Parameter param = getParamFromHashMap(paramId);

    // Returns null both when the command was sent and when the parameter is unknown. Non-null text
    // means formatting failed and nothing was sent.
    if(param == null)
    {
      return null;
    }

    byte [] data = param.formatIoSetCmdData(ioBank, newValue, units);

    if(data == null)
    {
      return param.getName() + ":\n" + param.getLastError();
    }

    CommCommand cmd = AmplifierCmdUtils.buildSetCommand(m_canNodeId, param, data);
    cmd.setUniqueId(uniqueId);
    cmd.setUnits(units);

    m_commInstance.send(cmd);

    return null;
  }

    @Override
    public String getParameterLocalValue(short parameterId, int ioBank, short units)
  {
    Parameter param = getParamFromHashMap(parameterId);

    // Null means the parameter is not in this device's hash map.
    if(param == null) return null;

    return param.getLocal(ioBank, units);
  }

  /**************************************************************************
  * Sets the local value of a parameter in the given IO bank.
  * Returns an error message or null.
  **************************************************************************/

  public String setParameterLocalValue(short paramId, String newValue, int ioBank)
  {
    Parameter param = getParamFromHashMap(paramId);

    if(param == null)
    {
      // Unknown IDs return this fixed text. Other errors are prefixed with the parameter name.
      return "Null parameter";
    }
    String rval = param.setLocal(newValue, ioBank);
    if(rval != null)
      rval = param.getName() + ":\n" + rval;
    return rval;
  }

  /**************************************************************************
  * Handle completion of save to flash sequence
  **************************************************************************/

  public void saveToFlashDone()
  {
    // Puts back the timeout saved in m_oldTimeout and restarts the monitoring that the save
    // sequence stopped.
    progScreen.dispose(); // close progress window
    saveToFlashDoneNotifier.notifyObservers();
    MainApplication.progMgr.setCommTimeout(m_oldTimeout);
    MainApplication.canIoScreen.startMonitor();
  }

  /**************************************************************************
  * Handle completion of all commands executed by
  * amplifier.
  **************************************************************************/

  protected void handleCommandComplete(CommCommand cmd)
  {
    short paramId = cmd.getParameterId();

    switch(paramId)
    {
    case 20:	// host config state
      // Only replies to host config gets update the local array; set acknowledgements are ignored.
      if(!cmd.isSetCommand())
        updateHostConfigArray(cmd);
      break;
    default:
      break;
    }
    // handle save restore operations progress

    if(m_saveRestoreFlashInProgress)
    {
      // Every completed command advances the progress, whatever its parameter.
      m_saveRestoreFlashProgress++;

      // Finishes on the completion after the count reaches the duration. With a duration of 10,
      // the done message shows on the 11th completion.
      if(m_saveRestoreFlashProgress > m_saveRestoreFlashDuration)
      {
          progScreen.setProgress(m_saveRestoreFlashProgress);
          progScreen.setMessage(m_saveRestoreFlashDoneMsg);
          m_saveRestoreFlashInProgress = false;
      }
    }
  }
/**************************************************************************
  * Validates value locally then calls amp to 
  * get special validation
  **************************************************************************/

  @Override
  public boolean isValid(short paramId,
    				String strData,
                                       short units,
    				boolean isDouble,
    				boolean isLocal)
  {
    // first do local/basic validation

    Parameter param = getParamFromHashMap(paramId);

    // An unknown parameter on a non-local command only warns and still returns true, so the
    // command goes ahead.
    if(param == null && !isLocal)
    {
      // for setter commands, reject if not known parameter
      CmeMsgBox.displayWarningDialog("Parameter with Id " + paramId +
                                " can not be validated with\n" +
                                "this version of " + CompanyInfo.getApplicationName() + ".\n\n" +
                                "Make sure the parameter's value is correct\n" +
                                "before continuing.",
		       "Unknown Parameter");
      return true;
    }

    if(param == null)
      return true;  // nothing to validate locally

    String result = param.isValid(strData, units, isDouble);

    if(result != null)
    {
      CmeMsgBox.displayWarningDialog(param.getName() + ":\n" + result, "Command Error");
      return false;
    }

    return true;
  }

   /**************************************************************************
   * restores the amplifier via CAN
   **************************************************************************/
  @Override
  public boolean restoreAmpFromDisk()
  {
      LinkedList paramList = null;

      // get a filename

      if(!ioModuleFile.openFile(MainApplication.mainFrame, (byte)1, "Restore " + m_deviceTypeName + " Data from Disk"))	
        return false;
      else
      {

	// File is opened. read the first line to see if this file
	// is valid.

	String errorMsg = ioModuleFile.isValid(m_axisNumber);

	// The file is closed on every early return after it was opened.
	if(errorMsg != null)
	{
          CmeMsgBox.displayWarningDialog(errorMsg, "File Read Error");
          ioModuleFile.closeFile();
          return false;
	}
	
        paramList = ioModuleFile.getParamList();
        // isValid has already parsed every line into paramList, so closing here does not lose
        // data.
        ioModuleFile.closeFile();  // isValid has read the whole file

	// now update the host config

        String fileHostCfg = ioModuleFile.getHostConfigArrayString(0);

	// When the file has no host config string, the current local array is kept.
	if(fileHostCfg != null)
            localHostConfig[0].setHostConfigArrayShorts(convertHostCfgString(fileHostCfg));


	// Set host config channel state before restoring the parameters

        long uid = uniqueId.getNext();
        sendList.add(uid);
        // Index 3 is forced to 1792 after the file values are loaded, so this value always wins
        // over the file's.
        localHostConfig[0].setLocalValue((short)3, (short)1792);

        // The host config is sent before any parameter set, as the comment above requires.
        buildSetHostConfig(uid, (short)0, getHostConfigLocalValue((short)0), (short)20);

	String paramInfo = null;
	Parameter param = null;
	Iterator it = paramList.iterator();
        HashMapKey key = null;
        int indx;
        short paramId;
        int bankNum;
        String fileValue;

	while(it.hasNext())
	{
          // each entry is "id,bank,value"
          paramInfo = (String)it.next();
          // Entries come from IoModuleFile.isValid as "id,bank,value". For example, "25,1,100"
          // gives ID 0x25 = 37, bank 1 and value "100".
          indx = paramInfo.indexOf(",");
          paramId = Short.parseShort(paramInfo.substring(0,indx), 16);
          // The bank is read as exactly one hex character, and the value starts two characters
          // after the comma. Banks must therefore be 0 to F.
          bankNum = Integer.parseInt(paramInfo.substring(indx+1,indx+2),16);
          fileValue = paramInfo.substring(indx+3);
          key = new HashMapKey(paramId);
          // IDs that this device's features do not know are skipped without a message.
          if(features.getHashMap().containsKey(key))
          {
            param = (Parameter)features.getHashMap().get(key);
            if(IoModuleConstants.isBankedIoParam(paramId))
            {
              setAmpValue(param, fileValue, bankNum);
              // the mode parameter is also written to flash for each bank
              if(paramId == 37)
              {
                // Flash writes for the mode parameter go out only after its value has been set in
                // that bank.
                writeBankedParamToFlash(param);
              }
            }
            else
              readNormalParam(param, fileValue);
          }
        }

        return true;
      }
  }


  private void readNormalParam(Parameter param, String fileValue)
  {
    short paramId = param.getParameterID();

    switch(paramId)
    {
      // Parameters 1 and 3 are read from the file but never sent.
      case 1:
      case 3:
        break;

      case 19:
	MainApplication.progMgr.renameAmplifier(fileValue);
        // the name is also sent to the amplifier

      default:  // for most of the params, just handle the same way
        // Case 19 falls through to here after the rename.
        setAmpValue(param, fileValue);
        break;
    }
  }

  /**************************************************************************
  * Build set command with ioBank
  **************************************************************************/

  protected void setAmpValue(Parameter param, String fileValue, int bank)
  {
    // get local only values from file but don't display/update any
    // fields if command fails

    String errorMsg = null;
    short paramId = param.getParameterID();
    
    errorMsg = buildIoSetCmd(uniqueId.getNext(), (short)bank, paramId, fileValue, (short)0);

    // The local copy is updated only when the set was sent without a formatting error.
    if(errorMsg == null)
      param.setLocal(fileValue,bank); // save value for comparison
    else
    {
      // On a bad file value the default is sent instead, and its own error result is not checked.
      // The local value is left unchanged.
      displayBadFileParamMsg(fileValue, errorMsg);
      param.setDefaultValue(0);
      buildIoSetCmd(uniqueId.getNext(), (short)bank, paramId, param.getDefaultValue((short)0), (short)0);
    }
    
  }

  /**************************************************************************
  * Build set command with no ioBank
  **************************************************************************/

  protected void setAmpValue(Parameter param, String fileValue)
  {
    // get local only values from file but don't display/update any
    // fields if command fails

    String errorMsg = null;
    short paramId = param.getParameterID();

    // Same as the banked version, but through the inherited non-banked set command.
    errorMsg = buildSetCommand(uniqueId.getNext(), paramId, fileValue, (short)0);

    if(errorMsg == null)
      param.setLocal(fileValue,(short)0,0); // save value for comparison
    else
    {
      displayBadFileParamMsg(fileValue, errorMsg);
      param.setDefaultValue(0);
      buildSetCommand(uniqueId.getNext(), paramId, param.getDefaultValue((short)0), (short)0);
    }
  }

    public void writeParamsToFlash(LinkedList paramList)
  {
    HashMapKey key = null;
    Iterator it = paramList.iterator();
    while(it.hasNext())
    {
      key = (HashMapKey)it.next();
      // Keys missing from the hash map are skipped.
      if(features.getHashMap().containsKey(key))
      {
        short paramId = key.getKeyValue();
        Parameter param = (Parameter)features.getHashMap().get(key);
        // This method never writes parameter 37 to flash; restoreAmpFromDisk writes it per bank.
        if(paramId == 37)
        {
          // mode parameter is skipped here
          continue;
        }
        if(IoModuleConstants.isBankedIoParam(paramId))
        {
          writeBankedParamToFlash(param);
        }
        else
        {
          writeNormalParamToFlash(paramId);
        }
      }
    }
  }
  private void writeNormalParamToFlash(short paramId)
  {
    long uid = uniqueId.getNext();    
	sendList.add(uid);
	// write the param to flash

	if(!buildWriteToFlashCommand(uid, paramId))
	{
	    CmeMsgBox.displayWarningDialog( "Unable to write parameter with id = "+
				paramId + "to Flash.", "Parameter Error");
	}
  }
  private void writeBankedParamToFlash(Parameter param)
  {
    // One command goes out per bank. A parameter with zero banks sends nothing.
    for (short bankNum = 0; bankNum < param.getNumberOfBanks(); bankNum++)
    {
      long uid = uniqueId.getNext();    
	  sendList.add(uid);
	  // write the param to flash

    	if(!buildWriteBankedToFlashCommand(uid, param.getParameterID(), bankNum))
    	{
    		CmeMsgBox.displayWarningDialog("Unable to write parameter with id = "+
    				param.getParameterID() + "to Flash.", "Parameter Error");
    	}
    }
  }
  protected void copyParamFromFlash(Parameter param)
  {
    short paramId = param.getParameterID();
    // The per-bank path is used only while the type is 4. Otherwise banked parameters are copied
    // as one normal parameter.
    if(m_ampType == 4 && IoModuleConstants.isBankedIoParam(paramId))
    {
      copyBankedParamFromFlash(paramId, param.getNumberOfBanks());
    }
    else
      copyNormalParamFromFlash(paramId);
  }

  private void copyBankedParamFromFlash(short paramId, int bankCount)
  {
    for (short i = 0; i < bankCount; i++)
    {
      long uid = uniqueId.getNext();

      sendList.add(uid);

      // copy the param from flash
      if(!buildCopyBankedParamFromFlash(uid, paramId, i))
      {
        CmeMsgBox.displayWarningDialog( "Unable to restore parameter with id = "+ paramId + 
                                           "from Flash.", "Parameter Error");
      }
    }
  }
  private void copyNormalParamFromFlash(short paramId)
  {
      long uid = uniqueId.getNext();
      sendList.add(uid);

      // copy the param from flash
      if(!buildCopyFromFlashCommand(uid, paramId))
      {
        CmeMsgBox.displayWarningDialog( "Unable to restore parameter with id = "+ paramId + 
                                           "from Flash.", "Parameter Error");
      }
  }

  public boolean buildCopyBankedParamFromFlash(long uniqueId, short parameterId, short bankNum)
  {
    Parameter param = getParamFromHashMap(parameterId);

    if(param == null) return false;

    CommCommand cmd = new CommCommand();

    byte data[] = AmplifierCmdUtils.formatIoVarData(bankNum, CommCommand.FLASH_FLAG, parameterId);
    // This uses the copy opcode with FLASH_FLAG.
    cmd.buildPacket((byte)m_canNodeId, CommCommand.OPCODE_COPY, data);
    cmd.setCommandName(param.getReadString());
	cmd.setUniqueId(uniqueId);
	cmd.setParameterID(parameterId);

    m_commInstance.send(cmd);

    return true;
  }

  @Override
  public boolean buildWriteBankedToFlashCommand(long uid, short paramId, short bankNum, short sdata)
  {
    Parameter param = getParamFromHashMap(paramId);

    if(param == null) return false;

    CommCommand cmd = new CommCommand();

    // This overload sends a set with FLASH_FLAG and the sdata word.
    byte data[] = AmplifierCmdUtils.formatIoVarData(bankNum, CommCommand.FLASH_FLAG, paramId, sdata);
    
    cmd.buildPacket((byte)m_canNodeId, CommCommand.OPCODE_SET, data);
    cmd.setCommandName(param.getWriteString());
    cmd.setUniqueId(uid);
    cmd.setParameterID(paramId);

    m_commInstance.send(cmd);

    return true;
  }
  public boolean buildWriteBankedToFlashCommand(long uid, short paramId, short bankNum)
  {
    Parameter param = getParamFromHashMap(paramId);

    if(param == null) return false;

    CommCommand cmd = new CommCommand();

    // This overload sends a copy with flag 0 and no data word. It is the one the flash-write loop
    // uses.
    byte data[] = AmplifierCmdUtils.formatIoVarData(bankNum, (byte)0, paramId);
    cmd.buildPacket((byte)m_canNodeId, CommCommand.OPCODE_COPY, data);
    cmd.setCommandName(param.getWriteString());
    cmd.setUniqueId(uid);
    cmd.setParameterID(paramId);

    m_commInstance.send(cmd);

    return true;
  }

  @Override
  public void saveAmpToDisk()
  {
	// opens existing or new file and saves all the parameters.

	if(ioModuleFile.openFile(MainApplication.mainFrame, (byte)0, "Save IO Module Data to Disk"))
	{
          Parameter param = null;

          LinkedList paramKeyList = features.getToCCXKeyList();
          HashMapKey key = null;

        ioModuleFile.writeLine(Short.toString((short)1)); // file version

          //  Host Config Parameter
          ioModuleFile.writeParameter((short)20, "Host Config State",
                           localHostConfig[0].getHostConfigArrayString(),0);

        // Parameters are written in the order of getToCCXKeyList.
        for (short i=0; i<paramKeyList.size();i++)
        {
          key = (HashMapKey)paramKeyList.get(i); //Get the correct key for the parameter using i as the index
          param = (Parameter)features.getHashMap().get(key); 
          if(IoModuleConstants.isBankedIoParam(param.getParameterID()))
          {
            writeBankedParamToFile(param);
          }
          else
            writeNormalParamToFile(param);
        }

        ioModuleFile.closeFile();
      }
  }
  private void writeBankedParamToFile(Parameter param)
  {
          String value = null;
          for (int bankNum = 0; bankNum < param.getNumberOfBanks(); bankNum++)
          {
            value = param.getLocal(bankNum, (short)0);
            ioModuleFile.writeParameter(bankNum, param.getParameterID(), param.getName(), value);
          }
  }
  private void writeNormalParamToFile(Parameter param)
  {
          String value = null;
          short id = param.getParameterID();
          switch(id)
          {
            // Parameter 0 is never written to the file.
            case 0:
            break;
            
            default:
              value = param.getLocal((short)0, 0);
              ioModuleFile.writeParameter(id, param.getName(), value);
            break;
          }
  }

  /**************************************************************************
  * Resets the IO module and reconnects to it.
  **************************************************************************/

  public void resetAmplifier()
  {
    // m_resetInProgress is not cleared anywhere in this method.
    m_resetInProgress = true;

    // Monitoring stops before the reset so it does not poll a device that is restarting.
    MainApplication.canIoScreen.stopMonitor();

    CommCommand cmd = AmplifierCmdUtils.buildCommand((byte)m_canNodeId, (byte)16, "Reset Amplifier");

    // send this directly regardless of baud rate or connect states

    m_commInstance.sendTxOnlyCmd(cmd);

    try
    {
    	// Gives the device one second to restart before the send queue and port are flushed.
    	Thread.sleep(1000);
    } 
    catch (InterruptedException ie){}

    m_commInstance.flushSendQueue();
    
    // reconnect after the reset
    
	m_commInstance.flushPort();
	String devName = null;
	// Three reconnect paths: a multidrop node by node ID, a CAN device with its stored baud rate,
	// or a plain connect.
	if(isMultiDropNode())
	{
		devName = "CAN Node " + m_canNodeId;
		// try to reconnect without changing baud rate
		if(!m_commInstance.connect(m_canNodeId))
		{
			// On any connect failure the method returns with monitoring still stopped.
			handleConnectError();
			return;
		}
	}
	else if(MainApplication.progMgr.isCommDeviceTypeCan())
	{
		devName = m_commInstance.getDeviceName();

		short opmode = m_commInstance.connect(devName, m_commInstance.getNodeId(), m_commInstance.getAmplifierBaudRate());

		// connect returns Short.MIN_VALUE when the operating mode is unknown, and that is treated
		// as a failure.
		if(opmode == Short.MIN_VALUE)	// unknown state
		{
			handleConnectError();
			return;
		}
	}
	else
	{
		devName = m_commInstance.getDeviceName();
		
		if(!m_commInstance.connect())
		{
			handleConnectError();
			return;
		}
	}
	
	//clear fault
	if(!m_commInstance.clearResetCondition(m_canNodeId))
		return;

    //check if the node number/networkType has changed and update features
    features = MainApplication.progMgr.getNewFeatures(m_canNodeId);
    //retrieve information ie parameters list.
	readAllParameters();

	// Restart monitoring

	MainApplication.canIoScreen.startMonitor();

  }

} // end of class
