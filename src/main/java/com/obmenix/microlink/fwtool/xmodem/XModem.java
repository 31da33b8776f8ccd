/*
 * Declares a file-transfer endpoint. Input and output streams and transmit and receive buffers are
 * set and read through paired accessors. Files go out singly or as arrays, given as File or path
 * string, and reception runs with or without a target File. getTransferException exposes an
 * Exception afterward.
 */
package com.obmenix.microlink.fwtool.xmodem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface XModem {

	public abstract void setOutputStream(OutputStream outputStream);

	public abstract OutputStream getOutputStream();

	public abstract void setInputStream(InputStream inputStream);

	public abstract InputStream getInputStream();

	public abstract void setTxBuffer(byte[] buffer);

	public abstract byte[] getTxBuffer();

	public abstract void setRxBuffer(byte[] buffer);

	public abstract byte[] getRxBuffer();

	public abstract Exception getTransferException();

	public abstract void send(File file) throws IOException;

	public abstract void send(String fileStr) throws IOException;

	public abstract void send(File[] file) throws IOException;

	public abstract void send(String[] fileStr) throws IOException;

	public abstract void receive() throws IOException;

	public abstract void receive(File file) throws IOException;

	public abstract void close() throws IOException;
}
