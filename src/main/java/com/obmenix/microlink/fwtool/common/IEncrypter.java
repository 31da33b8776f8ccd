/*
 * Declares one encryption call whose checked exceptions hand failures of algorithm lookup, key
 * building, cipher setup and padding to the caller.
 */
package com.obmenix.microlink.fwtool.common;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Encrypts a line of text (a log message) into printable text.
 */
public interface IEncrypter {
	/**
	 * Callers must catch or declare all six exceptions.
	 */
	String doEncrypt(String plainText) throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException;
}
