package org.jp.illg.dstar.util;

import java.util.regex.Pattern;

public class CallSignValidator {

	/**
	 * 8 characters: a callsign of 3 to 7 upper-case letters and digits with at least one digit,
	 * padded with spaces to 7, then a module letter.
	 */
	private static final Pattern repeaterCallsignPattern =
			Pattern.compile("^(?=.{8}$)(?=[A-Z]*[0-9])[A-Z0-9]{3,7} *[A-Z]$");

	private CallSignValidator() {
		super();
	}

	/**
	 * Null gives false. Example: "JQ1ZYC A" matches; "jq1zyc a", "JA1ABCA" (7 characters) and
	 * "JAABC  A" (no digit) do not.
	 */
	public static boolean isValidRepeaterCallsign(final String callsign) {
		return callsign != null && repeaterCallsignPattern.matcher(callsign).matches();
	}

}
