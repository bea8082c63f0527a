/*
 * Lets the user edit, for one bank of six PWM outputs, each output's scale and offset plus the
 * bank's PWM period. Every time the dialog is shown, all thirteen values are read from
 * MainApplication.progMgr.ampInUse into text fields, and each text is copied into a cached
 * last-accepted string. Pressing Enter in a field or leaving it runs a check against the
 * amplifier's isValid. A rejected entry is put back to the cached text; an accepted one becomes
 * the new cached text, and scale and offset entries are also reformatted. While a check runs, the
 * shared flag m_inhibitGuiEvents makes the focus-lost handlers skip their own checks. Apply and OK
 * pass every field's text to sendParameter, OK and Cancel dispose the dialog, and Help opens a
 * PDF.
 */
package com.peltetro.canio;

import com.peltetro.cme2.CME2Dialog;
import com.peltetro.cme2.MainApplication;
import com.peltetro.util.IoModuleConstants;
import com.peltetro.util.MyDouble;
import com.peltetro.util.Unit;
import com.peltetro.util.Utility;

import java.awt.Frame;
import java.text.ParseException;

import javax.swing.JTextField;

/**
 * The bank number is fixed at construction and decides which part of the parameter arrays the
 * dialog reads and writes. Bank 0 uses indices 0 to 5 and period parameter 30; any other bank uses
 * indices 6 to 11 and period parameter 31.
 */
public class ConfigPwmOutputs extends CME2Dialog {

    /**
     * Scale fields for outputs 0 to 5, in order. The constructor fills this once initComponents
     * has created the fields. Entry i maps to parameter 82 at array index i plus the bank offset.
     */
    private JTextField[] scaleValuesArray = null;
    /**
     * Offset fields for outputs 0 to 5, in order, filled the same way as the scale array. Entry i
     * maps to parameter 83 at index i plus the bank offset.
     */
    private JTextField[] offsetValuesArray = null;
    /**
     * Set once by the constructor. Besides picking the index offset, it indexes
     * IoModuleConstants.PWMBankLabelsArray for the dialog title.
     */
    private short m_bank = (short) 0;
    /**
     * Starts at 30 and is switched to 31 by readAllParameters when the bank is nonzero. Because
     * show() runs readAllParameters before the dialog appears, the period id matches the bank by
     * the time any send or period check can happen.
     */
    private short m_pwmPeriodId = (short) 30;
    
    /**
     * Last accepted period text. The focus-lost handler checks the field only when its text
     * differs from this, and a rejected entry is put back to it.
     */
    private String m_pwmPeriod;

    /**
     * Last accepted text of each scale field, indexed like scaleValuesArray. The size of 6 matches
     * the six fields, which the loops in readAllParameters depend on.
     */
    String localScaleValuesArray[] = new String[6];
    
    /**
     * Offset counterpart of localScaleValuesArray, indexed like offsetValuesArray.
     */
    String localOffsetValuesArray[] = new String[6];

    /**
     * bank must be a valid index into PWMBankLabelsArray, because the title is built from it
     * before anything else runs.
     */
    public ConfigPwmOutputs(Frame parent, boolean modal, short bank) {
        super(parent, "PWM " + IoModuleConstants.PWMBankLabelsArray[bank]
	        + " Configuration", modal);
        m_bank = bank;
        // The fields exist only after this call, so both field arrays below must be built after
        // it. initComponents also ends with pack(), which gives getSize() the real dialog size
        // used for centering.
        this.initComponents();
        // The order of the array entries fixes the mapping from field to output number. The
        // numbered event handlers pass these same indices 0 to 5.
        this.scaleValuesArray = new JTextField[] {scaleTextField0, scaleTextField1, scaleTextField2, scaleTextField3, scaleTextField4, scaleTextField5 };
        this.offsetValuesArray = new JTextField[] {offsetTextField0, offsetTextField1, offsetTextField2, offsetTextField3, offsetTextField4, offsetTextField5 };
        // Placement is computed from the parent's size and location and from the packed size of
        // this dialog.
        setLocation(Utility.getCenterScreenLoc(parent.getSize(), getSize(), parent.getLocation()));
    }

