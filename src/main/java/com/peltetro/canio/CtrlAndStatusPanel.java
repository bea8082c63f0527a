package com.peltetro.canio;

import com.peltetro.cme2.CmeMsgBox;
import com.peltetro.cme2.CvmConfigScreen;
import com.peltetro.cme2.MainApplication;
import com.peltetro.cme2.SaveDataDialog;
import com.peltetro.cmebase.CompanyInfo;
import com.peltetro.util.AmplifierConstants;
import com.peltetro.util.GuiUtilities;
import com.peltetro.util.Utility;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * This class implements the "Control and Status" panel in the CAN IO Module Screen
 *
 */
public class CtrlAndStatusPanel extends JPanel {
    /** Green LED image, being used for indicating good status */
    private ImageIcon greenLed;

    /** Yellow LED image, being used for indicating warning status */
    private ImageIcon yellowLed;

    /** CVM configuration screen object */
    public CvmConfigScreen cvmConfigScreen;

    /** Creates new form CtrlAndStatusPanel */
    public CtrlAndStatusPanel() {
        initComponents();
        myInit();
    }

    /**
     * Initialize some members and other stuff
     */
    private void myInit() {
        // If the CVM Config screen software library is missing, then we
        // do not want to create that screen object.  Since it will not
        // work.  It is just stuff that will bite us later.
        if (isCvmResourceAvailable()) {
            // cvmConfigScreen stays null when the library is missing. cvmButtonActionPerformed
            // creates it later if the library appears.
            cvmConfigScreen = new CvmConfigScreen();
        }

        // MainApplication.mainFrame must already exist when this panel is constructed.
        greenLed = MainApplication.mainFrame.LoadImage("ledgreen.gif");
        yellowLed = MainApplication.mainFrame.LoadImage("ledYellow.GIF");
    }

    /**
     * Called by the outside world to initialize the CVM panel.
     */
    public void initCvmPanel() {
        // The CVM controls follow the capabilities of the amplifier currently in use. This needs
        // the components built by the constructor, so it must be called after construction.
        if (!MainApplication.progMgr.ampInUse.features.isAmpCvmCapable()) {
            // disable the CVM controls
            cvmLabel.setEnabled(false);
            // A null icon clears the LED, so a non-CVM amplifier shows no status colour.
            ledCvm.setIcon(null);
            cvmStatus.setText("");
            cvmButton.setEnabled(false);
        } else {
            // enable the CVM controls
            cvmLabel.setEnabled(true);
            cvmButton.setEnabled(true);
        }
    }

    /**
     *  Handle the CVM command complete status; bit 0 set means running
     */
    public void handleCvmCmdComplete(short status) {
        // Only bit 0 is tested. Other bits in the status do not affect the display.
        if ((status & 0x1) == 0x1) {
            cvmStatus.setText(" Running");
            ledCvm.setIcon(greenLed);
        } else {
            cvmStatus.setText(" Not Running");
            ledCvm.setIcon(yellowLed);
        }
    }

    /**
     *  Updates the CanStatus field
     */
    public void updateCanStatus(String newValue) {
        // Bit 0 and 1 are the CAN State bits
        short canStatus = Short.parseShort(newValue);
        // Only bits 0-1 are kept, so canState is always 0-3 and CAN_STATES needs at least four
        // entries. For example, a status of 258 (0x0102) gives state 2.
        short canState = (short)(canStatus & 0x3);      // we only needs bits 0-1
        canStateValueLabel.setText(AmplifierConstants.CAN_STATES[canState]);

        // Display the appropriate strings as errors

        StringBuffer statusText = new StringBuffer();
        
        // First check to see if any errors at all
        if ((canStatus & 0x1f30) == 0) {
            // "OK" is shown only when none of the bits in 0x1f30 are set (bits 4, 5 and 8-12). A
            // mask bit outside 0x1f30 is never reported unless one of those bits is also set.
            canStatusTextArea.setText("OK");
        } else {
            // Masks and strings are paired by index, so m_CANerrorStrings must have at least as
            // many entries as m_CANerrorMaskArray. Each set bit adds one line, in mask order.
            for (int i=0; i<AmplifierConstants.m_CANerrorMaskArray.length; i++) {
                if ((canStatus & AmplifierConstants.m_CANerrorMaskArray[i]) > 0) {
                    statusText.append(AmplifierConstants.m_CANerrorStrings[i]);
                    statusText.append("\r\n");
                }
            }
            
            // display the error strings
            canStatusTextArea.setText(statusText.toString());
        }
    }

    /**
     *  Updates the Address field
     */
    public void updateNodeId(String newValue) {
        addrValueLabel.setText(newValue);
    }

