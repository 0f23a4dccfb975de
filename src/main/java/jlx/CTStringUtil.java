// CTStringUtil: string helpers (splitting, replacing, file text) and DMX address/level notation.
package jlx;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

public class CTStringUtil {

	/**
	 * Addresses per DMX universe; changing it moves every universe boundary in
	 * encodeUniverseNotation.
	 */
	private static final int ADDRESSES_PER_UNIVERSE = 512;

	/**
	 * The parts between each separator, empty ones kept: "1//3" with "/" gives "1", "", "3".
	 */
	public static Vector<String> substringsUsingSeperator(String s, String sep) {
		Vector<String> v = new Vector<String>();
		int start = 0;
		int i = s.indexOf(sep);
		// The length check stops an empty separator from looping forever at index 0. In that case
		// the whole string becomes the single part.
		while (i >= 0 && sep.length() > 0) {
			v.addElement(s.substring(start, i));
			start = i + sep.length();
			i = s.indexOf(sep, start);
		}
		// The tail is always added, so the result is never empty: "a/" gives "a" and "", and ""
		// gives one empty part.
		v.addElement(s.substring(start));
		return v;
	}

	// the text before the first separator, or all of it when there is none
	public static String substringBeforeSeperator(String s, String sep) {
		int i = s.indexOf(sep);
		if (i < 0) return s;
		return s.substring(0, i);
	}

	// the text after the first separator, or "" when there is none
	public static String substringAfterSeperator(String s, String sep) {
		int i = s.indexOf(sep);
		if (i < 0) return "";
		return s.substring(i + sep.length());
	}

	// replaces the first occurrence only
	public static String replaceInStringAtString(String s, String target, String replacement) {
		int i = s.indexOf(target);
		// An empty target would match at 0 and put the replacement in front, so in that case s is
		// returned unchanged.
		if (i < 0 || target.length() == 0) return s;
		return s.substring(0, i) + replacement + s.substring(i + target.length());
	}

	// true when any character is not a digit 0-9
	public static boolean containsNonNumericCharacter(String s) {
		// An empty string gives false, and signs and decimal points count as non-numeric, so "-5"
		// gives true.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') return true;
		}
		return false;
	}

	public static String readStringFromFile(File f) throws IOException {
		// Bytes that are not valid UTF-8 become replacement characters instead of causing an
		// exception.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	// lines ended by \n, \r\n or \r, without their ends
	public static Vector<String> linesFromString(String s) {
		Vector<String> v = new Vector<String>();
		// split drops trailing empty strings, so "a\n\n" gives just "a", while "" gives one empty
		// line.
		String[] a = s.split("\r\n|\r|\n");
		for (int i = 0; i < a.length; i++) v.addElement(a[i]);
		return v;
	}

	// runs of whitespace separate the tokens; no empty tokens
	public static Vector<String> tokensSeparatedByWhitespaceFromString(String s) {
		Vector<String> v = new Vector<String>();
		String[] a = s.trim().split("\\s+");
		for (int i = 0; i < a.length; i++) {
			// trim prevents a leading empty token. The length check covers "" and all-whitespace
			// input, which give no tokens.
			if (a[i].length() > 0) v.addElement(a[i]);
		}
		return v;
	}

	public static String removeWhiteSpace(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isWhitespace(c)) sb.append(c);
		}
		return sb.toString();
	}

	public static String universeSeparator() {
		return "/";
	}

	/**
	 * A DMX address 1..n as universe/address, 512 addresses to a universe: 513 gives "2/1".
	 * Addresses in the first universe are written plain ("5") unless showFirstUniverse is set
	 * ("1/5"). Addresses below 1 are written plain.
	 */
	public static String encodeUniverseNotation(int address, boolean showFirstUniverse) {
		if (address < 1) return Integer.toString(address);
		// For 1025, (1024 / 512) + 1 gives universe 3 and 1024 % 512 + 1 gives address 1, so
		// "3/1". 512 stays "512" in universe 1.
		int universe = (address - 1) / ADDRESSES_PER_UNIVERSE + 1;
		int ua = (address - 1) % ADDRESSES_PER_UNIVERSE + 1;
		if (universe == 1 && !showFirstUniverse) return Integer.toString(ua);
		return universe + universeSeparator() + ua;
	}

	/**
	 * A DMX byte 0..255 as a level percent 0..100 (the lv of LXDeviceChannel).
	 */
	public static float integer2level(int i) {
		// 128 gives about 50.2. The result is not clamped, so values outside 0..255 give levels
		// outside 0..100.
		return i * 100f / 255f;
	}

	// a level percent 0..100 as a DMX byte 0..255, rounded and kept inside the byte
	public static int level2integer(float lv) {
		// 50 gives round(127.5) = 128, and integer2level(128) reads back to 128. 120 gives 306,
		// clamped to 255.
		int i = Math.round(lv * 255f / 100f);
		if (i < 0) return 0;
		if (i > 255) return 255;
		return i;
	}
}
