/*
 * Non-modal progress dialog owned by the main frame. The constructor shows it at once, centered on
 * the screen. Callers set the maximum, advance the bar, change the message and then dispose it.
 */
package com.peltetro.cme2;

import java.awt.BorderLayout;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/*
Progress window of a sequence of commands (read, flash, firmware).
*/

public class ProgressScreen extends JDialog
{
  private JProgressBar m_progressBar = new JProgressBar();
  /**
   * A single space keeps the label's height before any message is set.
   */
  private JLabel m_messageLabel = new JLabel(" ");

  public ProgressScreen(String title)
  {
    super(MainApplication.mainFrame, title, false);
    m_progressBar.setStringPainted(true);
    m_messageLabel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    getContentPane().add(m_progressBar, BorderLayout.CENTER);
    getContentPane().add(m_messageLabel, BorderLayout.SOUTH);
    setSize(360, 90);
    setLocationRelativeTo(null);
    setVisible(true);
  }

  public void setMaximum(int maximum)
  {
    m_progressBar.setMaximum(maximum);
  }

  public void setProgress(int progress)
  {
    m_progressBar.setValue(progress);
  }

  public void setMessage(String message)
  {
    m_messageLabel.setText(message);
  }
}
