/*
 * Edits the CAN node address and bit rate settings of an IO module in a modal dialog. On each show
 * it requests parameters 21 and 22 from the device, waits up to half a second, and loads whatever
 * values it then holds into a CanConfigWrapper, which takes every later edit from the address and
 * bit rate panels. A Swing timer issues a read every 300 ms, and each completed command for
 * parameter 37 updates inputLineStates and redraws the resulting address and bit rate labels. OK
 * encodes the wrapper and writes 22 then 21, and completion of 21 closes the dialog; Cancel, the
 * close box and dispose remove the observers and stop the polling.
 */
package com.peltetro.canio;

import com.peltetro.cme2.CME2Dialog;
import com.peltetro.cme2.CmeMsgBox;
import com.peltetro.cme2.MainApplication;
import com.peltetro.cmebase.CommCommand;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.Timer;

/**
 * Relies on members inherited from CME2Dialog (getParamFromAmp, sendParameter, sendList,
 * m_inhibitGuiEvents and the three observer fields); canConfig is the single working copy that
 * every panel handler reads and writes.
 */
public class IoCanCfgScreen extends CME2Dialog {

    /**
     * Set only by saveAndClose and cleared on every show; while true, completion of any command
     * for parameter 21 disposes the dialog, and while false the initial read of 21 passes through
     * updateGUI without closing anything.
     */
    private boolean okToClose;
    /**
     * Created anew on each show and stopped by dispose and commErrorOccurred; it is null until the
     * first show, which is why every use checks for null.
     */
    private Timer m_lineStateTimer;
    private final int LINE_STATE_TIMER_RATE = 300;       // Poll period in milliseconds
    /**
     * Copies of the values last read from the device, written only when a GET for 21 or 22
     * completes; the OK path never touches them.
     */
    private int m_savedIdCfg;
    /**
     * Holds the device value of parameter 21 after a read, and is overwritten by saveAndClose with
     * the wrapper's encoding just before it is sent. If no reply has arrived it keeps its previous
     * value, which is 0 on the first show.
     */
    private int m_idCfg;
    private int m_savedBitRateCfg;
    /**
     * Same role as m_idCfg, but for parameter 22.
     */
    private int m_bitRateCfg;
    /**
     * Built once per show in initScreen, so edits from an earlier showing are discarded;
     * saveAndClose turns it back into the two parameter values.
     */
    private CanConfigWrapper canConfig;
    /**
     * Last value reported for parameter 37, parsed from its string form; both the resulting
     * address and the resulting bit rate are derived from it.
     */
    private int inputLineStates;
    private javax.swing.JLabel newBitRateLabel;
    private javax.swing.JPanel addrCfgPanel;
    private javax.swing.JComboBox addrInputsComboBox;
    private javax.swing.JLabel addrInputsLabel;
    private javax.swing.JLabel addrResultLabel;
    private javax.swing.JLabel addrResultValue;
    private javax.swing.JPanel bitRateCfgPanel;
    private javax.swing.JComboBox bitRateInputsComboBox;
    private javax.swing.JLabel bitRateLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel chooseRatesLabel;
    private javax.swing.JLabel corresBitRateLabel;
    private javax.swing.JButton helpButton;
    private javax.swing.JLabel inputsAddrValue;
    private javax.swing.JLabel inputAddrValueLabel;
    private javax.swing.JLabel inputLinesValueLabel;
    private javax.swing.JComboBox inputVal0ComboBox;
    private javax.swing.JLabel inputVal0Label;
    private javax.swing.JComboBox inputVal1ComboBox;
    private javax.swing.JLabel inputVal1Label;
    private javax.swing.JComboBox inputVal2ComboBox;
    private javax.swing.JLabel inputVal2Label;
    private javax.swing.JComboBox inputVal3ComboBox;
    private javax.swing.JLabel inputVal3Label;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel newBitRateValue;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel progValueLabel;
    private javax.swing.JTextField progValueTextField;

