/*
 * A modal dialog that edits the scale and offset of one analog input bank, stored as parameters 66
 * and 67 for that bank. Each time it is shown, both fields reload from the amplifier's local
 * parameter values. Edits are checked on Enter or on focus loss: an invalid value reverts to the
 * last accepted text, and a valid one is reformatted. Apply sends both fields, OK sends them and
 * closes, and Cancel closes without sending. m_scale and m_offset hold the last accepted text;
 * they serve as both the revert value and the baseline for spotting a changed field.
 */
package com.peltetro.canio;

import com.peltetro.cme2.CME2Dialog;
import com.peltetro.cme2.MainApplication;
import com.peltetro.util.IoModuleConstants;
import com.peltetro.util.MyDouble;
import com.peltetro.util.Unit;
import com.peltetro.util.Utility;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ConfigAnalogIn extends CME2Dialog {

    private short m_bank = 0;

    /**
     * Last accepted scale text, set by readAllParameters and by each successful validation.
     */
    private String m_scale;
    private String m_offset;

    private JButton applyButton;
    private JButton cancelButton;
    private JButton helpButton;
    private JLabel offsetLabel;
    private JTextField offsetTextField;
    private JButton okButton;
    private JLabel scaleLabel;
    private JTextField scaleTextField;

    /**
     * Creates new form ConfigAnalogIn
     *
     * @param parent parent frame
     * @param modal  whether the dialog is modal
     * @param bank   analog input bank
     */
    public ConfigAnalogIn(Frame parent, boolean modal, short bank) {

        // Title example: the bank's label from AnalogBankLabelsArray followed by " Configuration".
        super(parent,IoModuleConstants.AnalogBankLabelsArray[bank] + " Configuration",modal);

        m_bank = bank;

        initComponents();

        // This runs after initComponents because pack() there fixes the dialog size used to centre
        // it over the parent.
        setLocation(Utility.getCenterScreenLoc(parent.getSize(),this.getSize(), parent.getLocation()));
    }

    @Override
    public void show() {

        // Reloading on every show ensures the fields reflect current local values rather than
        // whatever was left from an earlier opening.
        readAllParameters();

        super.show();
    }

    /**
     * Besides filling the fields, this also resets m_scale and m_offset so that an untouched field
     * compares equal on focus loss and is not revalidated.
     */
    protected void readAllParameters() {
        // Get the parameter values from the local storage
        scaleTextField.setText(MainApplication.progMgr.ampInUse.getParameterLocalValue((short) 66, m_bank, Unit.USER_UNITS));
        m_scale = scaleTextField.getText();

        offsetTextField.setText(MainApplication.progMgr.ampInUse.getParameterLocalValue((short) 67, m_bank, Unit.USER_UNITS));
        m_offset = offsetTextField.getText();

    }

    private boolean scaleTextField_valueChanged() {

        // While this flag is set, both focus-lost handlers return at once, so focus changes during
        // validation cannot start a second, nested validation. Every return path clears it again.
        m_inhibitGuiEvents = true;

        if (! MainApplication.progMgr.ampInUse.isValid((short) 66,
                scaleTextField.getText(), Unit.USER_UNITS, true, true)) {
            // value range invalid, revert text field

            scaleTextField.setText(m_scale);
            m_inhibitGuiEvents = false;
            return false;
        }

        try {
            // Reformats the accepted value to the decimal places used for user units. For example,
            // if that is three places, "1.5" becomes "1.500". If parsing fails, the trace is
            // printed and the typed text is still stored as accepted.
            double x = MyDouble.parseUserInputDouble(scaleTextField.getText());
            scaleTextField.setText(MyDouble.toString(x, Unit.getDecimalPlacesForUnits(Unit.USER_UNITS)));
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        m_scale = scaleTextField.getText();
        m_inhibitGuiEvents = false;

        return true;
    }

    private boolean offsetTextField_valueChanged() {

        // Same sequence as the scale check, applied to parameter 67 and m_offset.
        m_inhibitGuiEvents = true;

        if (! MainApplication.progMgr.ampInUse.isValid((short) 67,
                offsetTextField.getText(), Unit.USER_UNITS, true, true)) {
            // value range invalid, revert text field
            offsetTextField.setText(m_offset);
            m_inhibitGuiEvents = false;

            return false;
        }

        try {
            double x = MyDouble.parseUserInputDouble(offsetTextField.getText());
            offsetTextField.setText(MyDouble.toString(x, Unit.getDecimalPlacesForUnits(Unit.USER_UNITS)));
        }
        catch (ParseException ex) {
            ex.printStackTrace();
        }
        m_offset = offsetTextField.getText();
        m_inhibitGuiEvents = false;

        return true;
    }

    /**
     * Sends the fields' current text, scale before offset, both addressed to this dialog's bank.
     */
    private void sendParams() {

        sendParameter((short) 66, scaleTextField.getText(), Unit.USER_UNITS, m_bank);
        sendParameter((short) 67, offsetTextField.getText(), Unit.USER_UNITS, m_bank);
    }

    private void initComponents() {


        scaleLabel = new JLabel();
        scaleTextField = new JTextField();

        cancelButton = new JButton();
        okButton = new JButton();
        applyButton = new JButton();
        offsetTextField = new JTextField();
        offsetLabel = new JLabel();
        helpButton = new JButton();

        // Closing the window therefore behaves like Cancel: nothing is sent.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        scaleLabel.setText("Scale");

        scaleTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        scaleTextField.setMaximumSize(new Dimension(73, 20));
        scaleTextField.setMinimumSize(new Dimension(60, 20));
        scaleTextField.setPreferredSize(new Dimension(73, 20));
        scaleTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                scaleTextFieldActionPerformed(evt);
            }
        });
        scaleTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                scaleTextFieldFocusLost(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        okButton.setMaximumSize(new Dimension(73, 25));
        okButton.setPreferredSize(new Dimension(73, 25));
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        applyButton.setText("Apply");
        applyButton.setMaximumSize(new Dimension(73, 25));
        applyButton.setPreferredSize(new Dimension(73, 25));
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        offsetTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        offsetTextField.setMaximumSize(new Dimension(73, 20));
        offsetTextField.setMinimumSize(new Dimension(60, 20));
        offsetTextField.setPreferredSize(new Dimension(73, 20));
        offsetTextField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                offsetTextFieldActionPerformed(evt);
            }
        });
        offsetTextField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                offsetTextFieldFocusLost(evt);
            }
        });

        offsetLabel.setText("Offset");

        helpButton.setText("Help");
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        // Row one holds the scale and offset fields with their labels on a shared baseline. Row
        // two, 16 pixels below, holds OK, Apply, Cancel and Help. Apply sits in a non-resizable
        // column with the offset field and stretches from zero to match that column's width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(layout.createSequentialGroup()
                        .add(scaleTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(scaleLabel)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(layout.createSequentialGroup()
                        .add(offsetTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED))
                    .add(applyButton, 0, 0, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(helpButton)
                    .add(offsetLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(scaleLabel)
                    .add(scaleTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(offsetTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(offsetLabel))
                .add(16, 16, 16)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(okButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(applyButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(cancelButton)
                    .add(helpButton))
                .addContainerGap())
        );
        pack();
    }

    /**
     * Opens the analog configuration help document through the main frame's PDF reader.
     */
    private void helpButtonActionPerformed(ActionEvent evt) {
        MainApplication.mainFrame.startPdfReader("Doc\\Help\\IOM Analog Config.pdf");
    }

    /**
     * Validates only when the text differs from the last accepted value. On failure the field
     * takes focus back, so the user stays on the reverted entry.
     */
    private void offsetTextFieldFocusLost(FocusEvent evt) {
        if (m_inhibitGuiEvents)
            return;

        // Check if field changed by focus operation
        if (offsetTextField.getText().compareTo(m_offset) != 0) {
            if (! offsetTextField_valueChanged())
                offsetTextField.requestFocus();
        }
        else
            return;

    }

    /**
     * Enter always validates, even when the text is unchanged. Success moves focus to OK, and
     * failure keeps it in the field.
     */
    private void offsetTextFieldActionPerformed(ActionEvent evt) {
        if (offsetTextField_valueChanged())
            okButton.requestFocus();
        else
            offsetTextField.requestFocus();
    }

    /**
     * Leaves the dialog open after sending, so further edits can be applied again.
     */
    private void applyButtonActionPerformed(ActionEvent evt) {
        sendParams();
    }

    /**
     * Mirrors the offset focus handler, using m_scale as the baseline.
     */
    private void scaleTextFieldFocusLost(FocusEvent evt) {
        if (m_inhibitGuiEvents)
            return;

        // Check if field changed by focus operation
        if (scaleTextField.getText().compareTo(m_scale) != 0) {
            if (! scaleTextField_valueChanged())
                scaleTextField.requestFocus();
        }
        else
            return;

    }

    /**
     * Mirrors the offset Enter handler for the scale field.
     */
    private void scaleTextFieldActionPerformed(ActionEvent evt) {
        if (scaleTextField_valueChanged())
            okButton.requestFocus();
        else
            scaleTextField.requestFocus();
    }

    /**
     * Send fields, close window.
     *
     * @param evt action event
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        // Parameters are sent before dispose so the current field values go out even though the
        // dialog is closing.
        sendParams();

        dispose();
    }

    /**
     * Discards field edits that were not yet applied; values already sent by Apply remain.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

}
