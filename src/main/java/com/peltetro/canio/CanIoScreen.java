/*
 * Builds the desktop window that monitors and configures a CAN IO module: four tabs of digital,
 * analog and PWM panels plus a Control & Status tab, with a toolbar and menus for data transfer,
 * renaming, CAN setup and firmware download. The constructor creates the per-bank panels and the
 * Swing widgets, but the panels are placed into their tabs, and a 400 ms Swing timer is started,
 * only on the first show(). Each timer tick requests the parameters for the selected tab only, and
 * completed replies are routed through handleCommandComplete into the matching updateGUI overload
 * and then to a bank or panel. Observers and the timer are paired between
 * show()/firmwareDownloadDone() and dispose()/stopMonitor(), so each start has a matching stop.
 */
package com.peltetro.canio;

import com.peltetro.cme2.CME2Frame;
import com.peltetro.cme2.CmeMsgBox;
import com.peltetro.cme2.MainApplication;
import com.peltetro.cme2.RenameAmplifierDialog;
import com.peltetro.cme2.SaveDataDialog;
import com.peltetro.cmebase.AmplifierCmdUtils;
import com.peltetro.cmebase.CommCommand;
import com.peltetro.cmebase.CompanyInfo;
import com.peltetro.cmebase.CvmCommand;
import com.peltetro.util.IoModuleConstants;
import com.peltetro.util.Unit;
import com.peltetro.util.Utility;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.layout.GroupLayout;

/**
 * Main CAN IO Module information screen.
 */
public class CanIoScreen extends CME2Frame {

	/**
	 * Created only in show(), so it stays null until the window is first shown; startMonitor and
	 * stopMonitor check for that.
	 */
	private Timer m_monitorTimer;

	/**
	 * Delay between polling ticks, in milliseconds, as taken by javax.swing.Timer.
	 */
	private static final int MONITOR_TIMER_RATE = 400;

	private PropertiesScreen propertiesScreen = new PropertiesScreen();

	private RenameAmplifierDialog renameAmpScreen;

	private CtrlAndStatusPanel ctrlAndStatusPanel = new CtrlAndStatusPanel();

	/**
	 * Built eagerly in field initialisation with this frame as owner, so it exists before the
	 * constructor body runs.
	 */
	private IoCanCfgScreen canCfgScreen = new IoCanCfgScreen(this,
			"CAN Configuration", true);

	/**
	 * Banks with index below this go on the first digital tab, so banks 0 to 4 are on tab 1 and
	 * the rest on tab 2; both the layout and the polling loops use it as the split point.
	 */
	private final static short DIO_TAB1_END_INDEX = 5;

	/**
	 * Analog panels with index below this go in grid column 0 and the rest in column 1, restarting
	 * at row 0; for example, input 7 lands at column 1, row 7 - 6 = 1.
	 */
	private final static short ANALOG_MID_POINT_INDEX = 6;

	// digital IO banks
	DIOBank[] dioBankArray = new DIOBank[IoModuleConstants.dioBankCount];

	/**
	 * One panel per analog bank; its index is the ioBank value used in replies and in polling
	 * requests.
	 */
	AnalogPanel[] analogArray = new AnalogPanel[IoModuleConstants.analogIoBankCount];

	PWMBankPanel pwmBankPanel;

	/**
	 * Bank panels are created here so that the arrays are full before initComponents builds the
	 * tabs they are later added to.
	 */
	public CanIoScreen() {

		setIconImage(CompanyInfo.getStdIconImage());
		screenName = "CAN IO Module";

		// allocate DIOBanks and associate with this object.
		for (short i = 0; i < dioBankArray.length; ++i) {

			dioBankArray[i] = new DIOBank(this, i);

		} // end for

		for (short i = 0; i < analogArray.length; ++i) {

			analogArray[i] = new AnalogPanel(this, i);
		} // end for

		pwmBankPanel = new PWMBankPanel(this);

		// instantiate rename dialog.
		renameAmpScreen = new RenameAmplifierDialog(this,
				"Rename IO Module", true);

		initComponents();

	}

