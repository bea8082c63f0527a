/*
 * Reads and checks IO module data files. openFile sets the .cci extension, file filter and folder
 * before handing off to the base dialog. isValid then reads a version line, a host config line and
 * parameter lines, and collects each parameter as an "id,bank,value" string in paramList for
 * restoreAmpFromDisk.
 */
package com.peltetro.canio;

import com.peltetro.cme2.ConfigDataFile;
import com.peltetro.cme2.CopleyFileFilter;
import com.peltetro.cme2.MainApplication;
import com.peltetro.util.Utility;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import javax.swing.JFrame;

public class IoModuleFile extends ConfigDataFile
{

  /******************************************************************
  * Sets IO module specific fields and calls ConfigDataFile's
  * openfile() method.
  ******************************************************************/

  @Override
  public boolean openFile(JFrame frame, byte direction, String title)
  {
    fileExtension = ".cci";
    fileFilter = new CopleyFileFilter("cci","IO Module Files (*.cci)");
    folderPath = MainApplication.IOmodulePath;

    return super.openFile(frame, direction, title);
  }


  /**
   * Returns null on success, else an error message. paramList is rebuilt on each call, and only
   * file version 1 is accepted.
   */
  public String isValid(int axisNumber)
  {
    paramList = new LinkedList();
    String line = null;
    String paramIdString = null;
    String paramValue = null;
    String paramBankNum = null;
    
	try
	{

      line = dataFile.readLine();  // 1

      if(line == null)
        return "Empty file";

	  try
	  {
        m_fileVersion = Short.parseShort(line);
	  }
	  catch(NumberFormatException nfe)
	  {
		return "This file is corrupt";
	  }

      if(m_fileVersion < 1)
        return FILE_NOT_COMPATIBLE_MSG;
      else if (m_fileVersion > 1)
        return FILE_NEEDS_NEW_SOFTWARE_MSG;

      line = dataFile.readLine();  // 2

      if(line == null)
        return "This file is corrupt";

      m_hostConfigArrayString = new String [1];

      String [] data = new String[4];

      // The host config line needs at least four comma-separated tokens. With fewer, tokens.next
      // throws NoSuchElementException, which is reported as a corrupt file; the fourth token is
      // kept as the host config string.
      Iterator tokens = Utility.DelimitedStringParser.parse(line, ",");

      for(int i=0; i<data.length; i++)
        data[i] = (String)tokens.next();

      m_hostConfigArrayString[0] = data[3];

      // This only checks that the host config string has at least four colon-separated parts; the
      // parts themselves are discarded.
      tokens = Utility.DelimitedStringParser.parse(data[3], ":");

      for(int i=0; i<data.length; i++)
        data[i] = (String)tokens.next();

      line = getFormattedLine();

      while(line != null)
      {
        // now parse the values..

        if(line == null)
          return "This file is corrupt";

        paramIdString = getParamId(line); //Get the string representation of the parameter ID.
        if(paramIdString == null)
          return "This file is corrupt";

        paramBankNum = getBankNum(line);
        if(paramBankNum == null)
          return "This file is corrupt";
     
        paramValue = getParamValue(line); //Get the string representation of the parameter value.
        if(paramValue == null)
          return "This file is corrupt";

        // IDs are stored in hex, so "25" parses to 37.
        short paramIdValue = Short.parseShort(paramIdString,16);

        // hardware type
        if(paramIdValue == 3)
          m_hardwareType = Short.parseShort(paramValue);

        // store id, bank and value for the restore
        paramList.add(paramIdString + "," + paramBankNum + "," + paramValue);
          
        line = getFormattedLine();
      }
      // The loop ends when getFormattedLine returns null. An m_lastError of 1 means end of file;
      // any other value makes the file corrupt.
      if(m_lastError == 1)    // end of file was reached
          ; // DO NOTHING
      else
          return "This file is corrupt";

      return null;

	}
	catch(IOException ioException) 
	{ 
      return "IOException reading file";
	}
	catch(NoSuchElementException nse)
	{
      return "This file is corrupt";
	}
  }

  /**
   * The bank is the text between the first and second commas and must parse as hex; "25,1,3" gives
   * "1". If there is no second comma, bankIndx is -1, substring throws, and null is returned.
   */
  private String getBankNum(String line)
  {
    int idIndx = line.indexOf(",");
    int bankIndx = line.indexOf(",", idIndx + 1);
    try{
      Short.parseShort(line.substring(idIndx+1, bankIndx), 16);
    } catch(NumberFormatException | StringIndexOutOfBoundsException e)
    {
      m_lastError = 2;
      return null;
    }
    
    return line.substring(idIndx+1, bankIndx);
  }
}
