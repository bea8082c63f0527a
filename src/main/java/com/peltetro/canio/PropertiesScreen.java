/*
 * Shows a window listing module properties read from MainApplication.progMgr.ampInUse: model
 * number, firmware version, hardware type, serial number and date code. On the first show() the
 * values are fetched, formatted by updateProperties into tab-separated lines and put into the text
 * area. Key listeners are added there and removed in dispose. The Close button and the window's
 * close box both dispose the frame.
 */
package com.peltetro.canio;

import com.peltetro.cme2.CME2Frame;
import com.peltetro.cme2.MainApplication;
import com.peltetro.cmebase.CompanyInfo;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PropertiesScreen extends CME2Frame {
	public PropertiesScreen() {
		screenName = "IO Module Properties";
		initComponents();
	}
	
	public void show() {
		// An already visible window is only re-shown, so the parameters are not re-read and key
		// listeners are not added again.
		if (isVisible()) {
			super.show();
			return;
		}
		m_modelNumber = MainApplication.progMgr.ampInUse.getParameterLocalValue((short) 1, (short) 0);
		// parseInt throws NumberFormatException unless the value is a plain decimal integer, and
		// the window is then never shown.
		int serialNumber = Integer.parseInt(MainApplication.progMgr.ampInUse.getParameterLocalValue((short) 0, (short) 0));
		// Pads to at least eight digits, e.g. 1234 becomes "00001234"; longer numbers print in
		// full.
		NumberFormat nf = new DecimalFormat("00000000");
		m_serialNumber = nf.format(serialNumber);
		m_dateCode = MainApplication.progMgr.ampInUse.getParameterLocalValue((short) 2, (short) 0);
		m_firmwareVersion = MainApplication.progMgr.ampInUse.getFirmwareVersionString();
		// Lowercase hex with no prefix or padding, e.g. 26 gives "1a", shown by updateProperties
		// as "0x1a".
		m_hwType = Integer.toHexString(MainApplication.progMgr.ampInUse.getHardwareType());
		updateProperties();
		propertiesTextArea.setText(m_propertiesText);
		closeButton.requestFocus();
		// Paired with removeKeyListeners in dispose, over the same content pane components.
		addKeyListeners(getContentPane().getComponents());
		super.show();
	}
	
	@Override
	public void dispose() {
		removeKeyListeners(getContentPane().getComponents());
		super.dispose();
	}
	
	/**
	 * Must run after show() has filled all five fields, or an unset one appears as "null"; each
	 * line ends with CRLF.
	 */
	private void updateProperties() {
		// build PropertiesScreen ASCII display
		m_propertiesText = 
			"Model Number:"						+ "\t"		+ m_modelNumber			+ "\r\n"
			+ "Firmware Version:"				+ "\t"  	+ m_firmwareVersion		+ "\r\n"
			+ "Hardware Type:"					+ "\t"		+ "0x" + m_hwType				+ "\r\n"
			+ "PCB Serial Number:"				+ "\t"  	+ m_serialNumber		+ "\r\n"
			+ "Manufacturing Date:"				+ "\t"		+ m_dateCode			+ "\r\n";
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">
	private void initComponents() {
		jScrollPane1 = new JScrollPane();
		propertiesTextArea = new JTextArea();
		closeButton = new JButton();

		// Closing is left to formWindowClosing, so the close box also goes through the overridden
		// dispose and its key listener removal.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setIconImage(CompanyInfo.getStdIconImage());
		setResizable(false);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		propertiesTextArea.setColumns(20);
		propertiesTextArea.setFont(new Font("Dialog", Font.PLAIN, 12));
		propertiesTextArea.setRows(5);
		jScrollPane1.setViewportView(propertiesTextArea);

		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The scroll pane starts at 282 pixels wide and stretches with the frame; the button sits
		// at the trailing edge.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(GroupLayout.TRAILING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
					.add(GroupLayout.TRAILING, closeButton))
				.addContainerGap())
		);
		// The scroll pane keeps a fixed height of 126 pixels, and any extra height goes below the
		// button.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(closeButton)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		pack();
	}// </editor-fold>

	private void formWindowClosing(WindowEvent evt) {
		dispose();
	}

	private void closeButtonActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// setVisible(true) reaches the overridden show(), so the properties are read from
				// MainApplication.progMgr.ampInUse first.
				new PropertiesScreen().setVisible(true);
			}
		});
	}

	// Variables declaration - do not modify
	private JButton closeButton;
	private JScrollPane jScrollPane1;
	private JTextArea propertiesTextArea;

	// End of variables declaration
	private String m_propertiesText;
	/**
	 * Set by show() and read by updateProperties.
	 */
	private String m_serialNumber;
	private String m_dateCode;
	private String m_firmwareVersion;
	private String m_modelNumber;
	private String m_hwType;
	
}
