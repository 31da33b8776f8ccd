package com.obmenix.microlink.fwtool.common;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * <p>Title: FWToolModalGenericDialog.java</p> <p>Description: A modal message
 * dialog of the upgrade tool with buttons of the caller's choice.
 * {@link #show()} blocks the calling thread until a button is pressed and
 * returns its index. The type is the kind of message: 0 error, 1 information,
 * 2 warning (as the message types of {@link JOptionPane}).</p>
 */
public class FWToolModalGenericDialog {

    private static final int kMAX_CHARACTERS_PER_LINE = 70;

    private final String theMessage;
    private final String theTitle;
    private final int theType;
    private final String[] theOptions;
    private final Component theParent;
    private final int theDefaultOption;

    /**
     * @param aMessage the text shown
     * @param aTitle the window title; null for the application title
     * @param aType 0 error, 1 information, 2 warning
     * @param anOptions the button labels
     * @param aParent the component the dialog is placed over; null for the screen centre
     * @param aDefaultOption index of the button that has the focus first
     */
    public FWToolModalGenericDialog(String aMessage, String aTitle, int aType, String[] anOptions,
            Component aParent, int aDefaultOption) {
        theMessage = aMessage;
        theTitle = aTitle;
        theType = aType;
        theOptions = anOptions;
        theParent = aParent;
        theDefaultOption = aDefaultOption;
    }

    /**
     * Shows the dialog and waits until it is closed.
     *
     * @return the index of the button pressed, or -1 when the dialog was closed
     *         without one
     */
    public int show() {
        JOptionPane pane = new JOptionPane(theMessage, theType, JOptionPane.DEFAULT_OPTION, getIcon(),
                theOptions, theOptions[Math.min(theDefaultOption, theOptions.length - 1)]) {
            private static final long serialVersionUID = 1L;

            @Override
            public int getMaxCharactersPerLineCount() {
                return kMAX_CHARACTERS_PER_LINE;
            }
        };
        JDialog dialog = pane.createDialog(theParent,
                theTitle != null ? theTitle : Messages.getString("FWToolApp.AppTitle"));
        dialog.setVisible(true);
        dialog.dispose();

        Object value = pane.getValue();
        for (int i = 0; i < theOptions.length; i++) {
            if (theOptions[i].equals(value)) {
                return i;
            }
        }
        return JOptionPane.CLOSED_OPTION;
    }

    private Icon getIcon() {
        switch (theType) {
            case JOptionPane.ERROR_MESSAGE:
                return ImageLoader.getErrorIconmini();
            case JOptionPane.INFORMATION_MESSAGE:
                return ImageLoader.getInfoIconmini();
            default:
                return ImageLoader.getWarningIconmini();
        }
    }
}