    /**
     * Refreshes the values from the amplifier each time the dialog is shown, before it becomes
     * visible. As a result, a reopened dialog starts with fields equal to their caches, and
     * earlier unsent edits are dropped.
     */
    @Override
    public void show() {
        readAllParameters();
        super.show();
    }

    /**
     * Loads the period and the twelve scale and offset values for this bank into the fields, then
     * copies each field's text into its cache. The offset of 6 for a nonzero bank shifts the array
     * index. For example, bank 1, output 3 reads parameter 82 at index 9 and parameter 83 at index
     * 9.
     */
    protected void readAllParameters() {
        short offset = 0;
        if (m_bank != 0) {
            offset = 6;
            // This is the only place the period id changes. The same bank test decides the array
            // offset, so the period and the outputs always come from the same bank.
            m_pwmPeriodId = (short) 31;
        }
        // The period is read with index 0 and no unit argument, unlike scale and offset, which
        // pass Unit.USER_UNITS. The send in sendParams mirrors this.
        this.pwmPeriodTextField.setText(MainApplication.progMgr.ampInUse.getParameterLocalValue(m_pwmPeriodId, (short) 0));
        // The cache takes the text as it appears in the field, so later comparisons are against
        // exactly what the user sees.
        m_pwmPeriod = pwmPeriodTextField.getText();

        for (int i = 0; i < scaleValuesArray.length; i++) {
            // Reads parameter 82 at index i + offset in user units. For bank 0, fields 0 to 5 read
            // indices 0 to 5; for any other bank they read 6 to 11.
            scaleValuesArray[i].setText(MainApplication.progMgr.ampInUse.getParameterLocalValue((short) 82, i + offset, Unit.USER_UNITS));
            localScaleValuesArray[i] = scaleValuesArray[i].getText(); // set the new value as the old one
	    }


        // Same pattern for parameter 83, filling the offset fields and their caches.
        for (int i = 0; i < offsetValuesArray.length; i++) {
            offsetValuesArray[i].setText(MainApplication.progMgr.ampInUse.getParameterLocalValue((short) 83, i + offset, Unit.USER_UNITS));
            localOffsetValuesArray[i] = offsetValuesArray[i].getText(); // set the new value as the old one
	    }

	    
    }

    /*
     * Validate the value of a scale, in order to accept it.
     */
    private boolean scaleTextField_valueChanged(short outputNum) {
        // Raised before any text or focus change below, so that focus-lost handling reached during
        // this check does not start a second check. Each return path must lower it again.
        m_inhibitGuiEvents = true;
        // Checks the raw field text against the rules of parameter 82 in user units. On failure,
        // the field is reverted to its last accepted text and false is returned, so the caller can
        // pull focus back.
        if (MainApplication.progMgr.ampInUse.isValid((short) 82, scaleValuesArray[outputNum].getText(), Unit.USER_UNITS, true, true) == false) {
            scaleValuesArray[outputNum].setText(localScaleValuesArray[outputNum]); // reset value to previous
            // Lowered on the early return as well; leaving it raised would make every later
            // focus-lost handler skip its check.
            m_inhibitGuiEvents = false;
            return false;
        }

        try {
            double x;
            // Parses the accepted text and writes it back with the number of decimal places used
            // for user units. The field therefore shows a normalized form of what was typed.
            x = MyDouble.parseUserInputDouble(scaleValuesArray[outputNum].getText());
            scaleValuesArray[outputNum].setText(MyDouble.toString(x, Unit.getDecimalPlacesForUnits(Unit.USER_UNITS)));
        } catch (ParseException ex) {
            // If parsing fails, the stack trace is printed and the text stays as typed. It is
            // still cached below and true is still returned, since isValid already accepted it.
            ex.printStackTrace();
        }
        // Caching the reformatted text means that moving focus away afterwards finds no
        // difference, so the field is not checked again.
        localScaleValuesArray[outputNum] = scaleValuesArray[outputNum].getText(); // set the new value as the old one
        m_inhibitGuiEvents = false;
        return true;
    }

