/*
 * Offers a choice of where to save the working data, then runs the chosen saves. OK first disables
 * itself and writes to disk if that box is ticked. When flash is ticked, it stops the CAN IO
 * screen's monitor, registers an observer on the module's flash-done notifier and starts the flash
 * save. The observer removes itself on its first notice and disposes the dialog, so with flash
 * chosen the dialog stays open until the module reports that the save finished. Cancel, the
 * window's close button or a disk-only choice closes it at once.
 */
package com.peltetro.cme2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/*
Offers to save the working data before it is lost (reset, firmware
download): to flash and/or to disk. The dialog closes when the saves are
done.
*/

public class SaveDataDialog extends CME2Dialog
{
  /**
   * Single-use listener: it removes itself from the notifier before closing the dialog, so later
   * notices from the same notifier no longer reach it.
   */
  private Observer m_saveToFlashDoneObsrv = new Observer()
  {
    public void update(Observable o, Object arg)
    {
      o.deleteObserver(this);
      // update runs on whichever thread notifies, so the dispose is queued to the Swing event
      // thread.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          dispose();
        }
      });
    }
  };

  public SaveDataDialog(Frame parent, String title, boolean modal)
  {
    super(parent, title, modal);
    initComponents();
  }

  private void initComponents()
  {
    messageLabel = new JLabel();
    flashCheckBox = new JCheckBox();
    diskCheckBox = new JCheckBox();
    okButton = new JButton();
    cancelButton = new JButton();

    // Closing with the window button acts like Cancel: the dialog is disposed and no save starts.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setResizable(false);
    messageLabel.setText("Save the working data:");
    // Flash is preselected; disk stays off until ticked.
    flashCheckBox.setSelected(true);
    flashCheckBox.setText("To flash");
    diskCheckBox.setText("To disk");
    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        dispose();
      }
    });

    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .addContainerGap()
        .add(layout.createParallelGroup(GroupLayout.LEADING)
          .add(messageLabel)
          .add(flashCheckBox)
          .add(diskCheckBox)
          .add(layout.createSequentialGroup()
            .add(okButton)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(cancelButton)))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    // OK and Cancel are given one common width.
    layout.linkSize(new java.awt.Component[] {cancelButton, okButton}, GroupLayout.HORIZONTAL);
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .addContainerGap()
        .add(messageLabel)
        .addPreferredGap(LayoutStyle.RELATED)
        .add(flashCheckBox)
        .add(diskCheckBox)
        .addPreferredGap(LayoutStyle.UNRELATED)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(okButton)
          .add(cancelButton))
        .addContainerGap())
    );
    pack();
  }

  private void okButtonActionPerformed(ActionEvent evt)
  {
    // Disabled first so a second click cannot start a second save while the flash save is still
    // running; nothing here enables it again.
    okButton.setEnabled(false);
    // The disk save runs first, on the event thread, and its outcome is not checked here.
    if(diskCheckBox.isSelected())
      MainApplication.progMgr.ampInUse.saveAmpToDisk();
    // With flash unticked nothing is awaited, so the dialog closes now, also when neither box is
    // ticked.
    if(!flashCheckBox.isSelected())
    {
      dispose();
      return;
    }
    // Monitoring stops before the flash save, and the observer is registered before the save call
    // so that a completion notice sent early is not missed.
    MainApplication.canIoScreen.stopMonitor();
    MainApplication.progMgr.ampInUse.saveToFlashDoneNotifier.addObserver(m_saveToFlashDoneObsrv);
    MainApplication.progMgr.ampInUse.saveAmpDataToFlash();
  }

  private JButton cancelButton;
  private JCheckBox diskCheckBox;
  private JCheckBox flashCheckBox;
  private JLabel messageLabel;
  private JButton okButton;
}
