/*
 * Turns strings into uppercase hex AES ciphertext and back, each call deriving a 128-bit key from
 * the bytes of seedKey through deriveKey. encrypt passes the ciphertext to toHex. decrypt parses
 * the hex pairs itself before decrypting. Both methods return their input unchanged when any step
 * throws, so a caller cannot tell a failed call from the output of a successful one.
 */
package com.drarivik.kwifi.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private static String seedKey;

	// 对字符串进行AES加密
	public static String encrypt(final String cleartext) {
		try {
            byte[] key = deriveKey(seedKey.getBytes());
			byte[] rawKey = key;
			byte[] result = cleartext.getBytes();
	
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			byte[] encrypted = cipher.doFinal(result);
			
			return toHex(encrypted);
		} catch (Exception e) {
			// do nothing
		}
		return cleartext;
	}
	
	// 对字符串进行AES解密
	public static String decrypt(String encrypted) {
		try {
            byte[] key = deriveKey(seedKey.getBytes());
            byte[] rawKey = key;
			// Two hex characters make one byte and an odd trailing character is dropped, e.g.
			// "ABC" gives the single byte 0xAB.
			byte[] enc = new byte[encrypted.length() / 2];
			for (int i = 0 ; i < enc.length ; i++) {
				// Example: Integer.valueOf("AB", 16) is 171, and byteValue wraps it to -85.
				enc[i] = Integer.valueOf(encrypted.substring(i * 2, i * 2 + 2), 16).byteValue();
			}
		
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] original = cipher.doFinal(enc);
			
			return new String(original);
		} catch (Exception e) {
			// do nothing
		}
		return encrypted;
	}
	
    /**
     * Seeds a SHA1PRNG SecureRandom with the given bytes and lets an AES KeyGenerator draw a
     * 128-bit key from it; encrypt and decrypt both pass seedKey's bytes, so they derive the key
     * the same way.
     */
    private static byte[] deriveKey(byte[] seed) throws Exception {
    	KeyGenerator kGen = KeyGenerator.getInstance("AES");
    	SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
    	sr.setSeed(seed);
    	kGen.init(128, sr);
    	SecretKey skey = kGen.generateKey();
    	
    	return skey.getEncoded();
    }
    
    private static String toHex(byte[] buf) {
    	String HEX = "0123456789ABCDEF";
    	if (buf == null)
    		return "";
    	
    	StringBuffer result = new StringBuffer(2 * buf.length);
    	for (int i = 0 ; i < buf.length ; i++) {
    		byte value = buf[i];
    		// The mask undoes sign extension: byte -85 (0xAB) shifted right by 4 is -6, masked
    		// gives 10, so 'A'; -85 masked directly gives 11, so 'B'.
    		result.append(HEX.charAt((value >> 4) & 0x0F)).append(HEX.charAt(value & 0x0F));
    	}
    	
    	return result.toString();
    }
}
