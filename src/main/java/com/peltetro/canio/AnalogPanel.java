/*
 * Shows one analog input bank as a titled panel holding a read-only scaled-value display and a
 * Configure button. The owning screen builds one panel per bank and pushes new text into the
 * display through setAnalogScaledValue. The button opens a modal ConfigAnalogIn dialog for the
 * same bank, with that screen as the dialog's parent frame.
 */
package com.peltetro.canio;

import com.peltetro.cme2.CME2Panel;
import com.peltetro.util.IoModuleConstants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class AnalogPanel extends CME2Panel {

    /**
     * Parent for the configuration dialog; because ConfigAnalogIn takes a Frame, this screen must
     * also be a Frame.
     */
    CanIoScreen canIoScreen;
    /**
     * Bank index, which must be a valid index into IoModuleConstants.AnalogBankLabelsArray; it
     * selects both the border title and the bank the dialog edits.
     */
    private short m_bankNum = 0;

    private JPanel aInPanel;
    private JButton configButton;
    private JLabel jLabel2;
    private JLabel scaledValueLabel;


    /**
     * initComponents must run first because it creates aInPanel and gives it a placeholder title,
     * which the bank label then replaces.
     */
    public AnalogPanel(CanIoScreen ioScreen, short channelNumber){
        canIoScreen = ioScreen;
        initComponents();
        m_bankNum = channelNumber;
        aInPanel.setBorder(BorderFactory.createTitledBorder(IoModuleConstants.AnalogBankLabelsArray[m_bankNum]));
        
    }

    /**
     * Displays the text exactly as given, with no formatting, so the caller must supply the
     * finished scaled string.
     */
    public void setAnalogScaledValue(String val) {

        scaledValueLabel.setText(val);

    }

    private void initComponents() {

        aInPanel = new JPanel();
        configButton = new JButton();
        scaledValueLabel = new JLabel();
        jLabel2 = new JLabel();

        aInPanel.setBorder(BorderFactory.createTitledBorder("Analog Input 1"));
        configButton.setMnemonic('0');
        configButton.setText("Configure");
        configButton.setMargin(new Insets(2, 6, 2, 6));
        configButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                configButtonActionPerformed(evt);
            }
        });

        scaledValueLabel.setBackground(new Color(0, 0, 0));
        scaledValueLabel.setForeground(new Color(0, 204, 0));
        scaledValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // Placeholder text shown until the first setAnalogScaledValue call.
        scaledValueLabel.setText("00000");
        scaledValueLabel.setMaximumSize(new Dimension(60, 16));
        scaledValueLabel.setMinimumSize(new Dimension(60, 16));
        scaledValueLabel.setOpaque(true);
        scaledValueLabel.setPreferredSize(new Dimension(60, 16));

        jLabel2.setText("Scaled");

        GroupLayout aInPanelLayout = new GroupLayout(aInPanel);
        aInPanel.setLayout(aInPanelLayout);
        // The value label is fixed at 70 pixels wide, because its minimum and maximum are pinned
        // to a preferred width of 70. The stretchable gap after the "Scaled" caption pushes the
        // Configure button to the right edge.
        aInPanelLayout.setHorizontalGroup(
            aInPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(aInPanelLayout.createSequentialGroup()
                .add(scaledValueLabel, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel2)
                .addPreferredGap(LayoutStyle.RELATED, 17, Short.MAX_VALUE)
                .add(configButton))
        );
        // The label, caption and button share one baseline row, with the button fixed at 25 pixels
        // high.
        aInPanelLayout.setVerticalGroup(
            aInPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(aInPanelLayout.createSequentialGroup()
                .add(aInPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(scaledValueLabel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2)
                    .add(configButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );


        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(aInPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(aInPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }



    /**
     * The dialog is modal, so show() returns only after the user closes it. A new dialog is built
     * on each click, and its show() reloads the bank's parameters before it appears.
     */
    private void configButtonActionPerformed(ActionEvent evt) {
        ConfigAnalogIn configAnalogIn = new ConfigAnalogIn(canIoScreen,true, m_bankNum);
        configAnalogIn.show();
    }


}