	/**
	 * Overrides the deprecated Window.show, so callers that use show() get the one-time setup
	 * below.
	 */
	@Override
	public void show() {
		// On a repeated show the frame is only brought up again; without this return the observers
		// would be registered twice and a second timer would be created and started.
		if (isVisible()) {
			super.show();
			return;
		}
		// Fills the four tabs built in initComponents; the Control & Status tab is inserted next
		// at index 4, after those four, which is the index the timer listener polls.
		initIoPanels();

		initCtrlStatusPanel();

		// install observers.
		MainApplication.progMgr.commErrorNotifier().addObserver(commErrorObsrv);

		MainApplication.progMgr.ampInUse.paramUpdater.commandCompleteNotifier
				.addObserver(cmdCompleteObsrv);

		// The timer is built here rather than in the constructor, so no polling happens before the
		// window is shown.
		m_monitorTimer = new Timer(MONITOR_TIMER_RATE,
				new MonitorTimerListener());
		startMonitor();

		MainApplication.mainFrame.addOpenWindow(this);
		// Showing the frame last means every panel, observer and timer is in place before the user
		// can interact with it.
		super.show(); // be sure to call this last.
	}

	/**
	 * Insertion at index 4 only works once tabs 0 to 3 exist, so this must run after
	 * initComponents.
	 */
	private void initCtrlStatusPanel() {
		jTabbedPane1.add(ctrlAndStatusPanel, 4);
		jTabbedPane1.setTitleAt(4,
				"Control & Status");

		ctrlAndStatusPanel.initCvmPanel();

	} // end initCtrlStatusPanel

