/*
 * Shows one bank of eight digital I/O lines as a Swing panel and lets the user flip individual
 * bits of that bank. The caller builds it with a bank number, then pushes the bank's bit mask into
 * updateStatus, which paints a 0/1 cell per line plus a hex readout. setIsInput switches the panel
 * between input mode, where the toggle buttons are disabled, and output mode, where they are
 * enabled. A toggle click reads the bank's current value of parameter 37 from
 * MainApplication.progMgr.ampInUse, flips the clicked bit and writes the result back through
 * sendParameter. The Configure button opens a ConfigDIOScreen for the same bank and direction.
 */
package com.peltetro.canio;

import com.peltetro.cme2.CME2Panel;
import com.peltetro.cme2.MainApplication;
import com.peltetro.util.IoModuleConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * sendParameter is neither declared nor imported here, so it comes from CME2Panel or one of its
 * ancestors. That is the only path by which this panel writes a value back.
 */
public class DIOBank extends CME2Panel {

	/**
	 * Kept only so it can be passed as the parent of the ConfigDIOScreen opened by the Configure
	 * button.
	 */
	CanIoScreen canIoScreen;

	private final int INDX_STATE_LO = 0;
	private final int INDX_STATE_HI = 1;

	/**
	 * ioStateText and stateColors are both indexed by the same 0/1 value worked out in
	 * updateStatus. Index 0 shows "0" on pale yellow and index 1 shows "1" on cyan, so both arrays
	 * must keep exactly two entries in matching order.
	 */
	private final String ioStateText[] = { "0", "1" };
	Color stateColors[] = { new Color(255, 255, 132), Color.cyan };
	
	/**
	 * Stays null until the constructor fills it, so updateStatus must not run before construction
	 * finishes. Index i holds the cell for bit i: status1 shows bit 0 and status8 shows bit 7.
	 */
	JLabel inputStates[] = null;
	
	/**
	 * Chosen once in the constructor. It picks the border title and is passed as the bank index
	 * both when reading and when sending parameter 37, and to the configuration dialog.
	 */
	short m_bankNum = 0;
	/**
	 * Starts true, while initComponents shows "Output" and leaves the toggle buttons enabled. The
	 * label and the buttons follow this flag only after setIsInput has been called.
	 */
	boolean m_isInput = true;
	
	/** Creates new form DIOBank */
	public DIOBank(CanIoScreen ioScreen, short bankNumber) {
		// Must run first, because the array built next captures references to status1..status8.
		// Called any earlier, the array would hold eight nulls.
		initComponents();
		canIoScreen = ioScreen;
		inputStates = new JLabel[] { status1, status2,
				status3, status4,
				status5, status6,
				status7, status8 };
		m_bankNum = bankNumber;
		// bankNumber indexes IoModuleConstants.DIOBankLabelsArray directly, so a number outside
		// that array throws ArrayIndexOutOfBoundsException. The titled border set here replaces
		// the placeholder "Bank" border created in initComponents.
		bankPanel.setBorder(BorderFactory.createTitledBorder
		                    (IoModuleConstants.DIOBankLabelsArray[bankNumber]));	
	}

	//Update the dialog fields according to the bit mask retrieved from the drv.
	public void updateStatus(int statusVal) 
	{
		// Holds the 0/1 state of the current line. It is reused as the index into both ioStateText
		// and stateColors.
		int signalIndex = 0;
		// Walks all eight cells, from bit 0 (status1) to bit 7 (status8).
		for (int i = 0; i < inputStates.length; i++) 
		{
			signalIndex = (statusVal & IoModuleConstants.inputLineMasks[i]) >> i;
			inputStates[i].setText(ioStateText[signalIndex]);
			inputStates[i].setBackground(stateColors[signalIndex]);
		}
		// Integer.toString with radix 16 gives lowercase digits with no zero padding. 165 becomes
		// "a5", shown as "0xa5", and 5 becomes "0x5".
		String hexVal = Integer.toString(statusVal,16);
		hexVal = "0x" + hexVal;
		hexValLabel.setText(hexVal);
	}
	
