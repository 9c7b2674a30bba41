/*
 * Encrypts or decrypts a whole file with a symmetric cipher from the BouncyCastle provider, keyed
 * directly by the password's bytes. The algorithm, mode and padding are static fields shared by
 * all callers, and all three must be set before any call. The public methods forward to cryptfile,
 * which writes the result to a file, or to cryptbyte, which returns it.
 */
package com.dorvarix.umagazine.utility.encryption;

import java.io.File;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CipherEncryptor {
	/**
	 * Joined with mode and padding as algorithm/mode/padding, for example AES/ECB/PKCS5Padding; it
	 * also names the key's algorithm.
	 */
	private static String algorithm;
	private static String mode;
	private static String padding;
	
	public static String getAlgorithm() {
		return algorithm;
	}
	public static void setAlgorithm(String algorithm) {
		CipherEncryptor.algorithm = algorithm;
	}
	public static String getMode() {
		return mode;
	}
	public static void setMode(String mode) {
		CipherEncryptor.mode = mode;
	}
	public static String getPadding() {
		return padding;
	}
	public static void setPadding(String padding) {
		CipherEncryptor.padding = padding;
	}
	// cryptMode: 0 encrypts, any other value decrypts
	public static void encryptfile(String password , File fileIn, String fileOutPathName) throws Exception {
		cryptfile(password, fileIn, fileOutPathName, 0);
	}
	public static void decryptfile(String password , File fileIn, String fileOutPathName) throws Exception {
		cryptfile(password, fileIn, fileOutPathName, 1);
	}
    public static byte[] encryptbyte(String password , File fileIn, String fileOutPathName) throws Exception {
		return cryptbyte(password, fileIn, fileOutPathName, 0);
	}
	public static byte[] decryptbyte(String password , File fileIn, String fileOutPathName) throws Exception {
		return cryptbyte(password, fileIn, fileOutPathName, 1);
	}
    private static void cryptfile(String password, File fileIn, String fileOutPathName, int cryptMode) throws Exception {
    	try{
    		byte[] inputBytes = FileUtils.readFileToByteArray(fileIn);
	    	// Adding the provider on every call does no harm after the first, since addProvider
	    	// skips a provider already installed; it must happen before getInstance asks for BC.
	    	Security.addProvider(new BouncyCastleProvider());
	    	// The key is the raw password bytes in the platform charset, so their count must suit
	    	// the algorithm, for example 16 bytes for AES-128, or init throws.
	    	byte[]  key = password.getBytes();
	        Cipher cipher = Cipher.getInstance(algorithm+"/"+mode+"/"+padding, "BC");
	        SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);
	        if (cryptMode == 0) {
	            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
	        } else { 
	            cipher.init(Cipher.DECRYPT_MODE, secretKey);
	        }
	        // The whole file goes through one doFinal call, so both input and output are held in
	        // memory at once.
	        byte[] outputBytes = cipher.doFinal(inputBytes);
	        FileUtils.writeByteArrayToFile(new File(fileOutPathName), outputBytes);
	        return;
	    }
    	catch(Exception e){
    		 // Callers get a plain Exception that carries only the original message.
    		 throw new Exception(e.getMessage());
    	}        
    }
    private static byte[] cryptbyte(String password, File fileIn, String fileOutPathName, int cryptMode) throws Exception {
        
    	byte[] inputBytes = FileUtils.readFileToByteArray(fileIn);   
    	
    	Security.addProvider(new BouncyCastleProvider());
    	byte[]  key = password.getBytes();
        Cipher cipher = Cipher.getInstance(algorithm+"/"+mode+"/"+padding, "BC");
        SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);
        if (cryptMode == 0) {
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        } else { 
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
        }
        byte[] outputBytes = cipher.doFinal(inputBytes);
        return outputBytes;
    }
}
