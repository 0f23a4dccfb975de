// CTBase64Codec: Base64 text for binary data kept in XML (image and PDF data).
package jlx;

import java.util.Base64;

public class CTBase64Codec {

	/**
	 * Line breaks and other characters outside the Base64 alphabet are skipped. Null gives null.
	 */
	public static byte[] decodeStringFromBase64(String s) {
		if (s == null) return null;
		// Wrapped text from other writers decodes too; bad padding throws
		// IllegalArgumentException.
		return Base64.getMimeDecoder().decode(s);
	}

	// one line, no breaks
	public static String encodeBytesToBase64(byte[] b) {
		if (b == null) return null;
		// The basic encoder pads with "=", and the MIME decoder above reads its output back.
		return Base64.getEncoder().encodeToString(b);
	}
}
