package org.jp.illg.dstar.util;

public class DStarUtils {

	private DStarUtils() {
		super();
	}

	/**
	 * Pads with spaces or cuts to the full callsign length of 8 characters.
	 */
	public static String formatFullLengthCallsign(final String callsign) {
		// Example: "JQ1ZYC" becomes "JQ1ZYC  "; null becomes "null    ".
		return String.format("%-8.8s", callsign);
	}

	/**
	 * The first 7 characters, padded with spaces, followed by tail (e.g. 'G' for a gateway).
	 */
	public static String formatFullCallsign(final String callsign, final char tail) {
		// Example: "JA1ABCDEF" with 'G' gives "JA1ABCDG".
		return String.format("%-7.7s", callsign) + tail;
	}

}
