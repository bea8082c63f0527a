/*
 * Edits the settings of one digital input or output bit on a CAN I/O bank, chosen by the bank and
 * bit numbers given to the constructor. show picks the input or output controls, registers for
 * communication-error and command-complete notifications, and fills the controls. Most values come
 * from locally held parameter values, while the power-up state is requested from flash and applied
 * later, when a completed variable command passes through handleCommandComplete and updateGUI.
 * Several parameters pack one flag per bit, so each control reads only this panel's bit. Callers
 * read the edits through the getters and must call dispose to remove the observers that show
 * added.
 */
package com.peltetro.canio;

import com.peltetro.cme2.CME2Panel;
import com.peltetro.cme2.MainApplication;
import com.peltetro.cmebase.CommCommand;
import com.peltetro.features.Features;
import com.peltetro.util.Utility;

public class ConfigDIOPanel extends CME2Panel
{
    /** Creates new form ConfigDIOPanel */
    public ConfigDIOPanel(short bankNum, short bitNum)
    {
        // The bank and bit numbers are stored before initComponents so that every later read and
        // bit test is aimed at this one I/O line.
        m_bankNum = bankNum;
        m_bitNum = bitNum;
        initComponents();
    }
    
    /**
     * Updates the GUI and then calls show() from the parent class.
     * @param isInput true if this is used for inputs or false for outputs
     */
    @Override
    public void show(boolean isInput)
    {
        String title = "Input ";
        
        // Only one of the two sub-panels is visible at a time, so input-only controls (pull-up,
        // debounce) and output-only controls (power-up, open drain, fault) never show together.
        if(isInput == true)
        {
            outputPanel.setVisible(false);
            inputPanel.setVisible(true);
        }
        else
        {
            inputPanel.setVisible(false);
            outputPanel.setVisible(true);
            title = "Output ";
        }
        
        // Add listeners
        MainApplication.progMgr.commErrorNotifier().addObserver(
                commErrorObsrv);
        // These observers stay registered until dispose removes them.
        MainApplication.progMgr.ampInUse.paramUpdater
                .commandCompleteNotifier.addObserver(cmdCompleteObsrv);
        
        // Get current values for all parameters.
        readAllParameters();
        
        // Set the text
        inputOutputNumberLabel.setText(title + m_bitNum);

        // Debounce applies only to inputs, so the field is disabled for an output panel even
        // though it is hidden there too.
        debounceTimeTextField.setEnabled(isInput);
        debounceUnitsLabel.setText("ms");

        // Call parents show method.
        super.show();
    }
    
    /**
     * Receives completed commands from the observer registered in show. Only variable commands are
     * used; the reply bytes are turned into shorts and just the first short is passed on as text,
     * so a reply is expected to hold its value in that first word.
     */
    protected void handleCommandComplete(CommCommand cmd)
    {
        // We only want to know if this is a variable command.
        if (!cmd.isVariableCommand())
            return;

        // An empty reply would leave no data[0] and throw here.
        short[] data = Utility.getShorts(cmd.getRawRxData());

        // Handle the change based on the parameter id.
        updateGUI(cmd.getIOBank(), cmd.getParameterId(), Short.toString(data[0]));
    }
    
    /**
     * Only the parameter id picks the case; ioBank is passed in but not checked. For id 37 the
     * value holds one power-up flag per bit, so with m_bitNum 2 a value of 5 (binary 101) ticks
     * the box and a value of 3 (binary 011) clears it. Any other id is ignored.
     */
    protected void updateGUI(short ioBank, short paramId, String newValue)
    {
        int intVal;

        switch (paramId)
        {
            // Power up state
            case 37:
                // A value that is not a whole number makes parseInt throw NumberFormatException.
                intVal = Integer.parseInt(newValue);
                powerUpCheckBox.setSelected(isIntValTrue(intVal));
                break;
            default:
        }
    }

