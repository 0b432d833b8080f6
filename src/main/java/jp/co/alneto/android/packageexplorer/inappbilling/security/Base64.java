/*
 * Decodes with Android's DEFAULT flags and turns an IllegalArgumentException from malformed input
 * into VerificationException.
 */
package jp.co.alneto.android.packageexplorer.inappbilling.security;

/**
 * Base64のデコードを行います。
 */
public class Base64 {

	public static byte[] decode(String s) throws VerificationException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new VerificationException(e.getMessage());
		}
	}
}
