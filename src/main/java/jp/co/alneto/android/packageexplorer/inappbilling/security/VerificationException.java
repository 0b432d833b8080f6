/*
 * Checked exception from Base64 decoding; callers here convert it to rejections.
 */
package jp.co.alneto.android.packageexplorer.inappbilling.security;

public class VerificationException extends Exception {
	public VerificationException() { super(); }
	public VerificationException(String msg) { super(msg); }
}
