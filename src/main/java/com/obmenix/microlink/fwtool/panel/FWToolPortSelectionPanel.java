/*
 * Builds the port selection step of the wizard: a title, a description and two grouped radio
 * buttons choosing automatic detection or a manually picked serial port, with a combo box beside
 * the manual button. The combo box is hidden whenever the automatic button is used and is filled
 * by getPortlist, which lists javax.comm serial ports sorted by COM number. Choosing an entry
 * stores its name in the serial adapter through setkSerialPort. Listeners passed to
 * addActionListener and addItemListener go only to the manual button, so outside code reacts to
 * that choice and decides when to refill and show the list.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * The Class FWToolPortSelectionPanel.
 */
public class FWToolPortSelectionPanel extends FWToolBasePanel
{

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 3156882854474823929L;

    /** The connector group. */
    private ButtonGroup connectorGroup;

    /** The manual port selection button. */
    private JRadioButton manualButton;

    /** The serial port combo box. */
    public JComboBox jComboBox;

    private JRadioButton automaticButton;

    /**
     * Adapter that receives the port name picked in the combo box.
     */
    UPSConnection up = AdapterFactory.getSerialAdapter();

    /**
     * Instantiates a new FWTool port selection panel.
     */
    public FWToolPortSelectionPanel()
    {
        getContentPanel(this);
    }

    /**
     * Adds the listeners.
     *
     * @param l the l
     */
    public void addActionListener(final ActionListener l)
    {
        this.manualButton.addActionListener(l);
    }

    /**
     * Adds the listeners.
     *
     * @param l the l
     */
    public void addComboBoxActionListener(final ActionListener l)
    {
        this.jComboBox.addActionListener(l);
    }

    /**
     * Item events fire on both selection and deselection of the manual button.
     */
    public void addItemListener(final ItemListener l)
    {
        this.manualButton.addItemListener(l);
    }

    /**
     * Gets the selected radio button.
     *
     * @return the action command of the selected radio button
     */
    public String getRadioButtonSelected()
    {
        // Returns the action command of whichever grouped button is selected;
        // ButtonGroup.getSelection returns null when neither is, so this relies on one button
        // being selected.
        return this.connectorGroup.getSelection().getActionCommand();
    }

