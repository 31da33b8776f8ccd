package com.obmenix.microlink.fwtool.common;

import java.awt.Component;

import javax.swing.UIManager;

/**
 * <p>Title: FWToolGenericDialog.java</p> <p>Description: A blocking message
 * dialog of the upgrade tool: the constructor shows it and returns once the
 * user has closed it. The type is the kind of message: 0 error,
 * 1 information, 2 warning. A confirmation dialog asks a yes/no question;
 * {@link #getReturnValue()} is then 0 for Yes and 1 for No.</p>
 */
public class FWToolGenericDialog {

    private final int theReturnValue;

    /**
     * @param aMessage the text shown
     * @param aTitle the window title; null for the application title
     * @param aType 0 error, 1 information, 2 warning
     * @param aParent the component the dialog is placed over
     * @param aConfirm true for a Yes/No question, false for a message with OK
     * @param aDefaultOption index of the button that has the focus first
     */
    public FWToolGenericDialog(String aMessage, String aTitle, int aType, Component aParent,
            boolean aConfirm, int aDefaultOption) {
        String[] options;
        if (aConfirm) {
            options = new String[] { UIManager.getString("OptionPane.yesButtonText"),
                    UIManager.getString("OptionPane.noButtonText") };
        } else {
            options = new String[] { Messages.getString("FWToolWizard.OK") };
        }
        theReturnValue = new FWToolModalGenericDialog(aMessage, aTitle, aType, options, aParent, aDefaultOption)
                .show();
    }

    /**
     * @return the index of the button pressed (0 for OK or Yes, 1 for No), or
     *         -1 when the dialog was closed without one
     */
    public int getReturnValue() {
        return theReturnValue;
    }
}