    /*
     * Validate the value of a offset, in order to accept it.
     */
    private boolean offsetTextField_valueChanged(short outputNum) {
        // Same flow as the scale check, applied to parameter 83 and the offset field and cache.
        m_inhibitGuiEvents = true;
        // A rejected offset entry is reverted to its cached text before returning false.
        if (MainApplication.progMgr.ampInUse.isValid((short) 83, offsetValuesArray[outputNum].getText(), Unit.USER_UNITS, true, true) == false) {
            offsetValuesArray[outputNum].setText(localOffsetValuesArray[outputNum]); // reset value to previous
            m_inhibitGuiEvents = false;
            return false;
        }

        try {
            double x;
            x = MyDouble.parseUserInputDouble(offsetValuesArray[outputNum].getText());
            // The accepted offset is reformatted to the decimal places for user units, as scale
            // values are.
            offsetValuesArray[outputNum].setText(MyDouble.toString(x, Unit.getDecimalPlacesForUnits(Unit.USER_UNITS)));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        // The cache now holds the reformatted text, which the focus-lost comparison uses.
        localOffsetValuesArray[outputNum] = offsetValuesArray[outputNum].getText(); // set the new value as the old one
        m_inhibitGuiEvents = false;
        return true;
    }

    /*
     * Focus lost event handler
     */
    private void scaleTextFieldFocusLost(short outputNum) {
        // Skips the check while another check is running.
        if (!m_inhibitGuiEvents) {
            // Checks only when the text differs from the last accepted text. An unchanged field,
            // including one just reformatted by a check, passes through untouched.
            if (scaleValuesArray[outputNum].getText().compareTo(localScaleValuesArray[outputNum]) != 0) {
                if (scaleTextField_valueChanged(outputNum) == false) {
                    // Focus goes back to the rejected field, whose text has already been reverted
                    // to the cached value.
                    scaleValuesArray[outputNum].requestFocus();
                    return;
                }
            }
        }
    }

    /**
     * return focus when clicking enter in scale textfield
     */

    private void scaleTextFieldActionPerformed(short outputNum) {
        // Enter runs the check even when the text is unchanged, and without looking at
        // m_inhibitGuiEvents. On success, focus moves to the next component. The focus-lost event
        // that follows then finds the text equal to the cache and does nothing.
        if (scaleTextField_valueChanged(outputNum) == true) {
            scaleValuesArray[outputNum].transferFocus();
        } else {
            // On failure, the user stays in the field, which now shows the previous accepted
            // value.
            scaleValuesArray[outputNum].requestFocus();
        }
    }

    /*
     * Focus lost event handler
     */
    private void offsetTextFieldFocusLost(short outputNum) {
        // Offset counterpart of scaleTextFieldFocusLost: it skips while a check is running and
        // checks only a changed field.
        if (!m_inhibitGuiEvents) {
            if (offsetValuesArray[outputNum].getText().compareTo(localOffsetValuesArray[outputNum]) != 0) {
                if (offsetTextField_valueChanged(outputNum) == false) {
                    // Keeps focus on an offset field whose entry was rejected and reverted.
                    offsetValuesArray[outputNum].requestFocus();
                    return;
                }
            }
        }
    }

    /**
     * return focus when clicking enter in offset textfield
     */

    private void offsetTextFieldActionPerformed(short outputNum) {
        // Offset counterpart of scaleTextFieldActionPerformed. Enter always runs the check, then
        // either moves on or stays.
        if (offsetTextField_valueChanged(outputNum) == true) {
            offsetValuesArray[outputNum].transferFocus();
        } else {
            offsetValuesArray[outputNum].requestFocus();
        }
    }

    /**
     * Sends every scale and offset text, then the period text, whether or not each was changed,
     * taking each value as it currently stands in its field. The index offset matches
     * readAllParameters. For example, for bank 1, scale field 2 goes to parameter 82 index 8, and
     * offset field 5 goes to parameter 83 index 11.
     */
    private void sendParams() {
        short offset = 0;
        if (m_bank != 0)
            offset = 6;
        
        // The loop runs over the six scale fields, so the short index stays in range and i+offset
        // is at most 11.
        for (short i = 0; i < scaleValuesArray.length; i++) 
            sendParameter((short) 82, scaleValuesArray[i].getText(), Unit.USER_UNITS, (short)(i+offset));
        for (short i = 0; i < offsetValuesArray.length; i++) 
            sendParameter((short) 83, offsetValuesArray[i].getText(), Unit.USER_UNITS, (short)(i+offset));
	    // The period goes out with the three-argument form and unit 0, matching how it was read.
	    // It uses the id chosen for this bank in readAllParameters.
	    sendParameter(m_pwmPeriodId, pwmPeriodTextField.getText(), (short) 0);
    }

    /**
     * Validate the value of PWM Period, in order to accept it.
     */
    private boolean pwmPeriod_valueChanged() {
        // Guards focus-lost handling during the check, just as the scale and offset checks do.
        m_inhibitGuiEvents = true;
        // Unlike scale and offset, the period is checked with units 0 and false for the first
        // flag. Accepted text is neither parsed nor reformatted.
        if (MainApplication.progMgr.ampInUse.isValid(m_pwmPeriodId, pwmPeriodTextField.getText(), (short) 0, false, true) == false) {
            // A rejected period entry is put back to the last accepted text.
            pwmPeriodTextField.setText(m_pwmPeriod);
            m_inhibitGuiEvents = false;
            return false;
        }
        // Accepted text becomes the new comparison value for pwmPeriodTextFieldFocusLost.
        m_pwmPeriod = pwmPeriodTextField.getText();
        m_inhibitGuiEvents = false;
        return true;
    }

    /**
     * Creates every widget, wires each text field's Enter and focus-lost events and each button's
     * click to their handlers, lays everything out and packs the dialog. The texts set here are
     * replaced by readAllParameters when show() runs.
     */
    private void initComponents() {// GEN-BEGIN:initComponents
        outputLabel0 = new javax.swing.JLabel();
        outputLabel1 = new javax.swing.JLabel();
        outputLabel2 = new javax.swing.JLabel();
        outputLabel3 = new javax.swing.JLabel();
        outputLabel4 = new javax.swing.JLabel();
        outputLabel5 = new javax.swing.JLabel();
        scaleLabel = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        scaleTextField0 = new javax.swing.JTextField();
        offsetTextField0 = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        pwmPeriodTextField = new javax.swing.JTextField();
        pwmPeriodUnitsjLabel = new javax.swing.JLabel();
        cancelButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        applyButton = new javax.swing.JButton();
        scaleTextField1 = new javax.swing.JTextField();
        scaleTextField2 = new javax.swing.JTextField();
        scaleTextField3 = new javax.swing.JTextField();
        scaleTextField4 = new javax.swing.JTextField();
        scaleTextField5 = new javax.swing.JTextField();
        offsetTextField1 = new javax.swing.JTextField();
        offsetTextField2 = new javax.swing.JTextField();
        offsetTextField3 = new javax.swing.JTextField();
        offsetTextField4 = new javax.swing.JTextField();
        offsetTextField5 = new javax.swing.JTextField();
        helpButton = new javax.swing.JButton();

        // Closing the window disposes it without sending anything, the same outcome as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        outputLabel0.setText("Output 0");

        outputLabel1.setText("Output 1");

        outputLabel2.setText("Output 2");

        outputLabel3.setText("Output 3");

        outputLabel4.setText("Output 4");

        outputLabel5.setText("Output 5");

        scaleLabel.setText("Scale");

        jLabel1.setText("Offset");

        scaleTextField0.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        // This starting text is overwritten by readAllParameters before the dialog becomes
        // visible, as are the "0" texts of the other fields.
        scaleTextField0.setText("32767.2376");
        // Enter in a JTextField fires an ActionEvent. The listener forwards it to the field's
        // numbered handler, which passes the field's index to the shared scale logic.
        scaleTextField0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scaleTextField0ActionPerformed(evt);
            }
        });
        // Focus loss is routed the same way, through a numbered handler to
        // scaleTextFieldFocusLost.
        scaleTextField0.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                scaleTextField0FocusLost(evt);
            }
        });

        offsetTextField0.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        offsetTextField0.setText("0");
        offsetTextField0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                offsetTextField0ActionPerformed(evt);
            }
        });
        offsetTextField0.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                offsetTextField0FocusLost(evt);
            }
        });

        jLabel2.setText("PWM Period");

        pwmPeriodTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        // The period field has its own Enter and focus-lost handlers, because it uses a single
        // cache rather than the arrays.
        pwmPeriodTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pwmPeriodTextFieldActionPerformed(evt);
            }
        });
        pwmPeriodTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                pwmPeriodTextFieldFocusLost(evt);
            }
        });

        // Unit label shown beside the period field. The value itself is read and sent with units
        // 0.
        pwmPeriodUnitsjLabel.setText("ns");

        cancelButton.setText("Cancel");
        // Cancel only disposes the dialog.
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        // OK sends all values and then closes the dialog.
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        applyButton.setText("Apply");
        // Apply sends all values and leaves the dialog open.
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        scaleTextField1.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        scaleTextField1.setText("0");
        scaleTextField1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scaleTextField1ActionPerformed(evt);
            }
        });
        scaleTextField1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                scaleTextField1FocusLost(evt);
            }
        });

        scaleTextField2.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        scaleTextField2.setText("0");
        scaleTextField2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scaleTextField2ActionPerformed(evt);
            }
        });
        scaleTextField2.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                scaleTextField2FocusLost(evt);
            }
        });

        scaleTextField3.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        scaleTextField3.setText("0");
        scaleTextField3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scaleTextField3ActionPerformed(evt);
            }
        });
        scaleTextField3.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                scaleTextField3FocusLost(evt);
            }
        });

        scaleTextField4.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        scaleTextField4.setText("0");
        scaleTextField4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scaleTextField4ActionPerformed(evt);
            }
        });
        scaleTextField4.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                scaleTextField4FocusLost(evt);
            }
        });

        scaleTextField5.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        scaleTextField5.setText("0");
        scaleTextField5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                scaleTextField5ActionPerformed(evt);
            }
        });
        scaleTextField5.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                scaleTextField5FocusLost(evt);
            }
        });

        offsetTextField1.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        offsetTextField1.setText("0");
        offsetTextField1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                offsetTextField1ActionPerformed(evt);
            }
        });
        offsetTextField1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                offsetTextField1FocusLost(evt);
            }
        });

        offsetTextField2.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        offsetTextField2.setText("0");
        offsetTextField2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                offsetTextField2ActionPerformed(evt);
            }
        });
        offsetTextField2.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                offsetTextField2FocusLost(evt);
            }
        });

        offsetTextField3.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        offsetTextField3.setText("0");
        offsetTextField3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                offsetTextField3ActionPerformed(evt);
            }
        });
        offsetTextField3.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                offsetTextField3FocusLost(evt);
            }
        });

        offsetTextField4.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        offsetTextField4.setText("0");
        offsetTextField4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                offsetTextField4ActionPerformed(evt);
            }
        });
        offsetTextField4.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                offsetTextField4FocusLost(evt);
            }
        });

        offsetTextField5.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        offsetTextField5.setText("0");
        offsetTextField5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                offsetTextField5ActionPerformed(evt);
            }
        });
        offsetTextField5.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                offsetTextField5FocusLost(evt);
            }
        });

        helpButton.setText("Help");
        // Help opens a PDF document; no values are read or sent.
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        // GroupLayout from the org.jdesktop.layout library lays out the content pane.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal arrangement: the output and period labels sit in one right-aligned column.
        // Each scale field is 75 pixels wide, followed by a fixed 29-pixel gap, then the 75-pixel
        // offset fields. The period field is 60 pixels wide, with its unit label beside it, and
        // the four buttons share one row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(okButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cancelButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(applyButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(helpButton))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                                .add(outputLabel0)
                                .add(outputLabel1)
                                .add(outputLabel2)
                                .add(outputLabel3)
                                .add(outputLabel4)
                                .add(outputLabel5))
                            .add(jLabel2))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(pwmPeriodTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(pwmPeriodUnitsjLabel))
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                        .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                                            .add(layout.createSequentialGroup()
                                                                .add(25, 25, 25)
                                                                .add(scaleLabel))
                                                            .add(scaleTextField0, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                                        .add(29, 29, 29))
                                                    .add(layout.createSequentialGroup()
                                                        .add(scaleTextField1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                        .add(29, 29, 29)))
                                                .add(layout.createSequentialGroup()
                                                    .add(scaleTextField2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                    .add(29, 29, 29)))
                                            .add(layout.createSequentialGroup()
                                                .add(scaleTextField3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                                .add(29, 29, 29)))
                                        .add(layout.createSequentialGroup()
                                            .add(scaleTextField4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                            .add(29, 29, 29)))
                                    .add(layout.createSequentialGroup()
                                        .add(scaleTextField5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                        .add(29, 29, 29)))
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(offsetTextField4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(offsetTextField3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(offsetTextField2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(offsetTextField1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(offsetTextField0, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(offsetTextField5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 75, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(layout.createSequentialGroup()
                                        .add(31, 31, 31)
                                        .add(jLabel1)))))))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertical arrangement: a 20-pixel top gap, then the period row, then a 42-pixel gap. The
        // Scale and Offset headings sit above row 0, followed by six baseline-aligned rows, each
        // with one output label and its scale and offset fields. A stretchable gap of at least 15
        // pixels comes before the button row.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(20, 20, 20)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(jLabel2)
                        .add(pwmPeriodTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(pwmPeriodUnitsjLabel))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(42, 42, 42)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(scaleLabel)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                    .add(scaleTextField0, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(outputLabel0)))
                            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                                .add(jLabel1)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(offsetTextField0, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(scaleTextField1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(offsetTextField1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(outputLabel1))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(scaleTextField2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(offsetTextField2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(outputLabel2))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(scaleTextField3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(offsetTextField3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(outputLabel3))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(scaleTextField4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(offsetTextField4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(outputLabel4))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(scaleTextField5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(outputLabel5)
                            .add(offsetTextField5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 15, Short.MAX_VALUE)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(helpButton)
                    .add(okButton)
                    .add(cancelButton)
                    .add(applyButton))
                .addContainerGap())
        );
        // Sizes the dialog from the layout's preferred sizes; the constructor's centering depends
        // on this.
        pack();
    }// GEN-END:initComponents

    private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_helpButtonActionPerformed
        // The help document is opened through the main frame using a relative path with backslash
        // separators.
        MainApplication.mainFrame.startPdfReader("Doc\\Help\\IOM PWM Config.pdf");
    }// GEN-LAST:event_helpButtonActionPerformed

    /**
     * Period counterpart of the scale and offset focus-lost handlers. It is skipped while a check
     * is running and checks only when the text differs from m_pwmPeriod.
     */
    private void pwmPeriodTextFieldFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_pwmPeriodTextFieldFocusLost
        if (!m_inhibitGuiEvents) {
            if (pwmPeriodTextField.getText().compareTo(m_pwmPeriod) != 0) {
                if (pwmPeriod_valueChanged() == false) {
                    // Focus returns to the period field after a rejected entry has been reverted.
                    pwmPeriodTextField.requestFocus();
                    return;
                }
            }
        }
    }// GEN-LAST:event_pwmPeriodTextFieldFocusLost

    /**
     * Enter runs the period check even when the text is unchanged. On success focus moves on; the
     * resulting focus-lost finds no difference.
     */
    private void pwmPeriodTextFieldActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_pwmPeriodTextFieldActionPerformed
        if (pwmPeriod_valueChanged() == true) {
            pwmPeriodTextField.transferFocus();
        } else {
            pwmPeriodTextField.requestFocus();
        }
    }// GEN-LAST:event_pwmPeriodTextFieldActionPerformed

    /**
     * Disposes without sending anything, so unsent edits are lost. Values already sent through
     * Apply stay sent.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_cancelButtonActionPerformed
        dispose();
    }// GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Sends before disposing, so the fields' current texts are the values that go out.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_okButtonActionPerformed
        sendParams();
        dispose();
    }// GEN-LAST:event_okButtonActionPerformed

    /**
     * Sends and keeps the dialog open. The cached last-accepted texts are not touched, so further
     * editing continues from the current fields.
     */
    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_applyButtonActionPerformed
        sendParams();
    }// GEN-LAST:event_applyButtonActionPerformed