    /**
     * Only builds the widgets; the device reads, observer registration and polling all start in
     * show.
     */
    public IoCanCfgScreen(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        initComponents();
    }

    /**
     * Order matters: the flag is reset, the observers are added, the screen is loaded, polling
     * starts, and only then is the dialog packed and shown. For a modal dialog super.show blocks
     * until the dialog is hidden.
     */
    @Override
    public void show() {
        // Cleared each time so that a previous OK cannot make the initial read of parameter 21
        // close the dialog at once.
        okToClose = false;
        // Added before initScreen sends its reads, so the notifications for those reads can
        // already be observed.
        MainApplication.progMgr.commErrorNotifier().addObserver(commErrorObsrv);
        MainApplication.progMgr.ampInUse.paramUpdater.commandCompleteNotifier.addObserver(cmdCompleteObsrv);
        MainApplication.progMgr.ampInUse.refreshScreenObservable().addObserver(refreshScreenObsrv);
        // Blocks for up to 500 ms before the poll timer exists, so the first poll always follows
        // the initial load.
        initScreen();
        // One new timer per show; each tick of its listener requests one read.
        m_lineStateTimer = new Timer(LINE_STATE_TIMER_RATE,new LineStateTimerListener());
        m_lineStateTimer.start();
        pack();
        super.show();
    }

    /**
     * Removes exactly the three observers show added and stops polling before the window is
     * released. It runs for Cancel, for the title-bar close through DISPOSE_ON_CLOSE, and from
     * updateGUI after OK; the null check covers a dialog disposed without ever being shown.
     */
    @Override
    public void dispose() {
        MainApplication.progMgr.commErrorNotifier().deleteObserver(commErrorObsrv);
        MainApplication.progMgr.ampInUse.refreshScreenObservable().deleteObserver(refreshScreenObsrv);
        MainApplication.progMgr.ampInUse.paramUpdater.commandCompleteNotifier.deleteObserver(cmdCompleteObsrv);
        if(m_lineStateTimer!=null)  m_lineStateTimer.stop();
        super.dispose();
    }

    /**
     * Synchronized because wait needs this object's monitor, which wait then releases while
     * blocked. After the wait the fields are used as they stand: if no reply has been processed in
     * time, the wrapper is built from the previous values, 0 on the first show.
     */
    private synchronized void initScreen(){
        // Request the node id and bit rate configuration, then wait at most
        // 500 mSec for the replies.
        getParamFromAmp((short)21,(short)0);
        getParamFromAmp((short)22,(short)0);
        // wait returns early if notified and otherwise after 500 ms; any exception, including an
        // interrupt, is swallowed and the setup continues.
        try{
            wait(500);
        }catch(Exception e){}

        canConfig = new CanConfigWrapper(m_idCfg,m_bitRateCfg);
        // Setting combo indexes and text fires their listeners; with the flag set those handlers
        // return at once, so loading device values is not taken as user edits. The flag must be
        // cleared afterwards or every later edit is ignored.
        m_inhibitGuiEvents = true;
        initAddrGui();
        initBitRateGui();
        m_inhibitGuiEvents = false;
    }

    /**
     * Copies the wrapper into the bit rate panel: the input-count combo index equals the count,
     * and each rate combo index is the wrapper's code for that input-line value. All four rows are
     * loaded even when some end up disabled.
     */
    private void initBitRateGui(){
        int numInputs = canConfig.getNumBitRateInputs();
        bitRateInputsComboBox.setSelectedIndex(numInputs);
        inputVal0ComboBox.setSelectedIndex(canConfig.getBitRateValue(0));
        inputVal1ComboBox.setSelectedIndex(canConfig.getBitRateValue(1));
        inputVal2ComboBox.setSelectedIndex(canConfig.getBitRateValue(2));
        inputVal3ComboBox.setSelectedIndex(canConfig.getBitRateValue(3));
        enableBitRateGui(numInputs);
    }

