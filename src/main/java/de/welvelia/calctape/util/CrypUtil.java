/*
 * Hashes a string with SHA-512 over its UTF-8 bytes and returns the digest as uppercase hex. The
 * hex conversion is also usable on its own.
 */
package de.welvelia.calctape.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CrypUtil {

	public static String computeHash(String aOldSecuredPassword) {
		// Stays empty if hashing fails, so callers get "" rather than an exception.
		String theNewSecuredHash = "";
		try {
			MessageDigest theMessageDigest = MessageDigest
					.getInstance("SHA-512");
			theMessageDigest.reset();
			
			byte[] theDataByte = theMessageDigest.digest(aOldSecuredPassword
					.getBytes("UTF-8"));
			
			// SHA-512 yields 64 bytes, so a successful hash is 128 hex characters.
			theNewSecuredHash = toHexString(theDataByte, theDataByte.length);
		} catch (NoSuchAlgorithmException e) {
			Log.d("CalcTape",
					"NoSuchAlgorithmException in CryptUtil");
		} catch (UnsupportedEncodingException ex) {
			Log.d("CalcTape",
					"UnsupportedEncodingException in CryptUtil");
		}
		return theNewSecuredHash;
	}
	
	/**
	 * Converts the first bytes of the given data part to an uppercase
	 * hexadecimal string.
	 */
	public static String toHexString(byte[] aDataPart, int aPartSize) {
		StringBuilder theBuf = new StringBuilder();

		// Reads only the first aPartSize bytes; a size larger than the array throws.
		for (int i = 0; i < aPartSize; i++) {
			// Negative bytes print as two unsigned digits, for example -1 gives "FF" and 10 gives
			// "0A".
			theBuf.append(String.format("%02X", aDataPart[i]));
		}

		return theBuf.toString();
	}	
}