	// initialize IO panels (DIO banks and analog inputs).
	private void initIoPanels() {
		// add I/O panels to GUI Tab 1
		for (int i = 0; i < DIO_TAB1_END_INDEX; ++i) {
			DIOPanel1.add(dioBankArray[i], new GridBagConstraints(0, i, 1, 1,
					0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		} // end for

		// add I/O panels to GUI Tab 2
		for (int i = DIO_TAB1_END_INDEX; i < dioBankArray.length; ++i) {
			DIOPanel2.add(dioBankArray[i], new GridBagConstraints(0,
					(i - 4), 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
		} // end for

		for (int i = 0; i < ANALOG_MID_POINT_INDEX; ++i) {
			analogPanel.add(analogArray[i], new GridBagConstraints(0, i, 1, 1,
					0.0, 0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.NONE, new Insets(0, 0, -2, 0), 0, 0));
		} // end for

		for (int i = ANALOG_MID_POINT_INDEX; i < analogArray.length; ++i) {
			analogPanel.add(analogArray[i], new GridBagConstraints(1,
					(i - ANALOG_MID_POINT_INDEX), 1, 1, 0.0, 0.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
					new Insets(0, 3, -2, 0), 0, 0));
		} // end for

		// add PWM bank panel.
		pwmOutPanel.add(pwmBankPanel, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

	} // end initIoPanels

	/**
	 * Handler for async command response.
	 * 
	 * @param cmd
	 *            response object.
	 */
	protected void handleCommandComplete(CommCommand cmd) {
		// CVM replies carry no parameter id; their raw reply bytes are packed into a short status
		// and handed straight to the control panel.
		if(cmd.isCvmCommand()) {
			short status = Utility.bytesToShort(cmd.getRawRxData());
			ctrlAndStatusPanel.handleCvmCmdComplete(status);
			return;
		}
		
		// Any other command that is not a variable read or write is ignored here.
		if (!cmd.isVariableCommand()) {
			return;
		}

		// The parameter id decides both which overload runs and which widget receives the value,
		// which is read back from the amplifier's local copy in the reply's units.
		short paramId = cmd.getParameterId();
		
		// if param is a banked IO parameter, call banked overload.
		if (IoModuleConstants.isBankedIoParam(paramId)) {
			// update GUI value.
			updateGUI(cmd.getIOBank(), paramId, MainApplication.progMgr.ampInUse
					.getParameterLocalValue(paramId, cmd.getIOBank(), cmd
							.getUnits()));
		} else {
			// call non-banked overload
			updateGUI(paramId, MainApplication.progMgr.ampInUse
					.getParameterLocalValue(paramId, cmd.getUnits()));
		}
	} // end handleCommandComplete

	/**
	 * Set the appropriate value in the GUI. This is for setting non-banked
	 * paramIds.
	 * 
	 * @param paramId
	 *            for which to set the associated value in the GUI
	 * @param newValue
	 *            new value to set.
	 */
	protected void updateGUI(short paramId, String newValue) {
		
		// Only the three CAN parameters polled by getStatusParams are shown here; any other
		// non-banked id is dropped.
		switch (paramId) {
		case 23: { // CAN node id
			ctrlAndStatusPanel.updateNodeId(newValue);
			break;
		} 
		
		case 24: { // CAN status
			ctrlAndStatusPanel.updateCanStatus(newValue);
			break;}
		
		case 25: { // CAN bit rate
			ctrlAndStatusPanel.updateBitRate(newValue);
			break;}
		
		default:
			break;
		
		}
		
	}

	/**
	 * Set appropriate value in GUI.
	 * 
	 * @param ioBank
	 *            bank whose value is updated.
	 * @param paramId
	 *            parameter being updated.
	 * @param newValue (in local units and value).
	 */
	protected void updateGUI(short ioBank, short paramId, String newValue) {
		// ioBank is used directly as an array index, so a bank outside the array sizes throws
		// ArrayIndexOutOfBoundsException; ids 32 and 37 need a numeric string or parseInt throws
		// NumberFormatException.
		switch (paramId) {
		case 32: { // bank input/output configuration
			updateIsInputOutput(ioBank, Integer.parseInt(newValue));
			break;
		}
		case 37: { // bank input states
			updateInputStates(ioBank, Integer.parseInt(newValue));
			break;
		}
		case 65: { // analog input value
			analogArray[ioBank].setAnalogScaledValue(newValue);
			break;

		}
		
		// Ids 80 and 81 are the two values requested per bank by getPwmOutParams: 80 in a fixed
		// unit code and 81 in user units.
		case 80: {
			// raw output value.
			pwmBankPanel.setPWMRawOutputValue(ioBank, newValue);
			break;
		}
		
		case 81: {
			// output value in local units and value.
			pwmBankPanel.setPWMOutputValue(ioBank, newValue);
			break;
		}

		default:
			break;
		}

	} // end updateGUI

	/**
	 * The whole integer is handed to the bank, which decides how it maps onto individual pins.
	 */
	private void updateInputStates(short ioBank, int val) {
		dioBankArray[ioBank].updateStatus(val);
	}

	private void updateIsInputOutput(short ioBank, int val) {
		// A configuration value of 0 marks the bank as inputs; any nonzero value, for example 1 or
		// 255, marks it as outputs.
		if (val == 0) {
			// pins set as inputs.
			dioBankArray[ioBank].setIsInput(true);
		} else {
			dioBankArray[ioBank].setIsInput(false);
		}
	}

	public void initCtrlAndCvmPanel() {
		ctrlAndStatusPanel.initCvmPanel();
	}

	/**
	 * Does nothing before show() has created the timer, and does not restart a timer that is
	 * already running.
	 */
	public void startMonitor() {
		if (m_monitorTimer != null) {
			if (!m_monitorTimer.isRunning()) {
				m_monitorTimer.start();
			}
		}
	}

	/**
	 * Safe to call repeatedly; it only needs the timer to exist.
	 */
	public void stopMonitor() {
		if (m_monitorTimer != null) {
			m_monitorTimer.stop();
		}
	}

	/**
	 * Undoes each registration made in show() so the closed frame stops receiving notifications
	 * and is no longer listed as open.
	 */
	@Override
	public void dispose() {
		// Polling stops first so no tick can fire while the observers are being removed.
		stopMonitor();

		// remove observers.
		MainApplication.progMgr.commErrorNotifier().deleteObserver(
				commErrorObsrv);

		MainApplication.progMgr.ampInUse.paramUpdater.commandCompleteNotifier
				.deleteObserver(cmdCompleteObsrv);

		MainApplication.mainFrame.removeOpenWindow(this);

		super.dispose();
	}

	/**
	 * The frame uses DO_NOTHING_ON_CLOSE, so this is the only close path; both the window close
	 * box and File > Exit lead here.
	 */
	private void handleWindowClosing() {
		// try to change the active amplifier. This allows the current amplifier
		// to be removed so the user can pick a new amplifier...
		if (!MainApplication.progMgr.changeAmplifier(0)) {
			// changeAmplifier(0) returning false keeps this screen open, and no further steps are
			// taken.
			return; // current amplifier not removed, so leave this screen up.
		}

		MainApplication.progMgr.selectRootNode();
	}

	/**
	 * Re-enables the menu item that downloadFirmware disabled, registers both observers with the
	 * current amplifier, and restarts polling.
	 */
	public void firmwareDownloadDone() {
		dwnldFwMenuItem.setEnabled(true);

		MainApplication.progMgr.commErrorNotifier().addObserver(commErrorObsrv);

		MainApplication.progMgr.ampInUse.paramUpdater.commandCompleteNotifier
				.addObserver(cmdCompleteObsrv);

		startMonitor();

	}

	// overridden to disable monitor if comm error occurs...
	@Override
	public void commErrorOccurred() {
		// Polling is halted before the base class handles the error, so ticks do not keep queuing
		// requests over a failed link.
		stopMonitor();
		super.commErrorOccurred();
	}

	/*
	 * Called from firmware download menu item.
	 */
	private void downloadFirmware() {
		// don't prompt to save data if amp is already not in firmware mode.
		if (!MainApplication.progMgr.ampInUse.isUnsupportedFirmwareMode()) {
			// prompt user to save data before doing firmware download...
			int userResponse = CmeMsgBox.displayYesNoCancelDialog(this,
					"Do you want to save your data before\n"
							+ "downloading new firmware?",
					"Download Firmware");

			// Yes opens the modal save dialog and then goes on with the download; No has no case
			// and also goes on; Cancel re-enables the menu item and leaves without downloading.
			switch (userResponse) {
			case JOptionPane.YES_OPTION: {
				SaveDataDialog saveData = new SaveDataDialog(this,
						"Save Data", true);
				saveData.pack();
				saveData
						.setLocation(Utility.getCenterScreenLoc(this.getSize(),
								saveData.getSize(), this.getLocation()));
				saveData.show();
				break;
			}
			case JOptionPane.CANCEL_OPTION: {
				dwnldFwMenuItem.setEnabled(true);
				return;
			} // end case cancel
			}
		}

		// The menu item stays disabled and the timer stopped for as long as the download runs,
		// which blocks a second download and stops polling during it.
		dwnldFwMenuItem.setEnabled(false);
		// disable monitor during the firmware download.
		stopMonitor();

		// A false return means the download did not start, so the menu item and polling are
		// restored; on true the amplifier is closed along with its windows.
		if (MainApplication.mainFrame.downloadFirmware(false)) {
			// firmware download was successfully started so shutdown this
			// amplifier and close any windows that are open.
			MainApplication.mainFrame.closeAmplifier();
		} else {
			dwnldFwMenuItem.setEnabled(true);
			startMonitor();
		}

	}

	// polls the parameters shown on the selected tab.
	private class MonitorTimerListener implements ActionListener {

		/**
		 * Runs on the Swing event thread every 400 ms and requests only the data for the visible
		 * tab, so hidden tabs create no traffic.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			// These indices follow the tab order: 0 to 3 from initComponents and 4 from
			// initCtrlStatusPanel; any other index polls nothing.
			switch (jTabbedPane1.getSelectedIndex()) {
			case 0: {
				getDioTab1Params();
				break;
			}
			case 1: {
				getDioTab2Params();
				break;
			}
			case 2: {
				getAnalogInParams();
				break;
			}
			case 3: {
				getPwmOutParams();
				break;
			}
			case 4: {
				getStatusParams();
				break;
			}
			default: {
				break;

			}
			} // end switch
		} // end actionPerformed

	} // end MonitorTimerListener

	/**
	 * Requests ids 24, 23 and 25, the CAN values that the non-banked updateGUI shows.
	 */
	private void getStatusParams() {
		getParamFromAmp((short) 24, (short) 0x00);
		getParamFromAmp((short) 23, (short) 0x00);
		getParamFromAmp((short) 25, (short) 0x00);
		
		// make sure amp firmware supports CVM commands 
		if(MainApplication.progMgr.ampInUse.features.isAmpCvmCapable()) {
			getCvmStatus();
		}
		
	}

	/**
	 * Builds a CVM sub-command addressed to the current amplifier's node id, using the GET_STATUS
	 * code and its matching entry in the sub-command string table.
	 */
	private void getCvmStatus() {
		// CVM get-status sub command
		sendCommand(AmplifierCmdUtils.buildSubCommand(MainApplication.progMgr
				.ampInUse.getNodeId(), CommCommand.OPCODE_CVM,
				CvmCommand.GET_STATUS, CvmCommand.subCmdStrings[CvmCommand.GET_STATUS]));

	}

	/**
	 * For each bank on tab 1 (0 to 4), requests input states (37) and bank configuration (32), the
	 * two ids handled by updateGUI for digital banks.
	 */
	private void getDioTab1Params() {
		for (short i = 0; i < DIO_TAB1_END_INDEX; ++i) {
			getParamFromAmp(i, (short) 37, (short) 0x00);
			getParamFromAmp(i, (short) 32,
					(short) 0x00);
		} // end for
	}

	/**
	 * Same two requests as tab 1, for banks from DIO_TAB1_END_INDEX up to the last bank.
	 */
	private void getDioTab2Params() {
		for (short i = DIO_TAB1_END_INDEX; i < dioBankArray.length; ++i) {
			getParamFromAmp(i, (short) 37, (short) 0x00);
			getParamFromAmp(i, (short) 32,
					(short) 0x00);
		} // end for
	}

	/**
	 * One request per analog bank for id 65 in user units, which the reply handler sends to
	 * setAnalogScaledValue.
	 */
	private void getAnalogInParams() {
		for (short i = 0; i < IoModuleConstants.analogIoBankCount; ++i) {
			getParamFromAmp(i, (short) 65, Unit.USER_UNITS);
		}
	}

	/**
	 * Two requests per bank index, one for the raw output value and one for the user-unit output
	 * value, matching updateGUI cases 80 and 81.
	 */
	private void getPwmOutParams() {
		for (short i = 0; i < IoModuleConstants.analogIoBankCount; ++i) {
			getParamFromAmp(i, (short) 80, (short) 94);
			getParamFromAmp(i, (short) 81, Unit.USER_UNITS);
		}
	}

	/**
	 * Packs the window first so that its size is known before it is centred against this frame's
	 * size and position.
	 */
	private void setScreenVisible(Window w) {

		w.pack();
		w.setLocation(Utility.getCenterScreenLoc(this.getSize(), w.getSize(),
				this.getLocation()));
		w.show();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		// Every component is created before any is configured or added, because later steps
		// reference several of them together.
		jTabbedPane1 = new JTabbedPane();
		DIOPanel1 = new JPanel();
		DIOPanel2 = new JPanel();
		analogPanel = new JPanel();
		pwmOutPanel = new JPanel();
		jToolBar1 = new JToolBar();
		propertiesButton = new JButton();
		jSeparator2 = new JSeparator();
		toDiskButton = new JButton();
		fromDiskButton = new JButton();
		toFlashButton = new JButton();
		fromFlashButton = new JButton();
		jMenuBar1 = new JMenuBar();
		fileMenu = new JMenu();
		saveDataMenuItem = new JMenuItem();
		restoreDataMenuItem = new JMenuItem();
		jSeparator1 = new JSeparator();
		exitMenuItem = new JMenuItem();
		ioModuleMenu = new JMenu();
		propertiesMenuItem = new JMenuItem();
		canCfgMenuItem = new JMenuItem();
		renameMenuItem = new JMenuItem();
		toolsMenu = new JMenu();
		dwnldFwMenuItem = new JMenuItem();

		// Closing the window alone does nothing; the listener below sends the close to
		// handleWindowClosing, which may keep the frame open.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		DIOPanel1.setLayout(new GridBagLayout());

		// The order of these addTab calls fixes tab indices 0 to 3, which the timer listener
		// switches on.
		jTabbedPane1.addTab("Digital IO A-E", DIOPanel1);

		DIOPanel2.setLayout(new GridBagLayout());

		jTabbedPane1.addTab("Digital IO F-J", DIOPanel2);

		analogPanel.setLayout(new GridBagLayout());

		jTabbedPane1.addTab("Analog Inputs", analogPanel);

		pwmOutPanel.setLayout(new GridBagLayout());

		jTabbedPane1.addTab("PWM Outputs", pwmOutPanel);
		jToolBar1.setFloatable(false);

		// Icons are loaded as classpath resources; getResource returns null for a missing image,
		// and ImageIcon then throws.
		propertiesButton.setIcon(new ImageIcon(getClass().getResource(
				"/com/peltetro/canio/Images/ampProperties.JPG")));
		propertiesButton.setToolTipText("Properties");
		propertiesButton.setMaximumSize(new Dimension(32, 28));
		propertiesButton.setMinimumSize(new Dimension(32, 28));
		propertiesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				propertiesButtonActionPerformed(evt);
			}
		});

		jToolBar1.add(propertiesButton);

		jSeparator2.setOrientation(SwingConstants.VERTICAL);
		jSeparator2.setMaximumSize(new Dimension(5, 25));
		jSeparator2.setPreferredSize(new Dimension(5, 25));
		jToolBar1.add(jSeparator2);

		toDiskButton.setIcon(new ImageIcon(getClass().getResource(
				"/com/peltetro/canio/Images/todisk.gif")));
		toDiskButton.setToolTipText("Save IO module data to disk.");
		toDiskButton.setMaximumSize(new Dimension(32, 28));
		toDiskButton.setMinimumSize(new Dimension(32, 28));
		toDiskButton.setPreferredSize(new Dimension(32, 28));
		toDiskButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				toDiskButtonActionPerformed(evt);
			}
		});

		jToolBar1.add(toDiskButton);

		fromDiskButton.setIcon(new ImageIcon(getClass().getResource(
				"/com/peltetro/canio/Images/fromdisk.gif")));
		fromDiskButton.setToolTipText("Restore IO module data from disk.");
		fromDiskButton.setMaximumSize(new Dimension(32, 28));
		fromDiskButton.setMinimumSize(new Dimension(32, 28));
		fromDiskButton.setPreferredSize(new Dimension(32, 28));
		fromDiskButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fromDiskButtonActionPerformed(evt);
			}
		});

		jToolBar1.add(fromDiskButton);

		toFlashButton.setIcon(new ImageIcon(getClass().getResource(
				"/com/peltetro/canio/Images/toflash.gif")));
		toFlashButton.setToolTipText("Save working IO module memory to flash.");
		toFlashButton.setMaximumSize(new Dimension(32, 28));
		toFlashButton.setMinimumSize(new Dimension(32, 28));
		toFlashButton.setPreferredSize(new Dimension(32, 28));
		toFlashButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				toFlashButtonActionPerformed(evt);
			}
		});

		jToolBar1.add(toFlashButton);

		fromFlashButton.setIcon(new ImageIcon(getClass().getResource(
				"/com/peltetro/canio/Images/fromflash.gif")));
		fromFlashButton
				.setToolTipText("Restore working IO module memory from flash.");
		fromFlashButton.setMaximumSize(new Dimension(32, 28));
		fromFlashButton.setMinimumSize(new Dimension(32, 28));
		fromFlashButton.setPreferredSize(new Dimension(32, 28));
		fromFlashButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fromFlashButtonActionPerformed(evt);
			}
		});

		jToolBar1.add(fromFlashButton);

		fileMenu.setMnemonic('f');
		fileMenu.setText("File");
		saveDataMenuItem.setMnemonic('s');
		saveDataMenuItem.setText("Save IO Module Data");
		saveDataMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveDataMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(saveDataMenuItem);

		restoreDataMenuItem.setMnemonic('r');
		restoreDataMenuItem.setText("Restore IO Module Data");
		restoreDataMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				restoreDataMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(restoreDataMenuItem);

		fileMenu.add(jSeparator1);

		exitMenuItem.setMnemonic('x');
		exitMenuItem.setText("Exit");
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exitMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(exitMenuItem);

		jMenuBar1.add(fileMenu);

		ioModuleMenu.setMnemonic('m');
		ioModuleMenu.setText("IO Module");
		propertiesMenuItem.setMnemonic('p');
		propertiesMenuItem.setText("Properties");
		propertiesMenuItem.setToolTipText("IO Module Properties");
		propertiesMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				propertiesMenuItemActionPerformed(evt);
			}
		});

		ioModuleMenu.add(propertiesMenuItem);

		canCfgMenuItem.setMnemonic('c');
		canCfgMenuItem.setText("CAN Configuration");
		canCfgMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				canCfgMenuItemActionPerformed(evt);
			}
		});

		ioModuleMenu.add(canCfgMenuItem);

		renameMenuItem.setText("Rename");
		renameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				renameMenuItemActionPerformed(evt);
			}
		});

		ioModuleMenu.add(renameMenuItem);

		jMenuBar1.add(ioModuleMenu);

		toolsMenu.setMnemonic('t');
		toolsMenu.setText("Tools");
		dwnldFwMenuItem.setMnemonic('f');
		dwnldFwMenuItem.setText("Download Firmware");
		dwnldFwMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dwnldFwMenuItemActionPerformed(evt);
			}
		});

		toolsMenu.add(dwnldFwMenuItem);

		jMenuBar1.add(toolsMenu);

		setJMenuBar(jMenuBar1);

		// The toolbar is fixed at 232 pixels wide; the tab pane is fixed at 520 by 530 with a
		// 12-pixel left gap, and the window is not resizable.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(jToolBar1, GroupLayout.PREFERRED_SIZE, 232, GroupLayout.PREFERRED_SIZE)
					.add(layout.createSequentialGroup()
						.add(12, 12, 12)
						.add(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 520, GroupLayout.PREFERRED_SIZE)))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.add(1, 1, 1)
				.add(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 530, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		// Packing here sizes the frame once at construction; later panel additions in show() do
		// not re-pack it.
		pack();
	}

	// Variables declaration
	private JPanel DIOPanel1;

	private JPanel DIOPanel2;

	private JPanel analogPanel;

	private JMenuItem canCfgMenuItem;

	private JMenuItem dwnldFwMenuItem;

	private JMenuItem exitMenuItem;

	private JMenu fileMenu;

	private JButton fromDiskButton;

	private JButton fromFlashButton;

	private JMenu ioModuleMenu;

	private JMenuBar jMenuBar1;
	private JSeparator jSeparator1;

	private JSeparator jSeparator2;

	private JTabbedPane jTabbedPane1;

	private JToolBar jToolBar1;

	private JButton propertiesButton;

	private JMenuItem propertiesMenuItem;

	private JPanel pwmOutPanel;

	private JMenuItem renameMenuItem;

	private JMenuItem restoreDataMenuItem;

	private JMenuItem saveDataMenuItem;
	private JButton toDiskButton;
	private JButton toFlashButton;
	private JMenu toolsMenu;

	// End of variables declaration

	private void renameMenuItemActionPerformed(ActionEvent evt) {
		// show rename dialog.
		setScreenVisible(renameAmpScreen);

	}

	/**
	 * The CAN dialog was created once as a field, so each open reuses the same instance.
	 */
	private void canCfgMenuItemActionPerformed(ActionEvent evt) {
		setScreenVisible(canCfgScreen);

	}

	private void propertiesMenuItemActionPerformed(ActionEvent evt) {
		setScreenVisible(propertiesScreen);
	}

	private void propertiesButtonActionPerformed(ActionEvent evt) {
		setScreenVisible(propertiesScreen);
	}

	private void restoreDataMenuItemActionPerformed(ActionEvent evt) {
		MainApplication.progMgr.ampInUse.restoreAmpFromDisk();

	}

	private void saveDataMenuItemActionPerformed(ActionEvent evt) {
		MainApplication.progMgr.ampInUse.saveAmpToDisk();

	}

	/**
	 * Polling is stopped before the restore; it is restarted only when the restore reports it did
	 * not start, so a started restore leaves the timer off.
	 */
	private void fromFlashButtonActionPerformed(ActionEvent evt) {
		// stop monitor during the restore operation.
		stopMonitor();
		if (!MainApplication.progMgr.ampInUse.restoreAmpDataFromFlash()) {
			// restore flash operation was not started, so start monitor again.
			startMonitor();
		}

	}

	/**
	 * Polling is stopped before saving and is not restarted in this method.
	 */
	private void toFlashButtonActionPerformed(ActionEvent evt) {
		// disable monitor timer before saving to flash.
		stopMonitor();

		MainApplication.progMgr.ampInUse.saveAmpDataToFlash();

	}

	/**
	 * Toolbar and File menu share these disk actions: both call the same amplifier save and
	 * restore methods.
	 */
	private void fromDiskButtonActionPerformed(ActionEvent evt) {
		MainApplication.progMgr.ampInUse.restoreAmpFromDisk();

	}

	private void toDiskButtonActionPerformed(ActionEvent evt) {
		MainApplication.progMgr.ampInUse.saveAmpToDisk();

	}

	/**
	 * Exit goes through the same amplifier change check as the window close box, so it can also
	 * leave the screen open.
	 */
	private void exitMenuItemActionPerformed(ActionEvent evt) {
		handleWindowClosing();

	}

	private void dwnldFwMenuItemActionPerformed(ActionEvent evt) {

		downloadFirmware();

	}

	private void formWindowClosing(WindowEvent evt) {
		handleWindowClosing();
	}

}
