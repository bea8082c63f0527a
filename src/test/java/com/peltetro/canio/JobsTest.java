package com.peltetro.canio;

import com.peltetro.cme2.MainApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static com.peltetro.canio.Gui.*;
import static org.junit.Assert.*;

/*
Each job of the CAN IO module program, run as a user runs it: the program
started against the IO module stand-in, driven through its screens.
*/

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest
{
  static int port;
  /**
   * The main screen; every tab test reaches its panels through it.
   */
  static CanIoScreen screen;
  static File dir;

  @BeforeClass
  public static void start() throws Exception
  {
    port = freePort();
    startStandIn(port);
    dir = Files.createTempDirectory("canio").toFile();
    File viewer = new File(dir, "viewer.sh");
    // The script writes its first argument to dir/opened, which lets j20 see which file help tried
    // to open.
    Files.writeString(viewer.toPath(), "#!/bin/sh\necho \"$1\" > " + dir + "/opened\n");
    viewer.setExecutable(true);
    System.setProperty("pdfViewer", viewer.getPath());
    // Set before main runs, so the program works in the temporary directory from the start.
    MainApplication.IOmodulePath = dir.getPath();
    MainApplication.main(new String[] {"127.0.0.1:" + port});
    screen = MainApplication.canIoScreen;
    waitFor(() -> screen.isShowing());
  }

  @AfterClass
  public static void stop()
  {
    standIn.destroy();
  }

  static void tab(int index) throws Exception
  {
    // Tabs 0 and 1 hold the digital banks, 2 analog, 3 PWM and 4 control and status.
    edt(() -> ((JTabbedPane)f(screen, "jTabbedPane1")).setSelectedIndex(index));
  }

  static String text(Object o, String field)
  {
    Object c = f(o, field);
    // Reads labels and any text component; any other widget type throws ClassCastException.
    return c instanceof JLabel ? ((JLabel)c).getText() : ((javax.swing.text.JTextComponent)c).getText();
  }

  static void type(Object o, String field, String value) throws Exception
  {
    // Only fills the field; enter also fires its action as the Enter key would, queued later
    // because the action may open a modal error box.
    edt(() -> ((JTextField)f(o, field)).setText(value));
  }

  static void enter(Object o, String field, String value) throws Exception
  {
    type(o, field, value);
    later(() -> ((JTextField)f(o, field)).postActionEvent());
  }

  static void check(Object o, String field, boolean selected) throws Exception
  {
    edt(() -> ((JCheckBox)f(o, field)).setSelected(selected));
  }

  static String local(int paramId, int bank)
  {
    // The program's local value in units 0, the stored form, as a string.
    return MainApplication.progMgr.ampInUse.getParameterLocalValue((short)paramId, bank, (short)0);
  }

  static void setOnModule(int paramId, int bank, String value)
  {
    // Uses unique id 0, which UniqueID.getNext never returns because it starts counting at 1; the
    // wait confirms the new value arrived locally.
    MainApplication.progMgr.ampInUse.buildIoSetCmd(0, (short)bank, (short)paramId, value, (short)0);
    waitFor(() -> value.equals(local(paramId, bank)));
  }

  static boolean monitoring()
  {
    // Monitoring counts as running while the screen's private Swing timer runs.
    return ((Timer)f(screen, "m_monitorTimer")).isRunning();
  }

  @Test
  public void j01_startReadsEveryParameterAndOpensTheScreen()
  {
    assertEquals("127.0.0.1:" + port + ": IO Module - CAN IO Module", screen.getTitle());
    assertEquals("CIO-1010", local(1, 0));
    // Bank 11 of parameter 82 shows that all 12 PWM banks were read at startup.
    assertEquals("10.0", local(82, 11));
  }

  @Test
  public void j02_digitalTabsShowDirectionLinesAndHex() throws Exception
  {
    // Bank C is index 2; 0x5a is binary 01011010, so the labels for bits 0x02 and 0x04 read 1 and
    // 0.
    send("in C 0x5a");
    waitFor(() -> text(screen.dioBankArray[2], "hexValLabel").equals("0x5a"));
    assertEquals("1", text(screen.dioBankArray[2], "status2"));
    assertEquals("0", text(screen.dioBankArray[2], "status3"));
    tab(1);
    // The second digital tab reaches bank J, index 9.
    waitFor(() -> text(screen.dioBankArray[5], "inputOutputLabel").equals("Output")
            && text(screen.dioBankArray[9], "inputOutputLabel").equals("Input"));
  }

  @Test
  public void j03_toggleFlipsAnOutputLine() throws Exception
  {
    assertFalse(((javax.swing.JButton)f(screen.dioBankArray[0], "toggleButton1")).isEnabled());
    click(screen.dioBankArray[6], "toggleButton3");
    logged("set 37 bank 6 = 0x0004");
    waitFor(() -> text(screen.dioBankArray[6], "hexValLabel").equals("0x4"));
  }

  @Test
  public void j04_bankConfigureSendsSettingsAndPowerUpStateToFlash() throws Exception
  {
    // configButton opens a modal dialog, hence clickLater followed by inWindow.
    clickLater(screen.dioBankArray[6], "configButton");
    ConfigDIOScreen dialog = inWindow("Digital IO Configuration", ConfigDIOScreen.class);
    check(dialog.dioBitArray[1], "powerUpCheckBox", true);
    check(dialog.dioBitArray[0], "openDrainCheckBox", true);
    click(dialog, "okButton");
    logged("set 37 bank 6 flash = 0x0002");
    logged("set 34 bank 6 = 0x0001");
    // Reopening checks that the dialog reads back what was saved.
    clickLater(screen.dioBankArray[6], "configButton");
    ConfigDIOScreen again = inWindow("Digital IO Configuration", ConfigDIOScreen.class);
    waitFor(() -> ((JCheckBox)f(again.dioBitArray[1], "powerUpCheckBox")).isSelected());
    assertFalse(((JCheckBox)f(again.dioBitArray[0], "powerUpCheckBox")).isSelected());
    assertTrue(((JCheckBox)f(again.dioBitArray[0], "openDrainCheckBox")).isSelected());
    click(again, "cancelButton");

    clickLater(screen.dioBankArray[0], "configButton");
    ConfigDIOScreen input = inWindow("Digital IO Configuration", ConfigDIOScreen.class);
    // 2.5 fails as not a whole number and the field returns to the old value 10; 20001 exceeds the
    // debounce maximum of 10000.
    enter(input.dioBitArray[0], "debounceTimeTextField", "2.5");
    assertTrue(answer("Command Error", JOptionPane.OK_OPTION).contains("whole number"));
    waitFor(() -> text(input.dioBitArray[0], "debounceTimeTextField").equals("10"));
    enter(input.dioBitArray[0], "debounceTimeTextField", "20001");
    assertTrue(answer("Command Error", JOptionPane.OK_OPTION).contains("range"));
    type(input.dioBitArray[0], "debounceTimeTextField", "20");
    check(input.dioBitArray[0], "invertCheckBox", true);
    click(input, "okButton");
    logged("set 40 bank 0 = 0x0014");
    logged("set 36 bank 0 = 0x0001");
  }

  @Test
  public void j05_analogTabShowsScaledInputs() throws Exception
  {
    send("analog 3 2.5");
    tab(2);
    waitFor(() -> text(screen.analogArray[3], "scaledValueLabel").equals("2.500"));
  }

  @Test
  public void j06_analogConfigureChangesScaleAndOffset() throws Exception
  {
    clickLater(screen.analogArray[3], "configButton");
    ConfigAnalogIn dialog = inWindow("Analog Input 3 Configuration", ConfigAnalogIn.class);
    assertEquals("1.000", text(dialog, "scaleTextField"));
    enter(dialog, "scaleTextField", "x");
    assertTrue(answer("Command Error", JOptionPane.OK_OPTION).contains("not a number"));
    waitFor(() -> text(dialog, "scaleTextField").equals("1.000"));
    // With scale 2 and offset 1, input 2.5 becomes 2 × 2.5 + 1 = 6.000.
    type(dialog, "scaleTextField", "2");
    type(dialog, "offsetTextField", "1");
    click(dialog, "okButton");
    waitFor(() -> text(screen.analogArray[3], "scaledValueLabel").equals("6.000"));
  }

  @Test
  public void j07_pwmValueIsValidatedAndSent() throws Exception
  {
    tab(3);
    // 25 lies within parameter 81's range of 0 to 100; 150 lies above it, so an error box appears
    // and the field is reset.
    enter(screen.pwmBankPanel, "outTextField0", "25");
    logged("set 81 bank 0 = 25.0");
    waitFor(() -> text(screen.pwmBankPanel, "rawValueLabel0").equals("250"));
    enter(screen.pwmBankPanel, "outTextField0", "150");
    assertTrue(answer("Command Error", JOptionPane.OK_OPTION).contains("range"));
    waitFor(() -> !text(screen.pwmBankPanel, "outTextField0").equals("150"));
  }

  @Test
  public void j08_pwmConfigureSendsScalesOffsetsAndPeriod() throws Exception
  {
    // Bank B's period is 50000; 10 falls below parameter 31's minimum of 1000.
    clickLater(screen.pwmBankPanel, "configBButton");
    ConfigPwmOutputs dialog = inWindow("PWM Bank B Configuration", ConfigPwmOutputs.class);
    assertEquals("50000", text(dialog, "pwmPeriodTextField"));
    enter(dialog, "pwmPeriodTextField", "10");
    assertTrue(answer("Command Error", JOptionPane.OK_OPTION).contains("range"));
    type(dialog, "pwmPeriodTextField", "20000");
    enter(dialog, "scaleTextField0", "abc");
    assertTrue(answer("Command Error", JOptionPane.OK_OPTION).startsWith("PWM Output Scale"));
    type(dialog, "scaleTextField0", "4");
    type(dialog, "offsetTextField0", "1");
    click(dialog, "okButton");
    // Row 0 of bank B is output 6, so its offset goes to parameter 83 bank 6; output 10 then gives
    // raw 4 × 10 + 1 = 41.
    logged("set 31 bank 0 = 20000");
    logged("set 83 bank 6 = 1.0");
    enter(screen.pwmBankPanel, "outTextField6", "10");
    waitFor(() -> text(screen.pwmBankPanel, "rawValueLabel6").equals("41"));
    assertTrue(MainApplication.progMgr.ampInUse.isValid((short)99, "1", (short)0, false, true));   // no such parameter
  }

  @Test
  public void j09_controlAndStatusShowsCanAndCvm() throws Exception
  {
    tab(4);
    Object panel = f(screen, "ctrlAndStatusPanel");
    // Bit rate code 0 is 1 Mbit/s and CAN state 1 is Pre-Operational in AmplifierConstants.
    waitFor(() -> text(panel, "addrValueLabel").equals("1"));
    assertEquals("1 Mbit/s", text(panel, "bitRateValueLabel"));
    assertEquals("Pre-Operational", text(panel, "canStateValueLabel"));
    assertEquals("OK", text(panel, "canStatusTextArea"));
    waitFor(() -> text(panel, "cvmStatus").equals(" Not Running"));
    send("cvm run");
    waitFor(() -> text(panel, "cvmStatus").equals(" Running"));
  }

  @Test
  public void j10_resetOffersToSaveThenAppliesTheCanConfiguration() throws Exception
  {
    setOnModule(21, 0, "4");   // programmed address 4, stored straight to flash
    tab(4);
    Object panel = f(screen, "ctrlAndStatusPanel");
    // After confirming, reset opens SaveDataDialog; OK with flash preselected saves to flash
    // before the reset.
    clickLater(panel, "resetButton");
    answer("Reset IO Module", JOptionPane.YES_OPTION);
    clickLater(inWindow("Save Data", com.peltetro.cme2.SaveDataDialog.class), "okButton");
    logged("reset:");
    List<String> lines;
    synchronized(log) { lines = new java.util.ArrayList<>(log); }
    // The flash copy of parameter 36 must be logged before the first reset line, which shows the
    // dialog waited for the save to finish.
    int copy = lines.indexOf("copy 36 bank 0 working->flash");
    assertTrue(copy >= 0 && copy < lines.indexOf(lines.stream().filter(l -> l.startsWith("reset:")).findFirst().get()));
    // After the reset the module takes the programmed address 4 that was set above.
    waitFor(() -> text(panel, "addrValueLabel").equals("4"));
    waitFor(() -> text(panel, "canStatusTextArea").equals("OK"));
    assertEquals("1", local(36, 0));   // saved to flash before the reset
  }

  @Test
  public void j11_cvmButtonWarnsThatItsLibraryIsMissing() throws Exception
  {
    // The CVM button reports that the CVM Control Program library is missing.
    clickLater(f(screen, "ctrlAndStatusPanel"), "cvmButton");
    assertTrue(answer("Missing Software Libraries", JOptionPane.OK_OPTION).contains("CVM Control Program"));
  }

  @Test
  public void j12_canConfigurationShowsResultingAddressAndWritesBothWords() throws Exception
  {
    // Both expected addresses are the programmed value plus 5 (9 = 4 + 5, 15 = 10 + 5), and 5 is
    // the low three bits of 0x85 (binary 10000101).
    send("in J 0x85");
    clickLater(screen, "canCfgMenuItem");
    IoCanCfgScreen dialog = inWindow("CAN Configuration", IoCanCfgScreen.class);
    assertEquals("4", text(dialog, "progValueTextField"));
    edt(() -> ((JComboBox)f(dialog, "addrInputsComboBox")).setSelectedIndex(3));
    waitFor(() -> text(dialog, "addrResultValue").equals("9"));
    edt(() -> ((JComboBox)f(dialog, "bitRateInputsComboBox")).setSelectedIndex(1));
    edt(() -> ((JComboBox)f(dialog, "inputVal1ComboBox")).setSelectedIndex(2));
    waitFor(() -> text(dialog, "newBitRateValue").equals("500 kbit/s"));
    enter(dialog, "progValueTextField", "200");
    // 200 lies outside the node id range 0 to 127.
    assertTrue(answer("Parameter Error", JOptionPane.OK_OPTION).contains("0 to 127"));
    enter(dialog, "progValueTextField", "10");
    waitFor(() -> text(dialog, "addrResultValue").equals("15"));
    clickLater(dialog, "okButton");
    answer("Settings change", JOptionPane.OK_OPTION);
    // Both configuration words are written: bit rate (22) first, then node id (21).
    logged("set 22 bank 0 = 0x0020");
    logged("set 21 bank 0 = 0x430a");
    waitFor(() -> !dialog.isShowing());
  }

  @Test
  public void j13_propertiesShowTheModulesIdentity() throws Exception
  {
    click(screen, "propertiesButton");
    PropertiesScreen properties = inWindow("127.0.0.1:" + port + ": IO Module - IO Module Properties", PropertiesScreen.class);
    String text = text(properties, "propertiesTextArea");
    assertTrue(text.contains("CIO-1010") && text.contains("2.03") && text.contains("0xc01")
               && text.contains("12345678") && text.contains("08/01/2026"));
    click(properties, "closeButton");
    assertFalse(properties.isShowing());
  }

  @Test
  public void j14_renameChangesTheModuleNameAndTitles() throws Exception
  {
    // Renaming sends parameter 19, and the screen title picks up the new name.
    clickLater(screen, "renameMenuItem");
    Object dialog = inWindow("Rename IO Module", com.peltetro.cme2.RenameAmplifierDialog.class);
    assertEquals("IO Module", text(dialog, "nameTextField"));
    type(dialog, "nameTextField", "Press 7");
    click(dialog, "okButton");
    logged("set 19 bank 0 = \"Press 7\"");
    assertTrue(screen.getTitle().endsWith("Press 7 - CAN IO Module"));
  }

  @Test
  public void j15_saveToDiskThenRestoreBringsSettingsBack() throws Exception
  {
    // The chooser is given "module", and the program saves it as module.cci.
    File file = new File(dir, "module.cci");
    clickLater(screen, "toDiskButton");
    chooseFile("Save IO Module Data to Disk", new File(dir, "module"));
    // File fields are hex id, hex bank, name and value: 53,b is parameter 83 bank 11, 21,9 is Pull
    // Up bank 9, and 1e is parameter 30.
    waitFor(() -> file.length() > 0 && read(file).contains("53,b,"));
    List<String> lines = Files.readAllLines(file.toPath());
    // The first line is the file format version; j15 later rejects version 2 as newer.
    assertEquals("1", lines.get(0));
    assertTrue(lines.get(1).startsWith("14,0,Host Config State,"));
    assertTrue(lines.contains("13,0,IO Module Name,Press 7"));
    assertTrue(lines.contains("21,9,Pull Up,0"));

    // Pull Up bank 9 changes to 15 so that the restore has something to undo; a period of 500 lies
    // below the minimum of 1000, so the restore warns and sends the default 1000.
    setOnModule(33, 9, "15");
    Files.writeString(file.toPath(), read(file).replaceFirst("1e,0,PWM Period Bank A,\\d+", "1e,0,PWM Period Bank A,500"));
    clickLater(screen, "fromDiskButton");
    chooseFile("Restore IO module Data from Disk", file);
    assertTrue(answer("File Read Error", JOptionPane.OK_OPTION).contains("default value"));
    logged("set 30 bank 0 = 1000");
    logged("set 33 bank 9 = 0x0000");
    waitFor(() -> local(33, 9).equals("0"));

    File newer = new File(dir, "newer.cci");
    Files.writeString(newer.toPath(), "2\n");
    clickLater(screen, "fromDiskButton");
    chooseFile("Restore IO module Data from Disk", newer);
    assertTrue(answer("File Read Error", JOptionPane.OK_OPTION).contains("newer version"));
  }

  static String read(File file)
  {
    try { return Files.readString(file.toPath()); } catch(Exception e) { return ""; }
  }

  @Test
  public void j17_saveToFlashCopiesEverySettingAndResumesMonitoring() throws Exception
  {
    setOnModule(34, 2, "3");
    // Cleared so the copy checks see only this save; 83 bank 11 is the last bank of the last saved
    // id.
    clearLog();
    click(screen, "toFlashButton");
    logged("copy 34 bank 2 working->flash");
    logged("copy 83 bank 11 working->flash");
    waitFor(() -> monitoring());
    synchronized(log) { assertFalse(log.contains("copy 37 bank 0 working->flash")); }
  }

  @Test
  public void j18_restoreFromFlashBringsBackTheFlashValues() throws Exception
  {
    // Restoring from flash brings parameter 34 bank 2 back to 3, the value j17 saved.
    setOnModule(34, 2, "7");
    click(screen, "fromFlashButton");
    logged("copy 34 bank 2 flash->working");
    waitFor(() -> local(34, 2).equals("3") && monitoring());
  }

  @Test
  public void j19_firmwareDownloadSendsTheImageAndReopensTheModule() throws Exception
  {
    File image = new File(dir, "new.fw");
    byte [] data = new byte[1001];
    data[0] = (byte)0x90;
    Files.write(image.toPath(), data);
    clickLater(screen, "dwnldFwMenuItem");
    // The first prompt is closed, which leaves the menu item enabled; the second is answered No
    // and continues to the file chooser.
    answer("Download Firmware", JOptionPane.CLOSED_OPTION);
    edt(() -> assertTrue(((JMenuItem)f(screen, "dwnldFwMenuItem")).isEnabled()));
    clickLater(screen, "dwnldFwMenuItem");
    answer("Download Firmware", JOptionPane.NO_OPTION);
    chooseFile("Download Firmware", image);
    logged("firmware installed: version 0x9000");
    waitFor(() -> ((JMenuItem)f(screen, "dwnldFwMenuItem")).isEnabled() && screen.isShowing() && monitoring());
    assertEquals("144.00", MainApplication.progMgr.ampInUse.getFirmwareVersionString());
  }

  @Test
  public void j20_helpOpensTheDialogsPdf() throws Exception
  {
    clickLater(screen.analogArray[0], "configButton");
    ConfigAnalogIn dialog = inWindow("Analog Input 0 Configuration", ConfigAnalogIn.class);
    click(dialog, "helpButton");
    File opened = new File(dir, "opened");
    // The viewer script recorded the help PDF path; with a missing viewer, the error box names
    // that path.
    waitFor(() -> read(opened).trim().endsWith("Doc/Help/IOM Analog Config.pdf"));
    assertTrue(new File(read(opened).trim()).isFile());
    String viewer = System.getProperty("pdfViewer");
    System.setProperty("pdfViewer", viewer + ".missing");
    clickLater(dialog, "helpButton");
    assertTrue(answer("Help", JOptionPane.OK_OPTION).contains(viewer + ".missing"));
    System.setProperty("pdfViewer", viewer);
    click(dialog, "cancelButton");
  }

  static void signal(String sig) throws Exception
  {
    new ProcessBuilder("kill", sig, "" + standIn.pid()).start().waitFor();
  }

  static boolean dialogShowing()
  {
    // True while any Swing dialog is showing.
    for(java.awt.Window w : java.awt.Window.getWindows())
      if(w.isShowing() && w instanceof javax.swing.JDialog)
        return true;
    return false;
  }

  @Test
  public void j22_silentModuleIsReportedOnceAndResetReconnects() throws Exception
  {
    tab(4);
    Object panel = f(screen, "ctrlAndStatusPanel");
    // A frozen module brings one Communication Error box and stops monitoring; a reset attempt
    // while frozen shows the error once more.
    signal("-STOP");
    answer("Communication Error", JOptionPane.OK_OPTION);
    waitFor(() -> !monitoring());
    clickLater(panel, "resetButton");
    answer("Reset IO Module", JOptionPane.NO_OPTION);
    answer("Communication Error", JOptionPane.OK_OPTION);
    // Waits 1.5 s so that any extra box or progress window would have time to appear.
    Thread.sleep(1500);
    assertFalse(dialogShowing());   // no second box, no progress window

    send("in C 0x33");
    signal("-CONT");
    clickLater(panel, "resetButton");
    answer("Reset IO Module", JOptionPane.NO_OPTION);
    waitFor(() -> monitoring() && !dialogShowing());
    // After reconnecting, the panel shows the configuration written in j12: address 15 at 500
    // kbit/s.
    waitFor(() -> text(panel, "bitRateValueLabel").equals("500 kbit/s") && text(panel, "addrValueLabel").equals("15"));
    tab(0);
    waitFor(() -> text(screen.dioBankArray[2], "hexValLabel").equals("0x33")
            && text(screen.dioBankArray[2], "inputOutputLabel").equals("Input"));
  }
}