/**
 * Each numbered focus-lost handler only maps its field to a fixed index. The index must match the
 * field's position in offsetValuesArray, which the constructor builds in order 0 to 5.
 */
private void offsetTextField5FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_offsetTextField5FocusLost
    offsetTextFieldFocusLost((short) 5);
}//GEN-LAST:event_offsetTextField5FocusLost

private void offsetTextField4FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_offsetTextField4FocusLost
    offsetTextFieldFocusLost((short) 4);
}//GEN-LAST:event_offsetTextField4FocusLost

private void offsetTextField3FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_offsetTextField3FocusLost
    offsetTextFieldFocusLost((short) 3);
}//GEN-LAST:event_offsetTextField3FocusLost

private void offsetTextField2FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_offsetTextField2FocusLost
    offsetTextFieldFocusLost((short) 2);
}//GEN-LAST:event_offsetTextField2FocusLost

private void offsetTextField1FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_offsetTextField1FocusLost
    offsetTextFieldFocusLost((short) 1);
}//GEN-LAST:event_offsetTextField1FocusLost

private void offsetTextField0FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_offsetTextField0FocusLost
    offsetTextFieldFocusLost((short) 0);
}//GEN-LAST:event_offsetTextField0FocusLost

/**
 * Numbered Enter handlers for the offset fields. A wrong index here would check and revert a
 * different field than the one edited.
 */
