/*
 * Encrypts and decrypts text, byte arrays and streams with AES, and makes uppercase hex MD5
 * digests. Each cipher method hashes the UTF-8 bytes of the caller's key string with MD5 to get
 * the AES key, so encrypting and decrypting must use the same string. encrypt(String, String)
 * outputs Base64 text, which decrypt and decryptToByte read back. The stream methods and
 * decodeFile work on raw cipher bytes.
 */
package com.dorvarix.android.flip.util;

import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptUtil {

	final static String ENCODING = "UTF-8";
	final static String FLIPAPP_KEY = "flipapp";

	/**
	 * With no mode or padding named, Cipher.getInstance uses the provider's AES defaults, so the
	 * encrypting and decrypting sides must share them.
	 */
	static final String ALGORITHM = "AES";
	static final String ALGORITHM_HASH = "MD5";

	public static String encrypt(String input, String key) throws Exception {

		MessageDigest md = MessageDigest.getInstance(EncryptUtil.ALGORITHM_HASH);
		// MD5 always gives 16 bytes, so a key string of any length becomes a 128-bit AES key.
		byte[] md5HashKey = md.digest(key.getBytes(EncryptUtil.ENCODING));

		// setup an AES cipher in encrypt mode with a SecretKey
		SecretKeySpec skeySpec = new SecretKeySpec(md5HashKey, ALGORITHM);
		Cipher cipher = Cipher.getInstance(EncryptUtil.ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

		// Base64.DEFAULT output contains line breaks; decoding with the same flag accepts them.
		return Base64.encodeToString(cipher.doFinal(input.getBytes(EncryptUtil.ENCODING)), Base64.DEFAULT);
	}
	
	public static void encrypt(InputStream in, OutputStream out, String key) throws Exception {
	
		MessageDigest md = MessageDigest.getInstance(EncryptUtil.ALGORITHM_HASH);
		byte[] md5HashKey = md.digest(key.getBytes(EncryptUtil.ENCODING));

		// setup an AES cipher in encrypt mode with a SecretKey
		SecretKeySpec skeySpec = new SecretKeySpec(md5HashKey, ALGORITHM);
		Cipher cipher = Cipher.getInstance(EncryptUtil.ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		
		OutputStream cipherOut = new CipherOutputStream(out, cipher);
		
		byte[] buf = new byte[1024];
		int numRead;
		// Copies in 1024-byte chunks until read returns -1; in is left open for the caller.
		while ((numRead = in.read(buf)) >= 0) {
		    cipherOut.write(buf, 0, numRead);
		}
		
		// Closing runs the cipher's final step, which writes the last padded block, and it also
		// closes out; skipping it would cut off the end of the output.
		cipherOut.close();		
	}

	public static String decrypt(String input, String key) throws Exception {

		MessageDigest md = MessageDigest.getInstance(EncryptUtil.ALGORITHM_HASH);
		byte[] md5HashKey = md.digest(key.getBytes(EncryptUtil.ENCODING));

		// setup an AES cipher in decrypt mode with a SecretKey
		SecretKeySpec skeySpec = new SecretKeySpec(md5HashKey, ALGORITHM);
		Cipher cipher = Cipher.getInstance(EncryptUtil.ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

		byte[] rawByteBuffer = Base64.decode(input, Base64.DEFAULT);
		byte[] decryptedByteBuffer = cipher.doFinal(rawByteBuffer);
		return new String(decryptedByteBuffer, EncryptUtil.ENCODING);
	}
	
	/**
	 * Expects raw cipher bytes, as written by the stream encrypt, not Base64 text.
	 */
	public static void decrypt(InputStream in, OutputStream out, String key) throws Exception {
		MessageDigest md = MessageDigest.getInstance(EncryptUtil.ALGORITHM_HASH);
		byte[] md5HashKey = md.digest(key.getBytes(EncryptUtil.ENCODING));

		// setup an AES cipher in decrypt mode with a SecretKey
		SecretKeySpec skeySpec = new SecretKeySpec(md5HashKey, ALGORITHM);
		Cipher cipher = Cipher.getInstance(EncryptUtil.ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	    
	    OutputStream cipherOut = new CipherOutputStream(out, cipher);
	    
	    byte[] buf = new byte[1024];
		int numRead;
		while ((numRead = in.read(buf)) >= 0) {
		    cipherOut.write(buf, 0, numRead);
		}
		
		cipherOut.close();
	}
	
	/**
	 * Like decrypt(String, String) but returns the plain bytes without UTF-8 decoding.
	 */
	public static byte[] decryptToByte(String input, String key) throws Exception {

		MessageDigest md = MessageDigest.getInstance(EncryptUtil.ALGORITHM_HASH);
		byte[] md5HashKey = md.digest(key.getBytes(EncryptUtil.ENCODING));

		// setup an AES cipher in decrypt mode with a SecretKey
		SecretKeySpec skeySpec = new SecretKeySpec(md5HashKey, ALGORITHM);
		Cipher cipher = Cipher.getInstance(EncryptUtil.ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decryptedByteBuffer = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
		return decryptedByteBuffer;
	}

	/**
	 * Takes raw cipher bytes directly, with no Base64 step.
	 */
	public static byte[] decodeFile(byte[] fileBytes, String key) throws Exception {

		MessageDigest md = MessageDigest.getInstance(EncryptUtil.ALGORITHM_HASH);
		byte[] md5HashKey = md.digest(key.getBytes(EncryptUtil.ENCODING));

		// setup an AES cipher in decrypt mode with a SecretKey
		SecretKeySpec skeySpec = new SecretKeySpec(md5HashKey, ALGORITHM);
		Cipher cipher = Cipher.getInstance(EncryptUtil.ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(fileBytes);
	}

	/**
	 * Digests the bytes in the platform default charset and returns 32 uppercase hex characters,
	 * or an empty string on any exception.
	 */
	public static String MD5(String plainText) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' }; 
		String s;
		try {
			byte stringByte[] = plainText.getBytes();
			MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
			messageDigest.update(stringByte);

			byte digestedMessage[] = messageDigest.digest();
			char cipherText[] = new char[digestedMessage.length * 2]; 
			
			int cipherTextIndex = 0;// 標記的位置
			for (int i = 0; i < digestedMessage.length; i++) {
				byte digestByte = digestedMessage[i];
				// The byte widens to a signed int, but the 0xf mask keeps just the high nibble:
				// byte 0xAB (-85) gives 'a' here and 'b' on the next line, upper-cased to AB.
				cipherText[cipherTextIndex++] = hexDigits[digestByte >>> 4 & 0xf]; 
				cipherText[cipherTextIndex++] = hexDigits[digestByte & 0xf];
			}
			return new String(cipherText).toUpperCase();
		} catch (Exception e) {
			s = "";
		}
		return s;
	}
	
	public static String getEncryptContent(String password) throws Exception {
		// The key passed to encrypt is the 32-character MD5 hex of FLIPAPP_KEY, which encrypt
		// hashes with MD5 again; any failure is printed and returns an empty string instead of
		// throwing.
		String MD5Hash = MD5(EncryptUtil.FLIPAPP_KEY);
		String encryptPassword = "";
		try {
			encryptPassword = EncryptUtil.encrypt(password, MD5Hash);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptPassword;
	}

}