	//Update the dialog fields according to the actual configuration by the user.
	public void setIsInput(boolean isInput)
	{
		// Saved so the Configure dialog opens with the direction that was last applied.
		m_isInput = isInput;
		// Toggle buttons only make sense for outputs, so they are enabled exactly when isInput is
		// false.
		enableToggleButtons(!isInput);
		if (isInput)
		{
			inputOutputLabel.setText("Input");
		} else {
			inputOutputLabel.setText("Output");
		}
	}
	
	/**
	 * Also greys out the "Toggle" caption so the whole toggle row reads as disabled in input mode.
	 * The state cells and hex readout are left alone.
	 */
	private void enableToggleButtons(boolean ena)
	{
		toggleButton1.setEnabled(ena);
		toggleButton2.setEnabled(ena);
		toggleButton3.setEnabled(ena);
		toggleButton4.setEnabled(ena);
		toggleButton5.setEnabled(ena);
		toggleButton6.setEnabled(ena);
		toggleButton7.setEnabled(ena);
		toggleButton8.setEnabled(ena);
		toggleLabel.setEnabled(ena);
	}
	
	private void toggleActionPerformed(int bitNumber)
	{
	   // Reads the bank's current local value of parameter 37 as text and parses it as a decimal
	   // int. Integer.parseInt throws NumberFormatException if that text is empty or not a decimal
	   // integer. The bank number is passed as the second argument here.
	   int val = Integer.parseInt(MainApplication.progMgr.ampInUse.
			getParameterLocalValue((short)37,m_bankNum,(short)0));
		// XOR flips only the clicked bit and keeps the others. Starting from 18 (0x12) with
		// bitNumber 1, the mask is 2 and the result is 16 (0x10); clicking the same button again
		// brings it back to 18.
		val ^= (1 << bitNumber);
		// Writes the whole bank value, not just one bit, as a decimal string. The bank number goes
		// in the last argument here, unlike the read above. The panel's state cells change only
		// when a later updateStatus call reports the new mask.
		sendParameter((short)37,Integer.toString(val),(short)0,m_bankNum);
	}
	
	
	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		IObuttonGroup = new ButtonGroup();
		bankPanel = new JPanel();
		hexLabel = new JLabel();
		bank1StatePanel = new JPanel();
		status1Label = new JLabel();
		status2Label = new JLabel();
		status3Label = new JLabel();
		status4Label = new JLabel();
		status5Label = new JLabel();
		status6Label = new JLabel();
		status7Label = new JLabel();
		status8Label = new JLabel();
		status1 = new JLabel();
		status2 = new JLabel();
		status3 = new JLabel();
		status4 = new JLabel();
		status5 = new JLabel();
		status6 = new JLabel();
		status7 = new JLabel();
		status8 = new JLabel();
		stateLabel = new JLabel();
		toggleLabel = new JLabel();
		toggleButton1 = new JButton();
		toggleButton2 = new JButton();
		toggleButton3 = new JButton();
		toggleButton4 = new JButton();
		toggleButton5 = new JButton();
		toggleButton6 = new JButton();
		toggleButton7 = new JButton();
		toggleButton8 = new JButton();
		inputOutputLabel = new JLabel();
		configButton = new JButton();
		hexValLabel = new JLabel();

		// Placeholder title; the constructor replaces it with the bank's own label.
		bankPanel.setBorder(BorderFactory.createTitledBorder("Bank"));
		hexLabel.setText("Hex Value");
		
