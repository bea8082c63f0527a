/*
 * Static wrappers of JOptionPane for warning, information and Yes/No/Cancel boxes, each blocking
 * until the user answers.
 */
package com.peltetro.cme2;

import java.awt.Component;
import javax.swing.JOptionPane;

/*
The program's message boxes.
*/

public class CmeMsgBox
{
  public static void displayWarningDialog(String message, String title)
  {
    // With no parent given, the box is placed over the CAN IO screen; while that is null,
    // JOptionPane uses its default frame.
    displayWarningDialog(MainApplication.canIoScreen, message, title);
  }

  public static void displayWarningDialog(Component parent, String message, String title)
  {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
  }

  public static void displayInformationDialog(Component parent, String message, String title)
  {
    JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  // returns 0 for Yes, 1 for No, 2 for Cancel (also when the box is closed)
  public static int displayYesNoCancelDialog(Component parent, String message, String title)
  {
    int answer = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
    return answer == JOptionPane.CLOSED_OPTION ? JOptionPane.CANCEL_OPTION : answer;
  }
}
