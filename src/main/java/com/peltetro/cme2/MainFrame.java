package com.peltetro.cme2;

import com.peltetro.cmebase.CompanyInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

/*
The program's main frame: owner of the file dialogs and keeper of the open
screens (it need not be shown). It also opens help files and starts
firmware downloads.
*/

public class MainFrame extends JFrame
{
  private ArrayList m_openWindows = new ArrayList();

  public MainFrame()
  {
    super(CompanyInfo.getApplicationName());
    setIconImage(CompanyInfo.getStdIconImage());
  }

  public void addOpenWindow(CME2Frame window)
  {
    if(!m_openWindows.contains(window))
      m_openWindows.add(window);
  }

  public void removeOpenWindow(CME2Frame window)
  {
    m_openWindows.remove(window);
  }

  public void updateTitles()
  {
    for(Object window : m_openWindows)
      ((CME2Frame)window).updateTitle();
  }

  public ImageIcon LoadImage(String name)
  {
    return new ImageIcon(getClass().getResource("Images/" + name));
  }

  /**************************************************************************
  * Opens a help PDF in the PDF viewer (setting "pdfViewer", xdg-open by
  * default). Paths may use backslashes.
  **************************************************************************/

  public void startPdfReader(String path)
  {
    File file = new File(path.replace('\\', File.separatorChar));
    String viewer = System.getProperty("pdfViewer", "xdg-open");
    if(!file.isFile())
      CmeMsgBox.displayWarningDialog("Unable to open the help file\n" + file.getAbsolutePath(), "Help");
    else
      try
      {
        new ProcessBuilder(viewer, file.getAbsolutePath()).start();
      }
      catch(IOException ioe)
      {
        CmeMsgBox.displayWarningDialog("Unable to start the PDF viewer " + viewer + ".", "Help");
      }
  }

  /**************************************************************************
  * Lets the user pick a firmware file and starts sending it. Returns false
  * when no download was started.
  **************************************************************************/

  public boolean downloadFirmware(boolean recoveryMode)
  {
    JFileChooser chooser = new JFileChooser(MainApplication.IOmodulePath);
    chooser.setDialogTitle("Download Firmware");
    if(chooser.showOpenDialog(MainApplication.canIoScreen) != JFileChooser.APPROVE_OPTION)
      return false;
    File file = chooser.getSelectedFile();
    new Thread()
    {
      public void run()
      {
        MainApplication.progMgr.downloadFirmware(file);
      }
    }.start();
    return true;
  }

  /**************************************************************************
  * Closes the open screens and disconnects the IO module.
  **************************************************************************/

  public void closeAmplifier()
  {
    for(Object window : new ArrayList(m_openWindows))
      ((CME2Frame)window).dispose();
    MainApplication.progMgr.ampInUse.disconnectAmp();
  }
}