private void offsetTextField5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_offsetTextField5ActionPerformed
    offsetTextFieldActionPerformed((short) 5);
}//GEN-LAST:event_offsetTextField5ActionPerformed

private void offsetTextField4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_offsetTextField4ActionPerformed
    offsetTextFieldActionPerformed((short) 4);
}//GEN-LAST:event_offsetTextField4ActionPerformed

private void offsetTextField3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_offsetTextField3ActionPerformed
    offsetTextFieldActionPerformed((short) 3);
}//GEN-LAST:event_offsetTextField3ActionPerformed

private void offsetTextField2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_offsetTextField2ActionPerformed
    offsetTextFieldActionPerformed((short) 2);
}//GEN-LAST:event_offsetTextField2ActionPerformed

private void offsetTextField1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_offsetTextField1ActionPerformed
    offsetTextFieldActionPerformed((short) 1);
}//GEN-LAST:event_offsetTextField1ActionPerformed

private void offsetTextField0ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_offsetTextField0ActionPerformed
    offsetTextFieldActionPerformed((short) 0);
}//GEN-LAST:event_offsetTextField0ActionPerformed

/**
 * Numbered focus-lost handlers for the scale fields, with indices matching their positions in
 * scaleValuesArray.
 */
private void scaleTextField5FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_scaleTextField5FocusLost
    scaleTextFieldFocusLost((short) 5);
}//GEN-LAST:event_scaleTextField5FocusLost

