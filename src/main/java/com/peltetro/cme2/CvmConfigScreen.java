package com.peltetro.cme2;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/*
Plain stand-in for the CVM Control Program screen. The real screen is
built on the maker's library CvmLib/CopleyCvmLib.jar, which this project
can not include; the program creates this screen only when that library
is present.
*/

public class CvmConfigScreen extends CME2Frame
{
  public CvmConfigScreen()
  {
    screenName = "CVM Control Program";
    getContentPane().add(new JLabel("CVM Control Program (CvmLib)", SwingConstants.CENTER));
    setSize(300, 120);
  }
}