    /**
     * Enables one rate row per reachable input-line value: 0 inputs enables row 0 only, 1 enables
     * rows 0 and 1, 2 enables rows 0 to 3, so 2^n rows for n up to 2. With 3 inputs (or any higher
     * value) every row and all three heading labels are disabled.
     */
    private void enableBitRateGui(int numInputs){
        boolean lessThanThreeBits = numInputs < 3;
        boolean oneBitUsed = numInputs==1;
        boolean twoBitsUsed = numInputs==2;

        chooseRatesLabel.setEnabled(lessThanThreeBits);
        inputLinesValueLabel.setEnabled(lessThanThreeBits);
        corresBitRateLabel.setEnabled(lessThanThreeBits);
        inputVal0Label.setEnabled(lessThanThreeBits);
        inputVal0ComboBox.setEnabled(lessThanThreeBits);
        inputVal1Label.setEnabled(oneBitUsed || twoBitsUsed);
        inputVal1ComboBox.setEnabled(oneBitUsed || twoBitsUsed);
        inputVal2Label.setEnabled(twoBitsUsed);
        inputVal2ComboBox.setEnabled(twoBitsUsed);
        inputVal3Label.setEnabled(twoBitsUsed);
        inputVal3ComboBox.setEnabled(twoBitsUsed);
    }

    /**
     * Fills the address panel from the wrapper; the address-input combo index is the number of
     * inputs, 0 to 7.
     */
    private void initAddrGui(){
        progValueTextField.setText(Integer.toString(canConfig.getProgrammedValue()));
        addrInputsComboBox.setSelectedIndex(canConfig.getNumAddrInputs());
    }

    /**
     * Runs for each completed command. GET replies first refresh the local copies of 21 and 22;
     * then every command, GET or SET, goes to updateGUI with the parameter's local value as a
     * string for the command's bank and units. A SET of 21 therefore reaches updateGUI case 21,
     * which is how OK closes the dialog.
     */
    protected void handleCommandComplete(CommCommand cmd){
        if(cmd.getOpcode() == CommCommand.OPCODE_GET)
           updateLocalValues(cmd.getParameterId());
        updateGUI(cmd.getIOBank(),
                  cmd.getParameterId(),
                  MainApplication.progMgr.ampInUse.getParameterLocalValue(
                  cmd.getParameterId(),
                  cmd.getIOBank(),
                  cmd.getUnits()));
    }

    /**
     * Always reads the bank 0 value, whatever bank the command used, and keeps the current and
     * saved copies equal. Integer.parseInt throws NumberFormatException if the stored string is
     * not a plain integer; other parameter ids are ignored.
     */
    private void updateLocalValues(short paramId){
        switch(paramId){
            case 21:
                m_idCfg = Integer.parseInt(MainApplication.progMgr.ampInUse.getParameterLocalValue((short)21,(short)0));
                m_savedIdCfg = m_idCfg;
                break;
            case 22:
                m_bitRateCfg = Integer.parseInt(MainApplication.progMgr.ampInUse.getParameterLocalValue((short)22,(short)0));
                m_savedBitRateCfg = m_bitRateCfg;
              break;
            default:
                break;
        }
    }

    /**
     * Only parameters 21 and 37 have an effect; any other id falls through the switch untouched.
     */
    protected void updateGUI(short ioBank, short paramId, String newValue){
        switch (paramId ) {
            case 21:
                // We only close if the change was initiated by the user and confirmed
                if(this.okToClose){
                    this.dispose();
                }
                break;
            case 37:
                // Both results are recomputed from the same line states on each reply, so an edit
                // in either panel shows in the result labels only after the next reply, about 300
                // ms later at most.
                inputLineStates = Integer.parseInt(newValue);
                setResultingAddress();
                setResultingBitRate();
                break;
        }
    }