private void scaleTextField4FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_scaleTextField4FocusLost
    scaleTextFieldFocusLost((short) 4);
}//GEN-LAST:event_scaleTextField4FocusLost

private void scaleTextField3FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_scaleTextField3FocusLost
    scaleTextFieldFocusLost((short) 3);
}//GEN-LAST:event_scaleTextField3FocusLost

private void scaleTextField2FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_scaleTextField2FocusLost
    scaleTextFieldFocusLost((short) 2);
}//GEN-LAST:event_scaleTextField2FocusLost

private void scaleTextField1FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_scaleTextField1FocusLost
    scaleTextFieldFocusLost((short) 1);
}//GEN-LAST:event_scaleTextField1FocusLost

private void scaleTextField0FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_scaleTextField0FocusLost
    scaleTextFieldFocusLost((short) 0);
}//GEN-LAST:event_scaleTextField0FocusLost

/**
 * Numbered Enter handlers for the scale fields, each passing its index to
 * scaleTextFieldActionPerformed.
 */
private void scaleTextField5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_scaleTextField5ActionPerformed
    scaleTextFieldActionPerformed((short) 5);
}//GEN-LAST:event_scaleTextField5ActionPerformed

private void scaleTextField4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_scaleTextField4ActionPerformed
    scaleTextFieldActionPerformed((short) 4);
}//GEN-LAST:event_scaleTextField4ActionPerformed