    /**
     * Gets the content panel.
     *
     * @param mainPanel the main panel
     */
    private void getContentPanel(final JPanel mainPanel)
    {
        // bounding panel
        final JPanel mainContentPanel = new JPanel();
        mainContentPanel.setBackground(kWhiteBackground);
        final JPanel titlePanel = new JPanel();
        titlePanel.setBackground(kWhiteBackground);
        this.connectorGroup = new ButtonGroup();

        final JTextArea panelTitle = new JTextArea();
        setTitleText(panelTitle, "FWToolPortSelectionPanel.Title");

        final JTextArea welcomeTitle = new JTextArea();
        setDescriptionText(welcomeTitle, "FWToolPortSelectionPanel.5", false);

        this.automaticButton = new JRadioButton();
        this.automaticButton.setMnemonic(KeyEvent.VK_A);
        // Binds Enter on the focused button to an action that sets the button's selected state to
        // the opposite of its current one; the event source is the automatic button itself, so
        // checkBox and automaticButton are the same object.
        this.automaticButton.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ENTER"), "enter");
        this.automaticButton.getActionMap().put("enter", new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                final JRadioButton checkBox = (JRadioButton) e.getSource();
                FWToolPortSelectionPanel.this.automaticButton.setSelected(!checkBox.isSelected());
            }
        });
        // The descriptor compares the group's action command with the message text of
        // FWToolPortSelectionPanel.0, so that key is what identifies automatic mode.
        setRadioButton(this.automaticButton, "FWToolPortSelectionPanel.6", "FWToolPortSelectionPanel.0", true);
        // hide the combo box when automatic detection is chosen
        this.automaticButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent event)
            {
                FWToolPortSelectionPanel.this.jComboBox.setVisible(false);
            }
        });

        // Hides the list on every state change of this button, deselection included, not just when
        // it becomes selected.
        this.automaticButton.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(final ItemEvent event)
            {
                FWToolPortSelectionPanel.this.jComboBox.setVisible(false);
            }
        });

        this.manualButton = new JRadioButton();
        this.manualButton.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("ENTER"), "enter");
        this.manualButton.getActionMap().put("enter", new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent e)
            {
                final JRadioButton checkBox = (JRadioButton) e.getSource();
                FWToolPortSelectionPanel.this.manualButton.setSelected(!checkBox.isSelected());
            }
        });
        this.manualButton.setMnemonic(KeyEvent.VK_S);
        setRadioButton(this.manualButton, "FWToolPortSelectionPanel.7", "FWToolPortSelectionPanel.1", false);

        // Starts hidden; it is shown only by the descriptor's listeners once the manual button is
        // used.
        this.jComboBox = new JComboBox<String>();
        this.jComboBox.setVisible(false);
        this.jComboBox.setBackground(kWhiteBackground);

        // Grouping makes the two buttons mutually exclusive, which getRadioButtonSelected depends
        // on.
        this.connectorGroup.add(this.automaticButton);
        this.connectorGroup.add(this.manualButton);

        this.jComboBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent event)
            {
                final String comport = (String) FWToolPortSelectionPanel.this.jComboBox.getSelectedItem();
                FWToolApp.theLogger.debugMsg("serial port selected:" + comport); //$NON-NLS-1$
                // getSelectedItem is null while the list is empty, such as right after
                // removeAllItems, and the adapter then keeps its earlier port.
                if (comport != null)
                {
                    FWToolPortSelectionPanel.this.up.setkSerialPort(comport);
                }

            }
        });
        
        mainContentPanel.setLayout(new GridBagLayout());
        titlePanel.setLayout(new GridBagLayout());

        // add all the bounding panels to the
        // main panel
        constraints.weightx = 1D;
        // constraints is shared state that addGB reads on each call, so every field needed for a
        // component is reset just before that component is added.
        constraints.insets = new Insets(20, 30, 20, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        addGB(titlePanel, panelTitle, 0, 0);

        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // The negative top inset pulls the description up toward the title above it.
        constraints.insets = new Insets(-30, 30, 20, 30);
        addGB(mainContentPanel, welcomeTitle, 0, 0);

        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(20, 30, 20, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        addGB(mainContentPanel, this.automaticButton, 0, 1);

        constraints.gridheight = 1;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(10, 30, 20, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        addGB(mainContentPanel, this.manualButton, 0, 2);

        constraints.gridheight = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(10, 0, 20, 30);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Column 1 of row 2 puts the port list beside the manual button, and REMAINDER lets it
        // take the rest of the row.
        addGB(mainContentPanel, this.jComboBox, 1, 2);

        // add the bounding panel to the content panel
        setLayout(new BorderLayout());
        add(titlePanel, BorderLayout.NORTH);
        add(mainContentPanel, BorderLayout.CENTER);
    }

    /**
     * Orders names that both start with COM by the number after the prefix, so COM3 sorts before
     * COM12 (3 < 12 gives -1) where plain string order would put COM12 first. Any other pair
     * compares equal, and Collections.sort is stable, so those keep their enumeration order. A
     * name such as COMA makes parseInt throw NumberFormatException, which leaves getPortlist as
     * its Exception.
     */
    class MyComparator implements Comparator<String>
    {
        @Override
        public int compare(final String o1, final String o2)
        {
            if (o1.startsWith("COM") && o2.startsWith("COM")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                if (Integer.parseInt(o1.substring(3)) < Integer.parseInt(o2.substring(3)))
                {
                    return -1;
                }
                else if (Integer.parseInt(o1.substring(3)) > Integer.parseInt(o2.substring(3)))
                {
                    return 1;
                }
                return 0;
            }
            return 0;
        }

    }

    /**
     * Appends each serial port's name to the combo box in sorted order without clearing it first,
     * so callers empty the list beforehand; other port types are skipped.
     */
    @SuppressWarnings("unchecked")
    public Enumeration getPortlist() throws Exception
    {
        final ArrayList<String> array = new ArrayList<String>();
        CommPortIdentifier port_id;
        Enumeration port_list = null;
        port_list = CommPortIdentifier.getPortIdentifiers();
        if (port_list != null)
        {
            while (port_list.hasMoreElements())
            {
                port_id = (CommPortIdentifier) port_list.nextElement();
                if (port_id.getPortType() == CommPortIdentifier.PORT_SERIAL)
                {
                    FWToolApp.theLogger.debugMsg("Serial port: " + port_id.getName()); //$NON-NLS-1$
                    array.add(port_id.getName());
                }
            }
            Collections.sort(array, new MyComparator());
            for (int i = 0; i < array.size(); i++)
            {
                this.jComboBox.addItem((array.get(i)));
            }

        }
        else
        {
            // No identifiers at all: the combo box is left untouched and only a debug message is
            // logged.
            FWToolApp.theLogger.debugMsg(Messages.getString("FWToolPortSelectionPanel.9")); //$NON-NLS-1$
        }

        // When the enumeration is non-null it has been read to the end by the loop above, so it
        // carries no further elements for the caller.
        return port_list;
    }
}