    /**
     *  Updates the Bit Rate field
     *  newValue is an index into the bit rate strings,
     *  7 = Auto Detect (Amplifier is still in the bit rate detection process)
     */
    public void updateBitRate(String newValue) {
        // Short.parseShort throws NumberFormatException on non-numeric text or values outside
        // -32768..32767.
        short rate = Short.parseShort(newValue);
        if (rate == 7) {
            bitRateValueLabel.setText("N/A");       // set to not applicple, we are in auto rate detection
        } else {
            // Any rate other than 7 is used directly as an index. A negative value or one past the
            // end of canBitRateStrings throws ArrayIndexOutOfBoundsException.
            bitRateValueLabel.setText(AmplifierConstants.canBitRateStrings[rate]);
        }
    }

    /**
     * Resets the IO module.
     *
     */
    private void reset() {
        // Yes saves and then resets, No resets without saving, and Cancel leaves the module
        // untouched.
        int userResponse = CmeMsgBox.displayYesNoCancelDialog(MainApplication.canIoScreen,
            "Do you want to save your working data before\nresetting the IO module?", "Reset IO Module");
        switch (userResponse) {
            case JOptionPane.YES_OPTION:
                // The dialog is modal, so show() blocks until it closes and the reset below only
                // runs after the save dialog is dismissed.
                SaveDataDialog saveData = new SaveDataDialog(MainApplication.canIoScreen, "Save Data", true);
                saveData.pack();
                // The dialog is centred relative to this panel's size and location.
                saveData.setLocation(Utility.getCenterScreenLoc(getSize(), saveData.getSize(), getLocation()));
                saveData.show();
                break;
            case JOptionPane.CANCEL_OPTION:
                return;
            // NO_OPTION and any other returned value fall through to the reset.
            default:
                break;
        }
        // tell the amplifier to reset
        MainApplication.progMgr.resetAmplifier();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        networkStatusPanel = new JPanel();
        addrLabel = new JLabel();
        bitRateLabel = new JLabel();
        canStateLabel = new JLabel();
        bitRateValueLabel = new JLabel();
        addrValueLabel = new JLabel();
        canStateValueLabel = new JLabel();
        canStatusLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        canStatusTextArea = new JTextArea();
        resetButton = new JButton();
        cvmPanel = new JPanel();
        cvmButton = new JButton();
        cvmLabel = new JLabel();
        cvmStatus = new JLabel();
        ledCvm = new JLabel();

        networkStatusPanel.setBorder(BorderFactory.createTitledBorder("CAN Network"));

        addrLabel.setText("Address:");

        bitRateLabel.setText("Bit Rate:");

        canStateLabel.setText("State:");

        bitRateValueLabel.setBackground(SystemColor.info);
        // This text is shown only until updateBitRate replaces it.
        bitRateValueLabel.setText("1 Mbit/s");
        bitRateValueLabel.setOpaque(true);

        addrValueLabel.setBackground(SystemColor.info);
        // This text is shown only until updateNodeId replaces it.
        addrValueLabel.setText("127");
        addrValueLabel.setOpaque(true);

        canStateValueLabel.setBackground(SystemColor.info);
        // This text is shown only until updateCanStatus replaces it.
        canStateValueLabel.setText("CANopen Interface Disabled");
        canStateValueLabel.setOpaque(true);

        canStatusLabel.setText("Status:");

        canStatusTextArea.setBackground(SystemColor.info);
        canStatusTextArea.setColumns(20);
        // The status area is display-only. updateCanStatus rewrites its whole text on each call.
        canStatusTextArea.setEditable(false);
        canStatusTextArea.setFont(new Font("Tahoma", Font.PLAIN, 11));
        canStatusTextArea.setRows(3);
        jScrollPane1.setViewportView(canStatusTextArea);

        GroupLayout networkStatusPanelLayout = new GroupLayout(networkStatusPanel);
        networkStatusPanel.setLayout(networkStatusPanelLayout);
        networkStatusPanelLayout.setHorizontalGroup(networkStatusPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, networkStatusPanelLayout.createSequentialGroup().addContainerGap().add(networkStatusPanelLayout.createParallelGroup(GroupLayout.LEADING).add(addrLabel).add(bitRateLabel).add(canStateLabel).add(canStatusLabel)).addPreferredGap(LayoutStyle.RELATED).add(networkStatusPanelLayout.createParallelGroup(GroupLayout.LEADING).add(addrValueLabel).add(bitRateValueLabel, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE).add(canStateValueLabel, GroupLayout.DEFAULT_SIZE, 254, Short.MAX_VALUE).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 254, Short.MAX_VALUE)).addContainerGap()));
        networkStatusPanelLayout.setVerticalGroup(networkStatusPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(networkStatusPanelLayout.createSequentialGroup().add(networkStatusPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(addrLabel).add(addrValueLabel)).addPreferredGap(LayoutStyle.RELATED).add(networkStatusPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(bitRateLabel).add(bitRateValueLabel)).addPreferredGap(LayoutStyle.RELATED).add(networkStatusPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(canStateLabel).add(canStateValueLabel)).addPreferredGap(LayoutStyle.RELATED).add(networkStatusPanelLayout.createParallelGroup(GroupLayout.LEADING).add(canStatusLabel).add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        resetButton.setText("Reset");
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resetButtonActionPerformed(evt);
            }
        });

        cvmPanel.setBorder(BorderFactory.createTitledBorder("CVM"));

        cvmButton.setText("CVM Control Program");
        cvmButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cvmButtonActionPerformed(evt);
            }
        });

        cvmLabel.setText("CVM Control Program:");

        cvmStatus.setBackground(SystemColor.info);
        // Minimum, maximum and preferred sizes are all fixed at 92x17, so the label does not
        // change size when its text switches between " Running" and " Not Running".
        cvmStatus.setMaximumSize(new Dimension(92, 17));
        cvmStatus.setMinimumSize(new Dimension(92, 17));
        cvmStatus.setOpaque(true);
        cvmStatus.setPreferredSize(new Dimension(92, 17));

        GroupLayout cvmPanelLayout = new GroupLayout(cvmPanel);
        cvmPanel.setLayout(cvmPanelLayout);
        cvmPanelLayout.setHorizontalGroup(cvmPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(cvmPanelLayout.createSequentialGroup().add(11, 11, 11).add(cvmPanelLayout.createParallelGroup(GroupLayout.LEADING).add(cvmPanelLayout.createSequentialGroup().add(91, 91, 91).add(cvmButton)).add(cvmPanelLayout.createSequentialGroup().add(28, 28, 28).add(ledCvm).addPreferredGap(LayoutStyle.RELATED).add(cvmLabel).addPreferredGap(LayoutStyle.RELATED).add(cvmStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap(74, Short.MAX_VALUE)));
        cvmPanelLayout.setVerticalGroup(cvmPanelLayout.createParallelGroup(GroupLayout.LEADING)
        .add(2, cvmPanelLayout.createSequentialGroup().addContainerGap().add(cvmPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(cvmStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(cvmLabel).add(ledCvm)).addPreferredGap(LayoutStyle.RELATED, 33, Short.MAX_VALUE).add(cvmButton)));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
        .add(2, layout.createSequentialGroup().addContainerGap().add(resetButton).addPreferredGap(LayoutStyle.RELATED, 40, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.LEADING, false).add(2, cvmPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(2, networkStatusPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
        .add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(networkStatusPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(resetButton)).addPreferredGap(LayoutStyle.RELATED).add(cvmPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(86, Short.MAX_VALUE)));
    }// </editor-fold>

    // Variables declaration - do not modify
    private JLabel addrLabel;
    private JLabel addrValueLabel;
    private JLabel bitRateLabel;
    private JLabel bitRateValueLabel;
    private JLabel canStateLabel;
    private JLabel canStateValueLabel;
    private JLabel canStatusLabel;
    private JTextArea canStatusTextArea;
    private JButton cvmButton;
    private JLabel cvmLabel;
    private JPanel cvmPanel;
    private JLabel cvmStatus;
    private JScrollPane jScrollPane1;
    private JLabel ledCvm;
    private JPanel networkStatusPanel;
    private JButton resetButton;
    // End of variables declaration

    /**
     * Called when user clicks on the CVM Control Program button
     */
    private void cvmButtonActionPerformed(ActionEvent evt) {
        if (!isCvmResourceAvailable()) {
            CmeMsgBox.displayWarningDialog(this, "The " + GuiUtilities.PROGRAM_TITLE + " screen can not be displayed\n" +
            "because of missing software libraries.  You will need to\n" +
            "re-install " + CompanyInfo.getApplicationName() + " to fix this problem.", "Missing Software Libraries");
        } else {
            // A wait cursor is shown while the screen is packed and shown, then restored.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The screen is built on first use if the library was not present when this panel was
            // constructed.
            if (cvmConfigScreen == null)
                cvmConfigScreen = new CvmConfigScreen();  // library installed since the panel was built
            cvmConfigScreen.pack();
            cvmConfigScreen.setLocation(Utility.getCenterScreenLoc(getSize(), cvmConfigScreen.getSize(), getLocation()));
            cvmConfigScreen.show();
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Returns true if the CVM software library is available
     * Returns false if it is missing
     */
    private boolean isCvmResourceAvailable() {
        // If CopleyCvmLib.jar is missing, then we need not create the CVM Config screen object
        boolean result = false;
        // A relative path, resolved against the process working directory.
        File f = new File("CvmLib");
        if (f.exists()) {
            String[] dir = f.list();
            for (int i=0; i<dir.length; i++) {
                // The file name is compared without regard to case. The first match ends the
                // search.
                if (dir[i].compareToIgnoreCase("CopleyCvmLib.jar") == 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * This method is called to reset the IO module
     */
    private void resetButtonActionPerformed(ActionEvent evt) {
        // The reset button click only delegates to reset(), which handles the save prompt.
        reset();
    }
}