private void scaleTextField3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_scaleTextField3ActionPerformed
    scaleTextFieldActionPerformed((short) 3);
}//GEN-LAST:event_scaleTextField3ActionPerformed

private void scaleTextField2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_scaleTextField2ActionPerformed
    scaleTextFieldActionPerformed((short) 2);
}//GEN-LAST:event_scaleTextField2ActionPerformed

private void scaleTextField1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_scaleTextField1ActionPerformed
    scaleTextFieldActionPerformed((short) 1);
}//GEN-LAST:event_scaleTextField1ActionPerformed

private void scaleTextField0ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_scaleTextField0ActionPerformed
    scaleTextFieldActionPerformed((short) 0);
}//GEN-LAST:event_scaleTextField0ActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton applyButton;

    private javax.swing.JButton cancelButton;

    private javax.swing.JButton helpButton;

    /**
     * Heading shown above the offset column.
     */
    private javax.swing.JLabel jLabel1;

    /**
     * Label of the period row.
     */
    private javax.swing.JLabel jLabel2;

    /**
     * Output 0 offset field; the constructor places it at offsetValuesArray[0].
     */
    private javax.swing.JTextField offsetTextField0;

    private javax.swing.JTextField offsetTextField1;

    private javax.swing.JTextField offsetTextField2;

    private javax.swing.JTextField offsetTextField3;

    private javax.swing.JTextField offsetTextField4;

    /**
     * Output 5 offset field. For a nonzero bank it maps to parameter 83 at index 11.
     */
    private javax.swing.JTextField offsetTextField5;

    private javax.swing.JButton okButton;

    private javax.swing.JLabel outputLabel0;

    private javax.swing.JLabel outputLabel1;

    private javax.swing.JLabel outputLabel2;

    private javax.swing.JLabel outputLabel3;

    private javax.swing.JLabel outputLabel4;

    private javax.swing.JLabel outputLabel5;

    /**
     * Period field; its last accepted text is kept in m_pwmPeriod rather than in an array.
     */
    private javax.swing.JTextField pwmPeriodTextField;

    private javax.swing.JLabel pwmPeriodUnitsjLabel;

    private javax.swing.JLabel scaleLabel;

    /**
     * Output 0 scale field; the constructor places it at scaleValuesArray[0].
     */
    private javax.swing.JTextField scaleTextField0;

    private javax.swing.JTextField scaleTextField1;

    private javax.swing.JTextField scaleTextField2;

    private javax.swing.JTextField scaleTextField3;

    private javax.swing.JTextField scaleTextField4;

    /**
     * Output 5 scale field. For a nonzero bank it maps to parameter 82 at index 11.
     */
    private javax.swing.JTextField scaleTextField5;

    // End of variables declaration//GEN-END:variables

}
