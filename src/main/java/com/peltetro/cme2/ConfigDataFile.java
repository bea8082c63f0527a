/*
 * Reads and writes a device data file as text lines through a RandomAccessFile that openFile opens
 * and closeFile releases. openFile must succeed before writeLine, writeParameter or the line
 * readers are used, since they use dataFile directly. Writers produce "idHex,bankHex,name,value"
 * lines. Readers skip blank lines and split out fields, recording end of file or a bad line in
 * m_lastError instead of throwing.
 */
package com.peltetro.cme2;

import com.peltetro.cmebase.CompanyInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

/*
A device data file. Each line is "idHex,bankHex,name,value"; the first
line holds the file version and the second the host config state.
*/

public class ConfigDataFile
{
  public static final String FILE_NOT_COMPATIBLE_MSG =
    "This file was written by an older version of " + CompanyInfo.getApplicationName() + "\nand can not be restored.";
  public static final String FILE_NEEDS_NEW_SOFTWARE_MSG =
    "This file was written by a newer version of " + CompanyInfo.getApplicationName() + ".\nInstall that version to restore it.";

  protected RandomAccessFile dataFile;
  protected String fileExtension;
  protected FileFilter fileFilter;
  protected String folderPath;
  protected LinkedList paramList;
  protected short m_fileVersion;
  protected String [] m_hostConfigArrayString;
  protected short m_hardwareType;
  protected int m_lastError;      // 1 end of file, 2 bad line

  /**************************************************************************
  * Lets the user pick the file and opens it; direction 0 writes, 1 reads.
  **************************************************************************/

  public boolean openFile(JFrame frame, byte direction, String title)
  {
    JFileChooser chooser = new JFileChooser(folderPath);
    chooser.setDialogTitle(title);
    chooser.setFileFilter(fileFilter);
    // Cancel returns before closeFile, so any file opened earlier stays open.
    if((direction == 0 ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame)) != JFileChooser.APPROVE_OPTION)
      return false;
    File file = chooser.getSelectedFile();
    // A name is extended only when saving, and the match is case sensitive, unlike the chooser
    // filter.
    if(direction == 0 && !file.getName().endsWith(fileExtension))
      file = new File(file.getPath() + fileExtension);
    closeFile();
    try
    {
      dataFile = new RandomAccessFile(file, direction == 0 ? "rw" : "r");
      // Mode "rw" keeps an existing file's contents, so setLength(0) empties it; otherwise a
      // shorter new file would leave old lines at its end.
      if(direction == 0)
        dataFile.setLength(0);
      // A fresh open clears any end-of-file or bad-line state left by the previous file.
      m_lastError = 0;
      return true;
    }
    catch(IOException ioe)
    {
      CmeMsgBox.displayWarningDialog("Unable to open " + file.getPath(), title);
      return false;
    }
  }

  public void closeFile()
  {
    try
    {
      if(dataFile != null)
        dataFile.close();
    }
    catch(IOException ioe) {}
    dataFile = null;
  }

  public void writeLine(String line)
  {
    try
    {
      // writeBytes keeps only the low byte of each char, and each line ends in CR LF. A failed
      // write shows a warning and the caller goes on.
      dataFile.writeBytes(line + "\r\n");
    }
    catch(IOException ioe)
    {
      CmeMsgBox.displayWarningDialog("Unable to write the file.", "File Write Error");
    }
  }

  public void writeParameter(short paramId, String name, String value, int bank)
  {
    // Example: id 20, bank 1, name "Gain", value "5" gives "14,1,Gain,5".
    writeLine(Integer.toHexString(paramId) + "," + Integer.toHexString(bank) + "," + name + "," + value);
  }

  public void writeParameter(int bank, short paramId, String name, String value)
  {
    // Writes the same line as the overload it calls; only the argument order differs.
    writeParameter(paramId, name, value, bank);
  }

  public void writeParameter(short paramId, String name, String value)
  {
    writeParameter(paramId, name, value, 0);
  }

  // next line that is not empty, or null at the end of the file
  protected String getFormattedLine() throws IOException
  {
    String line;
    // Blank and whitespace-only lines are skipped, so they never count as bad lines.
    do
      line = dataFile.readLine();
    while(line != null && line.trim().length() == 0);
    if(line == null)
      m_lastError = 1;
    return line;
  }

  protected String getParamId(String line)
  {
    try
    {
      String id = line.substring(0, line.indexOf(","));
      // Parsing only checks that the id is hex that fits a short; the text is returned, not the
      // number. A line with no comma makes substring throw, and that is caught as a bad line (2).
      Short.parseShort(id, 16);
      return id;
    }
    catch(RuntimeException e)
    {
      m_lastError = 2;
      return null;
    }
  }

  // the value follows the third comma
  protected String getParamValue(String line)
  {
    int indx = -1;
    // Walks to the third comma. For "14,1,Gain,5" the commas are at 2, 4 and 9, so the value is
    // "5"; commas inside the value stay part of it.
    for(int i = 0; i < 3; i++)
    {
      indx = line.indexOf(",", indx + 1);
      if(indx < 0)
      {
        m_lastError = 2;
        return null;
      }
    }
    return line.substring(indx + 1);
  }

  public short getHardwareType() { return m_hardwareType; }
  public LinkedList getParamList() { return paramList; }
  /**
   * The channel indexes the array directly, with no bounds check.
   */
  public String getHostConfigArrayString(int channel) { return m_hostConfigArrayString[channel]; }
}