		bank1StatePanel.setBorder(BorderFactory.createEtchedBorder());
		// status1Label..status8Label are the fixed column headers "0".."7", one per bit number.
		// They never change after this.
		status1Label.setHorizontalAlignment(SwingConstants.CENTER);
		status1Label.setText("0");
		status2Label.setHorizontalAlignment(SwingConstants.CENTER);
		status2Label.setText("1");
		status2Label.setHorizontalTextPosition(SwingConstants.CENTER);
		status3Label.setHorizontalAlignment(SwingConstants.CENTER);
		status3Label.setText("2");
		status4Label.setHorizontalAlignment(SwingConstants.CENTER);
		status4Label.setText("3");
		status5Label.setHorizontalAlignment(SwingConstants.CENTER);
		status5Label.setText("4");
		status6Label.setHorizontalAlignment(SwingConstants.CENTER);
		status6Label.setText("5");
		status7Label.setHorizontalAlignment(SwingConstants.CENTER);
		status7Label.setText("6");
		status8Label.setHorizontalAlignment(SwingConstants.CENTER);
		status8Label.setText("7");
		// The eight state cells start as "X" until the first updateStatus call. status1 to status3
		// also get a fixed 14x14 size.
		status1.setHorizontalAlignment(SwingConstants.CENTER);
		status1.setText("X");
		status1.setMaximumSize(new Dimension(14, 14));
		status1.setMinimumSize(new Dimension(14, 14));
		// JLabel paints no background unless it is opaque. Without this, the state colours set in
		// updateStatus would not show.
		status1.setOpaque(true);
		status1.setPreferredSize(new Dimension(14, 14));
		status2.setHorizontalAlignment(SwingConstants.CENTER);
		status2.setText("X");
		status2.setMaximumSize(new Dimension(14, 14));
		status2.setMinimumSize(new Dimension(14, 14));
		status2.setOpaque(true);
		status2.setPreferredSize(new Dimension(14, 14));
		status3.setHorizontalAlignment(SwingConstants.CENTER);
		status3.setText("X");
		status3.setMaximumSize(new Dimension(14, 14));
		status3.setMinimumSize(new Dimension(14, 14));
		status3.setOpaque(true);
		status3.setPreferredSize(new Dimension(14, 14));
		status4.setHorizontalAlignment(SwingConstants.CENTER);
		// status4..status8 get no explicit size. Their width is held to 14 by the horizontal
		// layout group below, and their height comes from their text.
		status4.setText("X");
		status4.setOpaque(true);
		status5.setHorizontalAlignment(SwingConstants.CENTER);
		status5.setText("X");
		status5.setOpaque(true);
		status6.setHorizontalAlignment(SwingConstants.CENTER);
		status6.setText("X");
		status6.setOpaque(true);
		status7.setHorizontalAlignment(SwingConstants.CENTER);
		status7.setText("X");
		status7.setOpaque(true);
		status8.setHorizontalAlignment(SwingConstants.CENTER);
		status8.setText("X");
		status8.setHorizontalTextPosition(SwingConstants.CENTER);
		status8.setOpaque(true);
		stateLabel.setText("State");
		toggleLabel.setText("Toggle");
		// Each toggle button is a blank 15x15 square. Its listener forwards to a per-button
		// handler that maps it to a fixed bit number.
		toggleButton1.setMaximumSize(new Dimension(15, 15));
		toggleButton1.setMinimumSize(new Dimension(15, 15));
		toggleButton1.setPreferredSize(new Dimension(15, 15));
		// toggleButton1 routes to bit 0. The buttons that follow route in order, up to
		// toggleButton8 for bit 7.
		toggleButton1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				toggleButton1ActionPerformed(evt);
			}
		});

		toggleButton2.setMaximumSize(new Dimension(15, 15));
		toggleButton2.setMinimumSize(new Dimension(15, 15));
		toggleButton2.setPreferredSize(new Dimension(15, 15));
		toggleButton2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				toggleButton2ActionPerformed(evt);
			}
		});

		toggleButton3.setMaximumSize(new Dimension(15, 15));
		toggleButton3.setMinimumSize(new Dimension(15, 15));
		toggleButton3.setPreferredSize(new Dimension(15, 15));
		toggleButton3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				toggleButton3ActionPerformed(evt);
			}
		});

		toggleButton4.setMaximumSize(new Dimension(15, 15));
		toggleButton4.setMinimumSize(new Dimension(15, 15));
		toggleButton4.setPreferredSize(new Dimension(15, 15));
		toggleButton4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				toggleButton4ActionPerformed(evt);
			}
		});

		toggleButton5.setMaximumSize(new Dimension(15, 15));
		toggleButton5.setMinimumSize(new Dimension(15, 15));
		toggleButton5.setPreferredSize(new Dimension(15, 15));
		toggleButton5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				toggleButton5ActionPerformed(evt);
			}
		});

		toggleButton6.setMaximumSize(new Dimension(15, 15));
		toggleButton6.setMinimumSize(new Dimension(15, 15));
		toggleButton6.setPreferredSize(new Dimension(15, 15));
		toggleButton6.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				toggleButton6ActionPerformed(evt);
			}
		});

		toggleButton7.setMaximumSize(new Dimension(15, 15));
		toggleButton7.setMinimumSize(new Dimension(15, 15));
		toggleButton7.setPreferredSize(new Dimension(15, 15));
		toggleButton7.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				toggleButton7ActionPerformed(evt);
			}
		});

		toggleButton8.setMaximumSize(new Dimension(15, 15));
		toggleButton8.setMinimumSize(new Dimension(15, 15));
		toggleButton8.setPreferredSize(new Dimension(15, 15));
		toggleButton8.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				toggleButton8ActionPerformed(evt);
			}
		});

		// Opaque with the system info background so it stands out as a badge. Its "Output" text is
		// overwritten by every setIsInput call.
		inputOutputLabel.setBackground(SystemColor.info);
		inputOutputLabel.setHorizontalAlignment(SwingConstants.CENTER);
		inputOutputLabel.setText("Output");
		inputOutputLabel.setMaximumSize(new Dimension(44, 16));
		inputOutputLabel.setMinimumSize(new Dimension(44, 16));
		inputOutputLabel.setOpaque(true);
		inputOutputLabel.setPreferredSize(new Dimension(54, 16));

		// Horizontally, a caption column (direction badge, "State", "Toggle") comes first, then a
		// 14-pixel gap, then one column per bit. The columns run from bit 7 on the left down to
		// bit 0 on the right, so the bits read like a binary number. Each column stacks its
		// header, state cell and toggle button, and is 14 pixels wide for the labels.
		// Related-component gaps separate the columns, except a fixed 8-pixel gap before the bit 0
		// column.
		GroupLayout bank1StatePanelLayout = new GroupLayout(bank1StatePanel);
		bank1StatePanel.setLayout(bank1StatePanelLayout);
		bank1StatePanelLayout.setHorizontalGroup(bank1StatePanelLayout
		        .createParallelGroup(GroupLayout.LEADING).add(
		                bank1StatePanelLayout
		                        .createSequentialGroup()
		                        .addContainerGap()
		                        .add(bank1StatePanelLayout
		                                .createParallelGroup(
		                                        GroupLayout.LEADING)
		                                .add(inputOutputLabel,
		                                        GroupLayout.PREFERRED_SIZE,
		                                        GroupLayout.DEFAULT_SIZE,
		                                        GroupLayout.PREFERRED_SIZE)
		                                .add(stateLabel).add(toggleLabel))
		                        .add(14, 14, 14)
		                        .add(bank1StatePanelLayout
		                                .createParallelGroup(
		                                        GroupLayout.LEADING)
		                                .add(status8Label, GroupLayout.PREFERRED_SIZE, 14,
		                                        GroupLayout.PREFERRED_SIZE)
		                                .add(status8, GroupLayout.PREFERRED_SIZE,
		                                        14, GroupLayout.PREFERRED_SIZE)
		                                .add(toggleButton8,
		                                        GroupLayout.PREFERRED_SIZE,
		                                        GroupLayout.DEFAULT_SIZE,
		                                        GroupLayout.PREFERRED_SIZE))
		                        .addPreferredGap(LayoutStyle.RELATED)
		                        .add(bank1StatePanelLayout
		                                .createParallelGroup(
		                                        GroupLayout.LEADING)
		                                .add(status7Label, GroupLayout.PREFERRED_SIZE, 14,
		                                        GroupLayout.PREFERRED_SIZE)
		                                .add(status7, GroupLayout.PREFERRED_SIZE,
		                                        14, GroupLayout.PREFERRED_SIZE)
		                                .add(toggleButton7,
		                                        GroupLayout.PREFERRED_SIZE,
		                                        GroupLayout.DEFAULT_SIZE,
		                                        GroupLayout.PREFERRED_SIZE))
		                        .addPreferredGap(LayoutStyle.RELATED)
		                        .add(bank1StatePanelLayout
		                                .createParallelGroup(
		                                        GroupLayout.LEADING)
		                                .add(status6Label, GroupLayout.PREFERRED_SIZE, 14,
		                                        GroupLayout.PREFERRED_SIZE)
		                                .add(status6, GroupLayout.PREFERRED_SIZE,
		                                        14, GroupLayout.PREFERRED_SIZE)
		                                .add(toggleButton6,
		                                        GroupLayout.PREFERRED_SIZE,
		                                        GroupLayout.DEFAULT_SIZE,
		                                        GroupLayout.PREFERRED_SIZE))
		                        .addPreferredGap(LayoutStyle.RELATED)
		                        .add(bank1StatePanelLayout
		                                .createParallelGroup(
		                                        GroupLayout.LEADING)
		                                .add(toggleButton5,
		                                        GroupLayout.PREFERRED_SIZE,
		                                        GroupLayout.DEFAULT_SIZE,
		                                        GroupLayout.PREFERRED_SIZE)
		                                .add(status5, GroupLayout.PREFERRED_SIZE,
		                                        14, GroupLayout.PREFERRED_SIZE)
		                                .add(status5Label, GroupLayout.PREFERRED_SIZE, 14,
		                                        GroupLayout.PREFERRED_SIZE))
		                        .addPreferredGap(LayoutStyle.RELATED)
		                        .add(bank1StatePanelLayout
		                                .createParallelGroup(
		                                        GroupLayout.LEADING)
		                                .add(status4, GroupLayout.PREFERRED_SIZE,
		                                        14, GroupLayout.PREFERRED_SIZE)
		                                .add(status4Label, GroupLayout.PREFERRED_SIZE, 14,
		                                        GroupLayout.PREFERRED_SIZE)
		                                .add(toggleButton4,
		                                        GroupLayout.PREFERRED_SIZE,
		                                        GroupLayout.DEFAULT_SIZE,
		                                        GroupLayout.PREFERRED_SIZE))
		                        .addPreferredGap(LayoutStyle.RELATED)
		                        .add(bank1StatePanelLayout
		                                .createParallelGroup(
		                                        GroupLayout.LEADING)
		                                .add(status3, GroupLayout.PREFERRED_SIZE,
		                                        14, GroupLayout.PREFERRED_SIZE)
		                                .add(status3Label, GroupLayout.PREFERRED_SIZE, 14,
		                                        GroupLayout.PREFERRED_SIZE)
		                                .add(toggleButton3,
		                                        GroupLayout.PREFERRED_SIZE,
		                                        GroupLayout.DEFAULT_SIZE,
		                                        GroupLayout.PREFERRED_SIZE))
		                        .addPreferredGap(LayoutStyle.RELATED)
		                        .add(bank1StatePanelLayout
		                                .createParallelGroup(
		                                        GroupLayout.LEADING)
		                                .add(status2, GroupLayout.PREFERRED_SIZE,
		                                        14, GroupLayout.PREFERRED_SIZE)
		                                .add(status2Label, GroupLayout.PREFERRED_SIZE, 14,
		                                        GroupLayout.PREFERRED_SIZE)
		                                .add(toggleButton2,
		                                        GroupLayout.PREFERRED_SIZE,
		                                        GroupLayout.DEFAULT_SIZE,
		                                        GroupLayout.PREFERRED_SIZE))
		                        .add(8, 8, 8)
		                        .add(bank1StatePanelLayout
		                                .createParallelGroup(
		                                        GroupLayout.LEADING)
		                                .add(status1Label, GroupLayout.PREFERRED_SIZE, 14,
		                                        GroupLayout.PREFERRED_SIZE)
		                                .add(status1, GroupLayout.PREFERRED_SIZE,
		                                        14, GroupLayout.PREFERRED_SIZE)
		                                .add(toggleButton1,
		                                        GroupLayout.PREFERRED_SIZE,
		                                        GroupLayout.DEFAULT_SIZE,
		                                        GroupLayout.PREFERRED_SIZE))
		                        .addContainerGap()));
		// Vertically, two stacks sit side by side after a 4-pixel top gap. The bit stack has a
		// header row, a 2-pixel gap, the state cells, a 4-pixel gap and the toggle buttons. The
		// caption stack has the direction badge, 1 pixel, "State", 4 pixels and "Toggle". A
		// 10-pixel gap closes the panel at the bottom.
		bank1StatePanelLayout.setVerticalGroup(bank1StatePanelLayout
		        .createParallelGroup(GroupLayout.LEADING).add(
		                bank1StatePanelLayout
		                        .createSequentialGroup()
		                        .add(4, 4, 4)
		                        .add(bank1StatePanelLayout
		                                .createParallelGroup(
		                                        GroupLayout.LEADING)
		                                .add(bank1StatePanelLayout
		                                        .createSequentialGroup()
		                                        .add(bank1StatePanelLayout
		                                                .createParallelGroup(
		                                                        GroupLayout.LEADING)
		                                                .add(status8Label)
		                                                .add(status7Label)
		                                                .add(status6Label)
		                                                .add(status5Label)
		                                                .add(status4Label)
		                                                .add(status3Label)
		                                                .add(status2Label)
		                                                .add(status1Label))
		                                        .add(2, 2, 2)
		                                        .add(bank1StatePanelLayout
		                                                .createParallelGroup(
		                                                        GroupLayout.LEADING)
		                                                .add(status8)
		                                                .add(status7)
		                                                .add(status6)
		                                                .add(status5)
		                                                .add(status4)
		                                                .add(status3,
		                                                        GroupLayout.PREFERRED_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.PREFERRED_SIZE)
		                                                .add(status2,
		                                                        GroupLayout.PREFERRED_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.PREFERRED_SIZE)
		                                                .add(status1,
		                                                        GroupLayout.PREFERRED_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.PREFERRED_SIZE))
		                                        .add(4, 4, 4)
		                                        .add(bank1StatePanelLayout
		                                                .createParallelGroup(
		                                                        GroupLayout.LEADING)
		                                                .add(toggleButton8,
		                                                        GroupLayout.PREFERRED_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.PREFERRED_SIZE)
		                                                .add(toggleButton7,
		                                                        GroupLayout.PREFERRED_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.PREFERRED_SIZE)
		                                                .add(toggleButton6,
		                                                        GroupLayout.PREFERRED_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.PREFERRED_SIZE)
		                                                .add(toggleButton5,
		                                                        GroupLayout.PREFERRED_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.PREFERRED_SIZE)
		                                                .add(toggleButton4,
		                                                        GroupLayout.PREFERRED_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.PREFERRED_SIZE)
		                                                .add(toggleButton3,
		                                                        GroupLayout.PREFERRED_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.PREFERRED_SIZE)
		                                                .add(toggleButton2,
		                                                        GroupLayout.PREFERRED_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.PREFERRED_SIZE)
		                                                .add(toggleButton1,
		                                                        GroupLayout.PREFERRED_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.PREFERRED_SIZE)))
		                                .add(bank1StatePanelLayout
		                                        .createSequentialGroup()
		                                        .add(inputOutputLabel,
		                                                GroupLayout.PREFERRED_SIZE,
		                                                GroupLayout.DEFAULT_SIZE,
		                                                GroupLayout.PREFERRED_SIZE)
		                                        .add(1, 1, 1)
		                                        .add(stateLabel).add(4, 4, 4)
		                                        .add(toggleLabel)))
		                        .add(10, 10, 10)));
		// Configure opens the bank's direction dialog; see configButtonActionPerformed.
		configButton.setMnemonic('0');
		configButton.setText("Configure");
		configButton
		        .setToolTipText("Set bank input output configurations.");
		configButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				configButtonActionPerformed(evt);
			}
		});

		// Green text on black for the hex readout. The "0XFF" text is a placeholder until
		// updateStatus writes the lowercase "0x..." form.
		hexValLabel.setBackground(new Color(0, 0, 0));
		hexValLabel.setForeground(new Color(0, 204, 0));
		hexValLabel.setHorizontalAlignment(SwingConstants.CENTER);
		hexValLabel.setText("0XFF");
		hexValLabel.setOpaque(true);

		// The bit grid sits on the left, then a 17-pixel gap, then a right-hand column of hex
		// caption, hex value and Configure button. In the non-resizable inner group, hexValLabel
		// may grow up to Short.MAX_VALUE, so it is stretched to the group's width, which the "Hex
		// Value" caption sets. Configure is aligned to the trailing edge of that column.
		GroupLayout bankPanelLayout = new GroupLayout(bankPanel);
		bankPanel.setLayout(bankPanelLayout);
		bankPanelLayout
		        .setHorizontalGroup(bankPanelLayout
		                .createParallelGroup(GroupLayout.LEADING)
		                .add(bankPanelLayout
		                        .createSequentialGroup()
		                        .addContainerGap()
		                        .add(bank1StatePanel,
		                                GroupLayout.PREFERRED_SIZE,
		                                GroupLayout.DEFAULT_SIZE,
		                                GroupLayout.PREFERRED_SIZE)
		                        .add(17, 17, 17)
		                        .add(bankPanelLayout
		                                .createParallelGroup(
		                                        GroupLayout.TRAILING)
		                                .add(bankPanelLayout
		                                        .createSequentialGroup()
		                                        .add(bankPanelLayout
		                                                .createParallelGroup(
		                                                        GroupLayout.TRAILING,
		                                                        false)
		                                                .add(GroupLayout.LEADING,
		                                                        hexValLabel,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        GroupLayout.DEFAULT_SIZE,
		                                                        Short.MAX_VALUE)
		                                                .add(GroupLayout.LEADING,
		                                                        hexLabel))
		                                        .add(17, 17, 17))
		                                .add(configButton))
		                        .addContainerGap()));
		// The bit grid's height can range from 0 up to Short.MAX_VALUE, with 71 preferred. Beside
		// it, the hex caption, hex value and Configure button stack top-down with related gaps.
		bankPanelLayout.setVerticalGroup(bankPanelLayout
		        .createParallelGroup(GroupLayout.LEADING).add(
		                bankPanelLayout
		                        .createParallelGroup(GroupLayout.TRAILING, false)
		                        .add(GroupLayout.LEADING, bank1StatePanel, 0, 71,
		                                Short.MAX_VALUE)
		                        .add(GroupLayout.LEADING,
		                                bankPanelLayout
		                                        .createSequentialGroup()
		                                        .add(hexLabel)
		                                        .addPreferredGap(
		                                                LayoutStyle.RELATED)
		                                        .add(hexValLabel)
		                                        .addPreferredGap(
		                                                LayoutStyle.RELATED)
		                                        .add(configButton))));
		// The bank panel fills this panel with a preferred width of 386, growing in both
		// directions. A container gap is kept on the right side only.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
		        GroupLayout.LEADING).add(
		        layout.createSequentialGroup().add(bankPanel,
		                GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
		                .addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
		        .add(bankPanel, GroupLayout.DEFAULT_SIZE,
		        		GroupLayout.DEFAULT_SIZE,
		                Short.MAX_VALUE));
	}// GEN-END:initComponents

	private void configButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_configButtonActionPerformed
	{
		// A new dialog is built on every click from the current bank number and m_isInput, so it
		// always starts from the direction last passed to setIsInput.
		ConfigDIOScreen configDIO = new ConfigDIOScreen(canIoScreen, true, m_bankNum, m_isInput);
		configDIO.show();
			
	}//GEN-LAST:event_configButtonActionPerformed

	private void toggleButton8ActionPerformed(ActionEvent evt)//GEN-FIRST:event_toggleButton8ActionPerformed
	{//GEN-HEADEREND:event_toggleButton8ActionPerformed
		// Handlers map buttons to bits by position. toggleButton8 is bit 7, the leftmost column in
		// the layout.
		toggleActionPerformed(7);
	}//GEN-LAST:event_toggleButton8ActionPerformed

	private void toggleButton7ActionPerformed(ActionEvent evt)//GEN-FIRST:event_toggleButton7ActionPerformed
	{//GEN-HEADEREND:event_toggleButton7ActionPerformed
		toggleActionPerformed(6);
	}//GEN-LAST:event_toggleButton7ActionPerformed

	private void toggleButton6ActionPerformed(ActionEvent evt)//GEN-FIRST:event_toggleButton6ActionPerformed
	{//GEN-HEADEREND:event_toggleButton6ActionPerformed
		toggleActionPerformed(5);
	}//GEN-LAST:event_toggleButton6ActionPerformed

	private void toggleButton5ActionPerformed(ActionEvent evt)//GEN-FIRST:event_toggleButton5ActionPerformed
	{//GEN-HEADEREND:event_toggleButton5ActionPerformed
		toggleActionPerformed(4);
	}//GEN-LAST:event_toggleButton5ActionPerformed

	private void toggleButton4ActionPerformed(ActionEvent evt)//GEN-FIRST:event_toggleButton4ActionPerformed
	{//GEN-HEADEREND:event_toggleButton4ActionPerformed
		toggleActionPerformed(3);
	}//GEN-LAST:event_toggleButton4ActionPerformed

	private void toggleButton3ActionPerformed(ActionEvent evt)//GEN-FIRST:event_toggleButton3ActionPerformed
	{//GEN-HEADEREND:event_toggleButton3ActionPerformed
		toggleActionPerformed(2);
	}//GEN-LAST:event_toggleButton3ActionPerformed

	private void toggleButton2ActionPerformed(ActionEvent evt)//GEN-FIRST:event_toggleButton2ActionPerformed
	{//GEN-HEADEREND:event_toggleButton2ActionPerformed
		toggleActionPerformed(1);
	}//GEN-LAST:event_toggleButton2ActionPerformed

	private void toggleButton1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_toggleButton1ActionPerformed
	{//GEN-HEADEREND:event_toggleButton1ActionPerformed
		// toggleButton1 is bit 0, the rightmost column, matching status1 in inputStates.
		toggleActionPerformed(0);
	}//GEN-LAST:event_toggleButton1ActionPerformed


	//Variable declarations
	private JPanel bank1StatePanel;
	private JButton configButton;
	private JLabel hexLabel;
	private JLabel hexValLabel;
	private ButtonGroup IObuttonGroup;
	private JLabel inputOutputLabel;
	private JPanel bankPanel;
	/**
	 * Each statusN is the coloured state cell for bit N-1, and each statusNLabel is its fixed
	 * column header.
	 */
	private JLabel status1Label;
	private JLabel status1;
	private JLabel status2;
	private JLabel status2Label;
	private JLabel status3;
	private JLabel status3Label;
	private JLabel status4;
	private JLabel status4Label;
	private JLabel status5;
	private JLabel status5Label;
	private JLabel status6;
	private JLabel status6Label;
	private JLabel status7;
	private JLabel status7Label;
	private JLabel status8;
	private JLabel status8Label;
	private JLabel stateLabel;
	/**
	 * toggleButtonN flips bit N-1 of the bank value. All eight are enabled or disabled together by
	 * enableToggleButtons.
	 */
	private JButton toggleButton1;
	private JButton toggleButton2;
	private JButton toggleButton3;
	private JButton toggleButton4;
	private JButton toggleButton5;
	private JButton toggleButton6;
	private JButton toggleButton7;
	private JButton toggleButton8;
	private JLabel toggleLabel;
	// End of variables declaration//GEN-END:variables

}
