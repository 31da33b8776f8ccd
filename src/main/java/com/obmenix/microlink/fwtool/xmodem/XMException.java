/*
 * Checked IOException subtype with an optional message and no extra state; catching IOException
 * also catches it.
 */
package com.obmenix.microlink.fwtool.xmodem;

import java.io.IOException;

public class XMException extends IOException {

    private static final long serialVersionUID = -58662507984104703L;

    public XMException() {
	super();
    }

    public XMException(String s) {
	super(s);
    }

}
