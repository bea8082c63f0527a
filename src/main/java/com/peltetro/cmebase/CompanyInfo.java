/*
 * Fixed program name, and an icon loaded from the Images folder next to this class on the
 * classpath.
 */
package com.peltetro.cmebase;

import java.awt.Image;
import javax.swing.ImageIcon;

/*
The program's name and icon.
*/

public class CompanyInfo
{
  public static String getApplicationName()
  {
    return "CME 2";
  }

  public static Image getStdIconImage()
  {
    return new ImageIcon(CompanyInfo.class.getResource("Images/programIcon.gif")).getImage();
  }
}
