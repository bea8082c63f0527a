package com.peltetro.canio;

import com.peltetro.cme2.CME2Dialog;
import com.peltetro.cme2.MainApplication;
import com.peltetro.features.Features;
import com.peltetro.util.IoModuleConstants;
import com.peltetro.util.Utility;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ConfigDIOScreen extends CME2Dialog {

	private short m_bank = 0;
	private boolean m_isInput = true;
	ConfigDIOPanel dioBit1 = null;
	ConfigDIOPanel dioBit2 = null;
	ConfigDIOPanel dioBit3 = null;
	ConfigDIOPanel dioBit4 = null;
	ConfigDIOPanel dioBit5 = null;
	ConfigDIOPanel dioBit6 = null;
	ConfigDIOPanel dioBit7 = null;
	ConfigDIOPanel dioBit8 = null;
	ConfigDIOPanel[] dioBitArray = {dioBit1,dioBit2,dioBit3,dioBit4,dioBit5,dioBit6,dioBit7,dioBit8};
	
	/**
	 * Creates new form ConfigDIO
	 */
	public ConfigDIOScreen(Frame parent, boolean modal, short bank, boolean isInput) {
		super (parent, "Digital IO Configuration", modal);
		m_bank = bank;
		m_isInput = isInput;
		
		for(short i =0; i < dioBitArray.length; i++){
			dioBitArray[i] = new ConfigDIOPanel(m_bank,i);
		}
		initComponents();
		bankPanel.setBorder(BorderFactory.createTitledBorder(IoModuleConstants.DIOBankLabelsArray[m_bank]));
		if(isInput){
			inputRadioButton.setSelected(true);
		}else{
			outputRadioButton.setSelected(true);
		}
		if(m_bank==9){
			inputRadioButton.setEnabled(false);
			outputRadioButton.setEnabled(false);
		}
		myInit();

		// Center the dialog relative to the parent
		setLocation(Utility.getCenterScreenLoc(parent.getSize(),
				this.getSize(),
				parent.getLocation()));
	}

	private void myInit() {
		// add the DIO screens to the Panel
		for(int i=0; i < dioBitArray.length; i++){
			bankPanel.add(dioBitArray[i], 
					new GridBagConstraints(0, i+1, 1, 1, 5, 5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 4, 3, 0), 0, 0));
		}
	}

	public void show() {
		setupInputOutputPanel();

		super.show();
	}

	private void setInputorOutputGeneralPanel(boolean isInput) {

		if (isInput) {		
			outputHeadingsPanel.setVisible(false);
			inputHeadingsPanel.setVisible(true);


		} else {
			inputHeadingsPanel.setVisible(false);
			outputHeadingsPanel.setVisible(true);
		}
	}

	private void setupInputOutputPanel() {

		for(int i =0; i < dioBitArray.length; i++){
			setInputorOutputGeneralPanel(inputRadioButton.isSelected());
			dioBitArray[i].show(inputRadioButton.isSelected());		
		}
	}

	private void sendParams(){
		setIsInput();
		setInvert();
		if(inputRadioButton.isSelected()){
			okInputs();
		}else{
			okOutput();
		}
	}
	private void okInputs(){
		setPullup();
		setDebounceTimes();
	}
	private void okOutput(){
		setEnableFault();
		setFaultState();
		setOutputMode();
		setPowerUpState();
	}
	private void setIsInput(){
		int iVal=0;
		if(outputRadioButton.isSelected()){
			iVal = 1;
		}
		sendParameter((short)32,
				Integer.toString(iVal),(short)0,m_bank);
	}
	private void setInvert(){
		int iVal=0;
		for(int i =0; i < dioBitArray.length; i++){
		 if(dioBitArray[i].getInversion())iVal += 0x01 << i;
		}
		sendParameter((short)36,
				 Integer.toString(iVal), (short)0, m_bank);
	}
	private void setPullup(){
		int iVal=0;
		for(int i =0; i < dioBitArray.length; i++){
		 if(dioBitArray[i].getPullUp())iVal += 0x01 << i;
		}
		sendParameter((short)33,
				 Integer.toString(iVal), (short)0, m_bank);
	}
	private void setPowerUpState(){
		short iVal=0;
		for(int i =0; i < dioBitArray.length; i++){
		 if(dioBitArray[i].isPowerUpStateHi())iVal += 0x01 << i;
		}
		long uid = uniqueId.getNext();
		sendList.add(uid);
	    MainApplication.progMgr.ampInUse.buildWriteBankedToFlashCommand(uid,
					(short)37, m_bank, iVal);
	}
	private void setEnableFault(){
		int iVal=0;
		for(int i =0; i < dioBitArray.length; i++){
		 if(dioBitArray[i].isFaultEnabled())iVal += 0x01 << i;
		}
		sendParameter((short)38,
				 Integer.toString(iVal), (short)0, m_bank);
	}
	private void setFaultState(){
		int iVal=0;
		for(int i =0; i < dioBitArray.length; i++){
		 if(dioBitArray[i].isFaultStateHi())iVal += 0x01 << i;
		}
	    sendParameter((short)35,
				 Integer.toString(iVal), (short)0, m_bank);
	}
	private void setOutputMode(){
		int iVal=0;
		for(int i =0; i < dioBitArray.length; i++){
		 if(dioBitArray[i].isOpenDrain())iVal += 0x01 << i;
		}
	    sendParameter((short)34,
				 Integer.toString(iVal), (short)0, m_bank);
	}
	private void setDebounceTimes(){
		for(int i =0; i < dioBitArray.length; i++){
		    sendParameter(Features.CAN_IO_DEBOUNCE_INPUT_PARAM_IDS_ARRAY[i],
		    		dioBitArray[i].getDebounceTime(), (short)36, m_bank);
		}
	    
	}
	
    
	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        IObuttonGroup = new ButtonGroup();
        bankPanel = new JPanel();
        mainPanel = new JPanel();
        generalPanel = new JPanel();
        inputRadioButton = new JRadioButton();
        outputRadioButton = new JRadioButton();
        inputHeadingsPanel = new JPanel();
        invertInputLabel = new JLabel();
        pullupLabel = new JLabel();
        debounceLabel = new JLabel();
        outputHeadingsPanel = new JPanel();
        jLabel4 = new JLabel();
        FaultStateLabel = new JLabel();
        faultHILoLabel = new JLabel();
        openDrainLabel = new JLabel();
        enableFaultLabel = new JLabel();
        faultLabel = new JLabel();
        enableFaultLabel1 = new JLabel();
        faultLabel1 = new JLabel();
        openDrainLabel1 = new JLabel();
        cancelButton = new JButton();
        okButton = new JButton();
        applyButton = new JButton();
        helpButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        bankPanel.setLayout(new GridBagLayout());

        bankPanel.setBorder(BorderFactory.createTitledBorder("Bank 1"));
        generalPanel.setBorder(BorderFactory.createTitledBorder("General"));
        generalPanel.setMinimumSize(new Dimension(400, 38));
        generalPanel.setPreferredSize(new Dimension(300, 38));
        IObuttonGroup.add(inputRadioButton);
        inputRadioButton.setMnemonic('0');
        inputRadioButton.setText("Input");
        inputRadioButton.setToolTipText("Configure bank as input.");
        inputRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        inputRadioButton.setMargin(new Insets(0, 0, 0, 0));
        inputRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                inputRadioButtonActionPerformed(evt);
            }
        });

        IObuttonGroup.add(outputRadioButton);
        outputRadioButton.setMnemonic('0');
        outputRadioButton.setText("Output");
        outputRadioButton.setToolTipText("Configure bank as output.");
        outputRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        outputRadioButton.setMargin(new Insets(0, 0, 0, 0));
        outputRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                outputRadioButtonActionPerformed(evt);
            }
        });

        GroupLayout generalPanelLayout = new GroupLayout(generalPanel);
        generalPanel.setLayout(generalPanelLayout);
        generalPanelLayout.setHorizontalGroup(
            generalPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(generalPanelLayout.createSequentialGroup()
                .add(inputRadioButton)
                .add(33, 33, 33)
                .add(outputRadioButton)
                .addContainerGap(253, Short.MAX_VALUE))
        );
        generalPanelLayout.setVerticalGroup(
            generalPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(generalPanelLayout.createSequentialGroup()
                .add(generalPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(inputRadioButton)
                    .add(outputRadioButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        invertInputLabel.setText("Invert");

        pullupLabel.setText("Pull Up");

        debounceLabel.setText("Debounce Time");

        GroupLayout inputHeadingsPanelLayout = new GroupLayout(inputHeadingsPanel);
        inputHeadingsPanel.setLayout(inputHeadingsPanelLayout);
        inputHeadingsPanelLayout.setHorizontalGroup(
            inputHeadingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(inputHeadingsPanelLayout.createSequentialGroup()
                .add(65, 65, 65)
                .add(invertInputLabel)
                .add(20, 20, 20)
                .add(pullupLabel)
                .add(30, 30, 30)
                .add(debounceLabel)
                .addContainerGap(45, Short.MAX_VALUE))
        );
        inputHeadingsPanelLayout.setVerticalGroup(
            inputHeadingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(inputHeadingsPanelLayout.createSequentialGroup()
                .add(inputHeadingsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(pullupLabel)
                    .add(debounceLabel)
                    .add(invertInputLabel))
                .addContainerGap())
        );

        outputHeadingsPanel.setPreferredSize(new Dimension(300, 10));
        jLabel4.setText("Invert");

        FaultStateLabel.setText("Fault State");

        faultHILoLabel.setText("  1      0");

        openDrainLabel.setText("Drain");

        enableFaultLabel.setText("Enable");

        faultLabel.setText("Fault");

        enableFaultLabel1.setText("Power Up");

        faultLabel1.setText("State Hi");

        openDrainLabel1.setText("Open");

        GroupLayout outputHeadingsPanelLayout = new GroupLayout(outputHeadingsPanel);
        outputHeadingsPanel.setLayout(outputHeadingsPanelLayout);
        outputHeadingsPanelLayout.setHorizontalGroup(
            outputHeadingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(outputHeadingsPanelLayout.createSequentialGroup()
                .add(70, 70, 70)
                .add(jLabel4)
                .add(22, 22, 22)
                .add(outputHeadingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(faultLabel1)
                    .add(enableFaultLabel1))
                .addPreferredGap(LayoutStyle.RELATED, 21, Short.MAX_VALUE)
                .add(outputHeadingsPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(openDrainLabel1)
                    .add(openDrainLabel))
                .addPreferredGap(LayoutStyle.RELATED, 26, Short.MAX_VALUE)
                .add(outputHeadingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(enableFaultLabel)
                    .add(faultLabel))
                .addPreferredGap(LayoutStyle.RELATED, 24, Short.MAX_VALUE)
                .add(outputHeadingsPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(FaultStateLabel)
                    .add(faultHILoLabel))
                .add(19, 19, 19))
        );
        outputHeadingsPanelLayout.setVerticalGroup(
            outputHeadingsPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(outputHeadingsPanelLayout.createSequentialGroup()
                .add(enableFaultLabel1)
                .add(4, 4, 4)
                .add(outputHeadingsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(faultLabel1)))
            .add(outputHeadingsPanelLayout.createSequentialGroup()
                .add(openDrainLabel1)
                .add(4, 4, 4)
                .add(openDrainLabel))
            .add(outputHeadingsPanelLayout.createSequentialGroup()
                .add(enableFaultLabel)
                .add(4, 4, 4)
                .add(faultLabel))
            .add(FaultStateLabel)
            .add(outputHeadingsPanelLayout.createSequentialGroup()
                .add(20, 20, 20)
                .add(faultHILoLabel))
        );

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(inputHeadingsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(mainPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(GroupLayout.LEADING, outputHeadingsPanel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, generalPanel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE))))
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .add(generalPanel, GroupLayout.PREFERRED_SIZE, 58, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(inputHeadingsPanel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(outputHeadingsPanel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 10.0;
        gridBagConstraints.weighty = 10.0;
        bankPanel.add(mainPanel, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        applyButton.setText("Apply");
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        helpButton.setText("Help");
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(bankPanel, GroupLayout.DEFAULT_SIZE, 436, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(okButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(cancelButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(applyButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(helpButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(bankPanel, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(helpButton)
                    .add(applyButton)
                    .add(cancelButton)
                    .add(okButton))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void helpButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
        // Bring up the help page
    	MainApplication.mainFrame.startPdfReader("Doc\\Help\\IOM Digital IO Config.pdf");
    }//GEN-LAST:event_helpButtonActionPerformed

    private void applyButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_applyButtonActionPerformed
        // Send the values to the module.
		sendParams();
    }//GEN-LAST:event_applyButtonActionPerformed

    private void inputRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_inputRadioButtonActionPerformed
        // The user has selected the Inputs radio button
		setupInputOutputPanel();
    }//GEN-LAST:event_inputRadioButtonActionPerformed

    private void outputRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_outputRadioButtonActionPerformed
        // The user has selected the Outputs radio button
		setupInputOutputPanel();
    }//GEN-LAST:event_outputRadioButtonActionPerformed

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Send the values to the module and close the dialog.
		sendParams();
		dispose();
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Close the dialog.
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel FaultStateLabel;
    private ButtonGroup IObuttonGroup;
    private JButton applyButton;
    private JPanel bankPanel;
    private JButton cancelButton;
    private JLabel debounceLabel;
    private JLabel enableFaultLabel;
    private JLabel enableFaultLabel1;
    private JLabel faultHILoLabel;
    private JLabel faultLabel;
    private JLabel faultLabel1;
    private JPanel generalPanel;
    private JButton helpButton;
    private JPanel inputHeadingsPanel;
    private JRadioButton inputRadioButton;
    private JLabel invertInputLabel;
    private JLabel jLabel4;
    private JPanel mainPanel;
    private JButton okButton;
    private JLabel openDrainLabel;
    private JLabel openDrainLabel1;
    private JPanel outputHeadingsPanel;
    private JRadioButton outputRadioButton;
    private JLabel pullupLabel;
    // End of variables declaration//GEN-END:variables
    
}
