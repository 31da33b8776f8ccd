package com.obmenix.microlink.fwtool.common;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * A Utility class which generates an encrypt Password for the input string using the DES algorithm.
 */
public class DESEncrypter implements IEncrypter{
	private static final String kENCPREFIX = "";
	private static final String kENCSUFFIX = "";
	private static final String kKEY = "uLnkFUW1";
	
	@Override
	public String doEncrypt(String plainText) throws InvalidKeyException ,NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException{
		byte[] keyBytes = kKEY.getBytes();

		DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
		SecretKeyFactory secKeyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = secKeyFactory.generateSecret(desKeySpec);

		// Obtain an encryption Cipher object (cipher may be used more than once)
		 // Use an algorithm that supports private-key encryption
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

		// Set up cipher object for encryption, using our encryption key
		cipher.init(Cipher.ENCRYPT_MODE, key);

		// use the cipher object to encrypt input bytes
		byte[] textBytes = plainText.getBytes();
		// Encrypt bytes and convert to hex text
		String encryptedText = kENCPREFIX + byteToHexString(cipher.doFinal(textBytes)) + kENCSUFFIX;
		
		return encryptedText;
	}
	
	private String byteToHexString(byte[] byteBlock){
		StringBuilder hexString = new StringBuilder();
		for (int i=0; i < byteBlock.length; i++){
			byte b = byteBlock[i];
	
			String hexByte = Integer.toHexString(b);
			if(hexByte.length() > 2){
				hexByte = hexByte.substring(hexByte.length()-2);
			}
			if (hexByte.length() < 2){
				hexByte = "0" + hexByte;
			}
			hexString.append(hexByte);
		}
		return hexString.toString().toUpperCase();
	}
}
