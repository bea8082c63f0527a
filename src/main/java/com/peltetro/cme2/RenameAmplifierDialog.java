/*
 * Dialog that renames the device in use. show fills the field with the current local value of
 * parameter 19. OK checks the typed name with isValid and sends it as parameter 19. It then stores
 * the name through renameAmplifier, which updates the open screen titles, and closes. Cancel or
 * the close box dispose the dialog without sending anything.
 */
package com.peltetro.cme2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/*
Renames the device: the name (parameter 19) is written to it and shown in
the screen titles.
*/

public class RenameAmplifierDialog extends CME2Dialog
{
  public RenameAmplifierDialog(Frame parent, String title, boolean modal)
  {
    super(parent, title, modal);
    initComponents();
  }

  public void show()
  {
    // The field is refilled each time the dialog opens, so text from an earlier cancelled edit is
    // dropped.
    nameTextField.setText(MainApplication.progMgr.ampInUse.getParameterLocalValue((short)19, (short)0));
    super.show();
  }

  private void initComponents()
  {
    nameLabel = new JLabel();
    nameTextField = new JTextField();
    okButton = new JButton();
    cancelButton = new JButton();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setResizable(false);
    nameLabel.setText("Name:");
    nameTextField.setColumns(20);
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
        .add(layout.createParallelGroup(GroupLayout.TRAILING)
          .add(layout.createSequentialGroup()
            .add(nameLabel)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(nameTextField, GroupLayout.DEFAULT_SIZE, 220, Short.MAX_VALUE))
          .add(layout.createSequentialGroup()
            .add(okButton)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(cancelButton)))
        .addContainerGap())
    );
    // Gives both buttons the same width.
    layout.linkSize(new java.awt.Component[] {cancelButton, okButton}, GroupLayout.HORIZONTAL);
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .addContainerGap()
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(nameLabel)
          .add(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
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
    String name = nameTextField.getText();
    // An invalid name keeps the dialog open and sends nothing.
    if(!MainApplication.progMgr.ampInUse.isValid((short)19, name, (short)0, false, false))
      return;
    // The value is sent to the device first; the local name and titles change afterwards.
    sendParameter((short)19, name, (short)0);
    MainApplication.progMgr.renameAmplifier(name);
    dispose();
  }

  private JButton cancelButton;
  private JLabel nameLabel;
  private JTextField nameTextField;
  private JButton okButton;
}