    protected void readAllParameters()
    {
        long uid;
        // The unique id is added to sendList before the flash read of parameter 37 is built, so
        // the request can be tracked; its answer arrives asynchronously rather than being returned
        // here.
        uid = uniqueId.getNext();
        sendList.add(uid);
        MainApplication.progMgr.ampInUse.buildIOGetFromFlashCommand(uid,
                (short) 37, (short) 0, m_bankNum);

        // The remaining settings are read at once from local values: 36 sets invert, 33 pull-up,
        // 38 fault enable, 35 fault high or low, and 34 open drain. Each is a packed word tested
        // at this panel's bit, and each parseInt throws on non-numeric text.
        int intVal = Integer.parseInt(MainApplication.progMgr.ampInUse.
                getParameterLocalValue((short) 36,
                m_bankNum, (short) 0));
        invertCheckBox.setSelected(isIntValTrue(intVal));
        
        intVal = Integer.parseInt(MainApplication.progMgr.ampInUse.
                getParameterLocalValue((short) 33,
                m_bankNum, (short) 0));
        pullUpCheckBox.setSelected(isIntValTrue(intVal));
        
        intVal = Integer.parseInt(MainApplication.progMgr.ampInUse.
                getParameterLocalValue((short) 38,
                m_bankNum, (short) 0));
        enableFaultCheckBox.setSelected(isIntValTrue(intVal));
        
        intVal = Integer.parseInt(MainApplication.progMgr.ampInUse.
                getParameterLocalValue((short) 35,
                m_bankNum, (short) 0));
        // Exactly one radio button is selected in either case, since both belong to the same
        // ButtonGroup.
        if(isIntValTrue(intVal))
            faultHiRadioButton.setSelected(true);
        else
            faultLoRadioButton.setSelected(true);
        // The fault level choices are usable only while fault output is enabled, matching the rule
        // enableFaultCheckBoxActionPerformed applies when the user toggles the box.
        faultHiRadioButton.setEnabled(enableFaultCheckBox.isSelected());
        faultLoRadioButton.setEnabled(enableFaultCheckBox.isSelected());

        intVal = Integer.parseInt(MainApplication.progMgr.ampInUse.
                getParameterLocalValue((short) 34,
                m_bankNum, (short) 0));
        openDrainCheckBox.setSelected(isIntValTrue(intVal));
        
        // Debounce is not packed: each bit has its own parameter id, looked up by bit number in
        // the Features table, and its text is shown unchanged.
        debounceTimeTextField.setText(MainApplication.progMgr.ampInUse.
                getParameterLocalValue(Features.
                CAN_IO_DEBOUNCE_INPUT_PARAM_IDS_ARRAY[m_bitNum], m_bankNum, (short) 0));
        // Saved as the last accepted value, used both to spot edits on focus loss and to restore
        // the field when a new entry is rejected.
        m_debounceTime = debounceTimeTextField.getText();
    }
    
    /**
     * Builds a mask from the bit number and reports whether that bit is set. For m_bitNum 3 the
     * mask is 8: a value of 12 (1100) gives 12 & 8 = 8, true; a value of 4 (0100) gives 0, false.
     */
    private boolean isIntValTrue(int val)
    {
        //Check if the bit for this input/output is set
        if((val & (1 << m_bitNum)) == (1 << m_bitNum))
            return true;
        else
            return false;
    }
    
    /**
     * The getters report the current state of the controls, including edits not yet sent anywhere;
     * this class only reads values and never writes them.
     */
    public boolean getInversion()
    {
        return invertCheckBox.isSelected();
    }
    
    public boolean getPullUp()
    {
        return pullUpCheckBox.isSelected();
    }
    
    public String getDebounceTime()
    {
        // Returns the raw field text, which may not yet have passed the validation in
        // debounceTimeTextField_valueChanged.
        return debounceTimeTextField.getText();
    }
    
    public boolean isPowerUpStateHi()
    {
        return powerUpCheckBox.isSelected();
    }
    
    public boolean isFaultEnabled()
    {
        return enableFaultCheckBox.isSelected();
    }
    
    public boolean isFaultStateHi()
    {
        return faultHiRadioButton.isSelected();
    }
    
    public boolean isOpenDrain()
    {
        return openDrainCheckBox.isSelected();
    }
    
    /**
     * Validates the debounce text through the amplifier's isValid check for this bit's debounce
     * parameter. On rejection the field is reset to the last accepted text and false is returned;
     * on success the new text becomes the accepted value. The inhibit flag is set for the whole
     * check and cleared on both exit paths, so focus events raised meanwhile are ignored by
     * debounceTimeTextFieldFocusLost.
     */
    private boolean debounceTimeTextField_valueChanged()
    {
        m_inhibitGuiEvents = true;

        if (!MainApplication.progMgr.ampInUse.isValid(
                Features.CAN_IO_DEBOUNCE_INPUT_PARAM_IDS_ARRAY[m_bitNum], 
                debounceTimeTextField.getText(), (short) 36, false, true))
        {
            debounceTimeTextField.setText(m_debounceTime);
            m_inhibitGuiEvents = false;
            return false;
        }
        
        m_debounceTime = debounceTimeTextField.getText();

        m_inhibitGuiEvents = false;
        return true;
    }
    