    /**
     * Runs on the Swing event thread on every tick while the timer runs; it only requests the
     * value, and the result arrives later through handleCommandComplete and updateGUI case 37.
     */
    protected class LineStateTimerListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent evt) {
            getParamFromAmp((short)9,(short)37,(short)0);
        }
    }

    /**
     * Stops polling and empties the inherited send list, dropping any requests still queued;
     * refreshScreen starts the timer again.
     */
    protected void commErrorOccurred(){
        if(m_lineStateTimer!=null) m_lineStateTimer.stop();
        sendList.clear();
    }

    /**
     * Restarts the poll timer that commErrorOccurred stopped, then lets the base class refresh.
     */
    @Override
    protected void refreshScreen() {
        if(m_lineStateTimer!=null) m_lineStateTimer.start();
        super.refreshScreen();
    }

    /**
     * Validates the field text and commits it to the wrapper, returning false when it is rejected.
     * The flag is held for the whole call so that focus moving to the warning dialog does not
     * re-enter progValueTextFieldFocusLost. On rejection the field is reset to the last accepted
     * value; for example "abc" or "-1" is replaced by the wrapper's current programmed value.
     */
    private boolean progValueChanged(){
        m_inhibitGuiEvents = true;
        String progValue = progValueTextField.getText();
        if(!isProgrammedValueValid(progValue))
        {
            // Both exits clear the flag; leaving it set would silence every GUI handler in the
            // dialog.
            progValueTextField.setText(Integer.toString(canConfig.getProgrammedValue()));
            m_inhibitGuiEvents = false;
            return false;
        }
        // The text has already parsed as an int inside the allowed range, so it is stored here as
        // a short.
        canConfig.setProgrammedValue(Short.parseShort(progValue));
        m_inhibitGuiEvents = false;
        return true;
    }

    /**
     * Accepts only a decimal integer from 0 to CanConfigWrapper.MAX_CAN_ADDR inclusive, showing a
     * warning and returning false otherwise. Integer.parseInt rejects surrounding spaces, so " 5"
     * fails with the integer message, while "+5" is accepted.
     */
    private boolean isProgrammedValueValid(String programmedValue){
        int value;
        try {
            value = Integer.parseInt(programmedValue);
        } catch (NumberFormatException excp) {
            CmeMsgBox.displayWarningDialog(this, "Programmed value must be an integer\nin the range from 0 to 127.", "Parameter Error");
            return false;
        }
        if (value < 0 || value > CanConfigWrapper.MAX_CAN_ADDR) {
            CmeMsgBox.displayWarningDialog(this, " Programmed value must be in the\nrange from 0 to 127.", "Parameter Error");
            return (false);
        } else {
             return(true);
        }
    }

    /**
     * The combo index is stored directly as the number of address inputs; the result labels change
     * only on the next poll reply.
     */
    private void addrInputsChanged(){
        canConfig.setNumAddrInputs(addrInputsComboBox.getSelectedIndex());
    }

    /**
     * After the new count is stored, initBitRateGui reloads all four rows from the wrapper and
     * applies the enable rules for that count.
     */
    private void bitRateInputsChanged(){
        canConfig.setNumBitRateInputs(bitRateInputsComboBox.getSelectedIndex());
        initBitRateGui();
    }

    /**
     * Encodes the wrapper into the two parameter values and writes them, showing the information
     * box before anything is sent. okToClose must be set before the writes, because completion of
     * the command for 21 closes the dialog; 22 is sent first and 21 last, and if 21 never
     * completes the dialog stays open.
     */
    private void saveAndClose(){
        m_idCfg = canConfig.getNodeIdConfig();
        m_bitRateCfg = canConfig.getBitRateConfig();
        CmeMsgBox.displayInformationDialog(this,"Settings will be written to flash.\n\nYou must reset your IO module in order\nfor the new settings to take affect.", "Settings change");
        okToClose = true;
        this.sendParameter((short)22, Integer.toString(this.m_bitRateCfg), (short)0);
        this.sendParameter((short)21, Integer.toString(this.m_idCfg), (short)0);
    }

    private void setResultingAddress(){
        // NewNodeId = input lines value + programmed value, kept within 7 bits
        int totalAddressValue = 0;
        // The input-line part alone is shown in inputsAddrValue. Worked example: lines value 5
        // plus programmed value 125 gives 130, and 130 & 0x7f = 2; with programmed value 10 the
        // result is 15.
        int addrLinesValue = canConfig.getAddressFromInputs(inputLineStates);
        totalAddressValue = addrLinesValue;
        totalAddressValue += canConfig.getProgrammedValue();
        totalAddressValue &= 0x7f;
        addrResultValue.setText(Integer.toString(totalAddressValue));
        inputsAddrValue.setText(Integer.toString(addrLinesValue));
    }

    /**
     * The wrapper maps the current line states to the display text of the selected rate, which is
     * shown unchanged.
     */
    private void setResultingBitRate(){
        newBitRateValue.setText(canConfig.getBitRateFromInputs(inputLineStates));
    }

    // Form Generated Code Separation

    private void initComponents() {//GEN-BEGIN:initComponents
        // Every widget is created before any is configured, because the listeners and layouts
        // below refer to them.
        jComboBox1 = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        addrCfgPanel = new javax.swing.JPanel();
        addrInputsLabel = new javax.swing.JLabel();
        inputAddrValueLabel = new javax.swing.JLabel();
        progValueLabel = new javax.swing.JLabel();
        addrResultLabel = new javax.swing.JLabel();
        addrResultValue = new javax.swing.JLabel();
        progValueTextField = new javax.swing.JTextField();
        inputsAddrValue = new javax.swing.JLabel();
        addrInputsComboBox = new javax.swing.JComboBox();
        bitRateCfgPanel = new javax.swing.JPanel();
        bitRateLabel = new javax.swing.JLabel();
        bitRateInputsComboBox = new javax.swing.JComboBox();
        chooseRatesLabel = new javax.swing.JLabel();
        inputLinesValueLabel = new javax.swing.JLabel();
        inputVal0Label = new javax.swing.JLabel();
        inputVal1Label = new javax.swing.JLabel();
        inputVal2Label = new javax.swing.JLabel();
        inputVal3Label = new javax.swing.JLabel();
        inputVal0ComboBox = new javax.swing.JComboBox();
        inputVal1ComboBox = new javax.swing.JComboBox();
        inputVal2ComboBox = new javax.swing.JComboBox();
        inputVal3ComboBox = new javax.swing.JComboBox();
        newBitRateLabel = new javax.swing.JLabel();
        newBitRateValue = new javax.swing.JLabel();
        corresBitRateLabel = new javax.swing.JLabel();
        helpButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();

        jComboBox1.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));

        jLabel2.setText("jLabel2");

        // Closing from the title bar calls dispose, so the overridden dispose still removes the
        // observers and stops polling.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        addrCfgPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Address Configuration"));

        addrInputsLabel.setDisplayedMnemonic('n');

        // With setLabelFor, the mnemonic on this label moves focus to the address-input combo.
        addrInputsLabel.setLabelFor(addrInputsComboBox);
        addrInputsLabel.setText("Number of Inputs:");

        inputAddrValueLabel.setText("Input Lines Value:");

        progValueLabel.setText("Programmed Value:");

        addrResultLabel.setText("New Resulting Address:");

        addrResultValue.setBackground(java.awt.SystemColor.info);
        addrResultValue.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        addrResultValue.setText("0");
        addrResultValue.setOpaque(true);

        progValueTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // Placeholder text; initAddrGui replaces it with the wrapper's programmed value on every
        // show.
        progValueTextField.setText("127");
        // Enter always validates and commits; the focus-loss handler below does so only when the
        // text differs from the stored value.
        progValueTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                progValueTextFieldActionPerformed(evt);
            }
        });
        progValueTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                progValueTextFieldFocusLost(evt);
            }
        });

        inputsAddrValue.setBackground(java.awt.SystemColor.info);
        inputsAddrValue.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        inputsAddrValue.setText("0");
        inputsAddrValue.setOpaque(true);

        // The selected index is used as the count, so the items must stay in order from 0 to 7.
        addrInputsComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "0", "1", "2", "3", "4", "5", "6", "7" }));
        addrInputsComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addrInputsComboBoxActionPerformed(evt);
            }
        });

        // Two columns: the labels on the left and the value widgets on the right, with the result
        // row beneath.
        org.jdesktop.layout.GroupLayout addrCfgPanelLayout = new org.jdesktop.layout.GroupLayout(addrCfgPanel);
        addrCfgPanel.setLayout(addrCfgPanelLayout);
        addrCfgPanelLayout.setHorizontalGroup(
            addrCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(addrCfgPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(addrCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(addrCfgPanelLayout.createSequentialGroup()
                        .add(addrResultLabel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(addrResultValue, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, addrCfgPanelLayout.createSequentialGroup()
                        .add(addrCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(progValueLabel)
                            .add(inputAddrValueLabel)
                            .add(addrInputsLabel))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 28, Short.MAX_VALUE)
                        .add(addrCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(addrInputsComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 41, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(inputsAddrValue)
                            .add(progValueTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );

        // Gives the four value widgets the same width so their trailing-aligned numbers line up.
        addrCfgPanelLayout.linkSize(new java.awt.Component[] {addrInputsComboBox, addrResultValue, inputsAddrValue, progValueTextField}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        addrCfgPanelLayout.setVerticalGroup(
            addrCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(addrCfgPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(addrCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(addrInputsLabel)
                    .add(addrInputsComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 24, Short.MAX_VALUE)
                .add(addrCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(inputAddrValueLabel)
                    .add(inputsAddrValue))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(addrCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(progValueLabel)
                    .add(progValueTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(addrCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(addrResultLabel)
                    .add(addrResultValue))
                .addContainerGap())
        );

        bitRateCfgPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Bit Rate Configuration"));

        bitRateLabel.setDisplayedMnemonic('m');

        bitRateLabel.setLabelFor(bitRateInputsComboBox);
        bitRateLabel.setText("Number of Inputs");

        // Index 0 to 3 is the number of bit rate inputs and drives enableBitRateGui.
        bitRateInputsComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "0", "1", "2", "3" }));
        bitRateInputsComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bitRateInputsComboBoxActionPerformed(evt);
            }
        });

        chooseRatesLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        chooseRatesLabel.setText("Choose Available Bit Rates:");

        inputLinesValueLabel.setText("Input Lines Value");

        inputVal0Label.setText("0");

        inputVal1Label.setText("1");

        inputVal2Label.setText("2");

        inputVal3Label.setText("3");

        // The selected index, not the text, is stored through setBitRateValue, so reordering these
        // entries changes the codes written; all four rate lists must keep the same order.
        inputVal0ComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1Mbit/s", "800kbit/s", "500kbit/s", "250kbit/s", "125kbit/s", "50kbit/s", "20kbit/s" }));
        inputVal0ComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inputVal0ComboBoxActionPerformed(evt);
            }
        });

        inputVal1ComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1Mbit/s", "800kbit/s", "500kbit/s", "250kbit/s", "125kbit/s", "50kbit/s", "20kbit/s" }));
        inputVal1ComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inputVal1ComboBoxActionPerformed(evt);
            }
        });

        inputVal2ComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1Mbit/s", "800kbit/s", "500kbit/s", "250kbit/s", "125kbit/s", "50kbit/s", "20kbit/s" }));
        inputVal2ComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inputVal2ComboBoxActionPerformed(evt);
            }
        });

        inputVal3ComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1Mbit/s", "800kbit/s", "500kbit/s", "250kbit/s", "125kbit/s", "50kbit/s", "20kbit/s" }));
        inputVal3ComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inputVal3ComboBoxActionPerformed(evt);
            }
        });

        newBitRateLabel.setText("New Resulting Bit Rate:");

        newBitRateValue.setBackground(java.awt.SystemColor.info);
        // Placeholder text; setResultingBitRate replaces it on the first reply for parameter 37.
        newBitRateValue.setText("800Kbit/s");
        newBitRateValue.setOpaque(true);

        corresBitRateLabel.setText("Corresponding Bit Rate");

        // Rows from top to bottom: input count, resulting rate, headings, then one row for each
        // input-line value 0 to 3.
        org.jdesktop.layout.GroupLayout bitRateCfgPanelLayout = new org.jdesktop.layout.GroupLayout(bitRateCfgPanel);
        bitRateCfgPanel.setLayout(bitRateCfgPanelLayout);
        bitRateCfgPanelLayout.setHorizontalGroup(
            bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(bitRateCfgPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(bitRateCfgPanelLayout.createSequentialGroup()
                        .add(bitRateLabel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(bitRateInputsComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 40, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(bitRateCfgPanelLayout.createSequentialGroup()
                        .add(bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(bitRateCfgPanelLayout.createSequentialGroup()
                                .add(31, 31, 31)
                                .add(chooseRatesLabel)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 65, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(bitRateCfgPanelLayout.createSequentialGroup()
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(inputLinesValueLabel)
                                .add(20, 20, 20)
                                .add(corresBitRateLabel))
                            .add(bitRateCfgPanelLayout.createSequentialGroup()
                                .add(38, 38, 38)
                                .add(bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(inputVal0Label, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(inputVal1Label, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 15, Short.MAX_VALUE)
                                    .add(inputVal2Label, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 15, Short.MAX_VALUE)
                                    .add(inputVal3Label, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 15, Short.MAX_VALUE))
                                .add(77, 77, 77)
                                .add(bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                    .add(inputVal1ComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(inputVal2ComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(inputVal3ComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                    .add(inputVal0ComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                                .add(14, 14, 14)))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED))
                    .add(bitRateCfgPanelLayout.createSequentialGroup()
                        .add(newBitRateLabel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(newBitRateValue, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 72, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        // Keeps the four row-number labels the same width so the rate combos align.
        bitRateCfgPanelLayout.linkSize(new java.awt.Component[] {inputVal0Label, inputVal1Label, inputVal2Label, inputVal3Label}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        bitRateCfgPanelLayout.setVerticalGroup(
            bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(bitRateCfgPanelLayout.createSequentialGroup()
                .add(bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(bitRateLabel)
                    .add(bitRateInputsComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(16, 16, 16)
                .add(bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(newBitRateLabel)
                    .add(newBitRateValue))
                .add(21, 21, 21)
                .add(chooseRatesLabel)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(inputLinesValueLabel)
                    .add(corresBitRateLabel))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(inputVal0Label)
                    .add(inputVal0ComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(inputVal1Label)
                    .add(inputVal1ComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(inputVal2Label)
                    .add(inputVal2ComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(bitRateCfgPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(inputVal3Label)
                    .add(inputVal3ComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(19, 19, 19))
        );

        helpButton.setText("Help");
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        // The address panel sits on the left and the bit rate panel on the right, with OK, Cancel
        // and Help right-aligned underneath.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(layout.createSequentialGroup()
                        .add(okButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cancelButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(helpButton))
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(addrCfgPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(bitRateCfgPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The bit rate panel has a fixed height of 285 with the buttons directly below it; the
        // address panel keeps its preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(bitRateCfgPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 285, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(okButton)
                            .add(cancelButton)
                            .add(helpButton))
                        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(addrCfgPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        );

        // Sizes the dialog for the placeholder contents; show packs again after initScreen has
        // loaded the real values.
        pack();
    }//GEN-END:initComponents

    /**
     * Ignored while the flag is set. Only text that differs, as a string, from the stored value is
     * validated, so leaving the field unchanged shows no warning; "07" differs from "7", is
     * validated and then stored as 7. On rejection focus is pulled back to the field.
     */
    private void progValueTextFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_progValueTextFieldFocusLost
        if(m_inhibitGuiEvents) return;
        if(progValueTextField.getText().compareTo(Integer.toString(canConfig.getProgrammedValue()))!=0){
          if(!progValueChanged()) progValueTextField.requestFocus();
        }
    }//GEN-LAST:event_progValueTextFieldFocusLost

    /**
     * Enter validates even unchanged text and does not check the flag; on success focus moves to
     * the bit rate input count, otherwise it stays in the field.
     */
    private void progValueTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_progValueTextFieldActionPerformed
        if(!progValueChanged()) progValueTextField.requestFocus();
        else bitRateInputsComboBox.requestFocus();
    }//GEN-LAST:event_progValueTextFieldActionPerformed

    private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
        // Opens the help document through the main frame's PDF reader; the path is passed exactly
        // as written.
        MainApplication.mainFrame.startPdfReader("Doc\\Help\\IOM CAN Config.pdf");
    }//GEN-LAST:event_helpButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Nothing is sent, so all edits held in the wrapper are dropped; dispose removes the
        // observers and stops polling.
        this.dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Does not close directly; the dialog closes when the write of parameter 21 completes.
        saveAndClose();
    }//GEN-LAST:event_okButtonActionPerformed

    /**
     * Each rate handler stores the selected index as the code for its input-line value and returns
     * at once while initScreen is loading the panel.
     */
    private void inputVal3ComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_inputVal3ComboBoxActionPerformed
        if(m_inhibitGuiEvents) return;
        canConfig.setBitRateValue(3, inputVal3ComboBox.getSelectedIndex());
    }//GEN-LAST:event_inputVal3ComboBoxActionPerformed

    private void inputVal2ComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_inputVal2ComboBoxActionPerformed
        if(m_inhibitGuiEvents) return;
        canConfig.setBitRateValue(2, inputVal2ComboBox.getSelectedIndex());
    }//GEN-LAST:event_inputVal2ComboBoxActionPerformed

    private void inputVal1ComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_inputVal1ComboBoxActionPerformed
        if(m_inhibitGuiEvents) return;
        canConfig.setBitRateValue(1, inputVal1ComboBox.getSelectedIndex());
    }//GEN-LAST:event_inputVal1ComboBoxActionPerformed

    private void inputVal0ComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_inputVal0ComboBoxActionPerformed
        if(m_inhibitGuiEvents) return;
        canConfig.setBitRateValue(0, inputVal0ComboBox.getSelectedIndex());
    }//GEN-LAST:event_inputVal0ComboBoxActionPerformed

    /**
     * A change of count reloads the rate rows and their enable state.
     */
    private void bitRateInputsComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bitRateInputsComboBoxActionPerformed
        if(m_inhibitGuiEvents) return;
        bitRateInputsChanged();
    }//GEN-LAST:event_bitRateInputsComboBoxActionPerformed

    /**
     * Stores the new address-input count; the result labels follow on the next poll reply.
     */
    private void addrInputsComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addrInputsComboBoxActionPerformed
        if(m_inhibitGuiEvents) return;
        addrInputsChanged();
    }//GEN-LAST:event_addrInputsComboBoxActionPerformed
/**
 * @param args the command line arguments
 */
public static void main(String args[]) {
    // Standalone start on the event thread with a new owner frame, an empty title and modal mode;
    // setVisible(true) goes through the overridden show, so it performs the same device reads and
    // polling as the normal path.
    java.awt.EventQueue.invokeLater(new Runnable() {
        public void run() {
            new IoCanCfgScreen(new JFrame(), "", true).setVisible(true);
        }
    });
}

}