    /**
     * Cleans up any references and allocated objects.
     */
    public void dispose()
    {
        // Remove any listeners
        MainApplication.progMgr.commErrorNotifier().deleteObserver(
                commErrorObsrv);
        // Must match the observers added in show; without this the notifiers keep notifying this
        // panel after it is discarded.
        MainApplication.progMgr.ampInUse.paramUpdater
                .commandCompleteNotifier.deleteObserver(cmdCompleteObsrv);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Generated form code: the fault high and low radio buttons share buttonGroup1 so
        // selecting one clears the other, and the debounce field gets both an Enter (action)
        // handler and a focus-lost handler that lead to the same validation.
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel = new javax.swing.JPanel();
        invertCheckBox = new javax.swing.JCheckBox();
        inputOutputNumberLabel = new javax.swing.JLabel();
        inputPanel = new javax.swing.JPanel();
        debounceTimeTextField = new javax.swing.JTextField();
        pullUpCheckBox = new javax.swing.JCheckBox();
        debounceUnitsLabel = new javax.swing.JLabel();
        outputPanel = new javax.swing.JPanel();
        faultHiRadioButton = new javax.swing.JRadioButton();
        faultLoRadioButton = new javax.swing.JRadioButton();
        openDrainCheckBox = new javax.swing.JCheckBox();
        enableFaultCheckBox = new javax.swing.JCheckBox();
        powerUpCheckBox = new javax.swing.JCheckBox();

        invertCheckBox.setToolTipText("Invert the state of this bit.");
        invertCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        invertCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        inputOutputNumberLabel.setText("Input #");

        debounceTimeTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
        debounceTimeTextField.setMinimumSize(new java.awt.Dimension(41, 22));
        // Pressing Enter validates even when the text is unchanged.
        debounceTimeTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                debounceTimeTextFieldActionPerformed(evt);
            }
        });
        // Leaving the field validates only when the text differs from the last accepted value.
        debounceTimeTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                debounceTimeTextFieldFocusLost(evt);
            }
        });

        pullUpCheckBox.setToolTipText("Select for option pull up, else allow input to float.");
        pullUpCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pullUpCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        debounceUnitsLabel.setText("ms");

        org.jdesktop.layout.GroupLayout inputPanelLayout = new org.jdesktop.layout.GroupLayout(inputPanel);
        inputPanel.setLayout(inputPanelLayout);
        inputPanelLayout.setHorizontalGroup(
            inputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(inputPanelLayout.createSequentialGroup()
                .add(25, 25, 25)
                .add(pullUpCheckBox)
                .add(53, 53, 53)
                .add(debounceTimeTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(debounceUnitsLabel)
                .add(53, 53, 53))
        );
        inputPanelLayout.setVerticalGroup(
            inputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(inputPanelLayout.createSequentialGroup()
                .add(inputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(inputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(debounceTimeTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(debounceUnitsLabel))
                    .add(pullUpCheckBox))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Grouping makes high and low mutually exclusive fault states.
        buttonGroup1.add(faultHiRadioButton);
        faultHiRadioButton.setToolTipText("If enable and selected the output state will be set hi on a fault, else output will not be changed.");
        faultHiRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        faultHiRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));

        buttonGroup1.add(faultLoRadioButton);
        faultLoRadioButton.setToolTipText("If enable and selected the output state will be set lo on a fault, else output will not be changed.");
        faultLoRadioButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        faultLoRadioButton.setMargin(new java.awt.Insets(0, 0, 0, 0));

        openDrainCheckBox.setToolTipText("If selected the output will be configured as an open drain, else as push pull.");
        openDrainCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        openDrainCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        enableFaultCheckBox.setToolTipText("Select to enable fault output to be configured for a default state.");
        enableFaultCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        enableFaultCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Toggling fault enable immediately enables or disables the two level buttons.
        enableFaultCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enableFaultCheckBoxActionPerformed(evt);
            }
        });

        powerUpCheckBox.setToolTipText("Select to enable fault output to be configured for a default state.");
        powerUpCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        powerUpCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

        org.jdesktop.layout.GroupLayout outputPanelLayout = new org.jdesktop.layout.GroupLayout(outputPanel);
        outputPanel.setLayout(outputPanelLayout);
        outputPanelLayout.setHorizontalGroup(
            outputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(outputPanelLayout.createSequentialGroup()
                .add(30, 30, 30)
                .add(powerUpCheckBox)
                .add(55, 55, 55)
                .add(openDrainCheckBox)
                .add(46, 46, 46)
                .add(enableFaultCheckBox)
                .add(48, 48, 48)
                .add(faultHiRadioButton)
                .add(17, 17, 17)
                .add(faultLoRadioButton)
                .addContainerGap(18, Short.MAX_VALUE))
        );
        outputPanelLayout.setVerticalGroup(
            outputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(outputPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(powerUpCheckBox)
                .add(faultHiRadioButton)
                .add(faultLoRadioButton)
                .add(openDrainCheckBox)
                .add(enableFaultCheckBox))
        );

        // The outer row lays out label, invert box, input panel and output panel side by side; the
        // input panel has a fixed width of 211 while the output panel takes the remaining space.
        org.jdesktop.layout.GroupLayout jPanelLayout = new org.jdesktop.layout.GroupLayout(jPanel);
        jPanel.setLayout(jPanelLayout);
        jPanelLayout.setHorizontalGroup(
            jPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelLayout.createSequentialGroup()
                .add(20, 20, 20)
                .add(inputOutputNumberLabel)
                .add(21, 21, 21)
                .add(invertCheckBox)
                .add(16, 16, 16)
                .add(inputPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 211, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(1, 1, 1)
                .add(outputPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanelLayout.setVerticalGroup(
            jPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(inputOutputNumberLabel)
            .add(inputPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 19, Short.MAX_VALUE)
            .add(jPanelLayout.createSequentialGroup()
                .add(invertCheckBox)
                .addContainerGap())
            .add(outputPanel, 0, 19, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
    }// </editor-fold>//GEN-END:initComponents

    private void enableFaultCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_enableFaultCheckBoxActionPerformed
        faultHiRadioButton.setEnabled(enableFaultCheckBox.isSelected());
        faultLoRadioButton.setEnabled(enableFaultCheckBox.isSelected());
    }//GEN-LAST:event_enableFaultCheckBoxActionPerformed

    /**
     * Returns early while a validation is in progress or when nothing changed. If validation fails
     * the field has already been reset, and focus is pulled back so the user stays on it.
     */
    private void debounceTimeTextFieldFocusLost(java.awt.event.FocusEvent evt)//GEN-FIRST:event_debounceTimeTextFieldFocusLost
    {//GEN-HEADEREND:event_debounceTimeTextFieldFocusLost
        // Don't do anything if the event is not valid.
        if (m_inhibitGuiEvents || debounceTimeTextField.getText().compareTo(m_debounceTime) == 0)
            return;
        if (!debounceTimeTextField_valueChanged())
            debounceTimeTextField.requestFocus();
    }//GEN-LAST:event_debounceTimeTextFieldFocusLost

    /**
     * On success focus moves to the invert box; that focus change fires focusLost, which then
     * returns early because the text now equals m_debounceTime, so the value is not checked twice.
     */
    private void debounceTimeTextFieldActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_debounceTimeTextFieldActionPerformed
    {//GEN-HEADEREND:event_debounceTimeTextFieldActionPerformed
        if (debounceTimeTextField_valueChanged())
            invertCheckBox.requestFocus();
        else
            debounceTimeTextField.requestFocus();
    }//GEN-LAST:event_debounceTimeTextFieldActionPerformed

    // Global variables
    private short m_bitNum;
    /**
     * m_bankNum is the I/O bank passed to every parameter read; m_bitNum, declared just above,
     * selects the bit in packed values, the debounce parameter id and the number in the label.
     */
    private short m_bankNum;
    /**
     * Last accepted debounce text; null until readAllParameters runs, which show does before the
     * panel is displayed.
     */
    private String m_debounceTime;
    /**
     * True only while debounceTimeTextField_valueChanged runs, to stop focus-lost handling from
     * re-entering it.
     */
    private boolean m_inhibitGuiEvents = false;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JTextField debounceTimeTextField;
    private javax.swing.JLabel debounceUnitsLabel;
    private javax.swing.JCheckBox enableFaultCheckBox;
    private javax.swing.JRadioButton faultHiRadioButton;
    private javax.swing.JRadioButton faultLoRadioButton;
    private javax.swing.JLabel inputOutputNumberLabel;
    private javax.swing.JPanel inputPanel;
    private javax.swing.JCheckBox invertCheckBox;
    private javax.swing.JPanel jPanel;
    private javax.swing.JCheckBox openDrainCheckBox;
    private javax.swing.JPanel outputPanel;
    private javax.swing.JCheckBox powerUpCheckBox;
    private javax.swing.JCheckBox pullUpCheckBox;
    // End of variables declaration//GEN-END:variables
}
